/** Stand-in for the hezi ad SDK (not served by any registry): what a banner reports. */
package com.hdhz.hezisdk.listener;

import android.view.View;

public interface HzSDkBannerListener {
    boolean onBannerClick(View view, int position, String url);

    void bannerDataIsEmpty(View view, boolean isEmpty);
}
