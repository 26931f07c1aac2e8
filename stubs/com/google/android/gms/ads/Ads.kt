// Stand-in for Google Mobile Ads (not reachable here): requests, errors, listeners and the banner
// view; every load reports a failure (no fill) through the listener it was given.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain) {
    companion object {
        /** No ad network answers here: every load ends with "no fill". */
        internal fun noFill() = LoadAdError(3, "No fill.", "com.google.android.gms.ads")
        /** Reports the failure on the main thread, after the caller has returned, as the SDK does. */
        internal fun post(report: (LoadAdError) -> Unit) {
            Handler(Looper.getMainLooper()).post { report(noFill()) }
        }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

class AdView(context: Context) : FrameLayout(context) {
    /**
     * Can be set again here; the SDK's AdView throws if its ad size is set a second time.
     */
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
        // Always fails with no fill; the SDK's AdView can load a banner and call onAdLoaded.
        LoadAdError.post { adListener?.onAdFailedToLoad(it) }
    }
}
