package com.telrenix.photoeditor.activities.tools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun EraseToolActivity.delayedEraseSetup() {
    try {
        if (EraseToolActivity.sourceBitmap == null) {
            setupFailed = true
        } else {
            EraseToolActivity.prepareSourceImage(this)
        }
        // On success, eraseViewSetup runs at least one second after preparation.
        delay(1000L)
    } catch (e : Exception) {
        e.printStackTrace()
        setupFailed = true
    } finally {
        // The view setup runs on the main thread whether preparation succeeded or not
        withContext(Dispatchers.Main) { eraseViewSetup() }
    }
}
