package com.telrenix.photoeditor.ads

import android.util.Log
import com.google.android.gms.internal.consent_sdk.zzj
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import privacy.ConsentManager

/**
 * End of the home screen's consent flow: the form was dismissed, was not needed (error null), or
 * could not be loaded. Ads are set up by HomeScreenActivity either way, so an error is only logged.
 */
class ConsentFormListener(
    consentManager: ConsentManager,
    consentInformation: zzj,
) : ConsentForm.OnConsentFormDismissedListener {

    override fun onConsentFormDismissed(formError: FormError?) {
        if (formError != null) {
            Log.w("ConsentFormListener", String.format("%s: %s", formError.errorCode, formError.message))
        }
    }
}
