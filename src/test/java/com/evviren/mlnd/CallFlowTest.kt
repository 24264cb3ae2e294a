/*
 * Drives MainActivity through its Compose screens under Robolectric while a CallSession from
 * HostStart.partner acts as a second user on the signalling server. search() taps from the welcome
 * screen to Start, meet() brings in that partner and waits until both sides have video, and call()
 * runs the two in turn. Tests then act on the screen and check both the text shown and the
 * session's ui state. They use waitFor for socket and WebRTC threads and advance for countdowns on
 * the main looper.
 */
package com.evviren.mlnd

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.Camera2Capturer
import org.webrtc.VideoSink

/** Search, Next, chat, hearts, controls, report and nudity screening from MainActivity's screens, with a second user on the signalling stand-in. */
@RunWith(RobolectricTestRunner::class)
class CallFlowTest {
    private val host = HostStart()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * HostStart must be the outer rule: its before() resets the view-model factory and sets up the
     * startup provider before the compose rule launches the activity.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    /**
     * Getters, so every read goes through the current activity, which recreate() replaces.
     */
    private val session get() = compose.activity.vm.session
    private val ui get() = session.ui.value

    private fun search() {
        compose.onNodeWithText("Get started").performClick()
        compose.onNodeWithText("Start").performClick()
        waitFor { ui.socketConnected }
    }

    /** Searches from the screens and waits until the call with a new partner shows video. */
    private fun call(): CallSession {
        search()
        return meet()
    }

    private fun meet(): CallSession {
        val partner = host.partner()
        partner.setNickname("Mia")
        partner.setGender("female")
        waitFor { partner.ui.value.socketConnected }
        partner.start()
        // Besides remoteReady on both sides, this side's remoteSeen must be set; waitForIdle then
        // lets Compose draw the new state before the test reads it.
        waitFor { ui.remoteReady && partner.ui.value.remoteReady && session.remoteSeen }
        compose.waitForIdle()
        return partner
    }

    @Test
    fun startSearchesAndMatchesAPartner() {
        search()
        compose.onNodeWithText("Looking for a partner…").assertExists()
        meet()
        compose.onNodeWithText("Mia").assertExists()
        // The chip joins gender, the default locale's country and the bond: with locale en_US it
        // reads "Female · US · New", which turns to "Liked" once a heart is sent.
        compose.onNodeWithText("Female · ${java.util.Locale.getDefault().country} · New").assertExists()
        assertEquals(Phase.InCall, ui.phase)
        assertNotNull(session.remoteVideo.value)
        assertTrue(ui.cameraReady)
        // Turning the phone keeps the call; leaving the app ends it.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("Mia").assertExists()
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        assertEquals(Phase.Home, ui.phase)
    }

    @Test
    fun nextStopAndAPartnerLeaving() {
        val partner = call()
        partner.stop()
        // The partner leaving sends this side back to searching, not Home.
        waitFor { ui.phase == Phase.Searching }
        compose.onNodeWithText("Your partner left").assertExists()
        partner.start()
        waitFor { ui.phase == Phase.InCall }
        compose.onNodeWithText("Next").performClick()
        // Asserted at once, without waitFor: Next switches to searching before the partner hears
        // of it.
        assertEquals(Phase.Searching, ui.phase)
        waitFor { partner.ui.value.phase == Phase.Searching }
        compose.onNodeWithContentDescription("Stop").performClick()
        assertEquals(Phase.Home, ui.phase)
        assertFalse(ui.cameraReady)
    }

    @Test
    fun chatSendsAndShowsBubblesButNoEmptyMessage() {
        val partner = call()
        compose.onNodeWithText("Write a message").performTextInput("hello there")
        compose.onNodeWithText("Send").performClick()
        compose.onNodeWithText("hello there").assertExists()
        waitFor { partner.ui.value.messages.map { it.text } == listOf("hello there") }
        partner.send("hi, nice to meet you")
        waitFor { ui.messages.size == 2 }
        compose.onNodeWithText("hi, nice to meet you").assertExists()
        compose.onNodeWithText("Write a message").performTextInput("   ")
        compose.onNodeWithText("Send").performClick()
        assertEquals(2, ui.messages.size)
        // Blank text is refused by the session as well as the screen, so send returns false.
        assertFalse(partner.send(" "))
    }

