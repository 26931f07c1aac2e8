// Stand-in for Google UMP's error report.
package com.google.android.ump

class FormError(val errorCode: Int, val message: String)
