package com.evviren.mlnd

import android.util.Log
import org.webrtc.PeerConnection

/** ICE restart only if [token] is still the active call and [connection] is still the current peer. */
internal fun CallSession.iceRestartIfCurrent(
    token: Int,
    connection: PeerConnection,
    servers: List<PeerConnection.IceServer>,
) {
    // The identity check keeps a replaced peer from being restarted.
    if (released || token != callToken || pc !== connection) return
    applyIceServers(servers)
    try {
        // A failed restart is only logged; the offer and watch steps still run.
        connection.restartIce()
    } catch (e: Exception) {
        Log.w("ChatLife", "ice restart", e)
    }
    roomId?.let { r ->
        if (wasInitiator && connection.signalingState() == PeerConnection.SignalingState.STABLE) {
            createOffer(connection, r, token, iceRestart = true)
        }
    }
    // Without a remote frame yet, give the restart 3.5 s.
    if (!remoteSeen) {
        startNoFrameWatch(token, 3500L)
    }
}
