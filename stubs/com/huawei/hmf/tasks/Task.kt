// Stand-in for Huawei's HMF tasks (com.huawei.hmf.tasks, not served): a piece of work run on the
// main looper after the caller has returned, its result or failure handed to the listeners.
package com.huawei.hmf.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<in TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}

class Task<TResult> internal constructor(work: () -> TResult) {
    private val handler = Handler(Looper.getMainLooper())
    private var done = false
    private var result: TResult? = null
    private var exception: Exception? = null
    private val successListeners = ArrayList<OnSuccessListener<TResult>>()
    private val failureListeners = ArrayList<OnFailureListener>()

    init {
        // The work itself runs on the main looper here, so it holds up the UI thread while it
        // runs, whereas HMF runs asynchronous work off the main thread.
        handler.post {
            try {
                result = work()
            } catch (e: Exception) {
                exception = e
            }
            done = true
            for (listener in successListeners) report(listener)
            for (listener in failureListeners) report(listener)
        }
    }

    /** Listeners added after the work finished are still called, on the main looper. */
    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        if (done) handler.post { report(listener) } else successListeners.add(listener)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        if (done) handler.post { report(listener) } else failureListeners.add(listener)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    private fun report(listener: OnSuccessListener<TResult>) {
        if (exception == null) listener.onSuccess(result as TResult)
    }

    private fun report(listener: OnFailureListener) {
        exception?.let { listener.onFailure(it) }
    }
}
