/*
 * Recompresses a given file on the IO dispatcher and then shows the result as the preview. Any
 * exception, including a null result failing the non-null assertion, shows the load error instead.
 */
package com.telrenix.photoeditor.activities.tools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

fun CompressToolActivity.recompressCoroutine(compressFile: File) {
    scope.launch {
        try {
            val compressedImage = withContext(Dispatchers.IO){
                recompressImageCoroutine(compressFile)
            }
            CompressToolActivity.showPreview(this@recompressCoroutine, compressedImage!!)
        } catch (e: Exception) {
            CompressToolActivity.showLoadError(this@recompressCoroutine)
        }
    }
}
