/*
 * Shows brush color swatches parsed from ColorCode.brushColorList and outlines the one at
 * selectedIndex. Each bind re-reads the activity's "open" extra and picks a swatch shape for that
 * mode: Splash and Pattern set explicit sizes, while Pix and Drip use the holder's default style
 * and Paint and Collage its full style. A mode that matches none of these leaves the layout as it
 * was. Every bind also attaches a ToolClickListener built from this adapter and the holder.
 */
package app.editor.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.databinding.ItemSmallColorSizeBinding
import com.telrenix.photoeditor.editor.data.ColorCode

/**
 * colorListener must actually be a BaseActivity; init casts it, and any other ColorPickListener
 * throws ClassCastException when the adapter is constructed.
 */
class SmallColorAdapter(private val activity: BaseActivity, colorListener: ColorPickListener) :
    RecyclerView.Adapter<SmallColorHolder>() {
      val items: ArrayList<ColorItem>
      var selectedIndex = 0
      /**
       * Starts true, and while it is true, Pattern rows get the wide pattern size instead of the
       * default style.
       */
      private var enabled = true
      lateinit var openMode: String
      private var itemSizePx = 0
      val listener: BaseActivity

    init {
        itemSizePx = 0;
        enabled = true;
        items = ArrayList<ColorItem>()
        items.addAll(ColorCode.brushColorList.map { ColorItem(Color.parseColor(it)) }
            .toMutableList())
        // listener is the same object as colorListener, typed as BaseActivity.
        listener = colorListener as BaseActivity
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SmallColorHolder, @SuppressLint("RecyclerView") position: Int) {
        // A missing extra becomes "", which matches none of the modes below.
        val str: String? = activity.intent.getStringExtra("open")
        openMode = str.orEmpty()
        val e = items[position]

        holder.binding.colorLayout.setColor(e.color)
        holder.binding.colorLayout.setStrokeColor(
            if (selectedIndex == position) ContextCompat.getColor(
                holder.binding.colorLayout.context,
                R.color.textColorTitle2
            ) else ContextCompat.getColor(holder.binding.colorLayout.context, R.color.colorForegroundDarker)
        )
        itemSizePx = activity.resources.getDimension(R.dimen.small_color_size).toInt()
        // The mode comparisons ignore case, so "splash" and "Splash" both match.
        if (openMode.equals("Splash", ignoreCase = true)) {
            // The new params are LinearLayout.LayoutParams, which extend MarginLayoutParams, so
            // the check below succeeds. The margins of 5 are raw pixels, not dp.
            holder.binding.colorLayout.layoutParams = LinearLayout.LayoutParams(
                holder.binding.colorLayout.context.resources.getDimension(R.dimen.drip_color_size).toInt(),
                holder.binding.colorLayout.context.resources.getDimension(R.dimen.resource_size).toInt()
            )
            val lp = holder.binding.colorLayout.layoutParams
            if (lp is MarginLayoutParams) {
                lp.setMargins(5, 0, 5, 0)
                holder.binding.colorLayout.requestLayout()
            }
            holder.binding.colorLayout.setCornerRadius(5)
        } else if (openMode.equals("Pix", ignoreCase = true)) {
            holder.applyDefaultStyle()
        } else if (openMode.equals("Drip", ignoreCase = true)) {
            holder.applyDefaultStyle()
        } else if (openMode.equals("Pattern", ignoreCase = true)) {
            if (enabled) {
                holder.binding.colorLayout.layoutParams = LinearLayout.LayoutParams(
                    holder.binding.colorLayout.context.resources.getDimension(R.dimen.pattern_color_size)
                        .toInt(),
                    holder.binding.colorLayout.context.resources.getDimension(R.dimen.resource_size).toInt()
                )
                holder.binding.colorLayout.setCornerRadius(0)
            } else {
                holder.applyDefaultStyle()
            }
        } else if (openMode.equals("Paint", ignoreCase = true)) {
            holder.applyFullStyle()
        } else if (openMode.equals("Collage", ignoreCase = true)) {
            holder.applyFullStyle()
        }
        // The listener is replaced on every bind, so it holds the holder as most recently bound.
        holder.itemView.setOnClickListener(ToolClickListener(2, this, holder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmallColorHolder {
        return SmallColorHolder(
            this, ItemSmallColorSizeBinding.bind(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_small_color_size, parent, false)
            )
        )
    }
}
