package com.evviren.mlnd

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/** Просыпается через два дня и зовёт пользователя обратно в приложение. */
class ComebackWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    override fun doWork(): Result {
        // Always success: notifyIfDue reschedules on each normal path itself.
        ComebackAlerts.notifyIfDue(applicationContext)
        return Result.success()
    }
}
