package com.telrenix.photoeditor.activities.tools

import androidx.core.view.doOnLayout
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

fun CompressToolActivity.compressCoroutine() {
    scope.launch {
        try {
            // Compression runs on IO; the result, possibly null, is passed on afterwards.
            val compressedImage = withContext(Dispatchers.IO){
                compressImageCoroutine()
            }
            // The preview is fitted into the image view, so it waits until the view is laid out.
            suspendCancellableCoroutine { laidOut -> binding!!.imageView.doOnLayout { laidOut.resume(Unit) } }
            CompressToolActivity.copyAndPreview(this@compressCoroutine, compressedImage!!)
        } catch (e: Exception) {
            CompressToolActivity.showLoadError(this@compressCoroutine)
        }
    }
}
