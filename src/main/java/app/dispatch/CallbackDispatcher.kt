/*
 * Routes callbacks from several Android and library interfaces into one class, where the
 * constructor's kind picks the behaviour and owner supplies the object acted on, cast to the type
 * that branch expects. Activity results load a picked or shared image into a tool screen's view.
 * execute runs SQLite work on an event store. upload posts a gzipped JSON body over HTTP and turns
 * the reply into an UploadResponse. The other methods build a no-backup SQLite helper, show a
 * loaded native ad, and react to consent or task failures; an owner of the wrong type for a kind
 * fails with ClassCastException at its cast.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.google.android.gms.ads.nativead.NativeAd
import com.huawei.hmf.tasks.OnFailureListener
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.firebase.encoders.EncodingException
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.activities.tools.BackgroundToolActivity
import com.telrenix.photoeditor.activities.tools.FrameToolActivity
import com.telrenix.photoeditor.activities.tools.scaleMosaic
import com.telrenix.photoeditor.activities.tools.MosaicToolActivity
import com.telrenix.photoeditor.activities.tools.MotionToolActivity
import com.telrenix.photoeditor.activities.tools.NeonToolActivity
import com.telrenix.photoeditor.activities.tools.OverlayToolActivity
import com.telrenix.photoeditor.activities.tools.PixToolActivity
import com.telrenix.photoeditor.activities.tools.ProfileToolActivity
import com.telrenix.photoeditor.ads.TemplateView
import app.cct.UploadBackend
import app.cct.UploadRequest
import app.cct.UploadResponse
import dialogs.CustomToast
import imagefile.BitmapHelper
import privacy.ConsentManager
import app.common.MetricsBuilder
import app.functions.CursorReader
import app.logging.Logging
import app.metrics.MetricsReport
import app.model.ServerResponse
import app.persistence.ContextsQuery
import app.persistence.EventStore
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.retries.IUploader
import app.tabs.ImageTools
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shared callback implementation; [kind] selects which behaviour applies to [owner].
 */
