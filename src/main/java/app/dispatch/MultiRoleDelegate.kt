/*
 * Implements many unrelated callback interfaces on one object, and each override casts delegate to
 * the single type it needs: an input stream, a menu presenter or popup, a tool activity, a
 * migration map, a zoom attacher, an ad, or a reflective constructor. A call therefore only works
 * when delegate holds the matching type, and otherwise it throws ClassCastException. The kind
 * value picks the initial delegate through initialDelegate and picks which tool screen
 * onItemSelected drives. Byte reads chain readUInt16 to readUInt8 to InputStream.read. Hover enter
 * and hover exit share the popup's handler and use the menu model as the cancel token.
 */
package app.dispatch

import listeners.OnItemSelectedListener
import app.editor.adapter.LargeColorAdapter
import app.editor.adapter.ResourceListAdapter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.profileinstaller.ProfileInstallReceiver
import appbar.ToolbarMenuBridge
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.google.ads.mediation.facebook.rtb.FacebookRtbNativeAd
import com.google.gson.internal.ObjectConstructor
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.tools.BlurToolActivity
import com.telrenix.photoeditor.activities.tools.ColorPickerListener
import com.telrenix.photoeditor.activities.tools.EraseToolActivity
import com.telrenix.photoeditor.activities.tools.HslToolActivity
import com.telrenix.photoeditor.activities.tools.MirrorToolActivity
import com.telrenix.photoeditor.activities.tools.PaintToolActivity
import com.telrenix.photoeditor.activities.tools.RatioToolActivity
import com.telrenix.photoeditor.editor.blur.BlurView
import deferred.DeferredRunnable
import imageheader.ByteReader
import imageheader.EndOfStreamException
import java.io.InputStream
import java.io.Serializable
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.text.MessageFormat
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Objects
import java.util.Optional
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import loader.Loader
import loader.LoaderFactory
import loader.LoaderRegistry
import loaders.StateLoader
import menu.CascadingPopup
import menu.FragmentMenuProvider
import menu.MenuEntry
import menu.MenuModel
import menu.MenuModelCallback
import menu.PopupLevel
import menu.PresenterCallback
import menu.SubMenuModel
import migration.SchemaMigration
import okhttp3.ResponseBody
import org.wysaid.nativePort.CGEImageHandler
import org.wysaid.nativePort.CGENativeLibrary
import profile.DiagnosticsCallback
import render.RenderSession
import retrofit2.Converter
import slider.SliderListener
import support.LoaderState
import timing.UnitClock
import touch.EditorTouchListener
import widget.ActionPresenter
import widget.ItemHoverListener
import widget.ToolbarMenuItemClickRelay
import zoom.ZoomAttacher

// Serves several unrelated roles; [kind] selects which one.

