/*
 * Native ad view that inflates a chosen template layout into itself, binds its child views once
 * inflation finishes, and fills them from a NativeAd. setNativeAd relies on the views bound in
 * onFinishInflate, so it may only be called after that point. It registers each asset view on the
 * inner NativeAdView before handing the ad over.
 */
package com.telrenix.photoeditor.ads

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.telrenix.photoeditor.R

class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var layoutResId = 0

    init {
        var attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.TemplateView, 0, 0)
        try {
            // Index 0 of the TemplateView styleable selects the layout, and without the attribute
            // the medium template is used; recycle runs in finally even if the read throws.
            layoutResId = attributes.getResourceId(0,  R.layout.gnt_medium_template_view)
        } finally {
            attributes.recycle()
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this as root attaches the template's children directly to this
        // FrameLayout, which the findViewById calls below depend on.
        inflater.inflate(layoutResId, this)
    }

    lateinit var adView: NativeAdView
        private set
    lateinit var headlineView: TextView
        private set
    lateinit var storeView: TextView
        private set
    /**
     * Nullable because a template layout may have no body view; setNativeAd skips the body when
     * the lookup returned null.
     */
    var bodyView: TextView? = null
        private set
    lateinit var ratingBar: RatingBar
        private set
    lateinit var callToActionView: Button
        private set
    lateinit var iconView: ImageView
        private set
    lateinit var mediaView: MediaView
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        adView = findViewById(R.id.native_ad_view)
        headlineView = findViewById(R.id.primary)
        storeView = findViewById(R.id.store)
        bodyView = findViewById(R.id.body)
        ratingBar = findViewById(R.id.rating_bar)
        // Disabled so the rating bar only displays the ad's stars and ignores touches.
        ratingBar.isEnabled = false
        callToActionView = findViewById(R.id.cta)
        iconView = findViewById(R.id.icon)
        mediaView = findViewById(R.id.MediaView)
        findViewById<View>(R.id.background) as ConstraintLayout
    }

    fun setStyles(styles: TemplateStyles) {
        throw NullPointerException()
    }

    val nativeAdView: NativeAdView
        get() = adView
    val templateTypeName: String
        get() = if (layoutResId == R.layout.gnt_medium_template_view) "medium_template" else ""

    fun setNativeAd(nativeAd: NativeAd) {

        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        val headline = nativeAd.headline
        val body = nativeAd.body
        val cta = nativeAd.callToAction
        val starRating = nativeAd.starRating
        val icon = nativeAd.icon
        var secondaryText: String?
        adView.callToActionView = callToActionView

        adView.headlineView = headlineView

        adView.mediaView = mediaView

        storeView.visibility = View.VISIBLE

        // Secondary text uses the store only when no advertiser is given. Otherwise the advertiser
        // wins and its view is registered as advertiserView, and with neither the text is empty.
        if ((!TextUtils.isEmpty(nativeAd.store) && TextUtils.isEmpty(nativeAd.advertiser)) ) {

            secondaryText = store
            adView.storeView = storeView
        } else if (!TextUtils.isEmpty(advertiser)) {

            secondaryText = advertiser
            adView.advertiserView = storeView
        } else {

            secondaryText = ""
        }

        headlineView.text = headline
        callToActionView.text = cta

        // A positive rating replaces the secondary text: with rating 4.5 the store line is hidden
        // and the bar shows 4.5 stars, while null or 0 shows the text instead.
        if (starRating != null && starRating > 0) {
            storeView.visibility = View.GONE
            ratingBar.visibility = View.VISIBLE
            ratingBar.rating = starRating.toFloat()
            adView.starRatingView = ratingBar
        } else {
            storeView.text = secondaryText
            storeView.visibility = View.VISIBLE
            ratingBar.visibility = View.GONE
        }

        if (icon != null) {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(icon.drawable)
        } else {
            iconView.visibility = View.GONE
        }


        if (bodyView != null) {
            bodyView!!.text = body
            adView.bodyView = bodyView
        }


        // Called last so every asset view is already registered when the NativeAdView binds the
        // ad.
        adView.setNativeAd(nativeAd)
    }

}
