/*
 * Gathers several callback roles into one class that implements five listener and function
 * interfaces. owner and data are cast differently in each method, and kind only selects the branch
 * inside execute. execute either deletes events or records dropped-event counts through a
 * MetricsUploader. apply loads a batch of persisted events together with their metadata rows,
 * onConsentInfoUpdateSuccess continues the consent flow, and onSuccess delivers a segmentation
 * result to one of three tool screens. Each instance therefore only works for the role whose slot
 * types it was built with.
 */
package app.dispatch

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.view.View
import androidx.core.os.CancellationSignal
import imagefile.BitmapHelper
import privacy.ConsentManager
import app.persistence.EventStore
import app.tabs.ImageTools
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.internal.consent_sdk.zza
import com.google.android.gms.internal.consent_sdk.zzbl
import com.google.android.gms.internal.consent_sdk.zzbm
import com.google.android.gms.internal.consent_sdk.zzcr
import com.google.android.gms.internal.consent_sdk.zzj
import com.google.android.ump.ConsentInformation
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation
import com.telrenix.photoeditor.activities.screens.HomeScreenActivity
import com.telrenix.photoeditor.activities.tools.BackgroundToolActivity
import com.telrenix.photoeditor.activities.tools.MotionToolActivity
import com.telrenix.photoeditor.activities.tools.NeonToolActivity
import com.telrenix.photoeditor.ads.ConsentFormListener
import effects.EffectHandle

