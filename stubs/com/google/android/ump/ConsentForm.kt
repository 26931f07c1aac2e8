// Stand-in for Google UMP's consent form; here no form is ever needed, so none is ever loaded.
package com.google.android.ump

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
