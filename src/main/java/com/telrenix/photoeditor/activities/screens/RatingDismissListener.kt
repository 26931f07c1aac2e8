/*
 * Attached as the rating dialog's dismiss listener, holding the dialog, the screen and a kind as
 * properties. onDismiss has an empty body, so closing the dialog changes nothing here.
 */
package com.telrenix.photoeditor.activities.screens

import android.content.DialogInterface
import base.BaseActivity
import dialogs.RatingDialog

/**
 * Dismiss listener of the rating prompt; kind 0 is home, 1 the share screen. The dialog stores
 * key_has_rated itself before it closes, so the screen has nothing left to do.
 */
class RatingDismissListener(
    val dialog: RatingDialog,
    val activity: BaseActivity,
    val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
    }
}
