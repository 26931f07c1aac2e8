/*
 * Shows a splash screen and then opens `HomeScreenActivity` by the first of three routes: a closed
 * or failed app-open ad, a failed ad load, or an 8000 ms timer. `openHomeScreen` checks
 * `isFinishing`, so once one route has called `finish()` the later ones do nothing. A loaded ad
 * cancels the timer. `onDestroy` removes pending callbacks and detaches the ad so that no late
 * callback runs on a destroyed screen.
 */
package com.telrenix.photoeditor.activities.screens

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import base.BaseActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.telrenix.photoeditor.R

class StartingScreenActivity : BaseActivity() {

    /**
     * Holds the loaded ad only until it is dismissed, fails to show, or the screen is destroyed.
     */
    var appOpenAd: AppOpenAd? = null
    var adLoaded = false
    /**
     * Lets a load that reports back after the ad has already closed return without showing again.
     */
    var adDismissed = false
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starting_screen)

        adDismissed = false

        val adRequest = AdRequest.Builder().build()
        AppOpenAd.load(
            this,
            getString(R.string.app_open_ad_unit_1),
            adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {

                override fun onAdLoaded(ad: AppOpenAd) {
                    // If the timer has already opened home, the activity is finishing and the ad
                    // is dropped.
                    if (adDismissed || isFinishing) {
                        return
                    }
                    appOpenAd = ad
                    adLoaded = true
                    // Home now opens when the ad closes, not on the fallback timer
                    handler.removeCallbacksAndMessages(null)
                    // The callback is set before `show` so that both closing and failing to show
                    // lead to home.
                    appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {

                        override fun onAdDismissedFullScreenContent() {
                            adDismissed = true
                            appOpenAd = null
                            openHomeScreen()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            adDismissed = true
                            appOpenAd = null
                            openHomeScreen()
                        }

                    }
                    appOpenAd?.show(this@StartingScreenActivity)
                }

                // A failed load goes straight to home, and the fallback timer, still pending,
                // finds the activity finishing.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    appOpenAd = null
                    adLoaded = false
                    openHomeScreen()

                }

            })

        val goNextRunnable = Runnable { openHomeScreen() }
        // Fallback after 8000 ms in case the load never reports back; a loaded ad or onDestroy
        // removes it.
        handler.postDelayed(goNextRunnable, 8000)
    }

    fun openHomeScreen() {
        if (!isFinishing) {
            startActivity(Intent(this@StartingScreenActivity, HomeScreenActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        appOpenAd?.fullScreenContentCallback = null
        appOpenAd = null
        super.onDestroy()
    }
}
