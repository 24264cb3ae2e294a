/*
 * Starts MainActivity without camera and microphone access, with HostStart run first through the
 * chain. Robolectric's activity shadow tracks each permission request: notifications at launch,
 * media after Start, then a refusal fed back by hand.
 */
package com.evviren.mlnd

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Permissions: camera and microphone asked on Start, a refusal explained; notifications asked once. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostStart(grant = false)).around(compose)

    @Test
    fun startAsksForMediaAndARefusalLeadsToSettings() {
        val asked = shadowOf(compose.activity).lastRequestedPermission
        // At launch, the notification permission is the one asked.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        compose.onNodeWithText("Get started").performClick()
        compose.onNodeWithText("Start").performClick()
        val media = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), media.requestedPermissions.toList())
        val denied = IntArray(2) { PackageManager.PERMISSION_DENIED }
        // Both are denied; the callback runs on the UI thread, where the system would deliver it.
        compose.runOnUiThread { compose.activity.onRequestPermissionsResult(media.requestCode, media.requestedPermissions, denied) }
        // A refusal keeps the user at Home.
        assertEquals(Phase.Home, compose.activity.vm.session.ui.value.phase)
        compose.onNodeWithText("Camera and microphone access is needed for video calls.").assertExists()
        compose.onNodeWithText("Open settings").performClick()
        // The button opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(compose.activity).nextStartedActivity.action)
        compose.activityRule.scenario.recreate()
        // The recreated activity asks nothing, so the notification permission is not asked twice.
        assertNull(shadowOf(compose.activity).lastRequestedPermission)
    }
}