class MultiRoleDelegate(@JvmField var delegate: Any?, @JvmField val kind: Int) :
        LoaderFactory,
        ObjectConstructor<Any?>,
        OnItemSelectedListener,
        SliderListener,
        ByteReader,
        DiagnosticsCallback,
        ItemHoverListener,
        PresenterCallback,
        MenuModelCallback,
        Converter<Any?, Any?>,
        MediaViewListener {

    /**
     * Makes the field reachable even when it is private, so later reflective reads and writes
     * through it don't fail the access check. This constructor always uses kind 4.
     */
    constructor(field: Field) : this(field, 4) {
        // This runs after the primary constructor has stored the argument, so delegate is this
        // same Field, now made accessible.
        field.isAccessible = true
    }

    /**
     * The delegate comes from initialDelegate, so callers pick a role only by its kind number.
     */
    constructor(kind: Int) : this(initialDelegate(kind), kind)

    // Initial delegate for each kind
    companion object {
        // Kind 2 gives the LoaderState that build wraps, and 26 gives a minute-based UnitClock.
        // Every kind not listed gets an empty LinkedHashMap, which is the shape addMigrations
        // expects.
        private fun initialDelegate(kind: Int): Any? = when (kind) {
            2 -> LoaderState(27)
            // Kinds 18 and 1 start with a null delegate, so any override that casts it to a
            // non-null type fails until a value is assigned to delegate.
            18 -> null
            26 -> UnitClock(TimeUnit.MINUTES)
            1 -> null
            else -> LinkedHashMap<Any?, Any?>()
        }
    }

    /**
     * Closing a submenu closes the whole chain from its root menu. The presenter's callback is
     * still told about the original model.
     */
    override fun onCloseMenu(findTask: MenuModel, executeSync: Boolean) {
        // Only a submenu has a parent chain; a top-level model skips the close and goes straight
        // to the callback.
        if (findTask is SubMenuModel) {
            findTask.parentMenu.rootMenu().close(false)
        }
        // The presenter's callback is nullable, and when it is missing the close is not forwarded.
        val delegate = (delegate as ActionPresenter).callback
        delegate?.onCloseMenu(findTask, executeSync)
    }

    /**
     * The result code is stored for every code. For codes 6 to 8, resultData must be a Throwable
     * or null, or the cast throws ClassCastException.
     */
    override fun onResultReceived(resultCode: Int, resultData: Serializable?) {
        when (resultCode) {
            6, 7, 8 -> {
                val e = resultData as Throwable?
            }
        }
        (delegate as ProfileInstallReceiver).resultCode = resultCode
    }

    /**
     * The delegate's result is wrapped in an Optional, so a null result becomes Optional.empty()
     * rather than null. The input must be a ResponseBody.
     */
    override fun convert(o: Any?): Any? =
            Optional.ofNullable(
                    (delegate as Converter<ResponseBody, *>).convert(o as ResponseBody))

    /**
     * Opening the presenter's own top-level menu is refused. Any other model must be a
     * SubMenuModel. The result is false when no callback is set.
     */
    override fun onOpenSubMenu(newTask: MenuModel): Boolean {
        val presenter = delegate as ActionPresenter
        // The comparison is by identity, so only the exact menu object the presenter holds is
        // refused, not an equal one.
        if (newTask === presenter.menu) return false
        // This is a cast, so a model that is not a SubMenuModel throws ClassCastException before
        // the callback is consulted.
        newTask as SubMenuModel
        return presenter.callback?.onOpenSubMenu(newTask) ?: false
    }

    /**
     * Big-endian: the left read runs first and becomes the high byte. Bytes 0x12 then 0x34 give
     * 0x1234 (4660). An end of stream on either read throws EndOfStreamException.
     */
    override fun readUInt16(): Int = (readUInt8().toInt() shl 8) or (readUInt8().toInt())

    /**
     * Handlers in the toolbar's list get the item first, and the first one that returns true
     * consumes it. Otherwise it goes to the wrapped window callback with feature id 0. It returns
     * false when either listener is missing.
     */
    override fun onMenuItemSelected(task: MenuModel, item: MenuItem): Boolean {
        // ActionMenuView keeps its item click listener and menu callback package-private.
        val listener = ActionMenuView::class.java.getDeclaredField("mOnMenuItemClickListener")
                .apply { isAccessible = true }.get(delegate) ?: return false
        // The reflected listener must be a ToolbarMenuItemClickRelay. Its toolbar supplies both
        // the menu providers and the fallback click listener.
        val toolbar = (listener as ToolbarMenuItemClickRelay).toolbar
        // any stops at the first provider whose fragment manager handles the item, so later
        // providers never see it. An empty provider list falls through to the click listener.
        if ((toolbar.menuHostHelper.menuProviders as CopyOnWriteArrayList<*>).any {
                (it as FragmentMenuProvider).fragmentManager.dispatchOptionsItemSelected(item)
            }) {
            return true
        }
        val clickListener = toolbar.onMenuItemClickListener
        // A present click listener must be a ToolbarMenuBridge, and the wrapped window callback's
        // answer is returned unchanged.
        return if (clickListener != null) {
            (clickListener as ToolbarMenuBridge).actionBar.windowCallback.wrapped
                    .onMenuItemSelected(0, item)
        } else {
            false
        }
    }

    /**
     * Only valid for kind 2, whose delegate is a LoaderState.
     */
    override fun build(w: LoaderRegistry): Loader = StateLoader(delegate as LoaderState)

    /**
     * The slider value is scaled to a ratio, for example 50 gives 0.5 for all four arguments, and
     * the intensity is value / 200 (0.25 here). An unmatched channel id leaves an empty channel
     * name in the filter string.
     */
    override fun onValueChanged(value: Float) {
        val activity = delegate as HslToolActivity
        // The channel comes from whichever radio button is checked when the value arrives, not
        // when the drag started.
        val checkedId = activity.binding.radioGroupChannel.checkedRadioButtonId
        val adjustRatio = value / 100
        val filterText = when (checkedId) {
            R.id.channelRed -> "red"
            R.id.channelGreen -> "green"
            R.id.channelBlue -> "blue"
            R.id.channelCyan -> "cyan"
            R.id.channelMagenta -> "magenta"
            R.id.channelYellow -> "yellow"
            else -> ""
        }
        // All four selcolor arguments get the same ratio. For example, value 30 with red checked
        // gives "@selcolor red(0.3,0.3,0.3,0.3)".
        val filter =
                "@selcolor ${filterText}($adjustRatio,$adjustRatio,$adjustRatio,$adjustRatio)"
        // Snapshots the preview once, on the first change. Later changes then filter this snapshot
        // instead of an already filtered image. The view must be laid out: createBitmap throws on
        // a zero width or height.
        if (activity.originalBitmap == null) {
            // The snapshot is whatever the ImageView currently draws, at the view's own size, not
            // at the size of any source bitmap behind it.
            val c = activity.binding.imageViewPreview
            val b = Bitmap.createBitmap(c.width, c.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(b)
            c.draw(canvas) // Draw Image View
            activity.originalBitmap = b
        }
        // The result replaces the preview image, while originalBitmap keeps the unfiltered
        // snapshot for the next change.
        activity.originalBitmap?.let {
            val output = CGENativeLibrary.filterImage_MultipleEffects(it, filter, value / 200)
            activity.binding.imageViewPreview.setImageBitmap(output)
        }
    }

    /**
     * A negative n skips nothing and returns 0. InputStream.skip may return 0 without being at the
     * end, hence the one-byte probe. The return value is the count actually skipped: asking for 10
     * with 4 bytes left gives 4.
     */
    override fun skip(n: Long): Long {
        var n = n
        if (n < 0)
            return 0
        var toGo = n
        // Throughout the loop, n minus toGo is the number of bytes consumed so far, counting both
        // skipped bytes and probe bytes.
        while (toGo > 0) {
            val read = (delegate as InputStream).skip(toGo)
            if (read > 0) {
                toGo -= read
            } else {
                // Nothing was skipped: probe with a single read to detect the end of the stream
                if ((delegate as InputStream).read() == -1) {
                    // EOF
                    break
                } else {
                    // The probe read consumed one real byte, so it counts toward the skip.
                    toGo -= 1
                }
            }
        }
        n = n - toGo
        return n
    }

    /**
     * Returns 0..255. End of stream throws instead of returning -1.
     */
    override fun readUInt8(): Short {
        // InputStream.read yields 0..255 or -1, so after the -1 check toShort never changes the
        // value.
        val b1 = (delegate as InputStream).read()
        if (b1 == -1) {
            throw EndOfStreamException()
        }
        return b1.toShort()
    }

    /**
     * Drops only the delayed work posted with this model as its token, which is what
     * onItemHoverEnter posts.
     */
    override fun onItemHoverExit(task: MenuModel, r: MenuEntry) {
        (delegate as CascadingPopup).subMenuHoverHandler.removeCallbacksAndMessages(task)
    }

    /**
     * The mode change is forwarded to the ActionMenuView's private menu builder callback, which is
     * read by reflection on every call. A null callback drops the event.
     */
    override fun onMenuModeChange(task: MenuModel) {
        (delegate as ActionMenuView).let { toolbar ->
            (ActionMenuView::class.java.getDeclaredField("mMenuBuilderCallback")
                    .apply { isAccessible = true }.get(toolbar) as MenuModelCallback?)?.onMenuModeChange(task)
        }
    }

    /**
     * Keeps reading until n bytes or end of stream. A short count is returned if some bytes
     * arrived before the end. EndOfStreamException is thrown only when nothing was read. n = 0
     * returns 0.
     */
    override fun read(n: Int, b: ByteArray): Int {
        var offset = 0
        var bytesRead = 0
        // b must hold at least n bytes, or InputStream.read throws IndexOutOfBoundsException once
        // offset plus the remaining count passes its length.
        while (offset < n) {
            // Each read asks only for the bytes still missing and writes them at offset, so
            // partial reads fill b contiguously from index 0.
            bytesRead = (delegate as InputStream).read(b, offset, n - offset)
            if (bytesRead == -1) {
                break
            }
            offset += bytesRead
        }
        // Both conditions are needed: a stream that ends after some bytes returns the short count,
        // and n = 0 leaves bytesRead at 0, so neither case throws.
        if (offset == 0 && bytesRead == -1) {
            throw EndOfStreamException()
        }
        return offset
    }

    /**
     * A null token removes every pending callback, cancelling any submenu switch still waiting
     * from a previous hover.
     */
    override fun onItemHoverEnter(task: MenuModel, taskStatus: MenuEntry) {
        val manager = delegate as CascadingPopup
        manager.subMenuHoverHandler.removeCallbacksAndMessages(null)
        // The search compares by identity, so only the exact model object of a showing level
        // matches.
        val tasks: ArrayList<PopupLevel> = manager.showingMenus
        val oldIndex = tasks.run {
            (0 until size).firstOrNull { i ->
                task === tasks[i].menu
            } ?: -1
        }
        // The hovered model is not among the showing levels, so there is nothing to schedule.
        if (oldIndex == -1) {
            return
        }
        // Null when the hovered model is the deepest showing level.
        val newTaskInfo =
                if (oldIndex + 1 < tasks.size) tasks[oldIndex + 1]
                else null
        // The runnable receives this delegate, the next level (which may be null), the hovered
        // entry and model, and the number 1.
        val update = DeferredRunnable(this, newTaskInfo, taskStatus, task, 1)
        // The update runs 200 ms after the hover. It is posted with the model as token so that
        // onItemHoverExit can cancel it first.
        val result = SystemClock.uptimeMillis() + 200L
        (delegate as CascadingPopup).subMenuHoverHandler.postAtTime(update, task, result)
    }

    /**
     * The kind picks the screen: 8 blur, 9 erase, 11 mirror, 14 paint, and any other kind the
     * ratio screen.
     */
    override fun onItemSelected(position: Int) {
        when (kind) {
            8 -> {
                val blurToolActivity = delegate as BlurToolActivity
                when (position) {
                    0 -> {
                        // blurView, sourceBitmap and seekBar are statics on BlurToolActivity
                        // shared across all cases. Cases 0, 1 and 3 set mode 0, and case 2 sets
                        // mode 1.
                        BlurToolActivity.blurView.mode = 0
                        // sourceBitmap must already be set, or the !! throws NullPointerException
                        // before any native work starts.
                        val source = BlurToolActivity.sourceBitmap!!
                        // The render session is opened before the native handler is created and
                        // closed only after the result bitmap is read.
                        val session = RenderSession.current()
                        session.begin()
                        val handler = CGEImageHandler()
                        handler.initWithBitmap(source)
                        // The number is turned into a String first, so MessageFormat inserts it
                        // verbatim instead of applying its locale-dependent number formatting.
                        handler.setFilterWithConfig(
                                MessageFormat.format(
                                        "@blur lerp {0}",
                                        0.2857143f.toString()
                                ))

                        handler.processFilters()
                        val processor = handler.resultBitmap
                        // The result bitmap is read before release frees the native handler.
                        // processor!! then requires that processing produced a bitmap.
                        handler.release()
                        session.end()
                        // The last argument is false here, and true in case 1, which hands
                        // applyBlur the unblurred source.
                        BlurToolActivity.applyBlur(blurToolActivity, processor!!, false)
                    }

                    1 -> {
                        BlurToolActivity.blurView.mode = 0
                        BlurToolActivity.applyBlur(
                                blurToolActivity, BlurToolActivity.sourceBitmap!!, true)
                    }

                    2 -> {
                        BlurToolActivity.blurView.mode = 1
                    }

                    3 -> {
                        // The scale is reset before the radius is computed from it, so a slider
                        // value of 20 gives a radius of 30.
                        BlurToolActivity.blurView.currentScale = 1.0f
                        BlurToolActivity.blurView.mode = 0
                        BlurToolActivity.blurView.brushRadius =
                                (BlurToolActivity.seekBar.value + 10) /
                                        BlurToolActivity.blurView.currentScale
                        BlurToolActivity.blurView.updateBrush()
                        BlurToolActivity.blurView.refresh()
                    }

                    4 -> {
                        // After reset, the slider is set from the view's radius, not the other way
                        // round.
                        BlurToolActivity.blurView.reset()
                        BlurToolActivity.blurView.currentScale = 1.0f
                        BlurToolActivity.seekBar.value = BlurToolActivity.blurView.brushRadius
                        BlurToolActivity.blurView.updateBrush()
                        BlurToolActivity.blurView.refresh()
                        val view = BlurToolActivity.blurView
                        // The stroke width is recomputed from the brush size after the reset has
                        // changed the brush, scaled by the shared strokeRatio.
                        view.drawPaint.strokeWidth = view.brushSize * BlurView.strokeRatio
                    }
                }
            }

            9 -> {

                (delegate as EraseToolActivity).let { eraseToolActivity ->
                    when (position) {
                        // selectTool gets the panel to show and a mode number. Positions 0 and 3
                        // share the brush size panel, with modes 1 and 4.
                        0 -> eraseToolActivity.selectTool(eraseToolActivity.binding.brushSizeLayout, 1)

                        1 -> eraseToolActivity.selectTool(eraseToolActivity.binding.thresholdLayout, 2)

                        2 -> eraseToolActivity.selectTool(eraseToolActivity.binding.offsetLayout, 3)

                        3 -> eraseToolActivity.selectTool(eraseToolActivity.binding.brushSizeLayout, 4)

                        4 -> {
                            // Touch moves from the erase view to the image container's zoom
                            // listener, and all three option panels are hidden.
                            eraseToolActivity.eraseView.touchEnabled = false

                            eraseToolActivity.eraseView.setOnTouchListener(null)
                            eraseToolActivity.binding.imageContainer.setOnTouchListener(
                                    EditorTouchListener(eraseToolActivity)
                            )
                            // With touch moved to the container, the erase view is put in mode 0
                            // and redrawn so that no brush overlay lingers.
                            eraseToolActivity.eraseView.setMode(0)
                            eraseToolActivity.eraseView.invalidate()
                            eraseToolActivity.binding.brushSizeLayout.visibility = View.GONE
                            eraseToolActivity.binding.thresholdLayout.visibility = View.GONE
                            eraseToolActivity.binding.offsetLayout.visibility = View.GONE

                        }

                        5 -> {
                            val ids = intArrayOf(
                                    R.drawable.bg1,
                                    R.drawable.bg2
                            )
                            // Cycles 1, 2, 1, ...; a starting value of 0 also gives 1. Subtracting
                            // 1 then indexes ids.
                            eraseToolActivity.backgroundIndex = eraseToolActivity.backgroundIndex % 2 + 1
                            eraseToolActivity.binding.backgroundImage.setImageBitmap(null)
                            // Position 5 clears the old background before building the new one, so
                            // a failed decode leaves no image rather than the previous one.
                            val resourceID = ids[eraseToolActivity.backgroundIndex - 1]

                            val editorViewWidth = eraseToolActivity.viewWidth
                            val editorViewHeight = eraseToolActivity.viewHeight
                            // The decoded drawable is tiled with REPEAT across a bitmap the size
                            // of the editor. Both sizes must be positive for createBitmap.
                            val rect = Rect(0, 0, editorViewWidth, editorViewHeight)
                            val paint = Paint()
                            paint.shader = BitmapShader(
                                    BitmapFactory.decodeResource(
                                            eraseToolActivity.resources,
                                            resourceID,
                                            BitmapFactory.Options()
                                    ),
                                    Shader.TileMode.REPEAT,
                                    Shader.TileMode.REPEAT
                            )

                            val bitmap =
                                    Bitmap.createBitmap(
                                            editorViewWidth,
                                            editorViewHeight,
                                            Bitmap.Config.ARGB_8888
                                    )
                            // Filling the whole rect with the shader tiles the drawable from the
                            // bitmap's top-left corner.
                            Canvas(bitmap).drawRect(rect, paint)
                            eraseToolActivity.binding.backgroundImage.setImageBitmap(bitmap)
                        }

                        else -> {}
                    }
                }
            }

            11 ->
                (delegate as MirrorToolActivity)
                        .let { mirrorToolActivity ->
                            when (position) {
                                0 -> {
                                    // is3D is set before loadPresets, which receives the new
                                    // value. The flat mode then clears currentMode and d3Mode
                                    // before update redraws at the editor's size.
                                    mirrorToolActivity.is3D = false; mirrorToolActivity.loadPresets(mirrorToolActivity.is3D)
                                    mirrorToolActivity.miror.currentMode = 0
                                    mirrorToolActivity.miror.d3Mode = false
                                    mirrorToolActivity.miror.update(
                                            mirrorToolActivity.viewWidth,
                                            mirrorToolActivity.viewHeight,
                                            true
                                    )
                                }

                                1 -> {
                                    mirrorToolActivity.is3D = true; mirrorToolActivity.loadPresets(mirrorToolActivity.is3D)
                                    // The 3D branch does not change miror directly; it leaves that
                                    // to applyMirrorMode(0).
                                    mirrorToolActivity.applyMirrorMode(0)
                                }

                                else -> {}
                            }
                        }

            14 -> {
                (delegate as PaintToolActivity).let { paintToolActivity ->
                    val brushType = if (position == 0) 1 else if (position == 1) 0 else 1
                    paintToolActivity.binding.paintView.setBrushType(brushType)
                    // The opacity is reapplied from the seek bar's current progress on every
                    // switch, so the new brush type starts at the chosen opacity.
                    paintToolActivity.binding.paintView.setBrushOpacity(paintToolActivity.binding.opacitySeekBar.progress)
                }
            }

            else -> {
                (delegate as RatioToolActivity).let { ratioToolActivity ->
                    with(ratioToolActivity.binding) {
                        when (position) {
                            // Position 0 shows only the four-tab ratio row and hides the seekbar
                            // list, the color list and the text view.
                            0 -> {
                                viewSeekbar.visibility = View.GONE
                                viewNextFourTabRatio.visibility = View.VISIBLE
                                listViewRatio.visibility = View.GONE
                                textViewRatio.visibility = View.GONE
                            }

                            1 -> {
                                // isStyleMode records which list feeds the adapter: true for
                                // styles and false for degrades.
                                ratioToolActivity.isStyleMode = true
                                val items = ratioToolActivity.styleList
                                // Fills styleList with 29 names, style_1 to style_29, before it is
                                // handed to the new adapter.
                                items.clear()
                                for (i in 1..29)
                                    items.add("style_$i")
                                // A new adapter is built on every selection and replaces the
                                // activity's resourceListAdapter. The activity is passed as both
                                // the first and the last argument.
                                ratioToolActivity.resourceListAdapter = ResourceListAdapter(
                                        ratioToolActivity,
                                        R.drawable.selector_bg_btn,
                                        true,
                                        ratioToolActivity
                                )
                                ratioToolActivity.resourceListAdapter.setItems(items)
                                ratioToolActivity.binding.viewSeekbar.adapter =
                                        ratioToolActivity.resourceListAdapter

                                viewSeekbar.visibility = View.VISIBLE
                                viewNextFourTabRatio.visibility = View.GONE
                                listViewRatio.visibility = View.GONE
                                textViewRatio.visibility = View.GONE
                            }

                            2 -> {
                                ratioToolActivity.isStyleMode = false
                                val items = ratioToolActivity.degradeList
                                // Fills degradeList with 38 names, degrade_1 to degrade_38. The
                                // adapter's third argument is false here and true for styles.
                                items.clear()
                                for (i in 1..38)
                                    items.add("degrade_$i")
                                ratioToolActivity.resourceListAdapter = ResourceListAdapter(
                                        ratioToolActivity,
                                        R.drawable.selector_bg_btn,
                                        false,
                                        ratioToolActivity
                                )
                                ratioToolActivity.resourceListAdapter.setItems(items)
                                ratioToolActivity.binding.viewSeekbar.adapter =
                                        ratioToolActivity.resourceListAdapter

                                viewSeekbar.visibility = View.VISIBLE
                                viewNextFourTabRatio.visibility = View.GONE
                                listViewRatio.visibility = View.GONE
                                textViewRatio.visibility = View.GONE
                            }

                            // Cases 3 and 4 differ only in the ColorPickerListener's second
                            // argument (0 or 1), and case 3 also hides seekbarRatio.
                            3 -> {
                                seekbarRatio.visibility = View.GONE

                                viewSeekbar.visibility = View.GONE
                                viewNextFourTabRatio.visibility = View.GONE
                                listViewRatio.visibility = View.VISIBLE
                                textViewRatio.visibility = View.GONE
                                // Inside with, this is the binding, so ColorPickerListener
                                // receives the binding, not the activity or this delegate.
                                listViewRatio.adapter = LargeColorAdapter(
                                        ratioToolActivity,
                                        true,
                                        ColorPickerListener(this, 0))

                            }

                            4 -> {

                                viewSeekbar.visibility = View.GONE
                                viewNextFourTabRatio.visibility = View.GONE
                                listViewRatio.visibility = View.VISIBLE
                                textViewRatio.visibility = View.GONE
                                listViewRatio.adapter = LargeColorAdapter(
                                        ratioToolActivity,
                                        true,
                                        ColorPickerListener(this, 1)
                                )

                            }

                            // Position 5 shows only the text view, and every list view is hidden.
                            5 -> {
                                viewSeekbar.visibility = View.GONE
                                viewNextFourTabRatio.visibility = View.GONE
                                listViewRatio.visibility = View.GONE
                                textViewRatio.visibility = View.VISIBLE
                            }
                        }
                        // Runs after every position, including ones that match no branch.
                        panel.invalidate()
                    }
                }
            }

        }
    }

    /**
     * The delegate must be a no-argument Constructor. A constructor that throws is rethrown with
     * its own exception as the cause, not the reflective wrapper. IllegalAccessException becomes
     * AssertionError.
     */
    override fun construct(): Any? {
        val ctor = delegate as Constructor<*>
        try {
            return ctor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke $ctor with no args", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Failed to invoke $ctor with no args", e.targetException)
        } catch (e: IllegalAccessException) {
            throw AssertionError(e)
        }
    }

    /**
     * Ending a slider drag needs no action here.
     */
    override fun onStopTracking(pressure: Float) = kotlin.Unit

    /**
     * The map goes from start version to a TreeMap of end version to migration. Migrations 1→2 and
     * 1→3 give {1: {2, 3}}. A second migration with the same pair replaces the first.
     */
    fun addMigrations(vararg migrations: SchemaMigration) {
        for (migration in migrations) {
            val migrations =
                    delegate as LinkedHashMap<Int, TreeMap<Int, SchemaMigration>>
            val startVersion = migration.startVersion
            val endVersion = migration.endVersion
            var targetMap = migrations[startVersion]
            if (targetMap == null) {
                targetMap = TreeMap()
                // A start version's TreeMap is created on first use, and its end versions then
                // stay sorted in ascending order.
                migrations[startVersion] = targetMap
            }
            if (targetMap.containsKey(endVersion)) {
                Objects.toString(targetMap[endVersion])
                migration.toString()
            }
            // Each start version keeps at most one migration per end version.
            targetMap[endVersion] = migration
        }
    }

    /**
     * The scale is applied only when the current scale is below the minimum, or when zooming out
     * (newScale < 1). A 1.2 zoom-in at or above the minimum is ignored.
     */
    fun zoomAround(newScale: Float, focusX: Float, focusY: Float) {
        with(delegate as ZoomAttacher) {
            // Example: with minZoomScale 1 and currentScale 0.8, a 1.2 zoom-in goes through and
            // raises the scale toward the minimum. A 0.9 zoom-out is applied at any current scale.
            if (currentScale() < minZoomScale || newScale < 1.0f) {
                // postScale multiplies into the existing matrix around the focus point, so scales
                // accumulate: two 0.9 zoom-outs leave 0.81 of the starting scale.
                matrix.postScale(newScale, newScale, focusX, focusY)
                applyMatrix()
            }
        }
    }

    /**
     * Only playback completion is forwarded; the other media events are ignored.
     */
    override fun onFullscreenForeground(p0: MediaView) {}

    override fun onFullscreenBackground(p0: MediaView) {}

    override fun onEnterFullscreen(p0: MediaView) {}

    override fun onExitFullscreen(p0: MediaView) {}

    override fun onVolumeChange(p0: MediaView, p1: Float) {}

    /**
     * Nothing happens when the ad has no listener set.
     */
    override fun onComplete(p0: MediaView?) {
        (delegate as FacebookRtbNativeAd).nativeAdCallback?.onVideoComplete()
    }

    override fun onPause(p0: MediaView) {}

    override fun onPlay(p0: MediaView) {}
}
