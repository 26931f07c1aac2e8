// Stand-in for Google UMP's form-loaded callback (consent_sdk.zzbl): shows the loaded form.
package com.google.android.gms.internal.consent_sdk

import android.app.Activity
import com.google.android.ump.ConsentForm

class zzbl(private val activity: Activity, private val listener: ConsentForm.OnConsentFormDismissedListener) {
    fun onConsentFormLoadSuccess(form: ConsentForm) {
        form.show(activity, listener)
    }
}
