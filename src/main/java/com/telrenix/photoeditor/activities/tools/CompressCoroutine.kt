package com.telrenix.photoeditor.activities.tools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun CompressToolActivity.compressCoroutine() {
    scope.launch {
        try {
            // Compression runs on IO; the result, possibly null, is passed on afterwards.
            val compressedImage = withContext(Dispatchers.IO){
                compressImageCoroutine()
            }
            CompressToolActivity.copyAndPreview(this@compressCoroutine, compressedImage!!)
        } catch (e: Exception) {
            CompressToolActivity.showLoadError(this@compressCoroutine)
        }
    }
}
