// Stand-in for Glide's DefaultImageHeaderParser.Reader and its EndOfFileException.
package imageheader

import java.io.IOException

interface ByteReader {
    fun readUInt16(): Int

    fun readUInt8(): Short

    fun read(n: Int, b: ByteArray): Int

    fun skip(n: Long): Long
}

class EndOfStreamException : IOException("Unexpectedly reached end of a file")
