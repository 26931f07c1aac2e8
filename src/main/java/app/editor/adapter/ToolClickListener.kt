/*
 * Turns one tap into one of twelve branches picked by kind (0 to 10, or anything else), so a
 * single listener class serves several lists and screens. target and payload are untyped. Each
 * kind casts them to the pair it expects, usually adapter and holder, so a mismatched pair fails
 * with ClassCastException at tap time. Several list kinds share one order of steps: read the old
 * selection, store the holder's current position, notify the old and new rows, then call a
 * listener.
 */
package app.editor.adapter

import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.MultiRoleDelegate
import base.BaseToolActivity
import app.editor.text.FontSelectListener
import app.ui.ClickDelegate
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.activities.screens.EditorMode
import com.telrenix.photoeditor.activities.screens.SaveFileActivity
import com.telrenix.photoeditor.activities.screens.StickerListener
import com.telrenix.photoeditor.activities.tools.EraseToolActivity
import com.telrenix.photoeditor.databinding.ActivityEditorImageBinding
import com.telrenix.photoeditor.model.AspectRatioModel
import com.telrenix.photoeditor.model.EditingToolsModel.*
import java.io.File
import listeners.OnItemSelectedListener

internal class ToolClickListener(
    val kind: Int,
    val target: Any,
    val payload: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        val tag = payload
        when (kind) {
            // Bottom tools tap. It calls the listener in extra before redrawing, then redraws
            // every row, since the previous index is not kept. The position is used unchecked; a
            // holder no longer bound gives RecyclerView.NO_POSITION, which is -1.
            0 -> {
                val adapter = target as EditorOptionsAdapter
                val shownMode = tag as BottomToolViewHolder

                val pos: Int = shownMode.bindingAdapterPosition
                adapter.selectedIndex = pos
                (adapter.extra as OnItemSelectedListener).onItemSelected(pos)
                adapter.notifyDataSetChanged()
            }
            // Large swatch tap. The old index is read before selectedIndex is overwritten so both
            // rows can be redrawn. E.g. moving from 2 to 5 rebinds rows 2 and 5, and applyColor
            // receives items[5] and 5. Tapping the selected row notifies it twice and still
            // reapplies its color.
            1 -> {
                val adapter = target as LargeColorAdapter
                val shownMode = tag as LargeColorHolder

                val lastIndex: Int = adapter.selectedIndex
                val pos: Int = shownMode.bindingAdapterPosition
                adapter.selectedIndex = pos

                val currentIndex = adapter.selectedIndex
                adapter.notifyItemChanged(lastIndex)
                adapter.notifyItemChanged(currentIndex)

                val data = adapter.items[currentIndex]
                val pos2: Int = shownMode.bindingAdapterPosition
                adapter.listener.applyColor(data, pos2)
            }
            // Same selection steps as kind 1 for the small swatches, but the listener is cast to
            // ColorPickListener and receives only the color entry, not its position.
            2 -> {
                val adapter = target as SmallColorAdapter
                val shownMode = tag as SmallColorHolder

                val lastIndex: Int = adapter.selectedIndex
                val pos: Int = shownMode.bindingAdapterPosition
                adapter.selectedIndex = pos

                val currentIndex = adapter.selectedIndex
                adapter.notifyItemChanged(lastIndex)
                adapter.notifyItemChanged(currentIndex)

                val data = adapter.items[currentIndex]
                shownMode.bindingAdapterPosition
                (adapter.listener as ColorPickListener).onColorPicked(data)
            }
            // Aspect ratio tap. Unlike the other list kinds, target is the holder and payload the
            // adapter.
            3 -> {
                val shownMode = target as AspectRatioViewHolder

                val pos = shownMode.bindingAdapterPosition
                // A holder that is no longer bound to a row ignores the tap. Tapping
                // the ratio that is already selected also does nothing, so the callback fires only
                // on a real change.
                if (pos != RecyclerView.NO_POSITION) {
                    val adapter = tag as EditorOptionsAdapter
                    val lastIndex: Int = adapter.selectedIndex
                    if (lastIndex != pos) {
                        adapter.selectedIndex = pos
                        // The model comes from extra, where mode 1 keeps the ratio list. The
                        // callback runs before the rows are notified, with the new selectedIndex
                        // already stored.
                        val data = (adapter.extra as List<*>)[pos] as AspectRatioModel

                        // In mode 1, entries holds the receiver of ratio changes. It must be a
                        // BaseToolActivity that also implements AspectRatioCallback; a null value
                        // skips the call.
                        val callback = adapter.entries as BaseToolActivity?
                        (callback as AspectRatioCallback?)?.onRatioSelected(data)

                        adapter.notifyItemChanged(lastIndex)
                        adapter.notifyItemChanged(pos)
                    }
                }
            }
            // Tool strip tap: the tool of the tapped entry decides which panel, dialog or screen
            // opens. Without an editor activity nothing opens, but the strip is still redrawn.
            4 -> {
                val shownMode = tag as ToolStripHolder

                val pos = shownMode.bindingAdapterPosition
                val adapter = target as ToolStripAdapter
                val activity = adapter.editorActivity
                if (activity != null) {
                    val positionType = adapter.tools.get(pos)
                    val item = positionType.tool
                    // Set before the branch because the EFFECT, SQUARE and DRAW branches read it
                    // back through showToolPanel.
                    activity.currentTool = item
                    // CROP through PAINT each map to a fixed index from 0 to 17 passed to
                    // openToolAt. These numbers must stay in step with the numbering openToolAt
                    // uses, so changing either side means changing the other.
                    when (item) {
                        // TEXT unlocks the editor view, switches the mode, opens the text dialog,
                        // and swaps the tool strip and bottom bar for the text layout and top bar.
                        TEXT -> {
                            val binding = activity.binding
                            binding.titleText.text = activity.getString(R.string.add_text)
                            activity.currentMode = EditorMode.TEXT
                            binding.editorView.locked = false
                            activity.showTextDialog()
                            activity.slideOut(binding.toolsRecycler)
                            binding.textLayout.visibility = View.VISIBLE
                            binding.topBar.visibility = View.VISIBLE
                            binding.bottomBar.visibility = View.GONE
                        }

                        // STICKER shows the sticker panel and top bar, hides the tool strip and
                        // bottom bar, unlocks the editor view and sets the mode last.
                        STICKER -> {
                            val binding = activity.binding
                            binding.titleText.text = activity.getString(R.string.add_emoji)
                            binding.wStickers.visibility = View.VISIBLE
                            binding.topBar.visibility = View.VISIBLE
                            activity.scheduleRedraw()
                            binding.editorView.locked = false
                            activity.slideOut(binding.toolsRecycler)
                            binding.bottomBar.visibility = View.GONE
                            activity.slideIn(binding.wStickers)
                            activity.currentMode = EditorMode.STICKER
                        }

                        EFFECT -> {
                            activity.showToolPanel(activity.currentTool)
                        }

                        SQUARE -> {
                            activity.showToolPanel(activity.currentTool)
                        }

                        DRAW -> {
                            activity.showToolPanel(activity.currentTool)
                        }

                        CROP -> activity.openToolAt(0)
                        FILTER -> activity.openToolAt(1)
                        ADJUST -> activity.openToolAt(2)
                        BLUR -> activity.openToolAt(3)
                        HSL -> activity.openToolAt(4)
                        RATIO -> activity.openToolAt(5)
                        MIRROR -> activity.openToolAt(6)
                        BLURRING -> activity.openToolAt(7)
                        SPLASH -> activity.openToolAt(8)
                        OVERLAY -> activity.openToolAt(9)
                        NEON -> activity.openToolAt(10)
                        MOTION -> activity.openToolAt(11)
                        BG -> activity.openToolAt(12)
                        FRAME -> activity.openToolAt(13)
                        PROFILE -> activity.openToolAt(14)
                        PIXLAB -> activity.openToolAt(15)
                        MOSAIC -> activity.openToolAt(16)
                        PAINT -> activity.openToolAt(17)

                        CUTOUT -> {
                            val binding = activity.binding
                            // The current bitmap reaches EraseToolActivity through a static field,
                            // not the intent. It is set before the launch so it is in place when
                            // that screen starts; the result comes back through resultLauncher.
                            EraseToolActivity.sourceBitmap = binding.editorView.currentBitmap
                            val intent = Intent(
                                activity,
                                EraseToolActivity::class.java
                            )
                                .putExtra("open", "Cutout")
                            activity.resultLauncher.launch(intent)
                        }

                        else -> {}
                    }

                    // Runs after every tool, including those that open another screen, so picking
                    // any tool leaves no sticker marked as handled.
                    val binding = activity.binding
                    binding.editorView.handlingSticker = null
                }

                // Rebinds every row of the strip, whether or not an activity was found.
                adapter.notifyDataSetChanged()
            }
            // Resource list tap: the same old-and-new row redraw as the color lists, then
            // itemListener receives the position.
            5 -> {
                val adapter = target as ResourceListAdapter
                val holder = tag as ResourceHolder

                val lastIndex: Int = adapter.selectedIndex
                val pos: Int = holder.bindingAdapterPosition
                adapter.selectedIndex = pos

                val currentIndex = adapter.selectedIndex
                adapter.notifyItemChanged(lastIndex)
                adapter.notifyItemChanged(currentIndex)

                val pos2 = holder.bindingAdapterPosition
                adapter.itemListener.onItemSelected(pos2)
            }
            // Saved file tap: opens the file in another app with ACTION_VIEW. The file is exposed
            // through FileProvider with the package name plus ".provider" as authority, e.g.
            // a.b.provider for package a.b. The read grant lets the viewer open the content URI.
            // Nothing happens when the adapter has no listener.
            6 -> {
                val adapter = target as SaveFileAdapter
                val listener: MultiRoleDelegate? = adapter.listener
                if (listener != null) {
                    val p = tag as SaveFileHolder
                    val tfile = adapter.files[p.bindingAdapterPosition].absolutePath
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    // The delegate must be a SaveFileActivity; it supplies the context for the URI
                    // and starts the viewer.
                    val activity = listener.delegate as SaveFileActivity
                    val shareUri = FileProvider.getUriForFile(
                        activity.applicationContext,
                        activity.applicationInfo.packageName + ".provider",
                        File(tfile)
                    )
                    intent.setDataAndType(shareUri, "image/*")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activity.startActivity(intent)
                }
            }
            // Sticker category tap in EditorOptionsAdapter mode 2. It does the two-row redraw,
            // then the StickerListener in extra gets the position, which is also the number in
            // that row's sticker_<n> icon file.
            7 -> {
                val adapter = target as EditorOptionsAdapter
                val shownMode = tag as StickerOptionViewHolder

                val lastIndex: Int = adapter.selectedIndex
                val pos: Int = shownMode.bindingAdapterPosition
                adapter.selectedIndex = pos

                val currentIndex = adapter.selectedIndex
                adapter.notifyItemChanged(lastIndex)
                adapter.notifyItemChanged(currentIndex)

                val pos2 = shownMode.bindingAdapterPosition
                val listener = adapter.extra as StickerListener
                listener.onItemSelected(pos2)
            }
            8 -> {
                val adapter = target as StickerListAdapter
                val holder = tag as StickerViewHolder

                // The same two-row redraw as the color lists. The position passed to onItemSelected
                // is the row index, which also names the sticker_<index> file that row shows.
                val lastIndex: Int = adapter.selectedPosition
                val pos: Int = holder.bindingAdapterPosition
                adapter.selectedPosition = pos

                val currentIndex = adapter.selectedPosition
                adapter.notifyItemChanged(lastIndex)
                adapter.notifyItemChanged(currentIndex)

                val pos2 = holder.bindingAdapterPosition
                adapter.listener.onItemSelected(pos2)
            }
            // Font tap: stores the position, tells the optional listener and redraws all rows, so
            // the stroke moves from the old font card to the new one.
            9 -> {
                val shownMode = tag as FontViewHolder

                val pos = shownMode.bindingAdapterPosition
                val adapter = target as EditorOptionsAdapter
                adapter.selectedIndex = pos
                val listener = adapter.extra as FontSelectListener?
                listener?.onFontSelected(pos)
                adapter.notifyDataSetChanged()
            }
            // Slides in the sticker panel of the given editor binding; no selection state is
            // touched.
            10 -> {
                val binding = tag as ActivityEditorImageBinding
                val activity = target as EditorImageActivity
                val llLayer: ConstraintLayout = binding.wStickers
                activity.slideIn(llLayer)
            }
            else -> {
                val adapter = target as ClickDelegate
                (tag as View.OnClickListener).onClick(v)
                adapter.dispatch(1)
            }
        }
    }
}
