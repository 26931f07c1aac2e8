// Stand-in for datatransport's CctTransportBackend and its HTTP request/response holders.
package app.cct

import com.google.firebase.encoders.DataEncoder
import java.net.URL

class UploadBackend(@JvmField val encoder: DataEncoder, @JvmField val readTimeout: Int)

class UploadRequest(@JvmField val url: URL, @JvmField val body: Any, @JvmField val apiKey: String?)

class UploadResponse(code: Int, redirectUrl: URL?, nextRequestMillis: Long)
