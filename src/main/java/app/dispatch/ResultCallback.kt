package app.dispatch

import E1.n_2
import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.view.View
import privacy.ConsentManager as ConsentHelper
import app.tabs.ImageTools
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
import v0.q_2

/** Shared callback object; [kind] picks the task run by [b]. */
class ResultCallback(
    val kind: Int, val owner: Any?, val data: Any?
) : G1.b_2<Any?>,
    F1.h_2<Any?, Any?>,
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    com.huawei.hmf.tasks.OnSuccessListener<Any?>,
    N.c_2 {
    /**
     * owner is cancelled before data runs.
     */
    override fun a() {
        (owner as q_2).cancel()
        (data as androidx.fragment.app.i_2).run()
    }

    override fun b(): Any? {
        return when (kind) {
            0 -> {
                val eventStore = (owner as n_2).c as F1.j
                val events = data as Iterable<*>
                // An empty batch runs no DELETE statement.
                if (events.iterator().hasNext()) {
                    val sql = "DELETE FROM events WHERE _id in " + F1.j.k(events)
                    eventStore.b().compileStatement(sql).execute()
                }
                null
            }
            else -> {
                val uploader = owner as n_2
                // Each key's count is recorded with reason INVALID_PAYLOD.
                for ((key, count) in data as HashMap<String, Int>) {
                    (uploader.i as F1.j).h(count.toLong(), B1.c_2.INVALID_PAYLOD, key)
                }
                null
            }
        }
    }

    override fun apply(o1: Any?): Any? {
        val database = o1 as SQLiteDatabase
        val eventStore = owner as F1.j
        val config = eventStore.d
        val limit = config.b
        val transportContext = data as y1.j
        val events = eventStore.g(database, transportContext, limit)
        // Fill the remaining capacity with events of the other priorities.
        for (priority in v1.d_2.values()) {
            if (priority != transportContext.c) {
                val size = events.size
                // This is the capacity left after the events gathered so far. For example, a limit
                // of 100 with 60 loaded asks for at most 40 more.
                val remaining = config.b - size
                // Once the limit is reached, later priorities are not queried.
                if (remaining <= 0) {
                    break
                }
                val builder = y1.j.a()
                builder.H(transportContext.a)
                if (priority == null) {
                    throw NullPointerException("Null priority")
                }
                builder.d = priority
                builder.c = transportContext.b
                events.addAll(eventStore.g(database, builder.h(), remaining))
            }
        }
        val metadataByEvent = HashMap<Long, MutableSet<F1.i_2>>()
        // For example, ids 4 and 9 give "event_id IN (4,9)".
        val selection = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            selection.append((events[i] as F1.b_2).a)
            if (i < events.size - 1) selection.append(',')
        }
        selection.append(')')
        database.query(
            "event_metadata", arrayOf<String>("event_id", "name", "value"), selection.toString(),
            null, null, null, null
        ).use {
            while (it.moveToNext()) {
                metadataByEvent.getOrPut(it.getLong(0), { HashSet<F1.i_2>() })
                    .add(F1.i_2(it.getString(1), it.getString(2)))
            }
        }
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next() as F1.b_2
            // Events with no metadata rows are kept unchanged.
            if (!metadataByEvent.containsKey(event.a)) continue

            val eventBuilder = event.c.c()
            val eventId = event.a
            for (attribute in metadataByEvent[eventId]!!) eventBuilder.a(attribute.a, attribute.b)
            // The event is replaced in place, keeping its id, its b value and its list position,
            // by one whose payload carries the metadata.
            iterator.set(F1.b_2(eventId, event.b, eventBuilder.c()))
        }
        return events
    }

    override fun onConsentInfoUpdateSuccess() {
        val consentHelper = owner as ConsentHelper
        val activity = consentHelper.activity as HomeScreenActivity
        val listener = ConsentFormListener(consentHelper, data as zzj)
        // When ads can already be requested, no form is loaded and the listener is called as if
        // the form were dismissed.
        if (zza.zza(activity).zzb().canRequestAds()) {
            listener.onConsentFormDismissed(null)
        } else {
            val formLoader = zza.zza(activity).zzc()
            zzcr.zza()
            formLoader.zzb(zzbl(activity, listener), zzbm(listener))
        }
    }

    override fun onSuccess(result: Any?) {
        val segmentation = result as MLImageSegmentation?
        if (segmentation != null) {
            val request = data as androidx.room.j
            // Any value other than 7 or 12 treats request.delegate as a NeonToolActivity.
            when (request.kind) {
                7 -> {
                    // The foreground is kept in a static field shared by BackgroundToolActivity
                    // before it is shown.
                    BackgroundToolActivity.sharedBitmap = segmentation.foreground
                    val activity = request.delegate as BackgroundToolActivity
                    activity.binding.imgForeground.setImageBitmap(BackgroundToolActivity.sharedBitmap)
                    activity.binding.imgBackground.setImageBitmap(
                        com.bumptech.glide.c_2.m(
                            activity, "background/bg_1.webp"
                        )
                    )
                    activity.binding.loadingView.visibility = View.GONE
                }
                12 -> {
                    val activity = request.delegate as MotionToolActivity
                    activity.blurBitmap = segmentation.foreground
                    activity.binding.foregroundImage.setImageBitmap(segmentation.foreground)
                    // drawingEnabled is set and motion is drawn only for a non-null foreground.
                    // The loading view is hidden either way.
                    if (activity.blurBitmap != null) {
                        activity.drawingEnabled = true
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
