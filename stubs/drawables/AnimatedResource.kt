// Stand-in for Glide's AnimatedImageDecoder.AnimatedImageDrawableResource.
package drawables

import android.graphics.drawable.AnimatedImageDrawable

class AnimatedResource(val drawable: AnimatedImageDrawable, val kind: Int)
