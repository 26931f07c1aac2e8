// Stand-in for Google UMP's consent information (consent_sdk.zzj). No consent service answers
// here: an update finds that consent is not required, after which ads may be requested.
package com.google.android.gms.internal.consent_sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters

class zzj : ConsentInformation {
    private var status = UNKNOWN

    override fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: ConsentInformation.OnConsentInfoUpdateSuccessListener,
        onFailure: ConsentInformation.OnConsentInfoUpdateFailureListener,
    ) {
        // The result is reported on the main thread after the caller has returned, as the SDK does.
        Handler(Looper.getMainLooper()).post {
            // This is always not required, and onFailure is never called, whereas UMP asks its
            // server and may report that consent is required.
            status = NOT_REQUIRED
            onSuccess.onConsentInfoUpdateSuccess()
        }
    }

    override fun canRequestAds(): Boolean = status == NOT_REQUIRED || status == OBTAINED

    private companion object {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val OBTAINED = 3
    }
}
