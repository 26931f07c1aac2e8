/*
 * Shared image and UI helpers. segmentImage runs segmentation on a bitmap asynchronously, keeping
 * the analyzer in segmentationAnalyzer and routing the result to ResultCallback or
 * CallbackDispatcher. blurBitmap runs a blur filter through a native handler, timed by
 * PerfTracker. buildToolModels pairs icon and name resource arrays into tool models,
 * formatFileSize renders byte counts, and showMessage shows a centered custom toast.
 */
package app.tabs

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.dispatch.CallbackDispatcher
import app.dispatch.MultiRoleDelegate
import app.dispatch.ResultCallback
import perf.PerfTracker
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.model.BottomToolsModel
import java.text.DecimalFormat
import java.text.MessageFormat
import kotlin.math.pow
import org.wysaid.nativePort.CGEImageHandler

object ImageTools {
    // The image segmentation detector.
    var segmentationAnalyzer: MLImageSegmentationAnalyzer? = null
    /**
     * Runs image segmentation on the bitmap; shows a message when there is no bitmap.
     */
    fun segmentImage(activity: Activity, bitmap: Bitmap?,multiRoleDelegate: MultiRoleDelegate) {
        if (bitmap == null) {
            showMessage(activity)
            return
        }
        //Create an image segmentation detector.
        val setting: MLImageSegmentationSetting =
            MLImageSegmentationSetting.Factory()
                .setAnalyzerType(0)
                .create()
        // Each call replaces the stored analyzer, so the field holds the most recent one.
        segmentationAnalyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting)
        val frame = MLFrame.Creator()
            .setBitmap(bitmap)
            .create()
        // The call returns before analysis finishes. Success goes to ResultCallback with role 3
        // and failure to CallbackDispatcher with code 7.
        val task = segmentationAnalyzer?.asyncAnalyseFrame(frame)
        task?.addOnSuccessListener(ResultCallback(3, activity,multiRoleDelegate))
        task?.addOnFailureListener(CallbackDispatcher(activity,7))
    }

    fun blurBitmap(bitmap: Bitmap?,value:Float): Bitmap {
        val tracker = PerfTracker.getInstance()
        tracker.start()
        val handler = CGEImageHandler()
        handler.initWithBitmap(bitmap)
        // The strength is value / 70, so a value of 35 builds "@blur lerp 0.5". trimIndent leaves
        // this one-line text unchanged.
        handler.setFilterWithConfig(
            MessageFormat.format(
                "@blur lerp {0}",
                """${value / 70f}""".trimIndent()
            )
        )
        handler.processFilters()
        // The result is read before release, since the handler is freed immediately afterwards.
        val blurredVal = handler.resultBitmap
        handler.release()
        tracker.stop()

        return blurredVal
    }


    fun buildToolModels(context: Context, imagesId: Int, namesId: Int): ArrayList<BottomToolsModel> {
        val imagesArray = context.resources.obtainTypedArray(imagesId)
        val namesArray = context.resources.getStringArray(namesId)
        val list = ArrayList<BottomToolsModel>(imagesArray.length())
        // The loop follows the icon count, so namesArray needs at least that many entries. An icon
        // slot that is not a resource gets -1.
        for (i in 0 until imagesArray.length()) {
            val model = BottomToolsModel()
            model.image = imagesArray.getResourceId(i, -1)
            model.name = namesArray[i]
            list.add(model)
        }
        // The typed array is recycled once all resource IDs are read.
        imagesArray.recycle()
        return list
    }

    fun formatFileSize(size: Long):String{
        // Zero or negative sizes return "0" with no unit.
        if (size<=0)return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // This is the floor of log base 1024. 1536 gives 1, so 1536/1024 prints "1.5 KB", while
        // 1023 gives 0 and prints "1,023 B".
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#")
            .format(size/ 1024.0.pow(digitGroups)) +" "+units[digitGroups]
    }



    fun showMessage(activity: Activity){
        // The warning text always comes from R.string.selectprocess.
        var warning = activity.resources.getString(R.string.selectprocess)
        val toast = Toast(activity)
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        val inflate: View = activity.layoutInflater.inflate(R.layout.toast_layout,null)
        (inflate.findViewById<View>(R.id.toast_text) as TextView).text = warning
        // The inflated custom layout replaces the toast's default view, with the text placed in
        // toast_text.
        toast.view=inflate
        toast.show()

    }
}
