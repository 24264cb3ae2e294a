/*
 * Lowers reportWarnLeft by one each second, persisting and publishing every value, until it
 * reaches zero or the session is released. A startAt of 2 shows 1, then 0.
 */
package com.evviren.mlnd

import kotlinx.coroutines.delay

internal suspend fun CallSession.runReportedCountdown(startAt: Int) {
    var left = startAt
    if (left <= 0) return
    delay(1000L)
    while (true) {
        if (released) return
        left--
        reportWarnLeft = left
        persistReportedWarning()
        ui.value = ui.value.copy(reportedWarningSeconds = left)
        if (left <= 0) return
        delay(1000L)
    }
}
