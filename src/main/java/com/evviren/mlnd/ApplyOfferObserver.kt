/*
 * Answers a remote offer. Once the watched description is set, it flushes queued ICE, creates an
 * answer, sets it as the local description and emits it as an "answer" event with the room id.
 */
package com.evviren.mlnd

import org.json.JSONObject
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

internal class ApplyOfferObserver(
    private val token: Int,
    private val session: CallSession,
    private val connection: PeerConnection,
    private val room: String?,
) : CallSession.SdpAdapter() {

    override fun onSetSuccess() {
        // A stale token means a newer call owns the session, so nothing is done for this
        // connection.
        if (token != session.callToken) return
        session.flushIce()
        connection.createAnswer(
            object : CallSession.SdpAdapter() {
                override fun onCreateSuccess(desc: SessionDescription) {
                    connection.setLocalDescription(
                        object : CallSession.SdpAdapter() {
                            override fun onSetSuccess() {
                                // A null room still sets the answer locally but emits nothing,
                                // because there is no room id to send it to.
                                if (token != session.callToken || room == null) return
                                session.socket?.emit(
                                    "answer",
                                    JSONObject()
                                        .put("answer", CallSession.sdpJson(desc))
                                        .put("roomId", room),
                                )
                            }
                        },
                        desc,
                    )
                }
            },
            MediaConstraints(),
        )
    }
}
