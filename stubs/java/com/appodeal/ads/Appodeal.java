// Stand-in for the ad SDK's entry point (the SDK isn't served here): starts at once, shows no ads, logs what it would show.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.utils.Log;

public final class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    private static final String TAG = "Appodeal";
    private static int bannerViewId;

    private Appodeal() {}

    public static void setTesting(boolean testing) {}

    public static void setLogLevel(Log.LogLevel level) {}

    public static void setAutoCache(int adTypes, boolean autoCache) {}

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void initialize(Context context, String appKey, int adTypes, ApdInitializationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitializationFinished(null));
    }

    /**
     * Returns true without showing any ad, while the real SDK returns false when no ad of that
     * type is ready.
     */
    public static boolean show(Activity activity, int adTypes) {
        android.util.Log.i(TAG, "show " + adTypes);
        View banner = (adTypes & BANNER_VIEW) != 0 ? activity.findViewById(bannerViewId) : null;
        if (banner != null) banner.setVisibility(View.VISIBLE);
        return true;
    }

    public static void hide(Activity activity, int adTypes) {
        android.util.Log.i(TAG, "hide " + adTypes);
        View banner = (adTypes & BANNER_VIEW) != 0 ? activity.findViewById(bannerViewId) : null;
        if (banner != null) banner.setVisibility(View.GONE);
    }
}
