package com.evviren.mlnd

import org.webrtc.PeerConnection

/** Calls [CallSession.openPeer] only while the session is live and [token] is still the current call. */
internal fun CallSession.connectPeerIfCurrent(
    token: Int,
    servers: List<PeerConnection.IceServer>,
    initiator: Boolean,
    room: String,
) {
    // Checks both conditions, so a late caller cannot open a peer after release or for a replaced
    // call.
    if (released || token != callToken) return
    openPeer(servers, initiator, room, token)
}
