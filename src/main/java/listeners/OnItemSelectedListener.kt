package listeners

/**
 * Receives the position of the item tapped in a list: a style, a resource, a sticker pack.
 */
interface OnItemSelectedListener {
    fun onItemSelected(position: Int)
}
