/*
 * Removes the connected region of pixels that match a target color from the erase view's bitmap,
 * using a scanline flood fill, and records the change as one history step. The fill works on a
 * copy of the pixels in the caller's context. Only the write-back and the history update switch to
 * the main thread, where busy is cleared last.
 */
package com.telrenix.photoeditor.editor

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Path
import android.graphics.Point
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.LinkedList
import java.util.Vector

suspend fun EraseView.floodFill(
    bitmap: Bitmap,
    point: Point,
    targetColor: Int
) {
    val width = bitmapWidth
    val height = bitmapHeight

    // 픽셀 데이터 초기화
    val array = IntArray(width * height)
    bitmap.getPixels(array, 0, width, 0, 0, width, height)

    // A point can be queued more than once, and the colorMatches check on poll skips copies whose
    // pixel was already cleared.
    val queue = LinkedList<Point>()
    queue.add(point)
    val targetPoints = Vector<Point>()

    while (queue.isNotEmpty()) {
        // 사이클마다 큐에서 점을 가져옵니다. 없으면 건너뜁니다.
        val p = queue.poll() ?: continue

        if (colorMatches(array[indexOf(p.x, p.y, width)], targetColor)) {
            // From seed x = 5 the left pass clears 5, 4 and onward until a mismatch or x < 0, and
            // the right pass starts at 6, so the seed pixel is handled once.
            var x = p.x
            val y1 = p.y

            // 왼쪽 방향으로 확장 (위아래 이웃을 큐에 추가)
            while (x >= 0) {
                if (!colorMatches(array[indexOf(x, y1, width)], targetColor)) {
                    break
                }
                // Clearing the pixel before queuing neighbours keeps a neighbour from adding it
                // again, which is what lets the loop end.
                array[indexOf(x, y1, width)] = Color.TRANSPARENT
                targetPoints.add(Point(x, y1))

                if (y1 > 0 && colorMatches(array[indexOf(x, y1 - 1, width)], targetColor)) {
                    queue.add(Point(x, y1 - 1))
                }
                if (y1 < height - 1 && colorMatches(array[indexOf(x, y1 + 1, width)], targetColor)) {
                    queue.add(Point(x, y1 + 1))
                }
                x--
            }

            // 오른쪽 방향으로 확장 (위아래 이웃을 큐에 추가)
            var x1 = p.x
            while (true) {
                x1++
                if (x1 >= width || !colorMatches(array[indexOf(x1, y1, width)], targetColor)) {
                    break
                }
                array[indexOf(x1, y1, width)] = Color.TRANSPARENT
                targetPoints.add(Point(x1, y1))

                if (y1 > 0 && colorMatches(array[indexOf(x1, y1 - 1, width)], targetColor)) {
                    queue.add(Point(x1, y1 - 1))
                }
                if (y1 < height - 1 && colorMatches(array[indexOf(x1, y1 + 1, width)], targetColor)) {
                    queue.add(Point(x1, y1 + 1))
                }
            }
        }
    }


    withContext(Dispatchers.Main) {
        bitmap.setPixels(array, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight)

        // All six history lists get an entry at the same position so they stay aligned by index;
        // the empty Path marks a fill step whose cleared points go into targetPointsHistory.
        paths.add(historyIndex + 1, Path())
        brushSizes.add(historyIndex + 1, brushSize)
        colors.add(historyIndex + 1, color)
        fills.add(historyIndex + 1, false)
        targetPointsHistory.add(historyIndex + 1, targetPoints)
        erasingHistory.add(historyIndex + 1, erasing)

        historyIndex++

        refreshHistory()

        needsRedraw = true
        invalidate()
        busy = false
    }
}
