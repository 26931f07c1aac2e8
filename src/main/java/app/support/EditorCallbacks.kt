/*
 * Bundles unrelated callback roles into one class whose two untyped fields are cast to whatever
 * each method needs, so an instance must only be used for the role its fields were filled for.
 * Roles include applying glyph spans, creating a backend registry, driving the text tool's steps,
 * fitting a sheet to window insets, Room work on a Preference table, a Retrofit call adapter,
 * reading a ConstraintSet from XML, a growable key array that moves SpanItem positions, card
 * shadow padding and adding an asset sticker. A wrong slot type fails with a ClassCastException
 * when a method runs, not when the instance is built.
 */
package app.support

import adapter.OnStepSelectedListener
import android.content.Context
import android.content.res.XmlResourceParser
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.util.SparseArray
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import backend.BackendRegistry
import backend.ContextFactory
import calladapter.DefaultCallAdapterFactory
import card.ShadowCard
import com.telrenix.photoeditor.activities.screens.EditorImageActivity
import com.telrenix.photoeditor.databinding.FragmentTextToolBinding
import constraints.AttributeReader
import constraints.ConstraintEntry
import constraints.ConstraintGroup
import decoding.HeaderListener
import di.InstanceProvider
import di.ValueProvider
import drawables.AnimatedResource
import emoji.GlyphInfo
import emoji.GlyphSpan
import emoji.SpanBuilder
import emoji.SpanCallback
import imagefile.BitmapHelper
import insets.InsetsListener
import insets.SystemInsets
import java.io.IOException
import java.lang.reflect.Type
import java.util.Locale
import java.util.concurrent.Executor
import kotlin.math.max
import loading.DecodeOptions
import org.xmlpull.v1.XmlPullParserException
import padding.InitialPadding
import listeners.OnItemSelectedListener
import providers.ContextFactoryProvider
import retrofit2.Call
import retrofit2.CallAdapter
import sheet.SheetBehavior
import sheet.SheetInsetsConfig
import spans.IconAction
import staggered.SpanItem
import sticker.DrawableSticker
import sticker.Sticker
import text.TextSticker
import texttool.TextToolFragment
import viewutil.ViewHelper

