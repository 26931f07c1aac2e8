// Stand-in for Google UMP's form-loaded callback (consent_sdk.zzbl). No form ever loads here
// (FormLoader reports a failure), so it is only handed to the loader.
package com.google.android.gms.internal.consent_sdk

import android.app.Activity
import com.google.android.ump.ConsentForm

class zzbl(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener)
