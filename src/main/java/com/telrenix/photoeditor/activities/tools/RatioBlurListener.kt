/*
 * Blurs the ratio tool's original bitmap again for each slider progress and shows the result in
 * styleImage, timing the work with PerfTracker. When originalBitmap is null, the image view is
 * cleared with null.
 */
package com.telrenix.photoeditor.activities.tools

import com.telrenix.photoeditor.databinding.ActivityRatioToolBinding
import java.text.MessageFormat
import org.wysaid.nativePort.CGEImageHandler
import perf.PerfTracker

class RatioBlurListener(private val binding: ActivityRatioToolBinding, private val activity: RatioToolActivity) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        binding.styleImage.setImageBitmap(
            activity.originalBitmap?.let { original ->
                // Blur filter
                PerfTracker.getInstance().run {
                    start()
                    CGEImageHandler().run {
                        initWithBitmap(original)
                        // Progress is divided by 70 to get the lerp amount: progress 35 gives 0.5
                        // and the config "@blur lerp 0.5".
                        val newValue: Float = progress / 70f
                        setFilterWithConfig(
                            MessageFormat.format(
                            "@blur lerp {0}",
                            "$newValue"
                            )
                        )
                        processFilters()
                        // The result is read before release, so the handler is freed while its
                        // output is still returned.
                        resultBitmap.also { release() }
                    }.also {
                        stop()
                    }!!
                    }
        })
    }
}
