// Stand-in for Google UMP's internal entry point (UserMessagingPlatform's consent_sdk.zza): one
// consent information and one form loader per app.
package com.google.android.gms.internal.consent_sdk

import android.content.Context

class zza private constructor() {
    private val information = zzj()
    private val formLoader = FormLoader()

    /** The consent information of the app. */
    fun zzb(): zzj = information

    /** The loader of the consent form. */
    fun zzc(): FormLoader = formLoader

    companion object {
        private var instance: zza? = null

        @JvmStatic
        fun zza(context: Context): zza = instance ?: zza().also { instance = it }
    }
}
