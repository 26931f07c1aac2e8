// Stand-in for Google UMP's form-load failure callback (consent_sdk.zzbm): reports the error as
// the end of the consent flow.
package com.google.android.gms.internal.consent_sdk

import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

class zzbm(private val listener: ConsentForm.OnConsentFormDismissedListener) {
    fun onConsentFormLoadFailure(formError: FormError) {
        listener.onConsentFormDismissed(formError)
    }
}
