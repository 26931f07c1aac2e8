/*
 * Shows the activity's loading view, then launches eraseShareCoroutine with the given bitmap in a
 * fresh main-dispatcher coroutine scope each time it is invoked.
 */
package com.telrenix.photoeditor.activities.tools

import android.graphics.Bitmap
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EraseLoadAction(private val activity: EraseToolActivity, private val bitmap: Bitmap) : Function0<Unit> {
    override fun invoke() {
        activity.binding.loadingView.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.Main).launch {
            activity.eraseShareCoroutine(bitmap)
        }
    }
}
