// Stand-in for Glide's DefaultOnHeaderDecodedListener (ImageDecoder header step for a requested size).
package decoding

import android.graphics.ImageDecoder
import loading.DecodeOptions

class HeaderListener(width: Int, height: Int, options: DecodeOptions) : ImageDecoder.OnHeaderDecodedListener {
    /**
     * This sets no target size or allocator, whereas Glide's listener sets both.
     */
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {}
}
