/*
 * Packs several unrelated one-shot actions into a single Runnable. The constructor fixes an
 * integer kind and two untyped slots, and run casts receiver and argument to whatever types the
 * chosen branch expects. A mismatch between kind and slot types is not caught at construction and
 * only fails with ClassCastException when run executes. No state is kept between runs, since each
 * branch reads everything it needs from the two slots.
 */
package app.dispatch

import android.app.job.JobParameters
import android.graphics.Typeface
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.core.content.res.ResourcesCompat
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
import com.onesignal.core.activities.PermissionsActivity
import com.telrenix.photoeditor.editor.editor.EditorView
import com.telrenix.photoeditor.views.SquareView
import model.Segment
import work.Cancellation
import work.ConstraintController
import work.ConstraintTracker
import work.Processor
import work.SerialExecutor
import work.SettableFuture
import work.StartStopToken
import work.WorkForegroundRunnable
import work.WorkerWrapper

/** Runs one of several small tasks; [kind] selects which one. */
class DispatchRunnable(
    val kind: Int, val receiver: Any?, val argument: Any?
) : Runnable {
    /**
     * Any kind outside 0 to 10, negative values included, falls through to the serial-executor
     * branch at the end.
     */
    override fun run() {
        when (kind) {
            // The false argument finishes the job without asking the scheduler to reschedule it.
            0 -> (receiver as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            1 -> (receiver as Processor).stopWork(argument as StartStopToken, false)
            2 -> {
                val wrapper = receiver as WorkerWrapper
                val future = argument as SettableFuture<*>
                // The outer future is cancelled only when the wrapper's own future already holds a
                // Cancellation; in every other case this branch does nothing.
                if (wrapper.future.value is Cancellation) {
                    future.cancel(true)
                }
            }
            3 -> (receiver as ResourcesCompat.FontCallback).onFontRetrieved(argument as Typeface)
            // In this branch the slots are reversed compared with the others: receiver carries the
            // result array and argument carries the activity.
            4 -> PermissionsActivity.handlePermissionResults(receiver as IntArray, argument as PermissionsActivity)
            5 -> {
                // An empty controller list does nothing here, and the tracker is then never read.
                val controllers = receiver as List<ConstraintController<Any?>>
                val tracker = argument as ConstraintTracker<Any?>
                for (controller in controllers) {
                    // tracker.currentState is read again for each controller and stored in
                    // controller.currentValue before that controller's callback gets it.
                    val state = tracker.currentState
                    controller.currentValue = state
                    controller.updateCallback(controller.callback, state)
                }
            }
            6 -> {
                val foregroundRunnable = receiver as WorkForegroundRunnable
                val future = argument as SettableFuture<Any?>
                // Foreground info is requested only while foregroundRunnable.future is not cancelled.
                // Otherwise the future is cancelled with interruption.
                if (foregroundRunnable.future.value !is Cancellation) {
                    // setFuture links the outcome of the outer future to the worker's asynchronous
                    // foreground-info future.
                    future.setFuture(foregroundRunnable.worker.getForegroundInfoAsync())
                } else {
                    future.cancel(true)
                }
            }
            7 -> {
                val worker = receiver as ConstraintTrackingWorker
                val innerFuture = argument as ListenableFuture<Nothing>
                // The worker's lock, constraint flag and future are package-private in WorkManager,
                // so nothing more is done here.
            }
            // Kinds 8 and 10 both pass a Segment to a view's applySegment, but each expects a
            // different view type in receiver.
            8 -> (receiver as EditorView).applySegment(argument as Segment)
            9 -> {
                val component = receiver as ComponentActivity
                val dispatcher = argument as OnBackPressedDispatcher
                // Every run of this kind creates a new observer and adds it to the lifecycle, so
                // running it twice registers two observers.
                component.lifecycle.addObserver(BackDispatcherObserver(dispatcher, component))
            }
            10 -> (receiver as SquareView).applySegment(argument as Segment)
            else -> {
                val task = argument as Runnable
                val executor = receiver as SerialExecutor
                // The finally block makes sure scheduleNext still runs when the task throws; the
                // exception then leaves run after scheduleNext has returned.
                try {
                    task.run()
                } finally {
                    executor.scheduleNext()
                }
            }
        }
    }
}
