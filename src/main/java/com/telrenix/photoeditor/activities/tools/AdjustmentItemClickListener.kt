/*
 * Opens a slider fragment for the adjustment tapped in the tool list. The tapped position indexes
 * both models (for the title) and sliderModels (for the filter), so the two lists must be parallel
 * and hold at least pos+1 entries.
 */
package com.telrenix.photoeditor.activities.tools

import android.view.View
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.model.AdjustmentModel
import adjustments.AdjustmentFilter
import app.adjust.AdjustmentFragment

class AdjustmentItemClickListener(private val activity: AdjustmentToolActivity, private val models: List<AdjustmentModel>, private val sliderModels: List<AdjustmentFilter>) : (View, Int) -> Unit {
    override fun invoke(view: View, pos: Int) {
        val txt: String = models[pos].text
        val adjustmentHolder: AdjustmentFilter = sliderModels[pos]
        AdjustmentFragment().also {
            // The slider count follows the filter's value count: a filter holding three values
            // gets three sliders.
            it.visibleCount = adjustmentHolder.values.size
            it.title = txt
            it.adjustmentHolder = adjustmentHolder
            adjustmentHolder.position = pos
            // The activity keeps this fragment as sliderController, and that same reference is
            // what the transaction below places in the container.
            activity.sliderController = it
            activity.supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.slider_adjustment, activity.sliderController
                )
                .commit()
            // The tool list is hidden while the slider fragment fills slider_adjustment.
            activity.binding.recyclerView.visibility = View.GONE
        }
    }
}
