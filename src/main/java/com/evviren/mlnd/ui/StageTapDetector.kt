/*
 * Reports a tap when a press ends with small net movement.
 */
package com.evviren.mlnd.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.stageTapDetector(
    tapLimit: Float,
    tapAction: State<(Offset) -> Unit>,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    var last = down.position
    var dx = 0f
    var dy = 0f
    while (true) {
        val event = awaitPointerEvent()
        // Tracking ends when the first pointer lifts or drops out of the event, and the tap test
        // below still runs in either case.
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        if (!change.pressed) break
        val delta = change.position - last
        dx += delta.x
        dy += delta.y
        last = change.position
    }
    // These are net displacements, so 3 px right then 3 px back gives dx 0, which counts as a tap
    // at the down position.
    if (abs(dx) < tapLimit && abs(dy) < tapLimit) {
        tapAction.value.invoke(down.position)
    }
}
