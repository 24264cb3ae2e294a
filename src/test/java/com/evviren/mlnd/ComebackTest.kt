/*
 * Checks the come-back flow. MainActivity enqueues unique work named comeback, and runWorker calls
 * ComebackWorker's doWork directly, so each test decides when it runs. Posted notifications are
 * read from Robolectric's shadow NotificationManager. The chatlife preferences comeback_open and
 * comeback_last carry the last-open time and the last variant between runs.
 */
package com.evviren.mlnd

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.background.systemjob.SystemJobService
import androidx.work.testing.TestWorkerBuilder
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The come-back reminder: opening the app schedules the check; the worker reminds after two days away. */
@RunWith(RobolectricTestRunner::class)
class ComebackTest {
    @get:Rule
    val host = HostStart()

    private val notifications get() = shadowOf(app().getSystemService(NotificationManager::class.java)).allNotifications

    private fun runWorker() = TestWorkerBuilder.from(app(), ComebackWorker::class.java, Executors.newSingleThreadExecutor()).build().doWork()

    @Test
    fun openingSchedulesAndTheWorkerRemindsWithATapThatOpensTheApp() {
        // Granted first, since Android 13 and later require it before anything is posted.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java).close()
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app()).getWorkInfosForUniqueWork("comeback").get().single().state)
        // The system runs the check through WorkManager's job service and schedules it again after a reboot.
        app().packageManager.getServiceInfo(ComponentName(app(), SystemJobService::class.java), 0)
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().packageName)
        // MATCH_DISABLED_COMPONENTS counts the boot receiver even while it is disabled.
        assertEquals(1, app().packageManager.queryBroadcastReceivers(boot, PackageManager.MATCH_DISABLED_COMPONENTS).size)
        runWorker()
        assertTrue("opened just now: no reminder", notifications.isEmpty())

        // 3 × 24 × 3600 × 1000 = 259,200,000 ms, so the last open is three days before now.
        prefs().edit().putLong("comeback_open", System.currentTimeMillis() - 3L * 24 * 3600 * 1000).apply()
        runWorker()
        val posted = notifications.single()
        assertTrue(app().resources.getStringArray(R.array.comeback_titles).contains(posted.extras.getString("android.title")))
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun aReminderNeverRepeatsTheLastOne() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        var last = -1
        repeat(12) {
            runWorker()
            val variant = prefs().getInt("comeback_last", -1)
            // Each run must store a variant that differs from the one before; -1 is the default
            // before any run.
            assertNotEquals(last, variant)
            last = variant
        }
    }
}
