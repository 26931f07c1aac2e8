/*
 * Starts the banner load on the main dispatcher and drops any exception it throws, so a failed
 * banner does not interrupt the calling screen.
 */
package com.telrenix.photoeditor.ads

import android.app.Activity
import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Activity.adLoadCoroutine(adContainer: ViewGroup) {
    try {
        withContext(Dispatchers.Main) {
            bannerAdCoroutine(adContainer)
        }
    } catch (e: Exception) {
        // Banner loading failures are ignored
    }
}
