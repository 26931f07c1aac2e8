// Stand-in for constraintlayout's ConstraintSet (ConstraintGroup), ConstraintSet.Constraint (ConstraintEntry) and ConstraintAttribute's XML reader.
package constraints

import android.content.Context
import android.util.AttributeSet
import org.xmlpull.v1.XmlPullParser

class ConstraintGroup {
    @JvmField
    val constraints = HashMap<Int, ConstraintEntry>()

    companion object {
        // This returns an empty entry and reads none of attrs, whereas ConstraintSet fills the
        // constraint from the XML attributes.
        fun fromAttributes(context: Context, attrs: AttributeSet, override: Boolean): ConstraintEntry = ConstraintEntry()
    }
}

class ConstraintEntry {
    @JvmField
    var viewId = 0

    @JvmField
    val layout = Layout()

    @JvmField
    val propertySet = Part()

    @JvmField
    val transform = Part()

    @JvmField
    val motion = Part()

    @JvmField
    val customAttributes = HashMap<String, Any?>()

    open class Part {
        fun fill(context: Context, attrs: AttributeSet) {}
    }

    class Layout : Part() {
        @JvmField
        var isGuideline = false

        @JvmField
        var helperType = -1
    }
}

object AttributeReader {
    fun parse(context: Context, parser: XmlPullParser, custom: HashMap<String, Any?>) {}
}
