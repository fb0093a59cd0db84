// Stand-in for the Yandex mobile ads SDK, an ad service that no registry here serves. The stand-in
// ads never fail to load, so no error is ever made.
package com.yandex.mobile.ads.common;

public final class AdRequestError {
}
