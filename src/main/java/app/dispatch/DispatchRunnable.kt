package app.dispatch

import F0.s_2
import O0.r
import android.app.job.JobParameters
import android.graphics.Typeface
import androidx.activity.F_2
import androidx.activity.q_2
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.onesignal.core.activities.PermissionsActivity
import com.telrenix.photoeditor.editor.editor.EditorView
import com.telrenix.photoeditor.views.SquareView
import model.Segment

/** Runs one of several small tasks; [kind] selects which one. */
class DispatchRunnable(
    val kind: Int, val receiver: Any?, val argument: Any?
) : Runnable {
    override fun run() {
        // A receiver or argument of the wrong type for its kind throws ClassCastException. Every
        // kind outside 0 to 10 goes to the last branch.
        when (kind) {
            0 -> (receiver as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            1 -> (receiver as F0.g_2).e(argument as N0.j, false)
            2 -> {
                val wrapper = receiver as s_2
                val future = argument as P0.k<*>
                // With any other state the future is left as it is.
                if (wrapper.q.a is P0.a_2) {
                    future.cancel(true)
                }
            }
            3 -> (receiver as I.b_2).j(argument as Typeface)
            4 -> PermissionsActivity.a(receiver as IntArray, argument as PermissionsActivity)
            5 -> {
                val controllers = receiver as List<K0.b_2<Any?>>
                val tracker = argument as L0.f_2<Any?>
                for (controller in controllers) {
                    // tracker.e is read again for each controller and stored in controller.d
                    // before that controller's callback gets it.
                    val state = tracker.e
                    controller.d = state
                    controller.d(controller.e, state)
                }
            }
            6 -> {
                val foregroundRunnable = receiver as r
                val future = argument as P0.k<Any?>
                // Foreground info is requested only while foregroundRunnable.a.a is not a P0.a_2.
                // Otherwise the future is cancelled with interruption.
                if (foregroundRunnable.a.a !is P0.a_2) {
                    future.k(foregroundRunnable.d.getForegroundInfoAsync())
                } else {
                    future.cancel(true)
                }
            }
            7 -> {
                val worker = receiver as ConstraintTrackingWorker
                val innerFuture = argument as n2.c_2<Nothing>
                // The worker's lock, constraint flag and future are package-private in WorkManager,
                // so nothing more is done here.
            }
            8 -> (receiver as EditorView).applySegment(argument as Segment)
            9 -> {
                val component = receiver as q_2
                val dispatcher = argument as F_2
                component.a.a(androidx.activity.g_2(dispatcher, component))
            }
            10 -> (receiver as SquareView).applySegment(argument as Segment)
            else -> {
                val task = argument as Runnable
                val executor = receiver as O0.n_2
                try {
                    task.run()
                } finally {
                    executor.a()
                }
            }
        }
    }
}
