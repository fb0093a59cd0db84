// Stand-in for the Yandex mobile ads SDK, an ad service that no registry here serves.
package com.yandex.mobile.ads.banner;

public final class AdSize {

    public static AdSize stickySize(int width) {
        return new AdSize();
    }
}
