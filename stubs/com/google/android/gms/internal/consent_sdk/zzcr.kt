// Stand-in for a Google UMP internal call (consent_sdk.zzcr.zza()) made before the form loads;
// there is nothing to prepare here.
package com.google.android.gms.internal.consent_sdk

object zzcr {
    @JvmStatic
    fun zza() {
    }
}
