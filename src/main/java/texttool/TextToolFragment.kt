package texttool

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.editor.adapter.EditorOptionsAdapter
import app.editor.text.FontSelectListener
import app.support.EditorCallbacks
import com.telrenix.photoeditor.activities.screens.StickerListener
import com.telrenix.photoeditor.activities.tools.ToolTextWatcher
import com.telrenix.photoeditor.databinding.FragmentTextToolBinding
import com.telrenix.photoeditor.editor.data.FontFile
import text.TextStyle

/**
 * The text dialog: step 0 edits the text, step 1 styles it (font, colour, opacity, shadow, glow,
 * background), step 2 hands it to listener as a text sticker (EditorCallbacks.onStepSelected).
 * The preview shows the text as the sticker will, and its size becomes the sticker's size.
 */
class TextToolFragment : DialogFragment(), FontSelectListener, SeekBar.OnSeekBarChangeListener {

    companion object {
        // Colours of the text tool's swatches
        val COLORS = intArrayOf(
            Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA
        )

        fun toggleKeyboard(context: Context, editText: EditText, show: Boolean) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (show) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            } else {
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
            }
        }
    }

    lateinit var binding: FragmentTextToolBinding
    internal lateinit var textFontAdapter: EditorOptionsAdapter
    var textStyle = TextStyle()
    var listener: StickerListener? = null

    // The background colour the background box applies
    private var backgroundColor = Color.BLACK

    fun textData(): TextStyle = textStyle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTextToolBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            binding.etText.hint = it.getString("extra_input_text")
            backgroundColor = it.getInt("extra_color_code", backgroundColor)
        }
        binding.etText.setText(textStyle.text)
        // Each change goes into the preview and the text model
        binding.etText.addTextChangedListener(ToolTextWatcher(this, 2))
        textFontAdapter = EditorOptionsAdapter(requireActivity(), FontFile.fonts, this)
        binding.rvFonts.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvFonts.adapter = textFontAdapter
        val size = (32 * resources.displayMetrics.density).toInt()
        for (color in COLORS) {
            val swatch = View(requireContext())
            swatch.setBackgroundColor(color)
            swatch.setOnClickListener {
                textStyle.textColor = color
                updatePreview()
            }
            binding.colorRow.addView(swatch, LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 4 })
        }
        for (bar in listOf(binding.sbOpacity, binding.sbShadow, binding.sbShadowBlur, binding.sbGlow, binding.sbGlowBlur, binding.sbBgOpacity)) {
            bar.setOnSeekBarChangeListener(this)
        }
        binding.ivBasicTab2.setOnCheckedChangeListener { _, checked ->
            textStyle.showBackground = checked
            textStyle.backgroundColor = if (checked) backgroundColor else Color.TRANSPARENT
            updatePreview()
        }
        val steps = EditorCallbacks(this, binding)
        binding.btnText.setOnClickListener { steps.onStepSelected(0) }
        binding.btnStyle.setOnClickListener { steps.onStepSelected(1) }
        binding.btnDone.setOnClickListener { steps.onStepSelected(2) }
        updatePreview()
        steps.onStepSelected(0)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onFontSelected(position: Int) {
        textStyle.fontName = FontFile.fonts[position]
        updatePreview()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        when (seekBar) {
            binding.sbOpacity -> textStyle.textAlpha = progress
            binding.sbShadow -> textStyle.shadow = progress
            binding.sbShadowBlur -> textStyle.shadowBlur = progress
            binding.sbGlow -> textStyle.glow = progress
            binding.sbGlowBlur -> textStyle.glowBlur = progress
            binding.sbBgOpacity -> textStyle.backgroundAlpha = progress
        }
        updatePreview()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    // The preview is laid out like the sticker: text, font, size, colour, shadow, background, padding.
    private fun updatePreview() {
        val preview = binding.vColorPreview
        val style = textStyle
        preview.text = style.text
        FontFile.setFontByName(requireContext(), preview, style.fontName)
        preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize.toFloat())
        preview.setTextColor((style.textColor and 0xFFFFFF) or (style.textAlpha shl 24))
        preview.setShadowLayer(style.shadowBlur + 1f, style.shadow.toFloat(), style.shadow.toFloat(),
            if (style.shadow > 0) Color.BLACK else Color.TRANSPARENT)
        preview.setBackgroundColor(
            if (style.showBackground) (style.backgroundColor and 0xFFFFFF) or (style.backgroundAlpha shl 24)
            else Color.TRANSPARENT
        )
        preview.setPadding(style.paddingWidth, style.paddingHeight, style.paddingWidth, style.paddingHeight)
    }
}
