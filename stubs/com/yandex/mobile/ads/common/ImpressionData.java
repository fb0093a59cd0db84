// Stand-in for the Yandex mobile ads SDK, an ad service that no registry here serves. The stand-in
// ads record no impressions.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
