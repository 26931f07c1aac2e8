package zoom

/** What a touch on ZoomLayout is doing: nothing yet, dragging the zoomed image, or pinching. */
enum class ZoomMode {
    NONE, DRAG, ZOOM
}