// Shared implementation of several callbacks; first and second hold the state of whichever role is in use.
class EditorCallbacks : OnStepSelectedListener, SpanCallback, InsetsListener, OnItemSelectedListener,
    CallAdapter<Any?, Any>, ValueProvider {
    /**
     * Role-dependent first slot, such as a SpanBuilder, InstanceProvider, TextToolFragment,
     * SheetInsetsConfig, WorkDatabase_Impl, Type, EditorImageActivity or an IntArray of keys,
     * depending on the method called.
     */
    @JvmField
    var first: Any? = null

    /**
     * Role-dependent second slot, such as an IconAction, ContextFactoryProvider,
     * FragmentTextToolBinding, InitialPadding, PreferenceInsertAdapter, Executor, SparseArray of
     * ConstraintGroup, SpanItem list, ShadowCard or sticker folder name.
     */
    @JvmField
    var second: Any? = null

    override fun applySpan(charSequence: CharSequence, start: Int, end: Int, glyph: GlyphInfo): Boolean {
        // Glyphs with flag bit 4 set are skipped before any builder is created, yet the call still
        // reports true.
        if ((glyph.flags and 4) > 0) {
            return true
        }

        // One SpanBuilder is created on the first applied glyph and reused afterwards, so every
        // glyph of a pass lands on the same text, which getResult later returns.
        if (first as SpanBuilder? == null) {
            // A Spannable input is wrapped as it is, while any other CharSequence is first copied
            // into a SpannableString; the cast of second below throws if it is null or not an
            // IconAction.
            this.first = SpanBuilder(if (charSequence is Spannable) charSequence else SpannableString(charSequence))
        }

        // the span factory must be set
        second as IconAction
        (first as SpanBuilder).setSpan(GlyphSpan(glyph), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    /**
     * Null when no glyph reached the span step, for example when every glyph was skipped by the
     * flag check.
     */
    override fun getResult(): Any? {
        return first as SpanBuilder?
    }

    /**
     * Builds a new BackendRegistry on every call from the Context held by first's provider and the
     * factory from second; nothing is cached.
     */
    override fun get(): Any {
        val context = (first as InstanceProvider).instance as Context?
        val factory = (second as ContextFactoryProvider).get()
        return BackendRegistry(context, factory as ContextFactory?)
    }

    /**
     * Step 0 edits the text, step 1 shows the style controls, and step 2 commits or abandons the
     * text; any other index only runs the shared reset below.
     */
    override fun onStepSelected(stepIndex: Int) {
        val fragment = first as TextToolFragment
        val context = fragment.requireContext()
        val binding = second as FragmentTextToolBinding
        // Every step first hides the keyboard and locks the text field, so only step 0 turns input
        // back on.
        TextToolFragment.toggleKeyboard(context, binding.etText, false)
        fragment.binding.etText.apply {
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = false
        }
        val textInput = binding.etText
        textInput.visibility = View.GONE
        val tools = binding.layoutTools
        val options = binding.layoutOptions
        when (stepIndex) {
            0 -> {
                // Focus flags are restored before requestFocus, since a view that is not focusable
                // would not take focus.
                fragment.binding.etText.apply {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    isClickable = true
                }
                textInput.visibility = View.VISIBLE
                options.visibility = View.GONE
                tools.visibility = View.GONE
                textInput.requestFocus()
                TextToolFragment.toggleKeyboard(fragment.requireContext(), textInput, true)
            }

            1 -> {
                options.visibility = View.VISIBLE
                tools.visibility = View.VISIBLE
                textInput.visibility = View.GONE

                fragment.textFontAdapter.selectedIndex = fragment.textData().fontIndex
                binding.ivBasicTab2.isChecked = fragment.textData().hasBackground
                val fragmentBinding = fragment.binding
                // The slider shows opacity while the data stores transparency, so the value is
                // inverted: a transparency of 55 shows as progress 200.
                fragmentBinding.sbOpacity.progress = 255 - fragment.textData().transparency
                fragmentBinding.sbShadow.progress = fragment.textData().shadow
                fragmentBinding.sbShadowBlur.progress = fragment.textData().shadowBlur
                fragmentBinding.sbGlow.progress = fragment.textData().glow
                fragmentBinding.sbGlowBlur.progress = fragment.textData().glowBlur
                fragmentBinding.sbBgOpacity.progress = 255 - fragment.textData().backgroundTransparency
                fragmentBinding.ivBasicTab2.also {
                    it.isChecked = fragment.textData().hasBackground
                    // An unchecked background toggle also clears the stored background colour, so
                    // the data matches the transparent preview.
                    if (!it.isChecked) {
                        fragmentBinding.vColorPreview.setBackgroundColor(Color.TRANSPARENT)
                        fragment.textData().backgroundColor = Color.TRANSPARENT
                    }
                }
            }

            2 -> {
                // Empty text adds no sticker, and the listener's mode picks the cleanup that runs
                // before the dialog is dismissed.
                if (fragment.textData().text.isEmpty()) {
                    val listener = fragment.listener
                    if (listener != null) {
                        when (listener.mode) {
                            0 -> {
                                val editorView = listener.activity.binding.editorView
                                val handlingSticker = editorView.handlingSticker
                                // Mode 0 shows the sticker being edited again if it was hidden,
                                // and invalidate redraws the editor.
                                if (handlingSticker != null && !handlingSticker.visible) {
                                    handlingSticker.visible = true
                                    editorView.invalidate()
                                }
                            }

                            else -> {
                                val activity = listener.activity
                                // In other modes, an editor with no stickers at all runs the
                                // activity's back-press handling.
                                if (activity.binding.editorView.stickers.isEmpty()) {
                                    activity.onBackPressedCallback.handleOnBackPressed()
                                }
                            }
                        }
                    }
                    fragment.dismiss()
                    return
                }
                val textData = fragment.textData()
                val preview = binding.vColorPreview
                // The preview's measured size is copied into the text data before a TextSticker is
                // built from it.
                textData.width = preview.measuredWidth
                textData.height = preview.measuredHeight
                val listener = fragment.listener
                if (listener != null) {
                    val editedText = fragment.textData()
                    when (listener.mode) {
                        0 -> {
                            // replace the sticker that was being edited
                            val activity = listener.activity
                            val stickers = activity.binding.editorView.stickers as MutableCollection<Sticker?>
                            val lastSticker = activity.binding.editorView.lastHandlingSticker
                            // Removing the last handled sticker before adding the new one leaves
                            // one sticker for the edited text; remove changes nothing if that
                            // sticker is not in the collection.
                            stickers.remove(lastSticker)
                            activity.binding.editorView.addSticker(TextSticker(activity, editedText))
                        }

                        else -> {
                            val activity = listener.activity
                            val activityBinding = activity.binding
                            val applicationContext = activity.applicationContext
                            // In other modes the new text is added next to the existing stickers,
                            // built with the application context.
                            activityBinding.editorView.addSticker(TextSticker(applicationContext, editedText))
                        }
                    }
                    // As after a sticker, the done button is shown to bake the text.
                    listener.activity.binding.stickerCancelButton.visibility = View.VISIBLE
                }
                fragment.dismiss()
            }
        }
    }

    /**
     * Sides it adjusts are recomputed from the padding captured in second plus the current insets,
     * not from the view's present padding, so repeated calls do not stack insets.
     */
    override fun applyWindowInsets(view: View, windowInsets: SystemInsets): SystemInsets {
        val padding = second as InitialPadding
        val start = padding.start
        val config = first as SheetInsetsConfig
        val impl = windowInsets.impl
        val systemBars = impl.getInsets(7)
        val gestures = impl.getInsets(32)
        // BottomSheetBehavior keeps this inset state private: the sheet's state stands in for it.
        val behavior = config.behavior as SheetBehavior
        // The top system-bar inset is recorded every time, whatever the padding and margin flags
        // say.
        behavior.insetTop = systemBars.top
        val isRtl = ViewHelper.isRtl(view)
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight

        val adjustBottom = behavior.paddingBottomInset
        // Bottom padding becomes the captured bottom padding plus the inset; a captured 16 and an
        // inset of 48 give 64.
        if (adjustBottom) {
            val bottomInset = windowInsets.bottomInset()
            behavior.insetBottom = bottomInset
            paddingBottom = bottomInset + padding.bottom
        }
        val end = padding.end
        if (behavior.paddingLeftInset) {
            // Start and end map to sides by layout direction: left uses start in LTR and end in
            // RTL, each plus the system-bar inset on that side.
            paddingLeft = (if (isRtl) end else start) + systemBars.left
        }
        if (behavior.paddingRightInset) {
            paddingRight = (if (!isRtl) end else start) + systemBars.right
        }
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var changed = false
        // Margins are set to the inset itself and marked changed only when they differ, so
        // layoutParams is reassigned, which requests a layout, only on a real change.
        if (behavior.marginLeftInset && layoutParams.leftMargin != systemBars.left) {
            layoutParams.leftMargin = systemBars.left
            changed = true
        }
        if (behavior.marginRightInset && layoutParams.rightMargin != systemBars.right) {
            layoutParams.rightMargin = systemBars.right
            changed = true
        }
        if (behavior.marginTopInset && layoutParams.topMargin != systemBars.top) {
            layoutParams.topMargin = systemBars.top
            changed = true
        }
        if (changed) {
            view.layoutParams = layoutParams
        }
        // Top padding is kept as it is; only left, right and bottom follow the insets.
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val handleGestures = config.handleGestureInsets
        if (handleGestures) {
            behavior.gestureInsetBottom = gestures.bottom
        }
        // Peek height is recomputed only when the bottom or gesture inset may have been updated.
        if (adjustBottom || handleGestures) {
            behavior.updatePeekHeight()
        }
        // The insets are returned as received, not consumed.
        return windowInsets
    }

    /**
     * Fills both slots, and the caller must pass the types that the intended role casts them to.
     */
    constructor(first: Any?, second: Any?) {
        this.first = first
        this.second = second
    }

    /**
     * Leaves both slots null, which the key-array methods treat as having no array yet.
     */
    constructor()

    /**
     * If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
     * block rolls the write back.
     */
    fun insertItem(baseline: PreferenceEntry) {
        val roomDatabase: WorkDatabase = first as WorkDatabase_Impl
        roomDatabase.assertNotSuspendingTransaction()
        roomDatabase.beginTransaction()
        try {
            (second as PreferenceInsertAdapter).insert(baseline)
            roomDatabase.setTransactionSuccessful()
        } finally {
            roomDatabase.endTransaction()
        }
    }

    /**
     * Returns null both when no row has the key and when its long_value is NULL, so callers cannot
     * tell these cases apart.
     */
    fun getLongPreference(key: String): Long? {
        // Pooled query with one bind argument; it must be released after use, which the finally
        // block does.
        val statement = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1)
        statement.bindString(1, key)
        val roomDatabase: WorkDatabase = first as WorkDatabase_Impl
        roomDatabase.assertNotSuspendingTransaction()
        val cursor = roomDatabase.query(statement, null)
        return try {
            // Only the first row is read, because the query itself does not limit the rows.
            if (cursor.moveToFirst()) {
                if (cursor.isNull(0)) null else cursor.getLong(0)
            } else {
                null
            }
        } finally {
            // Cursor and statement are closed even when reading throws.
            cursor.close()
            statement.release()
        }
    }

    override fun responseType(): Type {
        return first as Type
    }

    /**
     * Without an executor the call is returned unchanged; with one, it is wrapped so its callbacks
     * run on that executor.
     */
    override fun adapt(call: Call<Any?>): Any {
        val executor = second as Executor?
        return if (executor != null) DefaultCallAdapterFactory.ExecutorCallbackCall(executor, call) else call
    }

    /**
     * The first id attribute on the current tag picks the key, the following tags fill one
     * ConstraintGroup, and that group is stored in second's SparseArray under the key.
     */
    fun loadConstraints(context: Context, parser: XmlResourceParser) {
        val constraintSet = ConstraintGroup()
        val attributeCount = parser.attributeCount
        var i = 0
        while (i < attributeCount) {
            val attributeName = parser.getAttributeName(i)
            val attributeValue = parser.getAttributeValue(i)
            if (attributeName != null && attributeValue != null && "id" == attributeName) {
                // A value with a slash is looked up by the name after the slash as an id resource
                // of this package; getIdentifier returns 0 for an unknown name, so the fallback
                // below only runs for values without a slash.
                var identifier = if (attributeValue.contains("/")) {
                    context.resources.getIdentifier(
                        attributeValue.substring(attributeValue.indexOf('/') + 1),
                        "id",
                        context.packageName
                    )
                } else {
                    -1
                }
                if (identifier == -1 && attributeValue.length > 1) {
                    // The first character is dropped and the rest is parsed, so x42 gives 42; a
                    // value of length 1 keeps -1, and a rest that is not numeric throws
                    // NumberFormatException.
                    identifier = attributeValue.substring(1).toInt()
                }
                try {
                    var eventType = parser.eventType
                    var c: ConstraintEntry? = null
                    // Events are walked from the current position; in XmlPullParser 1 is
                    // END_DOCUMENT, 2 START_TAG and 3 END_TAG, and the closing ConstraintSet tag
                    // also ends the loop.
                    loop@ while (eventType != 1) {
                        if (eventType == 0) {
                            parser.name
                        } else if (eventType == 2) {
                            // Constraint-like start tags open a new entry c, while child tags fill
                            // the open entry and throw if none is open.
                            when (parser.name) {
                                "Constraint" -> {
                                    c = ConstraintGroup.fromAttributes(context, Xml.asAttributeSet(parser), false)
                                }
                                "ConstraintOverride" -> {
                                    c = ConstraintGroup.fromAttributes(context, Xml.asAttributeSet(parser), true)
                                }
                                "Guideline" -> {
                                    c = ConstraintGroup.fromAttributes(context, Xml.asAttributeSet(parser), false)
                                    c.layout.isGuideline = true
                                }
                                "Barrier" -> {
                                    c = ConstraintGroup.fromAttributes(context, Xml.asAttributeSet(parser), false)
                                    c.layout.helperType = 1
                                }
                                "PropertySet" -> {
                                    if (c == null) {
                                        throw RuntimeException(
                                            "XML parser error must be within a Constraint "
                                                    + parser.lineNumber
                                        )
                                    }
                                    c.propertySet.fill(context, Xml.asAttributeSet(parser))
                                }
                                "Transform" -> {
                                    if (c == null) {
                                        throw RuntimeException(
                                            "XML parser error must be within a Constraint "
                                                    + parser.lineNumber
                                        )
                                    }
                                    c.transform.fill(context, Xml.asAttributeSet(parser))
                                }
                                "Layout" -> {
                                    if (c == null) {
                                        throw RuntimeException(
                                            "XML parser error must be within a Constraint "
                                                    + parser.lineNumber
                                        )
                                    }
                                    c.layout.fill(context, Xml.asAttributeSet(parser))
                                }
                                "Motion" -> {
                                    if (c == null) {
                                        throw RuntimeException(
                                            "XML parser error must be within a Constraint "
                                                    + parser.lineNumber
                                        )
                                    }
                                    c.motion.fill(context, Xml.asAttributeSet(parser))
                                }
                                "CustomAttribute", "CustomMethod" -> {
                                    if (c == null) {
                                        throw RuntimeException(
                                            "XML parser error must be within a Constraint "
                                                    + parser.lineNumber
                                        )
                                    }
                                    // AttributeReader reads the custom attribute from the parser
                                    // straight into the open entry's map.
                                    AttributeReader.parse(context, parser, c.customAttributes)
                                }
                            }
                        } else if (eventType == 3) {
                            // End tags are lower-cased with Locale.ROOT, so matching ignores case
                            // and does not vary with the device locale.
                            when (parser.name.lowercase(Locale.ROOT)) {
                                "constraintset" -> break@loop
                                "constraint", "constraintoverride", "guideline" -> {
                                    // Closing a Constraint, ConstraintOverride or Guideline stores
                                    // the entry under its view id and closes it.
                                    constraintSet.constraints.put(c!!.viewId, c)
                                    c = null
                                }
                            }
                        }
                        // Advancing at the end of the loop means the first pass handles the event
                        // the parser was already on.
                        eventType = parser.next()
                    }
                } catch (ex: XmlPullParserException) {
                    // a malformed document leaves the set as far as it was read
                } catch (ex: IOException) {
                    // a malformed document leaves the set as far as it was read
                }

                (second as SparseArray<ConstraintGroup>).put(identifier, constraintSet)
                // Only the first id attribute is used, and a tag without one stores nothing.
                break
            }
            i++
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun decodeAnimatedDrawable(
            source: ImageDecoder.Source,
            desiredWidth: Int,
            desiredHeight: Int,
            options: DecodeOptions
        ): AnimatedResource {
            // HeaderListener is passed as the decoder's header callback and carries the requested
            // size and options.
            val decodedDrawable: Drawable = ImageDecoder.decodeDrawable(
                source,
                HeaderListener(desiredWidth, desiredHeight, options)
            )
            // Only an AnimatedImageDrawable is accepted; a still image decodes to another drawable
            // type and is rejected with an IOException.
            if (decodedDrawable is AnimatedImageDrawable) {
                return AnimatedResource(decodedDrawable, 2)
            }
            throw IOException("Received unexpected drawable type for animated image, failing: $decodedDrawable")
        }
    }

    /**
     * Grows the key array until index is valid and fills new slots with -1; a missing array starts
     * at max(index, 10) + 1 slots, so index 3 gives 11.
     */
    fun ensureCapacity(index: Int) {
        val keys = first as IntArray?
        if (keys == null) {
            val newKeys = IntArray(max(index, 10) + 1) { -1 }
            first = newKeys
        } else if (index >= keys.size) {
            // Size doubles until it passes index: size 11 and index 25 go 11, 22, 44, and slots 11
            // to 43 become -1.
            var size = keys.size
            while (size <= index) size *= 2
            val newKeys = keys.copyOf(size)
            newKeys.fill(-1, keys.size, newKeys.size) // Fill rest with -1
            first = newKeys
        }
    }

    /**
     * Opens count empty slots at index by moving later keys right, then moves tracked positions at
     * or after index by count; an index past the array changes nothing.
     */
    fun shiftForInsert(index: Int, count: Int) {
        val keys = first as IntArray?
        if (keys == null || index >= keys.size) return

        val insertEnd = index + count
        ensureCapacity(insertEnd)
        val grown = first as IntArray

        // Keys pushed past the end are dropped: with size 11, index 2 and count 3, keys 2..7 move
        // to 5..10, old keys 8..10 are lost, and slots 2..4 become -1.
        System.arraycopy(grown, index, grown, insertEnd, grown.size - index - count)
        grown.fill(-1, index, insertEnd)

        (second as ArrayList<SpanItem>?)?.let { refs ->
            for (i in refs.indices.reversed()) {
                val ref = refs[i]
                // Items move with their keys, so for index 2 and count 3 a position of 4 becomes
                // 7.
                if (ref.position >= index) {
                    ref.position += count
                }
            }
        }
    }

    /**
     * Closes the range from index to index + count by moving later keys left and filling the freed
     * tail with -1; items inside the range are removed and later ones move back by count.
     */
    fun removeRange(index: Int, count: Int) {
        val keys = first as IntArray?
        if (keys == null || index >= keys.size) return

        val removeEnd = index + count
        ensureCapacity(removeEnd)
        val grown = first as IntArray
        // With size 11, index 2 and count 3, keys 5..10 move to 2..7 and slots 8..10 become -1.
        System.arraycopy(grown, removeEnd, grown, index, grown.size - index - count)
        grown.fill(-1, grown.size - count, grown.size)

        (second as ArrayList<SpanItem>?)?.let { refs ->
            for (i in refs.indices.reversed()) {
                // Walking the list backwards keeps removeAt from shifting items not yet visited.
                val ref = refs[i]
                if (ref.position >= index) {
                    if (ref.position < removeEnd) {
                        refs.removeAt(i)
                    } else {
                        ref.position -= count
                    }
                }
            }
        }
    }

    /**
     * Stores the raw shadow insets on the card and pads its content by the inset plus the content
     * padding on each side, so a left inset of 4 with content padding 8 gives 12.
     */
    fun setInsets(l: Int, top: Int, r: Int, b: Int) {
        val card = second as ShadowCard
        card.shadowBounds.set(l, top, r, b)
        val contentPadding: Rect = card.contentPadding
        ShadowCard.applyPadding(
            card,
            l + contentPadding.left,
            top + contentPadding.top,
            r + contentPadding.right,
            b + contentPadding.bottom
        )
    }

    /**
     * Loads the sticker at position from the folder in second, so folder F and position 3 give
     * asset sticker/F/sticker_3.webp, adds it to the editor and slides the sticker panel out.
     */
    override fun onItemSelected(position: Int) {
        val activity = first as EditorImageActivity
        val stickerFolder = second as String?
        val editorBinding = activity.binding
        val sticker = DrawableSticker(
            BitmapDrawable(
                activity.resources,
                BitmapHelper.decodeAsset(activity, "sticker/" + stickerFolder + "/sticker_" + position + ".webp")
            )
        )
        editorBinding.editorView.addSticker(sticker)
        activity.slideOut(activity.binding.wStickers)
        // Same button that the text step makes visible after it adds text.
        activity.binding.stickerCancelButton.visibility = View.VISIBLE
    }
}
