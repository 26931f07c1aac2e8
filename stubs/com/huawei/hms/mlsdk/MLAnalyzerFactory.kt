// Stand-in for Huawei ML Kit's analyzer factory (com.huawei.hms.mlsdk, not served): hands out the
// CPU image-segmentation analyzer.
package com.huawei.hms.mlsdk

import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting

class MLAnalyzerFactory private constructor() {
    /**
     * The setting is ignored, and each call gets a new CPU analyzer.
     */
    fun getImageSegmentationAnalyzer(setting: MLImageSegmentationSetting): MLImageSegmentationAnalyzer =
        MLImageSegmentationAnalyzer()

    companion object {
        private val instance = MLAnalyzerFactory()

        @JvmStatic
        fun getInstance(): MLAnalyzerFactory = instance
    }
}
