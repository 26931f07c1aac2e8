/*
 * Keeps a five-slot cache of AdMob interstitial ads and also loads native ads into a TemplateView.
 * loadInterstitial fills one slot from one of five ad unit string resources, and the SDK load
 * callback later stores the ad, or null, in that slot. showInterstitial reads the slot at
 * currentIndex and moves the index round-robin after each show. Both calls launch on a
 * main-dispatcher scope, and a slot has to be loaded before showInterstitial finds it non-null.
 */
package com.telrenix.photoeditor.ads

import android.app.Activity
import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.telrenix.photoeditor.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object InterstitialAdManager {
    /**
     * Starts with five null slots, one per ad unit, and its size also bounds the rotation in
     * showInterstitial.
     */
    val interstitialAds: ArrayList<InterstitialAd?> = ArrayList((0..4).map { null })
    private var currentIndex = 0

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later calls still run.
     */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun loadInterstitial(activity: Activity, index: Int) {
        scope.launch {
            try {
                // Indexes 0 to 3 each pick their own unit, and every other index, including 4,
                // falls to the fifth unit.
                val adUnitId = when (index) {
                    0 -> activity.getString(R.string.admob_interstitial_1)
                    1 -> activity.getString(R.string.admob_interstitial_2)
                    2 -> activity.getString(R.string.admob_interstitial_3)
                    3 -> activity.getString(R.string.admob_interstitial_4)
                    else -> activity.getString(R.string.admob_interstitial_5)
                }

                InterstitialAd.load(
                    activity,
                    adUnitId,
                    AdRequest.Builder().build(),
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: InterstitialAd) {
                            // The slot keeps this ad until a later load of the same index replaces
                            // it, because showing does not clear it.
                            interstitialAds[index] = ad
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            interstitialAds[index] = null
                        }
                    }
                )
            } catch (e: Exception) {
                interstitialAds[index] = null
            }
        }
    }

    fun loadNativeAd(context: Context, adUnitId: String, templateView: TemplateView) {
        val adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd { ad ->
                templateView.setNativeAd(ad)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Hides the template when no native ad arrives, and onAdLoaded shows it again.
                    templateView.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    templateView.visibility = View.VISIBLE
                }
            })
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun showInterstitial(activity: Activity?, callback: FullScreenContentCallback?) {
        scope.launch {
            try {
                val currentAd = interstitialAds[currentIndex]
                if (currentAd != null && activity != null) {
                    currentAd.show(activity)
                    currentAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdShowedFullScreenContent() {
                            callback?.onAdShowedFullScreenContent()
                        }

                        override fun onAdDismissedFullScreenContent() {
                            callback?.onAdDismissedFullScreenContent()
                        }

                        override fun onAdFailedToShowFullScreenContent(error: AdError) {
                            callback?.onAdFailedToShowFullScreenContent(error)
                        }
                    }
                    // Advances only after a show and wraps at the list size, so after slot 4 the
                    // next call reads slot 0.
                    currentIndex = (currentIndex + 1) % interstitialAds.size
                } else {
                    // Reached when the slot is empty or the activity is null; the caller still
                    // gets a failure with code 0 instead of silence, so its flow can continue.
                    callback?.onAdFailedToShowFullScreenContent(
                        AdError(0, "Ad failed to load", "")
                    )
                }
            } catch (e: Exception) {
                callback?.onAdFailedToShowFullScreenContent(
                    AdError(0, "Error: ${e.message}", "")
                )
            }
        }
    }

}
