/*
 * Observes one peer connection on behalf of one call. It captures a token at construction, and
 * every handled callback ignores events once session.callToken has changed. ICE states decide the
 * outcome: CONNECTED or COMPLETED reveals the call, CHECKING and DISCONNECTED start timed jobs
 * held in session.iceWaitJob, and FAILED acts at once. Local candidates are emitted as
 * "ice-candidate" events. Remote video reaches showRemote, and remote audio reaches
 * bindRemoteAudio.
 */
package com.evviren.mlnd

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.VideoTrack

internal class PeerObserver(
    private val token: Int,
    private val session: CallSession,
    private val room: String,
) : PeerConnection.Observer {
    override fun onSignalingChange(state: PeerConnection.SignalingState) {}

    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
        if (token != session.callToken) return
        // Every new state cancels the previous timer, so only the latest state's job can fire. For
        // example, CHECKING followed by CONNECTED within 4000 ms cancels the skip.
        session.iceWaitJob?.cancel()
        when (state) {
            PeerConnection.IceConnectionState.CONNECTED,
            PeerConnection.IceConnectionState.COMPLETED,
            -> session.main.post { session.revealCall(token) }
            PeerConnection.IceConnectionState.DISCONNECTED -> {
                // If no newer state arrives within 4500 ms, a call with remoteSeen false is
                // skipped. A call with remoteSeen true gets an ICE restart instead.
                session.iceWaitJob =
                    session.scope.launch {
                        delay(4500)
                        // This is checked again after the delay because the session may have been
                        // released or moved to another call while waiting.
                        if (session.released || token != session.callToken) return@launch
                        if (!session.remoteSeen) {
                            session.skipDeadCall()
                        } else {
                            session.tryIceRestart()
                        }
                    }
            }
            PeerConnection.IceConnectionState.FAILED -> {
                session.main.post {
                    // The token is checked again inside the post because the call can change
                    // before the main handler runs it.
                    if (token != session.callToken) return@post
                    if (!session.remoteSeen) {
                        session.skipDeadCall()
                    } else {
                        session.tryIceRestart()
                    }
                }
            }
            // Unlike DISCONNECTED, a CHECKING state that lasts 4000 ms can only skip the call; it
            // has no restart branch.
            PeerConnection.IceConnectionState.CHECKING -> {
                session.iceWaitJob =
                    session.scope.launch {
                        delay(4000)
                        if (session.released || token != session.callToken) return@launch
                        if (!session.remoteSeen) {
                            session.skipDeadCall()
                        }
                    }
            }
            else -> {}
        }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {}

    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {}

    override fun onIceCandidate(candidate: IceCandidate) {
        if (token != session.callToken) return
        val cand =
            JSONObject()
                .put("candidate", candidate.sdp)
                .put("sdpMid", candidate.sdpMid)
                .put("sdpMLineIndex", candidate.sdpMLineIndex)
        // The candidate fields are nested under "candidate", next to roomId.
        session.socket?.emit("ice-candidate", JSONObject().put("candidate", cand).put("roomId", room))
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {}

    override fun onAddStream(stream: MediaStream) {
        if (token != session.callToken) return
        // Only the stream's first video track is shown.
        stream.videoTracks.firstOrNull()?.let { session.showRemote(it, token) }
    }

    override fun onRemoveStream(stream: MediaStream) {}

    override fun onDataChannel(dc: DataChannel) {}

    override fun onRenegotiationNeeded() {}

    override fun onAddTrack(receiver: RtpReceiver, streams: Array<out MediaStream>) {
        if (token != session.callToken) return
        // Video goes to showRemote directly from this callback, while audio binding is posted to
        // the main handler.
        when (val t = receiver.track()) {
            is VideoTrack -> session.showRemote(t, token)
            is AudioTrack -> session.main.post { session.bindRemoteAudio(t, token) }
        }
    }

    override fun onTrack(transceiver: RtpTransceiver) {
        if (token != session.callToken) return
        // Tracks that are not video are ignored here; audio arrives through onAddTrack.
        val vt = transceiver.receiver.track() as? VideoTrack ?: return
        val local = transceiver.sender.track()
        // Ignore the local sender's own track echoed back on the transceiver.
        if (local != null && (vt === local || vt.id() == local.id())) return
        session.showRemote(vt, token)
    }
}
