package com.telrenix.photoeditor.activities.tools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * File is written on IO; preview loads on the caller's dispatcher.
 */
suspend fun resizeToolSaveCoroutine(activity: ResizeToolActivity) {
    try {
        val file = withContext(Dispatchers.IO) { activity.compressImage() }
        ResizeToolActivity.loadPreview(activity, file!!)
    } catch (e: Exception) {
        activity.showErrorToast()
    }
}
