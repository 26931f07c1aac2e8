package com.telrenix.photoeditor.activities.tools

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * File is written on IO; preview loads on the caller's dispatcher.
 */
suspend fun resizePreviewCoroutine(activity: ResizeToolActivity) {
    try {
        val file = withContext(Dispatchers.IO) { activity.compressImage() }
        ResizeToolActivity.loadPreview(activity, file!!)
    } catch (e: CancellationException) {
        // The screen was left: its views are gone, so nothing is shown
        throw e
    } catch (e: Exception) {
        activity.showErrorToast()
    }
}
