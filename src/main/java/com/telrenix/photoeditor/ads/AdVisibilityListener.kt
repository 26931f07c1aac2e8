/*
 * Ad listener that ties the container's visibility to the load result. Variant 0 shows the
 * container on load and hides it on failure. Any other variant only hides it on failure and
 * requires the container to be a TemplateView, because the cast throws otherwise.
 */
package com.telrenix.photoeditor.ads

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdVisibilityListener( val container: ViewGroup,
    private val variant: Int
) : AdListener() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {

        when (variant) {
            0 -> {
                super.onAdFailedToLoad(loadAdError)
                container.visibility = View.GONE
            }
            else -> {

                (container as TemplateView).visibility = View.GONE
            }
        }

    }

    override fun onAdLoaded() {

        when (variant) {
            0 ->  {
                super.onAdLoaded()
                container.visibility = View.VISIBLE
            }
            else -> {
                super.onAdLoaded()
            }
        }

    }
}
