/*
 * Application subclass that, when the process starts, initializes Firebase and its analytics, the
 * Mobile Ads SDK with an AdsInitializationListener, and OneSignal with verbose logging and an app
 * id read from string resources.
 */
package com.telrenix.photoeditor

import android.app.Application
import android.graphics.Bitmap
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import initialization.AdsInitializationListener

class Photify : Application() {
    companion object {
        /**
         * Process-wide bitmap slot exposed to Java as a plain static field; it stays null until
         * some code assigns it.
         */
        @JvmField
        var sharedBitmap: Bitmap? = null
    }

    override fun onCreate() {
        super.onCreate()

        FirebaseApp.initializeApp(this)
        FirebaseAnalytics.getInstance(this)
        MobileAds.initialize(applicationContext, AdsInitializationListener())

        OneSignal.Debug.logLevel = LogLevel.VERBOSE
        OneSignal.initWithContext(this, getString(R.string.onesignal_app_id))
    }
}
