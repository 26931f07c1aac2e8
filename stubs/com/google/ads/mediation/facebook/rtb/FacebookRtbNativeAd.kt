// Stand-in for the AdMob Facebook mediation adapter's native ad (not served): nativeAdCallback is the mediation callback told of video completion.
package com.google.ads.mediation.facebook.rtb

class FacebookRtbNativeAd {
    @JvmField
    var nativeAdCallback: VideoCallback? = null

    interface VideoCallback {
        fun onVideoComplete()
    }
}
