package com.telrenix.photoeditor.model

/**
 * One adjustment tool of the strip: icon drawable and label.
 */
class AdjustmentModel(val icon: Int, val text: String)
