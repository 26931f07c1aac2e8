package com.telrenix.photoeditor.activities.screens

import base.BaseActivity
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.adLoadCoroutine
import com.telrenix.photoeditor.ads.InterstitialAdManager
import kotlinx.coroutines.launch

/**
 * Loads an ad into the calling screen once the Google Mobile Ads SDK has been initialized.
 */
class AdInitListener(
    val activity: BaseActivity,
    val callbackType: Int
) : OnInitializationCompleteListener {
    /**
     * callbackType picks the screen: 0 is the editor, 1 is home, anything else is share. The
     * activity must be that exact class, or the cast throws ClassCastException.
     */
    override fun onInitializationComplete(status: InitializationStatus) {
        when (callbackType) {
            0 -> {
                // EditorImageActivity: loads an ad into its ad container.
                val editorActivity = activity as EditorImageActivity
                val adContainer = editorActivity.binding.adContainer
                // Loading runs in InterstitialAdManager's scope, not in a scope owned by the
                // activity.
                InterstitialAdManager.scope.launch {
                    editorActivity.adLoadCoroutine(adContainer)
                }
            }
            1 -> {
                // HomeScreenActivity: loads a native ad into its ad container.
                val homeActivity = activity as HomeScreenActivity
                // Home and share screens use the same native_ad_unit string.
                val adUnitId = homeActivity.getString(R.string.native_ad_unit)
                InterstitialAdManager.loadNativeAd(homeActivity, adUnitId, homeActivity.binding.adContainer)
            }
            else -> {
                // ShareImageActivity: loads a native ad into its ad container.
                val shareActivity = activity as ShareImageActivity
                val adUnitId = shareActivity.getString(R.string.native_ad_unit)
                InterstitialAdManager.loadNativeAd(shareActivity, adUnitId, shareActivity.binding.adContainer)
            }
        }
    }
}
