/*
 * Creates a standard banner AdView with the unit id from resources and attaches a variant-0
 * AdVisibilityListener, so the container shows or hides with the load result. It then starts the
 * request and adds the view. Any exception during setup hides the container instead.
 */
package com.telrenix.photoeditor.ads

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.telrenix.photoeditor.R

suspend fun Activity.bannerAdCoroutine(adContainer: ViewGroup) {
    try {
        val adView = AdView(this)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = getString(R.string.banner_ad_unit_id)
        adView.adListener = AdVisibilityListener(adContainer, 0)
        adView.loadAd(AdRequest.Builder().build())
        adContainer.addView(adView)
    } catch (e: Exception) {
        adContainer.visibility = ViewGroup.GONE
    }
}
