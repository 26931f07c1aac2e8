// Stand-in for Google Mobile Ads' initialization types.
package com.google.android.gms.ads.initialization

/**
 * This version is empty, whereas the SDK's status gives an adapter status map.
 */
class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
