/**
 * Stand-in for the hezi ad SDK (not served by any registry), with no ad service: the banner has
 * no ads, so it shows nothing and each display reports "empty" to the listener (on the main
 * thread, after the caller has had the chance to set the listener). The look settings are
 * accepted and have nothing to apply to.
 */
package com.hdhz.hezisdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hdhz.hezisdk.bean.HzSDKBean;
import com.hdhz.hezisdk.listener.HzSDkBannerListener;

public class HzSDKBannerView extends FrameLayout {

    private HzSDkBannerListener listener;

    public HzSDKBannerView(Context context) {
        super(context);
    }

    public HzSDKBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultLoadingBg(int resId) {
    }

    public void setAutoLoop(boolean autoLoop) {
    }

    public void setPointBottomMargin(int px) {
    }

    public void setPointRightMargin(int px) {
    }

    public void setPointSize(int px) {
    }

    public void setNomalPointBgColor(int color) {
    }

    public void setSelectPointBgColor(int color) {
    }

    public void setImgScaleType(ImageView.ScaleType scaleType) {
    }

    public void setBannerListener(HzSDkBannerListener listener) {
        this.listener = listener;
    }

    public void disPlayWithBean(HzSDKBean bean) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.bannerDataIsEmpty(HzSDKBannerView.this, true);
            }
        });
    }
}
