/*
 * Tests CallSession itself, with no screen; the sessions come from HostStart.partner, which
 * releases them after each test. pair() starts two sessions and waits until both have video, with
 * the offering side first. The tests feed PeerObserver events and connect calls that carry an old
 * or the current call token. They check that stale work is dropped and how ICE failure, Next
 * during a search and a call without media are handled.
 */
package com.evviren.mlnd

import io.socket.client.IO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/** The rules calls rest on, tried on the call engine itself. */
@RunWith(RobolectricTestRunner::class)
class CallRulesTest {
    @get:Rule
    val host = HostStart()

    /** Two users in a call whose video is flowing; the offering one comes first. */
    private fun pair(): List<CallSession> {
        val users = List(2) { host.partner() }
        users.forEach { user -> waitFor { user.ui.value.socketConnected }; user.start() }
        waitFor { users.all { it.ui.value.remoteReady && it.remoteSeen } }
        // sortedBy puts false before true, so the session whose wasInitiator is true comes first.
        return users.sortedBy { !it.wasInitiator }
    }

    @Test
    fun workForAReplacedOrReleasedCallIsDropped() {
        val (_, answerer) = pair()
        val early = SessionDescription(SessionDescription.Type.ANSWER, "v=0")
        // The early answer is expected to be parked as pendingAnswer, and stop() to clear it.
        answerer.applyAnswer(early)
        assertSame("an answer before our own offer waits", early, answerer.pendingAnswer)
        // Token and room are taken before stop(), so the events below carry the old call's
        // identity.
        val old = answerer.callToken
        val room = answerer.roomId!!
        answerer.stop()
        assertNull(answerer.pendingAnswer)
        // A CONNECTED report for the old token must neither reveal the call nor mark remote video
        // ready.
        PeerObserver(old, answerer, room).onIceConnectionChange(PeerConnection.IceConnectionState.CONNECTED)
        waitFor { true }
        assertFalse(answerer.callRevealed || answerer.ui.value.remoteReady)
        // connectPeerIfCurrent builds no peer connection for an old token, nor for the current one
        // after release().
        answerer.connectPeerIfCurrent(old, emptyList(), true, room)
        assertNull(answerer.pc)
        answerer.release()
        answerer.connectPeerIfCurrent(answerer.callToken, emptyList(), true, room)
        assertNull(answerer.pc)
    }

    @Test
    fun iceFailureRestartsACallWithMediaAndSkipsOneWithout() {
        val (offerer, _) = pair()
        var answers = 0
        // Counts "answer" events on the offerer's socket; the restart is expected to bring exactly
        // one.
        offerer.socket!!.on("answer") { answers++ }
        val token = offerer.callToken
        PeerObserver(token, offerer, offerer.roomId!!).onIceConnectionChange(PeerConnection.IceConnectionState.FAILED)
        waitFor { answers == 1 && offerer.pc?.signalingState() == PeerConnection.SignalingState.STABLE }
        // The token is the same and the phase is still InCall, so the failure was handled in
        // place.
        assertEquals(listOf(token, Phase.InCall), listOf(offerer.callToken, offerer.ui.value.phase))
        // The partner's video stops: no frame since.
        offerer.remoteVideo.value!!.setEnabled(false)
        Thread.sleep(300)
        offerer.remoteSeen = false
        // With remoteSeen cleared after 300 ms without frames, a second failure drops the call:
        // the token changes, yet the phase is not Home.
        PeerObserver(token, offerer, offerer.roomId!!).onIceConnectionChange(PeerConnection.IceConnectionState.FAILED)
        waitFor { offerer.callToken != token }
        assertNotEquals(Phase.Home, offerer.ui.value.phase)
    }

    @Test
    fun nextWhileSearchingKeepsTheMatchOnItsWay() {
        val (waiting, user) = List(2) { host.partner() }
        waitFor { waiting.ui.value.socketConnected && user.ui.value.socketConnected }
        waiting.start()
        Thread.sleep(500)
        user.start()
        // Next comes right after start, while the other user is already waiting; waitFor(8) allows
        // 8 s for the match.
        user.next()
        waitFor(8) { user.ui.value.remoteReady }
        assertEquals(waiting.roomId, user.roomId)
    }

    @Test
    fun aCallWithoutMediaIsSkippedButNotWhileTheReportedWarningRuns() {
        val user = host.partner()
        waitFor { user.ui.value.socketConnected }
        user.start()
        // A partner that joins but never answers: no ICE, no frames.
        val silent = IO.socket(app().getString(R.string.signal_url))
        var room = ""
        silent.on("matched") { room = (it[0] as JSONObject).getString("roomId") }
        silent.connect().emit("find", JSONObject())
        try {
            waitFor { room.isNotEmpty() && user.roomId == room }
            silent.emit("report", JSONObject().put("roomId", room))
            waitFor { user.ui.value.showReportedWarning }
            // 13 s into the warning, the call is still kept.
            advance(13_000)
            assertEquals(room, user.roomId)
            // The watch waits out the warning, then skips the dead call.
            advance(30_000)
            assertEquals(Phase.Searching, user.ui.value.phase)
            assertNull(user.roomId)
        } finally {
            silent.disconnect()
        }
    }
}