/** Shared callback object; [kind] picks the task run by [execute]. */
class ResultCallback(
    val kind: Int, val owner: Any?, val data: Any?
) : SynchronizationGuard.CriticalSection<Any?>,
    EventStore.Function<Any?, Any?>,
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    com.huawei.hmf.tasks.OnSuccessListener<Any?>,
    CancellationSignal.OnCancelListener {
    /**
     * The effect handle is cancelled first, and the Runnable in data runs after that call has
     * returned.
     */
    override fun onCancel() {
        (owner as EffectHandle).cancel()
        (data as Runnable).run()
    }

    /**
     * Both branches return null, so callers of execute get no value back.
     */
    override fun execute(): Any? {
        return when (kind) {
            0 -> {
                val eventStore = (owner as MetricsUploader).eventStore as EventStore
                val events = data as Iterable<*>
                // When the collection is empty, no DELETE statement is compiled or run.
                if (events.iterator().hasNext()) {
                    val sql = "DELETE FROM events WHERE _id in " + EventStore.toIdList(events)
                    eventStore.database.compileStatement(sql).execute()
                }
                null
            }
            else -> {
                val uploader = owner as MetricsUploader
                // One dropped-event record is written per map entry, using the entry's count and
                // key and the same reason for all of them; an empty map writes nothing.
                for ((key, count) in data as HashMap<String, Int>) {
                    (uploader.metricsStore as EventStore)
                        .recordDrop(count, LogEventDropped.Reason.INVALID_PAYLOD, key)
                }
                null
            }
        }
    }

    /**
     * o1 must be the open SQLiteDatabase. The batch begins with events for the context's own
     * priority, capped at loadBatchSize, and is then filled from the other priorities.
     */
    override fun apply(o1: Any?): Any? {
        val database = o1 as SQLiteDatabase
        val eventStore = owner as EventStore
        val config = eventStore.config
        val limit = config.loadBatchSize
        val transportContext = data as TransportContext
        val events = eventStore.loadEvents(database, transportContext, limit)
        // Fill the remaining capacity with events of the other priorities.
        for (priority in Priority.values()) {
            if (priority != transportContext.priority) {
                val size = events.size
                // Example: with loadBatchSize 50 and 30 events for the own priority, the next
                // priority is asked for 20. If it returns all 20, remaining becomes 0 and the loop
                // breaks before any further priority is queried.
                val remaining = config.loadBatchSize - size
                if (remaining <= 0) {
                    break
                }
                // Each top-up context copies the backend name and extras from the original context
                // and changes only the priority.
                val builder = TransportContext.builder()
                builder.setBackendName(transportContext.backendName)
                if (priority == null) {
                    throw NullPointerException("Null priority")
                }
                builder.setPriority(priority)
                builder.setExtras(transportContext.extras)
                events.addAll(eventStore.loadEvents(database, builder.build(), remaining))
            }
        }
        val metadataByEvent = HashMap<Long, MutableSet<EventStore.Metadata>>()
        // For events with ids 4, 9 and 12, the clause becomes "event_id IN (4,9,12)", because a
        // comma is added only between ids.
        val selection = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            selection.append((events[i] as PersistedEvent).id)
            if (i < events.size - 1) selection.append(',')
        }
        selection.append(')')
        // use closes the cursor once the rows are read, even when reading throws.
        database.query(
            "event_metadata", arrayOf<String>("event_id", "name", "value"), selection.toString(),
            null, null, null, null
        ).use {
            while (it.moveToNext()) {
                // Column 0 is the event id used for grouping, and columns 1 and 2 become the
                // metadata name and value.
                metadataByEvent.getOrPut(it.getLong(0), { HashSet<EventStore.Metadata>() })
                    .add(EventStore.Metadata(it.getString(1), it.getString(2)))
            }
        }
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next() as PersistedEvent
            // Events with no metadata rows stay in the list exactly as they were loaded.
            if (!metadataByEvent.containsKey(event.id)) continue

            val eventBuilder = event.event.toBuilder()
            val eventId = event.id
            for (attribute in metadataByEvent[eventId]!!) eventBuilder.addMetadata(attribute.key, attribute.value)
            // The event is replaced in place, keeping its id, its transport context and its list
            // position, by one whose payload carries the metadata.
            iterator.set(PersistedEvent.create(eventId, event.transportContext, eventBuilder.build()))
        }
        // The returned list is the same mutable list that loadEvents first produced: events of the
        // own priority come first, followed by the top-ups in Priority.values() order.
        return events
    }

    /**
     * If the check made through the activity allows ads to be requested, the listener is told
     * right away that the form was dismissed, with a null argument. Otherwise a form loader taken
     * from the same activity is started with two objects built around the listener.
     */
    override fun onConsentInfoUpdateSuccess() {
        val consentHelper = owner as ConsentManager
        val activity = consentHelper.activity as HomeScreenActivity
        val listener = ConsentFormListener(consentHelper, data as zzj)
        if (zza.zza(activity).zzb().canRequestAds()) {
            listener.onConsentFormDismissed(null)
        } else {
            val formLoader = zza.zza(activity).zzc()
            zzcr.zza()
            formLoader.zzb(zzbl(activity, listener), zzbm(listener))
        }
    }

    /**
     * owner is used only as the activity for the message on a null result; the branch choice and
     * target screen come from the MultiRoleDelegate in data.
     */
    override fun onSuccess(result: Any?) {
        val segmentation = result as MLImageSegmentation?
        if (segmentation != null) {
            val request = data as MultiRoleDelegate
            // Any value other than 7 or 12 treats request.delegate as a NeonToolActivity.
            when (request.kind) {
                7 -> {
                    // The foreground is stored in a static field shared by all instances, and the
                    // image view then reads it back from that field.
                    BackgroundToolActivity.sharedBitmap = segmentation.foreground
                    val activity = request.delegate as BackgroundToolActivity
                    activity.binding.imgForeground.setImageBitmap(BackgroundToolActivity.sharedBitmap)
                    // The background view is always reset to the bundled first background asset,
                    // whatever was shown before.
                    activity.binding.imgBackground.setImageBitmap(
                        BitmapHelper.decodeAsset(
                            activity, "background/bg_1.webp"
                        )
                    )
                    activity.binding.loadingView.visibility = View.GONE
                }
                12 -> {
                    val activity = request.delegate as MotionToolActivity
                    activity.trailBitmap = segmentation.foreground
                    activity.binding.foregroundImage.setImageBitmap(segmentation.foreground)
                    // drawingEnabled is set and motion is drawn only for a non-null foreground.
                    // The loading view is hidden either way.
                    if (activity.trailBitmap != null) {
                        activity.drawingEnabled = true
                        // Drawing starts at coordinates 0,0 once the trail bitmap is in place.
                        activity.drawMotionAt(0.0f, 0.0f)
                    }
                    activity.binding.loadingView.visibility = View.GONE
                }
                else -> {
                    val activity = request.delegate as NeonToolActivity
                    activity.binding.imageOverlay.setImageBitmap(segmentation.foreground)
                    activity.binding.progressBar.visibility = View.GONE
                }
            }
        } else ImageTools.showMessage(owner as Activity)
    }
}