class CallbackDispatcher(
    @JvmField val owner: Any?, @JvmField val kind: Int) :
    ActivityResultCallback<ActivityResult>, IUploader, SynchronizationGuard.CriticalSection<Any?>,
    OnFailureListener,
    NativeAd.OnNativeAdLoadedListener, SupportSQLiteOpenHelper.Factory,
    ConsentInformation.OnConsentInfoUpdateFailureListener {

    /**
     * Kinds 8 to 15 each map to one tool screen, and any other kind falls through to the profile
     * tool. Every branch acts only when the result code is RESULT_OK, so a cancelled pick leaves
     * the screen unchanged.
     */
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            8 -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    val returnedIntent = result.data
                    if (returnedIntent != null) {
                        // Completion is signalled by a "done" string extra. A missing extra or any
                        // other value counts as not found and shows the custom toast instead of
                        // loading an image.
                        val done = returnedIntent.getStringExtra("done") == "done"
                        val act = owner as EditorImageActivity
                        if (done) {
                            // The finished image is handed over through BitmapHelper's shared
                            // bitmap, not through the returned intent.
                            act.loadBitmap(BitmapHelper.sharedBitmap())
                        } else {
                            val message = act.getString(R.string.not_found_file)
                            val toast = Toast(act)
                            toast.duration = Toast.LENGTH_SHORT
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            val toastView = act.layoutInflater.inflate(R.layout.toast_design, null)
                            CustomToast.show(
                                toastView.findViewById<TextView>(R.id.text), message, toast, toastView)
                        }
                    }
                }
            }
            9 -> {
                val act = owner as BackgroundToolActivity
                var selectedImageUri: Uri?
                var imageStream: InputStream?
                if (result.resultCode == Activity.RESULT_OK) {
                    // fromGallery picks the source. When it is set, the bitmap is read from the
                    // static sharedBitmap and goes to the foreground view. Otherwise the result's
                    // content URI is decoded into the background view.
                    if (act.fromGallery) {
                        val sharedBitmap = BackgroundToolActivity.sharedBitmap
                        if (sharedBitmap != null) {
                            act.binding.imgForeground.setImageBitmap(sharedBitmap)
                        }
                    } else {
                        selectedImageUri = result.data?.data
                        try {
                            if (selectedImageUri != null) {
                                imageStream = act.contentResolver.openInputStream(selectedImageUri)
                                if (imageStream != null) {
                                    // use closes the stream even if decoding throws.
                                    imageStream.use {
                                        val yourSelectedImage = BitmapFactory.decodeStream(it)
                                        act.binding.imgBackground.setImageBitmap(yourSelectedImage)
                                    }
                                }
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            10 -> {
                val act = owner as FrameToolActivity
                var selectedImageUri: Uri?
                var imageStream: InputStream?
                var success = false
                if (result.resultCode == Activity.RESULT_OK) {
                    selectedImageUri = result.data?.data
                    try {
                        if (selectedImageUri != null) {
                            imageStream = act.contentResolver.openInputStream(selectedImageUri)
                            if (imageStream != null) {
                                imageStream.use {
                                    val yourSelectedImage = BitmapFactory.decodeStream(it)
                                    act.binding.photoView.setImageBitmap(yourSelectedImage)
                                }
                                // This is set once a stream was opened, whatever decodeStream
                                // returned. So only a missing URI or stream counts as a failure
                                // here.
                                success = true
                            }
                        }
                    } catch (e: FileNotFoundException) {
                        act.showError(e)
                        val message = act.getString(R.string.not_found_file)
                        val toast = Toast(act)
                        toast.duration = Toast.LENGTH_SHORT
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        val toastView = act.layoutInflater.inflate(R.layout.toast_design, null)
                        CustomToast.show(
                            toastView.findViewById<TextView>(R.id.text), message, toast, toastView)
                        // The failure has been reported already, so the upload error is not shown
                        success = true
                    }

                    // For example, a RESULT_OK result with no data URI leaves success false and
                    // shows error_upload_image. A missing file shows not_found_file instead, and
                    // only once.
                    if (!success) {
                        val message = act.getString(R.string.error_upload_image)
                        val toast = Toast(act)
                        toast.duration = Toast.LENGTH_SHORT
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        val toastView = act.layoutInflater.inflate(R.layout.toast_design, null)
                        CustomToast.show(
                            toastView.findViewById<TextView>(R.id.text), message, toast, toastView)
                    }
                }
            }
            11 -> {
                val act = owner as MosaicToolActivity
                var imageStream: InputStream?
                if (result.resultCode == Activity.RESULT_OK) {
                    val selectedImageUri = result.data?.data
                    if (selectedImageUri != null) {
                        try {
                            imageStream = act.contentResolver?.openInputStream(selectedImageUri)
                            if (imageStream != null) {
                                imageStream.use {
                                    // If the data cannot be decoded, !! throws and the generic
                                    // catch below prints it, so scaleMosaic is not called.
                                    val yourSelectedImage = BitmapFactory.decodeStream(it)!!
                                    // scaleMosaic runs in a coroutine on the main dispatcher, in a
                                    // new scope created for each result, while decoding has
                                    // already happened on the calling thread.
                                    CoroutineScope(Dispatchers.Main).launch {
                                        act.scaleMosaic(yourSelectedImage)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            12 -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    // This branch ignores the returned intent and reads only the static bitmap on
                    // MotionToolActivity, doing nothing when it is null.
                    val sharedBitmap = MotionToolActivity.sharedBitmap
                    if (sharedBitmap != null) {
                        val act = owner as MotionToolActivity
                        // The cut-out becomes the trail source and drawing is enabled before the
                        // motion is reapplied. The touch point does not affect the result.
                        act.trailBitmap = sharedBitmap
                        act.binding.foregroundImage.setImageBitmap(sharedBitmap)
                        act.drawingEnabled = true
                        act.drawMotionAt(0.0f, 0.0f)
                    }
                }
            }
            13 -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    // As in the motion branch, the image comes from a static field rather than the
                    // result data.
                    val cachedBitmap = NeonToolActivity.cachedBitmap
                    if (cachedBitmap != null) {
                        NeonToolActivity.cachedBitmap = cachedBitmap
                        val act = owner as NeonToolActivity
                        act.binding.imageOverlay.setImageBitmap(cachedBitmap)
                    }
                }
            }
            14 -> {
                val act = owner as OverlayToolActivity
                if (result.resultCode == Activity.RESULT_OK) {
                    val selectedImageUri = result.data?.data
                    if (selectedImageUri != null) {
                        try {
                            val imageStream = act.contentResolver?.openInputStream(selectedImageUri)
                            if (imageStream != null) {
                                imageStream.use {
                                    // !! makes an undecodable image throw inside use, so
                                    // loadBitmap is skipped and the catch below prints the error.
                                    val sharedBitmap = BitmapFactory.decodeStream(it)!!
                                    act.loadBitmap(sharedBitmap)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            15 -> {
                val act = owner as PixToolActivity

                if (result.resultCode == Activity.RESULT_OK) {
                    val selectedImageUri = result.data?.data
                    if (selectedImageUri != null) {
                        try {
                            val imageStream = act.contentResolver?.openInputStream(selectedImageUri)
                            if (imageStream != null) {
                                imageStream.use {
                                    val yourSelectedImage = BitmapFactory.decodeStream(it)
                                    act.binding.originalImage.setImageBitmap(yourSelectedImage)
                                }
                            }
                        } catch (e: Exception) {
                            // Failures are swallowed here, so the original image stays as it was.
                            e.message
                        }
                    }
                }
            }
            else -> {
                // Any kind outside 8 to 15 lands here and needs a ProfileToolActivity owner.
                val act = owner as ProfileToolActivity
                if (result.resultCode == Activity.RESULT_OK) {
                    val selectedImageUri = result.data?.data
                    if (selectedImageUri != null) {
                        try {
                            val imageStream = act.contentResolver?.openInputStream(selectedImageUri)
                            if (imageStream != null) {
                                imageStream.use {
                                    val yourSelectedImage = BitmapFactory.decodeStream(it)
                                    act.binding.editImage.setImageBitmap(yourSelectedImage)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs as a synchronization-guard critical section. For kinds 0 to 2 the work sits between
     * beginTransaction and endTransaction, and setTransactionSuccessful is reached only if nothing
     * throws first, so an exception rolls everything back.
     */
    override fun execute(): Any? {
        when (kind) {
            0 -> {
                val store = owner as EventStore
                val builder = MetricsBuilder()
                // The builder starts with no window, an empty source list, no global metrics and
                // an empty namespace before it is handed to the cursor reader.
                builder.window = null
                builder.sourceMetrics = ArrayList<Any?>()
                builder.globalMetrics = null
                builder.namespace = ""
                val map = HashMap<Any?, Any?>()
                val database = store.database
                database.beginTransaction()
                val metrics: MetricsReport
                try {
                    // The reader's result is cast to MetricsReport inside the try, so a cast
                    // failure also ends the transaction without committing.
                    metrics = EventStore.readCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        CursorReader(store, map, builder, 3)
                    ) as MetricsReport
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return metrics
            }

            1 -> {
                val store = owner as EventStore
                // Events older than maxAge are expired. For example, a clock time of 100000 and a
                // maxAge of 60000 give a threshold of 40000, so rows with timestamp_ms below 40000
                // are counted and deleted.
                val threshold = store.clock.time - store.config.maxAge
                val database = store.database
                database.beginTransaction()
                val deleted: Int
                try {
                    val params = arrayOf(threshold.toString())
                    // Counting per transport happens before the delete so each transport's loss
                    // can be recorded as MESSAGE_TOO_OLD. The same params array feeds both
                    // statements, so the counted rows are exactly the deleted ones.
                    val cursor = database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        params
                    )
                    try {
                        while (cursor.moveToNext()) {
                            val logEventsDropped = cursor.getInt(
                                0
                            )
                            val transportName = cursor.getString(1)
                            store.recordDrop(logEventsDropped, LogEventDropped.Reason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        // The cursor is closed before the delete runs, even if recordDrop throws.
                        cursor.close()
                    }
                    deleted = database.delete("events", "timestamp_ms < ?", params)
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                // This is the number of rows deleted, 0 when nothing was old enough, boxed as
                // Any?.
                return deleted
            }
            2 -> {
                // Here owner is a MetricsUploader, and its metricsStore must be an EventStore.
                val store = (owner as MetricsUploader).metricsStore as EventStore
                val database = store.database
                database.beginTransaction()
                try {
                    // Clearing the dropped-event counts and stamping the upload time share one
                    // transaction, so either both apply or neither does.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement(
                        "UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.time
                    ).execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }
            else -> {
                // Every transport context returned by ContextsQuery(0) through inTransaction is
                // passed to the scheduler with 1 and false.
                val initializer = owner as StartupScheduler
                val store = initializer.store as EventStore
                for (eventInternal in store.inTransaction(ContextsQuery(0)) as Iterable<TransportContext>) {
                    initializer.scheduler.schedule(eventInternal, 1, false)
                }
                return null
            }
        }
    }


    /**
     * Returns an UploadResponse of status code, redirect URL and wait time. Connection and
     * unknown-host failures become 500, while encoding and other I/O failures become 400.
     * ConnectException and UnknownHostException are subclasses of IOException, so they are caught
     * before it to keep the 500 code.
     */
    @Throws(IOException::class)
    override fun upload(data: Any?): UploadResponse {
        val request = data as UploadRequest
        val config = owner as UploadBackend
        val url = request.url
        if (Log.isLoggable("TRuntime." + "CctTransportBackend", 4)) {
            String.format("Making request to: %s", url)
        }
        val connection = request.url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds; the read timeout comes from the backend's
        // config.
        connection.connectTimeout = 30000
        connection.readTimeout = config.readTimeout
        connection.doOutput = true
        // Redirects are not followed, so 301, 302 and 307 reach the check below and are returned
        // to the caller with their Location.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        // The body is sent as gzip-compressed JSON, and Accept-Encoding asks for a gzip reply,
        // which is unwrapped below when the server marks it.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")

        val apiKey = request.apiKey
        // The API key header is added only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        try {
            // The nested use blocks close the gzip stream, which finishes the compressed data, and
            // then the connection's output stream before the response code is read.
            connection.outputStream.use {
                val gzipOutputStream = GZIPOutputStream(it)
                gzipOutputStream.use {
                    val outputStreamWriter =
                        OutputStreamWriter(it)
                    val bufferedWriter = BufferedWriter(outputStreamWriter)
                    config.encoder.encode(request.body, bufferedWriter)
                }
            }
        } catch (connectException: ConnectException) {
            Log.isLoggable("TRuntime." + "CctTransportBackend", 6)
            return UploadResponse(500, null, 0L)
        } catch (unknownHostException: UnknownHostException) {
            Log.isLoggable("TRuntime." + "CctTransportBackend", 6)
            return UploadResponse(500, null, 0L)
        } catch (encodingException: EncodingException) {
            Log.isLoggable("TRuntime." + "CctTransportBackend", 6)
            return UploadResponse(400, null, 0L)
        } catch (exception: IOException) {
            Log.isLoggable("TRuntime." + "CctTransportBackend", 6)
            return UploadResponse(400, null, 0L)
        }

        // Reading responseCode is the step that waits for the server's reply.
        val responseCode = connection.responseCode
        if (Log.isLoggable("TRuntime." + "CctTransportBackend", 4)) {
            String.format("Status Code: %d", responseCode)
        }
        Logging.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        Logging.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))

        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            // A redirect without a Location header makes URL(null) throw MalformedURLException, an
            // IOException that leaves upload uncaught.
            val redirect = URL(connection.getHeaderField("Location"))
            return UploadResponse(responseCode, redirect, 0L)
        }

        // Any other non-200 code returns with no redirect and a zero wait, without reading the
        // body.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return UploadResponse(responseCode, null, 0L)
        }

        // For a 200, the body is wrapped in GZIPInputStream only when Content-Encoding is exactly
        // "gzip". ServerResponse then parses it, and only its waitMillis goes into the result.
        return connection.inputStream.use { inputStream ->
            val responseStream: InputStream =
                if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
            responseStream.use {
                val bufferedReader = BufferedReader(
                    InputStreamReader(it))
                val waitMillis = ServerResponse.parse(bufferedReader).waitMillis
                UploadResponse(responseCode, null, waitMillis)
            }
        }
    }

    /**
     * Only the name and callback are copied from the incoming configuration into a new one built
     * on owner's context. That new configuration puts the database in the no-backup directory and
     * allows data loss during recovery.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val context = owner as Context
        val callback = configuration.callback
        val name = configuration.name
        // A null or empty name is rejected, because a database in the no-backup directory needs a
        // file name.
        if (name == null || name.length == 0) {
            throw IllegalArgumentException(
                "Must set a non-null database name to a configuration that uses the no backup directory."
            )
        }
        return FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(callback)
                .noBackupDirectory(true).allowDataLossOnRecovery(true).build()
        )
    }

    /**
     * The template view is made visible before the ad is bound to it.
     */
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        val act = owner as TemplateView
        act.visibility = View.VISIBLE
        act.setNativeAd(nativeAd)
    }

    /**
     * The owner must be a ConsentManager, or the cast throws before the error code and message are
     * formatted.
     */
    override fun onConsentInfoUpdateFailure(requestConsentError: FormError) {
        owner as ConsentManager
        String.format("%s: %s", requestConsentError.errorCode, requestConsentError.message)
    }

    /**
     * A failed task shows ImageTools' message on the owner, which must be an Activity.
     */
    override fun onFailure(exception: Exception) {
        ImageTools.showMessage(owner as Activity)
    }
}
