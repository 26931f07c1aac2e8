package com.telrenix.photoeditor.activities.tools

import runnables.BlurSquareRunnable

suspend fun blurSquarePostCoroutine(activity: BlurSquareToolActivity) {
    // Queues the runnable on c's message queue instead of running it immediately.
    activity.binding!!.c.post(
        BlurSquareRunnable(
            activity,
            18
        )
    )
}
