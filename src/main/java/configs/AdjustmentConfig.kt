package configs

import adjustments.AdjustmentFilter
import com.telrenix.photoeditor.model.AdjustmentModel

/**
 * The adjustment tools: the filters and the strip's models, in the same order.
 */
class AdjustmentConfig(val filters: List<AdjustmentFilter>, val models: List<AdjustmentModel>)
