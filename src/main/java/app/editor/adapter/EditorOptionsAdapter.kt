/*
 * Drives one RecyclerView in one of four modes fixed at construction: bottom tools, aspect ratios,
 * sticker categories or fonts. Each constructor sets mode and stores a differently typed value in
 * extra and entries. getItemCount, onCreateViewHolder and onBindViewHolder switch on mode and cast
 * those fields back, so the casts hold only for what that mode's constructor stored. Taps are
 * handled by ToolClickListener kinds 0, 3, 7 and 9, which write selectedIndex, notify rows and
 * call the listener or callback kept in these fields; binding then reads selectedIndex to mark the
 * chosen row.
 */
package app.editor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import base.BaseToolActivity
import app.editor.text.FontSelectListener
import com.bumptech.glide.Glide
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.activities.screens.StickerListener
import com.telrenix.photoeditor.databinding.ItemAspectRatioBinding
import com.telrenix.photoeditor.databinding.ItemEditingToolsBinding
import com.telrenix.photoeditor.databinding.ItemStickerListBinding
import com.telrenix.photoeditor.databinding.ItemTextFontBinding
import com.telrenix.photoeditor.editor.data.FontFile
import com.telrenix.photoeditor.model.AspectRatioModel
import com.telrenix.photoeditor.model.BottomToolsModel
import listeners.OnItemSelectedListener

class EditorOptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Position of the highlighted row. Every constructor starts it at 0, so the first item is
     * drawn as selected before any tap. ToolClickListener writes it, and each bind compares its
     * position against it.
     */
    var selectedIndex: Int

    // 0: bottom tools, 1: aspect ratios, 2: sticker categories, 3: fonts
    val mode: Int
    /**
     * Serves as the Context for colors, inflation and Glide. In mode 2 it must be an
     * EditorImageActivity, because binding casts it to that type.
     */
    val activity: FragmentActivity

    // Ratio list in mode 1, selection listener in the other modes
    val extra: Any?

    // Item list in modes 0, 2 and 3, ratio callback in mode 1
    var entries: Any? = null

    /**
     * Builds the aspect ratio mode. The ratio list goes into extra and entries stays null;
     * ToolClickListener kind 3 later reads entries as the ratio callback and skips the call while
     * it is null.
     */
    constructor(context: BaseToolActivity, flag: Boolean) {
        this.mode = 1
        this.activity = context
        // flag picks one of two built-in lists: true gives 20 entries starting with 1:1, false
        // gives 21 starting with Free, then 5:4, then 1:1. Labels repeat (Post three times, Cover
        // twice), and A4 and A5 carry the same numbers 10 and 16, so only the position tells
        // entries apart. For the plain ratios the two numbers match the label, e.g. 16 and 9 for
        // 16:9.
        this.extra =
            if (flag) arrayListOf<AspectRatioModel?>(
                AspectRatioModel(
                    1,
                    1,
                    R.drawable.ic_ratio_1_1,
                    R.drawable.ic_ratio_1_1_select,
                    "1:1"
                ), AspectRatioModel(
                    5,
                    4,
                    R.drawable.ic_ratio_5_4,
                    R.drawable.ic_ratio_5_4_select,
                    "5:4"
                ), AspectRatioModel(
                    4,
                    3,
                    R.drawable.ic_ratio_4_3,
                    R.drawable.ic_ratio_4_3_select,
                    "4:3"
                ), AspectRatioModel(
                    4,
                    5,
                    R.drawable.ic_ratio_4_5,
                    R.drawable.ic_ratio_4_5_select,
                    "4:5"
                ), AspectRatioModel(
                    1,
                    2,
                    R.drawable.ic_ratio_1_2,
                    R.drawable.ic_ratio_1_2_select,
                    "1:2"
                ), AspectRatioModel(
                    9,
                    16,
                    R.drawable.ic_ratio_9_16,
                    R.drawable.ic_ratio_9_16_select,
                    "Story"
                ), AspectRatioModel(
                    16,
                    7,
                    R.drawable.ic_ratio_16_7,
                    R.drawable.ic_ratio_16_7_select,
                    "Movie"
                ), AspectRatioModel(
                    2,
                    3,
                    R.drawable.ic_ratio_2_3,
                    R.drawable.ic_ratio_2_3_select,
                    "2:3"
                ), AspectRatioModel(
                    4,
                    3,
                    R.drawable.ic_ratio_4_3_post,
                    R.drawable.ic_ratio_4_3_select_post,
                    "Post"
                ), AspectRatioModel(
                    16,
                    6,
                    R.drawable.ic_ratio_16_6,
                    R.drawable.ic_ratio_16_6_select,
                    "Cover"
                ), AspectRatioModel(
                    16,
                    9,
                    R.drawable.ic_ratio_16_9,
                    R.drawable.ic_ratio_16_9_select,
                    "16:9"
                ), AspectRatioModel(
                    3,
                    2,
                    R.drawable.ic_ratio_3_2,
                    R.drawable.ic_ratio_3_2_select,
                    "3:2"
                ), AspectRatioModel(
                    2,
                    3,
                    R.drawable.ic_ratio_2_3_post,
                    R.drawable.ic_ratio_2_3_select_post,
                    "Post"
                ), AspectRatioModel(
                    16,
                    9,
                    R.drawable.ic_ratio_16_9_post,
                    R.drawable.ic_ratio_16_9_select_post,
                    "Cover"
                ), AspectRatioModel(
                    9,
                    16,
                    R.drawable.ic_ratio_9_16_1,
                    R.drawable.ic_ratio_9_16_select_1,
                    "9:16"
                ), AspectRatioModel(
                    3,
                    4,
                    R.drawable.ic_ratio_3_4,
                    R.drawable.ic_ratio_3_4_select,
                    "3:4"
                ), AspectRatioModel(
                    16,
                    8,
                    R.drawable.ic_ratio_16_8_post,
                    R.drawable.ic_ratio_16_8_select_post,
                    "Post"
                ), AspectRatioModel(
                    16,
                    5,
                    R.drawable.ic_ratio_16_5_post,
                    R.drawable.ic_ratio_16_5_select_post,
                    "Header"
                ), AspectRatioModel(
                    10,
                    16,
                    R.drawable.ic_ratio_a4,
                    R.drawable.ic_ratio_a4_select,
                    "A4"
                ), AspectRatioModel(
                    10,
                    16,
                    R.drawable.ic_ratio_a5,
                    R.drawable.ic_ratio_a5_select,
                    "A5"
                )
            ) else arrayListOf<AspectRatioModel?>(
                AspectRatioModel(
                    10,
                    10,
                    R.drawable.free,
                    R.drawable.free_select,
                    "Free"
                ), AspectRatioModel(
                    5,
                    4,
                    R.drawable.ic_ratio_5_4,
                    R.drawable.ic_ratio_5_4_select,
                    "5:4"
                ), AspectRatioModel(
                    1,
                    1,
                    R.drawable.ic_ratio_1_1,
                    R.drawable.ic_ratio_1_1_select,
                    "1:1"
                ), AspectRatioModel(
                    4,
                    3,
                    R.drawable.ic_ratio_4_3,
                    R.drawable.ic_ratio_4_3_select,
                    "4:3"
                ), AspectRatioModel(
                    4,
                    5,
                    R.drawable.ic_ratio_4_5,
                    R.drawable.ic_ratio_4_5_select,
                    "4:5"
                ), AspectRatioModel(
                    1,
                    2,
                    R.drawable.ic_ratio_1_2,
                    R.drawable.ic_ratio_1_2_select,
                    "1:2"
                ), AspectRatioModel(
                    9,
                    16,
                    R.drawable.ic_ratio_9_16,
                    R.drawable.ic_ratio_9_16_select,
                    "Story"
                ), AspectRatioModel(
                    16,
                    7,
                    R.drawable.ic_ratio_16_7,
                    R.drawable.ic_ratio_16_7_select,
                    "Movie"
                ), AspectRatioModel(
                    2,
                    3,
                    R.drawable.ic_ratio_2_3,
                    R.drawable.ic_ratio_2_3_select,
                    "2:3"
                ), AspectRatioModel(
                    4,
                    3,
                    R.drawable.ic_ratio_4_3_post,
                    R.drawable.ic_ratio_4_3_select_post,
                    "Post"
                ), AspectRatioModel(
                    16,
                    6,
                    R.drawable.ic_ratio_16_6,
                    R.drawable.ic_ratio_16_6_select,
                    "Cover"
                ), AspectRatioModel(
                    16,
                    9,
                    R.drawable.ic_ratio_16_9,
                    R.drawable.ic_ratio_16_9_select,
                    "16:9"
                ), AspectRatioModel(
                    3,
                    2,
                    R.drawable.ic_ratio_3_2,
                    R.drawable.ic_ratio_3_2_select,
                    "3:2"
                ), AspectRatioModel(
                    2,
                    3,
                    R.drawable.ic_ratio_2_3_post,
                    R.drawable.ic_ratio_2_3_select_post,
                    "Post"
                ), AspectRatioModel(
                    16,
                    9,
                    R.drawable.ic_ratio_16_9_post,
                    R.drawable.ic_ratio_16_9_select_post,
                    "Cover"
                ), AspectRatioModel(
                    9,
                    16,
                    R.drawable.ic_ratio_9_16_1,
                    R.drawable.ic_ratio_9_16_select_1,
                    "9:16"
                ), AspectRatioModel(
                    3,
                    4,
                    R.drawable.ic_ratio_3_4,
                    R.drawable.ic_ratio_3_4_select,
                    "3:4"
                ), AspectRatioModel(
                    16,
                    8,
                    R.drawable.ic_ratio_16_8_post,
                    R.drawable.ic_ratio_16_8_select_post,
                    "Post"
                ), AspectRatioModel(
                    16,
                    5,
                    R.drawable.ic_ratio_16_5_post,
                    R.drawable.ic_ratio_16_5_select_post,
                    "Header"
                ), AspectRatioModel(
                    10,
                    16,
                    R.drawable.ic_ratio_a4,
                    R.drawable.ic_ratio_a4_select,
                    "A4"
                ), AspectRatioModel(
                    10,
                    16,
                    R.drawable.ic_ratio_a5,
                    R.drawable.ic_ratio_a5_select,
                    "A5"
                )
            )
        // Index 0 is the first entry of whichever list flag chose, so 1:1 or Free starts with its
        // selected icon.
        this.selectedIndex = 0
        val firstRatio = (this.extra as List<*>)[0] as AspectRatioModel
    }

    /**
     * Builds the bottom tools mode. The list parameter may be null, but getItemCount casts entries
     * to ArrayList with no null check, so a list must be in entries before the RecyclerView asks
     * for a count. extra holds the listener that ToolClickListener kind 0 casts as non-null and
     * calls with the tapped position.
     */
    constructor(context: FragmentActivity, arrayList: ArrayList<*>?, onItemSelected2: OnItemSelectedListener?) {
        this.mode = 0
        this.activity = context
        this.entries = arrayList
        this.extra = onItemSelected2
        this.selectedIndex = 0
    }

    /**
     * Builds the font mode: entries holds the font names and extra the listener. A null listener
     * is allowed, since ToolClickListener kind 9 calls it through ?.
     */
    constructor(context: FragmentActivity, font: List<String>, fontSelectListener: FontSelectListener?) {
        this.mode = 3
        this.activity = context
        this.entries = font
        this.extra = fontSelectListener
        this.selectedIndex = 0
    }

    /**
     * Builds the sticker category mode. entries starts as an empty list, so no rows show until
     * entries holds items. Binding never reads the list contents; it loads an icon file by
     * position alone.
     */
    constructor(editorImageActivity: EditorImageActivity, stickerListener: StickerListener?) {
        this.mode = 2
        this.activity = editorImageActivity
        this.extra = stickerListener
        this.entries = ArrayList<String>()
        this.selectedIndex = 0
    }

    /**
     * Takes the size from whichever field holds the list in the current mode: extra for ratios,
     * entries for the rest. Mode 3 casts to List, not ArrayList, so the font constructor accepts
     * any List.
     */
    override fun getItemCount(): Int {
        when (this.mode) {
            0 -> return (this.entries as ArrayList<*>).size
            1 -> return (this.extra as List<*>).size
            2 -> return (this.entries as ArrayList<*>).size
            else -> return (this.entries as List<*>).size
        }
    }

    /**
     * Creates the holder type that onBindViewHolder and ToolClickListener cast back to for this
     * mode; a different type for a mode would fail those casts. Each holder gets this adapter,
     * which bind and click code reach through holder.adapter.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (this.mode) {
            // Mode 0 and the font mode inflate from the activity, modes 1 and 2 from the parent's
            // context. All inflate with attachToRoot false, because RecyclerView attaches rows
            // itself.
            0 -> return BottomToolViewHolder(
                this,
                ItemEditingToolsBinding.inflate(
                    LayoutInflater.from(this.activity), viewGroup, false
                )
            )

            1 -> return AspectRatioViewHolder(
                this,
                ItemAspectRatioBinding.bind(
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.item_aspect_ratio,
                        viewGroup, false
                    )
                )
            )

            2 -> return StickerOptionViewHolder(
                this,
                ItemStickerListBinding.bind(
                    LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.item_sticker_list,
                        viewGroup, false
                    )
                )
            )

            else -> return FontViewHolder(
                this, ItemTextFontBinding.bind(
                    LayoutInflater.from(this.activity).inflate(
                        R.layout.item_text_font,
                        viewGroup, false
                    )
                )
            )
        }
    }

    /**
     * Each row's look depends only on its position and selectedIndex. After selectedIndex changes,
     * rows show the new state only once they are rebound, which ToolClickListener triggers with
     * notifyItemChanged or notifyDataSetChanged.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var color: Int
        when (this.mode) {
            0 -> {
                val bottomToolViewHolder = holder as BottomToolViewHolder
                val arrayList = this.entries as ArrayList<BottomToolsModel>
                // Starts with the selected color and switches to txt_btn_color for every other
                // row. The chosen color tints both the label and the icon, so with selectedIndex 2
                // only row 2 gets color_select_F0EFF2.
                color = ContextCompat.getColor(this.activity, R.color.color_select_F0EFF2)
                val color3 = ContextCompat.getColor(this.activity, R.color.txt_btn_color)
                if (this.selectedIndex != position) {
                    color = color3
                }
                bottomToolViewHolder.binding.txtTool.setTextColor(color)
                bottomToolViewHolder.binding.imgTool.setColorFilter(color)
                bottomToolViewHolder.binding.txtTool.setText(arrayList[position].name)
                bottomToolViewHolder.binding.imgTool.setImageResource(arrayList[position].image)
            }

            // Ratio models come from extra, because this mode keeps its list there, not in
            // entries.
            1 -> {
                val aspectRatioViewHolder = holder as AspectRatioViewHolder
                val aspectRatioModel = (this.extra as List<*>)[position] as AspectRatioModel
                // The selected ratio changes both its drawable and its label color. With flag
                // false and selectedIndex 0, the Free row shows its selected icon and every other
                // row its unselected one.
                val isSelected = position == this.selectedIndex
                aspectRatioViewHolder.binding.txtRatio.setText(aspectRatioModel.name)
                (if (isSelected) aspectRatioModel.selectedIcon else aspectRatioModel.unselectedIcon).let {
                    aspectRatioViewHolder.binding.imgRatio.setImageResource(
                        it
                    )
                }
                // holder.adapter is this same adapter, set in onCreateViewHolder, so this resolves
                // against the same activity.
                val color4 = ContextCompat.getColor(
                    aspectRatioViewHolder.adapter.activity,
                    (if (isSelected) R.color.color_select_F0EFF2 else R.color.txt_btn_color)
                )
                aspectRatioViewHolder.binding.txtRatio.setTextColor(color4)
            }

            // Requires activity to be an EditorImageActivity because of the cast below.
            2 -> {
                val stickerViewHolder = holder as StickerOptionViewHolder
                val prefences = (this.activity as EditorImageActivity).getSharedPreferences(
                    "iap_pref", Context.MODE_PRIVATE
                )
                prefences.getBoolean("product", false)
                val assetPath: String =
                    "file:///android_asset/sticker/icons/sticker_" + position + ".webp"
                // Glide loads the asset into imgBorder asynchronously, tied to the activity's
                // lifecycle.
                Glide.with(stickerViewHolder.adapter.activity)
                    .load(assetPath)
                    .into(stickerViewHolder.binding.imgBorder)
            }

            else -> {
                // Renders each font name through FontFile.setFontByName and marks the chosen font
                // by the card's stroke color.
                val fontViewHolder = holder as FontViewHolder
                val arrayList2 = this.entries as MutableList<String>
                val fontName: String = arrayList2[position]
                // fontViewHolder.adapter is this adapter, so this is the current selectedIndex.
                val i = fontViewHolder.adapter.selectedIndex
                // Here holder names the row binding and shadows the method parameter of the same
                // name.
                val holder = fontViewHolder.binding
                FontFile.setFontByName(fontViewHolder.adapter.activity, holder.txtFont, fontName)
                val context = fontViewHolder.adapter.activity
                // color_select_F0EFF2 marks the selected card and color_edittxt_bg every other
                // card. Tapping a new font only moves the stroke after kind 9's full redraw.
                color = if (i == position) {
                    context.getColor(R.color.color_select_F0EFF2)
                } else {
                    context.getColor(R.color.color_edittxt_bg)
                }
                holder.cardFont.setStrokeColor(color)
            }
        }
    }
}
