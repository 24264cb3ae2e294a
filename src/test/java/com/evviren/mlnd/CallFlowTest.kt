package com.evviren.mlnd

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallFlowTest {
    private val host = HostStart()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    private val session get() = compose.activity.vm.session

    @Test
    fun startSearchesAndMatchesAPartner() {
        compose.onNodeWithText("Get started").performClick()
        compose.onNodeWithText("Start").performClick()
        waitFor { session.ui.value.socketConnected }
        compose.waitForIdle()
        compose.onNodeWithText("Looking for a partner…").assertExists()
        val partner = host.partner()
        partner.setNickname("Mia")
        partner.setGender("female")
        waitFor { partner.ui.value.socketConnected }
        partner.start()
        waitFor { session.ui.value.remoteReady && partner.ui.value.remoteReady }
        waitFor { session.remoteSeen }
        compose.waitForIdle()
        compose.onNodeWithText("Mia").assertExists()
        assertEquals(Phase.InCall, session.ui.value.phase)
        assertNotNull(session.remoteVideo.value)
        assertTrue(session.ui.value.cameraReady)
    }
}
