// Stand-in for Glide's AnimatedImageDecoder.AnimatedImageDrawableResource.
package drawables

import android.graphics.drawable.AnimatedImageDrawable

class AnimatedResource(drawable: AnimatedImageDrawable, kind: Int)
