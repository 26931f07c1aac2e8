// Stand-in for datatransport's TransportContext under its obfuscated name: a backend name, b extras, c priority.
package y1

import v1.d_2

class j(@JvmField val a: String, @JvmField val b: ByteArray?, @JvmField val c: d_2) {
    class Builder {
        private var name = ""

        @JvmField
        var c: ByteArray? = null

        @JvmField
        var d: d_2? = null

        fun H(name: String): Builder {
            this.name = name
            return this
        }

        fun h(): j = j(name, c, d ?: d_2.DEFAULT)
    }

    companion object {
        fun a(): Builder = Builder()
    }
}
