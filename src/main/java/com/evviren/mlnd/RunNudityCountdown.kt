/*
 * Lowers nudityGateLeft by one each second, saving and publishing every value, until it reaches
 * zero or the session is released. A startAt of 3 shows 2, 1, 0.
 */
package com.evviren.mlnd

import kotlinx.coroutines.delay

internal suspend fun CallSession.runNudityCountdown(startAt: Int) {
    var left = startAt
    if (left <= 0) return
    delay(1000L)
    while (true) {
        if (released) return
        left--
        nudityGateLeft = left
        persistNudityGate()
        ui.value = ui.value.copy(nudityGateSeconds = left)
        if (left <= 0) return
        delay(1000L)
    }
}
