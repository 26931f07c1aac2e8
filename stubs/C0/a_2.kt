// Stand-in for androidx.window's Bounds under its obfuscated name (a left, b top, c right, d bottom).
package C0

data class a_2(@JvmField val a: Int, @JvmField val b: Int, @JvmField val c: Int, @JvmField val d: Int)
