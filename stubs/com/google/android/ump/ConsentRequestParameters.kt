// Stand-in for Google UMP's consent request parameters (none are set by the app).
package com.google.android.ump

class ConsentRequestParameters private constructor() {
    class Builder {
        /**
         * This Builder sets nothing, whereas UMP's can also set the under-age tag and debug
         * settings.
         */
        fun build() = ConsentRequestParameters()
    }
}
