// Stand-in for Google UMP's consent form loader (returned by consent_sdk.zza.zzc()). Consent is
// never required here, so there is no form to load: the load reports a failure.
package com.google.android.gms.internal.consent_sdk

import android.os.Handler
import android.os.Looper
import com.google.android.ump.FormError

class FormLoader {
    fun zzb(onLoaded: zzbl, onFailure: zzbm) {
        Handler(Looper.getMainLooper()).post {
            onFailure.onConsentFormLoadFailure(FormError(NO_FORM, "No available form can be built."))
        }
    }

    private companion object {
        const val NO_FORM = 3
    }
}
