// Stand-in for datatransport's TransportBackend send step (one HTTP upload).
package app.retries

import app.cct.UploadResponse

interface IUploader {
    fun upload(data: Any?): UploadResponse
}
