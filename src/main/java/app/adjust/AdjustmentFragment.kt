/*
 * Shows up to two labelled sliders bound to the entries of an AdjustmentFilter, plus a title and
 * reset and complete buttons. onCreateView inflates the layout and sets the binding, so it must
 * run before onViewCreated, which reads that binding. onViewCreated first snapshots each
 * adjustment's value and level. It then sets up the first visibleCount slider packs from the
 * filter and hides the rest. Slider moves go to SeekChangeListener, and button taps go to
 * AdjustmentClickListener together with this fragment.
 */
package app.adjust

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.databinding.LayoutAdjustmentSeekbarBinding
import listeners.SeekChangeListener
import adjustments.AdjustmentFilter

class AdjustmentFragment() : Fragment() {
    var title: String = ""
    var adjustmentHolder: AdjustmentFilter? = null
    lateinit var binding: LayoutAdjustmentSeekbarBinding
    lateinit var packList: List<SliderPack>
    /**
     * Number of slider packs shown, counted from the first; it must stay between 0 and 2 because
     * packList holds exactly two packs.
     */
    var visibleCount = 1

    // Starts with no visible slider packs
    @Suppress("UNUSED_PARAMETER")
    constructor(ignored: Int) : this() {
        visibleCount = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_adjustment_seekbar, container, false)
        binding = LayoutAdjustmentSeekbarBinding.bind(view)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Copies the current value and level into savedValue and savedLevel for every adjustment
        // before any slider is wired, so the state at open is kept beside the live one.
        adjustmentHolder?.let {
            for (adj in it.adjustments) {
                adj.savedValue = adj.value
                adj.savedLevel = adj.level
            }
        }

        val pack1 = SliderPack(binding.layAdjust1, binding.seekAdjust1, binding.txtTitleAdjust1, binding.txtValAdjust1)
        val pack2 = SliderPack(binding.layAdjust2, binding.seekAdjust2, binding.txtTitleAdjust2, binding.txtValAdjust2)

        packList = listOf(pack1, pack2)

        // Needs holder.adjustments and holder.titles to have at least visibleCount entries; with a
        // null holder the pack is made visible but left without range, value, title or listener.
        for (i in 0 until visibleCount) {
            packList[i].pack.visibility = View.VISIBLE

            adjustmentHolder?.let { holder ->
                packList[i].seek.setRange(
                    holder.adjustments[i].minValue.toInt(),
                    holder.adjustments[i].maxValue.toInt()
                )
                packList[i].seek.setValue(holder.adjustments[i].level)
                packList[i].txtTitle.text = holder.titles[i]
                packList[i].seek.setOnSeekChangeListener(
                    SeekChangeListener(holder, i, 4, this@AdjustmentFragment)
                )
            }
        }

        // Hides the remaining packs: with visibleCount 1 only pack2 goes GONE, and with 0 both do.
        for (i in visibleCount until 2) {
            packList[i].pack.visibility = View.GONE
        }

        binding.txtMainTitleAdjust.text = title

        binding.txtAdjustProgressReset.setOnClickListener(
            AdjustmentClickListener(this@AdjustmentFragment, 0)
        )
        binding.txtAdjustProgressComplete.setOnClickListener(
            AdjustmentClickListener(this@AdjustmentFragment, 1)
        )
    }
}
