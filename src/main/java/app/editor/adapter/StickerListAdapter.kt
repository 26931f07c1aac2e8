package app.editor.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.support.EditorCallbacks
import com.bumptech.glide.Glide
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.databinding.ItemStickerListBinding

class StickerListAdapter(
    val activity: EditorImageActivity,
    val assetFolder: String,
    val listener: EditorCallbacks
) : RecyclerView.Adapter<StickerViewHolder>() {
    val stickers = ArrayList<String>()

    // Margin around each sticker image, in pixels
    private val margin by lazy { ContinueAction(this, 0).invoke() as Int }

    var selectedPosition = 0

    override fun getItemCount(): Int {
        return stickers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val viewHolder = ItemStickerListBinding.bind(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sticker_list, parent, false)
        )
        val stickerViewHolder = StickerViewHolder(this, viewHolder)
        return stickerViewHolder
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {

        val context = holder.adapter.activity
        // Every bind resets the card to full width and the dp_80 height, so recycled rows always
        // get the same size.
        val cardHeight = context.resources.getDimension(R.dimen.dp_80).toInt()
        val flCardParam = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight)
        holder.binding.cvCard.layoutParams = flCardParam

        // margin is computed once per adapter on first use and shared by every row. It is skipped
        // when imgBorder's layout params carry no margins.
        val margValue = holder.adapter.margin
        val params = holder.binding.imgBorder.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.setMargins(margValue, margValue, margValue, margValue)
            holder.binding.imgBorder.requestLayout()
        }

        val assetPath: String =
            "file:///android_asset/sticker/" + holder.adapter.assetFolder + "/sticker_" + position + ".webp"
        Glide.with(context).load(assetPath).into(holder.binding.imgBorder)
    }
}
