/*
 * Shows one cell of the resource list and sends its taps to a kind 5 ToolClickListener that
 * carries the adapter and this holder. showNone and showImage reset the cell's look before it is
 * filled, and loadImage has Glide fetch a path into a given view.
 */
package app.editor.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telrenix.photoeditor.databinding.ItemResourceListBinding

/**
 * One cell of ResourceListAdapter: the thumbnail, a back image (Neon) and the selection border.
 * A tap selects the cell and tells the adapter's listener (ToolClickListener kind 5).
 */
class ResourceHolder(val adapter: ResourceListAdapter, val binding: ItemResourceListBinding) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * The listener is set once, when the holder is made, and goes with the holder as it is reused,
     * so it receives this holder and not a fixed position.
     */
    init {
        itemView.setOnClickListener(ToolClickListener(5, adapter, this))
    }

    /** The "none" cell: the placeholder drawable instead of a thumbnail. */
    fun showNone(placeholderRes: Int) {
        binding.backImage.visibility = View.GONE
        // Without this, a tint left by an earlier bind would stay on the placeholder.
        binding.iconImage.clearColorFilter()
        binding.iconImage.setImageResource(placeholderRes)
    }

    /** A thumbnail cell; clears what a recycled "none" or Neon cell left. */
    fun showImage() {
        binding.backImage.visibility = View.GONE
        binding.iconImage.clearColorFilter()
    }

    fun loadImage(path: String, imageView: ImageView) {
        // Glide ties the request to the view, and a later into() on the same view replaces any
        // load still pending, so a recycled cell does not end up showing an older image.
        Glide.with(imageView).load(path).into(imageView)
    }
}
