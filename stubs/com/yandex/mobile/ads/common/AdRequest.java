// Stand-in for the Yandex mobile ads SDK, an ad service that no registry here serves: a request
// carries nothing.
package com.yandex.mobile.ads.common;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
