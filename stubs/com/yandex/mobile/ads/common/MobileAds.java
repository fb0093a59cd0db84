// Stand-in for the Yandex mobile ads SDK, an ad service that no registry here serves: initialising
// does nothing but report that it is done.
package com.yandex.mobile.ads.common;

import android.content.Context;

public final class MobileAds {

    public interface InitializationListener {
        void onInitializationCompleted();
    }

    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }
}
