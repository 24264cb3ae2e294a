package com.evviren.mlnd

import kotlinx.coroutines.delay

/**
 * After waitMs, moves to the next call only if this call is still unrevealed in InCall or
 * Searching. It also needs no warning, gate or nudity check active; while one is, it looks again
 * after another waitMs.
 */
internal suspend fun CallSession.noFrameWatchCheck(waitMs: Long, token: Int) {
    delay(waitMs)
    if (
        !released &&
            token == callToken &&
            !callRevealed &&
            (ui.value.phase == Phase.InCall || ui.value.phase == Phase.Searching) &&
            !ui.value.showReportedWarning &&
            !ui.value.showNudityGate &&
            !nudityCheckBusy
    ) {
        performNext()
    } else if (!released && token == callToken && !callRevealed) {
        startNoFrameWatch(token, waitMs)
    }
}
