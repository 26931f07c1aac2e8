// Stand-in for datatransport's Priority under its obfuscated name.
package v1

enum class d_2 {
    DEFAULT, VERY_LOW, HIGHEST
}
