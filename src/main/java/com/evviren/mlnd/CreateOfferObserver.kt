/*
 * Handles the caller side of a call. A created offer is set as the local description and is then
 * emitted as an "offer" event with the room id. Any answer stored in session.pendingAnswer is
 * applied only after that point, because applying an answer needs the local offer in place.
 */
package com.evviren.mlnd

import android.util.Log
import org.json.JSONObject
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

internal class CreateOfferObserver(
    private val token: Int,
    private val session: CallSession,
    private val connection: PeerConnection,
    private val room: String,
    private val iceRestart: Boolean,
) : CallSession.SdpAdapter() {
    override fun onCreateSuccess(desc: SessionDescription) {
        if (token != session.callToken) return
        connection.setLocalDescription(
            object : CallSession.SdpAdapter() {
                override fun onSetSuccess() {
                    if (token != session.callToken) return
                    session.socket?.emit(
                        "offer",
                        JSONObject()
                            .put("offer", CallSession.sdpJson(desc))
                            .put("roomId", room),
                    )
                    // The field is cleared before the answer is applied, so the same stored answer
                    // can't be applied twice.
                    val answer = session.pendingAnswer
                    if (answer != null) {
                        session.pendingAnswer = null
                        session.applyAnswer(answer)
                    }
                }

                override fun onSetFailure(error: String) {
                    Log.w("ChatLife", "setLocal offer: $error")
                    // Only a failed first offer moves on to the next call through the main
                    // handler. A failed ICE-restart offer leaves the current call running.
                    if (token == session.callToken && !iceRestart) {
                        session.main.post { session.performNext() }
                    }
                }
            },
            desc,
        )
    }

    override fun onCreateFailure(error: String) {
        Log.w("ChatLife", "createOffer: $error")
        if (token == session.callToken && !iceRestart) {
            session.main.post { session.performNext() }
        }
    }
}
