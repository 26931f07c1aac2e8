package com.telrenix.photoeditor.activities.tools

import runnables.BlurSquareRunnable

suspend fun blurSquarePostCoroutine(activity: BlurSquareToolActivity) {
    // Queues the runnable on backgroundImage's message queue instead of running it immediately.
    activity.binding!!.backgroundImage.post(
        BlurSquareRunnable(
            activity,
            18
        )
    )
}