    @Test
    fun heartsFloatAndTheChipShowsTheBond() {
        val partner = call()
        compose.onNodeWithContentDescription("Send a heart").performClick()
        // Sending a heart changes this side's chip from New to Liked.
        compose.onNodeWithText("Female · ${java.util.Locale.getDefault().country} · Liked").assertExists()
        waitFor { partner.ui.value.incomingHearts == 1 }
        partner.sendHeart()
        waitFor { ui.incomingHearts == 1 }
        compose.onNodeWithText("Your partner sent you a heart").assertExists()
    }

    @Test
    fun callControlsToggle() {
        search()
        listOf("Microphone", "Camera", "Flip camera", "Mute partner").forEach { compose.onNodeWithContentDescription(it).performClick() }
        // The flip result comes back on a capturer thread, so mirrorLocal is awaited rather than
        // asserted.
        waitFor { !ui.mirrorLocal }
        compose.onNodeWithText("You").performClick()
        // Expected: mic off, camera off, partner muted, and the own tile expanded after one tap on
        // "You".
        assertEquals(listOf(false, false, true, true), listOf(ui.micOn, ui.cameraOn, ui.partnerMuted, ui.localExpanded))
        compose.onNodeWithText("You").performClick()
        assertFalse(ui.localExpanded)
    }

    @Test
    fun reportWarnsThePartnerOnceAndBlocksNextUntilTheCountdownEnds() {
        val partner = call()
        partner.report()
        // Reporting twice must warn only once; the end checks reportUsed on the reporter.
        partner.report()
        waitFor { ui.showReportedWarning }
        compose.onNodeWithText("You were reported for breaking the rules. Chat goes on in 30 s.").assertExists()
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Next is blocked while the warning runs").assertExists()
        assertEquals(Phase.InCall, ui.phase)
        // One second on the main looper's clock takes the countdown from 30 to 29.
        advance(1000)
        assertEquals(29, ui.reportedWarningSeconds)
        // A fresh session reads the warning as on with 29 s left, so the countdown is kept outside
        // the session object; adding it to partners gets it released after the test.
        val restarted = CallSession(app(), CoroutineScope(Dispatchers.Main)).also { host.partners += it }
        assertEquals(listOf(true, 29), restarted.ui.value.let { listOf(it.showReportedWarning, it.reportedWarningSeconds) })
        advance(30_000)
        assertFalse(ui.showReportedWarning)
        assertTrue(partner.ui.value.reportUsed)
        // The reporter is marked as having used its report and gets no warning itself.
        assertFalse(partner.ui.value.showReportedWarning)
    }

    @Test
    fun nudityBlursTheOutgoingVideoThenClosesTheGate() {
        val partner = call()
        var sent = 0
        val luma = IntArray(2)
        // Frames 320 wide count as the blurred output: the first Y byte of those goes to luma[1]
        // and that of all others to luma[0], so the two brightnesses can be compared.
        session.localVideo.addSink(VideoSink { frame ->
            sent = frame.buffer.width
            // The buffer from toI420 is released after the read; and 0xFF turns the signed byte
            // into 0 to 255.
            luma[if (sent == 320) 1 else 0] = frame.buffer.toI420()!!.run { (dataY.get(dataY.position()).toInt() and 0xFF).also { release() } }
        })
        // Every captured frame has this colour from now on; the finally block restores the first
        // one so later tests see the usual scene.
        Camera2Capturer.sceneColor = 0xFFE0A080.toInt()
        try {
            waitFor { ui.nudityWarning && partner.ui.value.partnerBlurred && sent == 320 }
            assertEquals("the blurred video keeps the camera's brightness", luma[0], luma[1])
            compose.onNodeWithText("Nudity detected", substring = true).assertExists()
            waitFor { ui.showNudityGate }
        } finally {
            Camera2Capturer.sceneColor = 0xFF4A5568.toInt()
        }
        assertEquals(Phase.Home, ui.phase)
        compose.onNodeWithText("Video chat is paused after repeated nudity. Back in 60 s.").assertExists()
        advance(1000)
        // The seconds left are kept in the chatlife preferences, here 60 − 1 = 59.
        assertEquals(59, prefs().getInt("nudity_gate_left", 0))
        val restarted = CallSession(app(), CoroutineScope(Dispatchers.Main)).also { host.partners += it }
        assertEquals(listOf(true, 59), restarted.ui.value.let { listOf(it.showNudityGate, it.nudityGateSeconds) })
        compose.onNodeWithText("Start").performClick()
        assertEquals(Phase.Home, ui.phase)
    }
}
