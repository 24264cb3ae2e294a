/*
 * Holds one immutable snapshot of the screen's state in a single data class, so each change is
 * made by copying it with new values rather than by editing fields in place.
 */
package com.evviren.mlnd

/**
 * The defaults give the starting state: Home phase, no socket or camera, mic and camera on, a
 * mirrored local view, mask "off", and empty strings or zero counts for partner details and timers
 * not yet known.
 */
data class UiState(
    val phase: Phase = Phase.Home,
    val socketConnected: Boolean = false,
    val cameraReady: Boolean = false,
    val messages: List<Message> = emptyList(),
    val micOn: Boolean = true,
    val cameraOn: Boolean = true,
    val partnerMuted: Boolean = false,
    val localExpanded: Boolean = false,
    val mirrorLocal: Boolean = true,
    val nudityWarning: Boolean = false,
    val showNudityGate: Boolean = false,
    val nudityGateSeconds: Int = 0,
    val partnerCountry: String = "",
    val partnerHearts: Int = 0,
    val incomingHearts: Int = 0,
    val partnerBlurred: Boolean = false,
    val gender: String = "",
    val partnerGender: String = "",
    val nickname: String = "",
    val partnerNickname: String = "",
    val isVip: Boolean = false,
    val partnerVip: Boolean = false,
    val remoteReady: Boolean = false,
    val toast: String = "",
    val emulator: Boolean = false,
    val showReportedWarning: Boolean = false,
    val reportedWarningSeconds: Int = 0,
    val reportUsed: Boolean = false,
    val mask: String = "off",
)
