package app.editor.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.databinding.ItemResourceListBinding
import listeners.OnItemSelectedListener

/**
 * context must be an Activity, because onBindViewHolder casts it to read the intent, and any other
 * Context throws ClassCastException there.
 */
class ResourceListAdapter(
  private val context: Context,
  private val size: Int,
  private val threeDMode: Boolean,
  val itemListener: OnItemSelectedListener
) : RecyclerView.Adapter<ResourceHolder>() {

  /**
   * Element types are never inspected; only items.size matters, as the row count.
   */
  private val items = ArrayList<Any>()
  @JvmField
  var selectedIndex = 0
  lateinit var openMode: String
  /**
   * Both paddings are computed on first use and then reused. edgePadding is derived from 0.
   */
  private val sidePadding by lazy { convertDpToPixel(5) }
  private val edgePadding by lazy { convertDpToPixel(0) }

  override fun getItemCount() = items.size

  override fun onBindViewHolder(holder: ResourceHolder, @SuppressLint("RecyclerView") position: Int) {
    // The mode is read again on every bind. A missing extra becomes "", which matches no branch
    // below, so only the stroke is set.
    openMode = (context as Activity).intent.getStringExtra("open").orEmpty()
    val selectedBorderColor = ContextCompat.getColor(context, R.color.textColorTitle2)
    holder.binding.borderLayout.setStrokeColor(if (selectedIndex == position) selectedBorderColor else 0)
    // In Profile mode, unselected rows get a foreground-colored stroke instead of color int 0,
    // which is fully transparent.
    if (openMode != "Profile") {
      holder.binding.borderLayout.setStrokeColor(if (selectedIndex == position) selectedBorderColor else 0)
    } else {
      holder.binding.borderLayout.setStrokeColor(
        if (selectedIndex == position) selectedBorderColor
        else ContextCompat.getColor(context, R.color.colorForeground)
      )
    }

    holder.binding.iconImage.also { ivIcon ->
      when (openMode) {
        "Square" -> {
          // Position 0 means "none" here, so the first real style is position 1.
          if (position == 0) {
            holder.showNone(size)
          } else {
            holder.showImage()
            // For example, position 3 loads splash/style_3_mask.webp. It goes straight through
            // Glide and is then tinted with color_ccc.
            val path = "file:///android_asset/splash/style_" + position + "_mask.webp"

            Glide.with(context).load(path).into(ivIcon)
            ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_ccc))

            // Margins can only be set when the parent supplied MarginLayoutParams, and
            // requestLayout makes the change take effect.
            val lp = ivIcon.layoutParams
            if (lp is MarginLayoutParams) {
              lp.setMargins(edgePadding, edgePadding, edgePadding, edgePadding)
              ivIcon.requestLayout()
            }
          }
        }
        "Mirror" -> {
          // Mirror has no "none" slot, so position 0 loads mirror_0.webp from the 3d or 2d folder,
          // depending on threeDMode.
          if (threeDMode) {
            holder.showImage()
            holder.loadImage("file:///android_asset/mirror/3d/mirror_" + position + ".webp", ivIcon)
          } else {
            holder.showImage()
            holder.loadImage("file:///android_asset/mirror/2d/mirror_" + position + ".webp", ivIcon)
          }
        }
        "Mosaic" -> {
          if (position == 0) {
            holder.showNone(size)
          } else {
            holder.showImage()
            holder.loadImage("file:///android_asset/mosaic/style_" + position + ".webp", ivIcon)
          }
        }
        "Ratio" -> {
          // With threeDMode set, Ratio reuses the mosaic thumbnails; otherwise it uses the degrade
          // set.
          if (threeDMode) {
            if (position == 0) {
              holder.showNone(size)
            } else {
              holder.showImage()
              holder.loadImage("file:///android_asset/mosaic/style_" + position + ".webp", ivIcon)
            }
          } else {
            if (position == 0) {
              holder.showNone(size)
            } else {
              holder.showImage()
              holder.loadImage("file:///android_asset/degrade/degrade_" + position + ".webp", ivIcon)
            }
          }
        }
        "Frame" -> {
          if (position == 0) {
            holder.showNone(size)
          } else {
            holder.showImage()
            holder.loadImage("file:///android_asset/frame/thumb/style_" + position + ".webp", ivIcon)
          }
        }
        "Overlay" -> {
          if (position == 0) {
            holder.showNone(size)
          } else {
            holder.showImage()
            holder.loadImage("file:///android_asset/blend/blend_" + position + ".webp", ivIcon)
          }
        }
        "Neon" -> {
          if (position == 0) {
            holder.showNone(size)
          } else {
            holder.showImage()

            val lp = ivIcon.layoutParams
            if (lp is MarginLayoutParams) {
              lp.setMargins(sidePadding, sidePadding, sidePadding, sidePadding)
              ivIcon.requestLayout()
            }

            // Neon draws two layers: the _f image goes into iconImage and the _b image into
            // backImage beneath it, both inset by sidePadding.
            with(holder.binding.backImage) {
              val lp2 = layoutParams
              if (lp2 is MarginLayoutParams) {
                lp2.setMargins(sidePadding, sidePadding, sidePadding, sidePadding)
                requestLayout()
              }

              holder.loadImage("file:///android_asset/neon/neon_" + position + "_f.png", ivIcon)
              holder.loadImage("file:///android_asset/neon/neon_" + position + "_b.png", this)

              visibility = View.VISIBLE
            }
          }
        }
        "Background" -> {
          if (position == 0) {
            holder.showNone(size)
          } else {
            holder.showImage()
            holder.loadImage("file:///android_asset/background/icons/bg_" + position + ".webp", ivIcon)
          }
        }
        "Profile" -> {
          if (position == 0) {
            holder.showNone(size)
          } else {
            holder.showImage()
            holder.loadImage("file:///android_asset/profile/frame_" + position + ".webp", ivIcon)
            // A color_ccc background sits behind the frame image.
            ivIcon.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ccc))
          }
        }
        "Filter" -> {
          if (position == 0) {
            holder.showNone(size)
          } else {
            holder.showImage()
            holder.loadImage("file:///android_asset/filter/thumb/thumb_" + position + ".webp", ivIcon)
          }
        }
        "Pix" -> {
          if (position == 0) {
            holder.showNone(size)
          } else {
            holder.showImage()

            holder.loadImage("file:///android_asset/pix/style_" + position + ".webp", ivIcon)
            ivIcon.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ccc))
            // Pix thumbnails are tinted with colorForegroundLighter over a color_ccc background.
            ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorForegroundLighter))
            val lp = ivIcon.layoutParams
            if (lp is MarginLayoutParams) {
              lp.setMargins(sidePadding, sidePadding, sidePadding, sidePadding)
              ivIcon.requestLayout()
            }
          }
        }
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResourceHolder {
    return ResourceHolder(
      this, ItemResourceListBinding.bind(
        LayoutInflater.from(parent.context)
          .inflate(R.layout.item_resource_list, parent, false)
      )
    )
  }

  /**
   * Replaces the contents rather than appending, then rebinds every row, because the count may
   * change.
   */
  @SuppressLint("NotifyDataSetChanged")
  fun setItems(models: List<Any>) {
    items.clear()
    items.addAll(models)
    notifyDataSetChanged()
  }

  /**
   * A full rebind redraws both the previously selected row and the newly selected one.
   */
  @SuppressLint("NotifyDataSetChanged")
  fun setSelectedIndex(index: Int) {
    selectedIndex = index
    notifyDataSetChanged()
  }
}
