/*
 * Wraps Android APIs whose use depends on the platform version, choosing the newer call on Android
 * N (API 24) and above and the older one below, and also fills an MZBannerView with image pages.
 */
package com.android.travelorange.utils;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;

import com.android.travelorange.App;
import com.android.travelorange.business.question.BannerViewHolder;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import java.io.File;
import java.util.List;

/**
 * 兼容处理
 */
public class AppCompat {

    /**
     * From N on, the legacy mode flag keeps the parsing behaviour that the one-argument call gives
     * on older versions.
     */
    public static Spanned fromHtml(@NonNull String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * From N on, a file Uri shared with other apps is refused, so a content Uri is built through
     * the FileProvider whose authority is the package name plus ".fileprovider"; that provider
     * must be declared with a path covering the file or the call throws.
     */
    public static Uri getUriForFile(@NonNull File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(App.Companion.get(), App.Companion.get().getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 初始化banner
     */
    public static void initMZBanner(MZBannerView bannerView, List<String> pics) {
        // Each string in pics becomes one page, and the creator hands the banner a fresh
        // BannerViewHolder whenever it builds a page.
        bannerView.setPages(pics, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
    }
}
