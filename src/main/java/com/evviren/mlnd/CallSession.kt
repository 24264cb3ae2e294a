package com.evviren.mlnd

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.evviren.mlnd.mask.MaskStyle
import com.evviren.mlnd.moderation.NsfwClassifier
import com.evviren.mlnd.moderation.OutgoingBlur
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.CapturerObserver
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * The call engine: signalling through the Socket.IO server named by the signal_url setting, one
 * WebRTC peer per call, the camera with its nudity screening and outgoing blur, and the two
 * countdowns that outlive a restart. Each call gets a new [callToken]; work for an older token is
 * dropped. UI state changes run on the main thread.
 */
class CallSession(context: Context, val scope: CoroutineScope) {

    private val app = context.applicationContext
    private val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    val ui = MutableStateFlow(UiState(emulator = ChatLifeApp.isEmulator()))
    val main = Handler(Looper.getMainLooper())

    var socket: Socket? = null
    @Volatile var callToken = 0
    @Volatile var released = false
    @Volatile var roomId: String? = null
    @Volatile var wasInitiator = false
    @Volatile var pc: PeerConnection? = null
    @Volatile var remoteSeen = false
    @Volatile var callRevealed = false
    @Volatile var nudityCheckBusy = false
    var iceWaitJob: Job? = null
    @Volatile var pendingAnswer: SessionDescription? = null
    var nudityGateLeft = prefs.getInt(KEY_GATE, 0)
    var reportWarnLeft = prefs.getInt(KEY_REPORTED, 0)

    private val egl = EglBase.create()
    val eglContext: EglBase.Context get() = egl.eglBaseContext

    private val factory: PeerConnectionFactory
    private val videoSource: VideoSource
    private val audioSource: AudioSource
    val localVideo: VideoTrack
    private val localAudio: AudioTrack
    private val textureHelper = SurfaceTextureHelper.create("camera", egl.eglBaseContext)
    private val capturer: CameraVideoCapturer?
    private var cameraRunning = false

    private val remoteVideoTrack = MutableStateFlow<VideoTrack?>(null)
    val remoteVideo: StateFlow<VideoTrack?> = remoteVideoTrack
    private var remoteAudio: AudioTrack? = null
    private val remoteSink = VideoSink { remoteSeen = true }

    private val pendingIce = mutableListOf<IceCandidate>()
    private var iceReady = false
    private var iceServers: List<PeerConnection.IceServer> = emptyList()
    private var noFrameJob: Job? = null
    private var gateJob: Job? = null
    private var reportedJob: Job? = null

    private val classifier = NsfwClassifier(app)
    private val blur = OutgoingBlur { buffer ->
        val frame = VideoFrame(buffer, 0, System.nanoTime())
        videoSource.capturerObserver.onFrameCaptured(frame)
        frame.release()
    }
    private var lastCheckNs = 0L
    private var unsafeStrikes = 0

    /** Sits between the camera and the video source: screens frames and swaps in blurred ones. */
    private val cameraObserver = object : CapturerObserver {
        override fun onCapturerStarted(success: Boolean) {
            videoSource.capturerObserver.onCapturerStarted(success)
            main.post { ui.update { it.copy(cameraReady = success && cameraRunning) } }
        }

        override fun onCapturerStopped() = videoSource.capturerObserver.onCapturerStopped()

        override fun onFrameCaptured(frame: VideoFrame) {
            screen(frame)
            if (blur.enabled) blur.offer(frame) else videoSource.capturerObserver.onFrameCaptured(frame)
        }
    }

    init {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(app).createInitializationOptions())
        factory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(egl.eglBaseContext, true, true))
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(egl.eglBaseContext))
            .createPeerConnectionFactory()
        videoSource = factory.createVideoSource(false)
        localVideo = factory.createVideoTrack("video0", videoSource)
        audioSource = factory.createAudioSource(MediaConstraints())
        localAudio = factory.createAudioTrack("audio0", audioSource)
        val cameras = Camera2Enumerator(app)
        val name = cameras.deviceNames.firstOrNull { cameras.isFrontFacing(it) } ?: cameras.deviceNames.firstOrNull()
        capturer = name?.let { cameras.createCapturer(it, null) }
        capturer?.initialize(textureHelper, app, cameraObserver)
        if (nudityGateLeft > 0) showNudityGate(nudityGateLeft)
        if (reportWarnLeft > 0) showReportedWarning(reportWarnLeft)
        connect()
    }

    private fun connect() {
        val s = IO.socket(app.getString(R.string.signal_url))
        socket = s
        s.on(Socket.EVENT_CONNECT) { main.post { onConnected() } }
        s.on(Socket.EVENT_DISCONNECT) { main.post { onDisconnected() } }
        s.on(Socket.EVENT_CONNECT_ERROR) { main.post { if (!released) toast(R.string.socket_down) } }
        s.on("matched") { a -> main.post { onMatched(a.json()) } }
        s.on("offer") { a -> main.post { onOffer(a.json()) } }
        s.on("answer") { a ->
            main.post {
                val j = a.json()
                if (j.optString("roomId") == roomId) applyAnswer(sdp(j.getJSONObject("answer")))
            }
        }
        s.on("ice-candidate") { a -> main.post { onRemoteCandidate(a.json()) } }
        s.on("message") { a ->
            main.post {
                val text = a.json().optString("text")
                if (roomId != null && text.isNotBlank()) ui.update { it.copy(messages = it.messages + Message(text, mine = false)) }
            }
        }
        s.on("heart") { main.post { if (roomId != null) ui.update { it.copy(incomingHearts = it.incomingHearts + 1) } } }
        s.on("blur") { a -> main.post { if (roomId != null) ui.update { it.copy(partnerBlurred = a.json().optBoolean("on")) } } }
        s.on("reported") { main.post { if (!released) showReportedWarning(REPORTED_SECONDS) } }
        s.on("partner-left") {
            main.post {
                if (roomId == null) return@post
                toast(R.string.partner_left)
                performNext()
            }
        }
        s.connect()
    }

    private fun onConnected() {
        if (released) return
        ui.update { it.copy(socketConnected = true) }
        if (ui.value.phase == Phase.Searching) emitFind()
    }

    /** The server drops the room of a lost connection, so a running call goes back to searching. */
    private fun onDisconnected() {
        ui.update { it.copy(socketConnected = false) }
        if (roomId != null) {
            endCall()
            ui.update { it.copy(phase = Phase.Searching, remoteReady = false, partnerBlurred = false) }
        }
    }

    private fun emitFind() {
        val s = ui.value
        socket?.emit(
            "find",
            JSONObject()
                .put("gender", s.gender)
                .put("nickname", s.nickname)
                .put("vip", s.isVip)
                .put("country", Locale.getDefault().country),
        )
    }

    private fun onMatched(j: JSONObject) {
        if (released || ui.value.phase != Phase.Searching) return
        val room = j.getString("roomId")
        val partner = j.optJSONObject("partner") ?: JSONObject()
        val token = endCall()
        roomId = room
        wasInitiator = j.optBoolean("initiator")
        iceServers = iceServers(j.optJSONArray("iceServers"))
        ui.update {
            it.copy(
                phase = Phase.InCall,
                messages = emptyList(),
                partnerNickname = partner.text("nickname"),
                partnerGender = partner.text("gender"),
                partnerCountry = partner.text("country"),
                partnerVip = partner.optBoolean("vip"),
                partnerHearts = 0,
                incomingHearts = 0,
                partnerBlurred = false,
                remoteReady = false,
                reportUsed = false,
            )
        }
        if (blur.enabled) emitBlur(true)
        connectPeerIfCurrent(token, iceServers, wasInitiator, room)
    }

    fun openPeer(servers: List<PeerConnection.IceServer>, initiator: Boolean, room: String, token: Int) {
        val connection = factory.createPeerConnection(rtcConfig(servers), PeerObserver(token, this, room)) ?: return performNext()
        pc = connection
        connection.addTrack(localVideo, listOf(STREAM))
        connection.addTrack(localAudio, listOf(STREAM))
        if (initiator) createOffer(connection, room, token, iceRestart = false)
        startNoFrameWatch(token, NO_FRAME_MS)
    }

    fun createOffer(connection: PeerConnection, room: String, token: Int, iceRestart: Boolean) {
        connection.createOffer(CreateOfferObserver(token, this, connection, room, iceRestart), MediaConstraints())
    }

    private fun onOffer(j: JSONObject) {
        val connection = pc ?: return
        if (j.optString("roomId") != roomId) return
        connection.setRemoteDescription(ApplyOfferObserver(callToken, this, connection, roomId), sdp(j.getJSONObject("offer")))
    }

    /** Applies the partner's answer, or holds it until the local offer is set. */
    fun applyAnswer(answer: SessionDescription) {
        val connection = pc ?: return
        if (connection.signalingState() != PeerConnection.SignalingState.HAVE_LOCAL_OFFER) {
            pendingAnswer = answer
            return
        }
        val token = callToken
        connection.setRemoteDescription(
            object : SdpAdapter() {
                override fun onSetSuccess() {
                    if (token == callToken) flushIce()
                }
            },
            answer,
        )
    }

    private fun onRemoteCandidate(j: JSONObject) {
        val connection = pc ?: return
        if (j.optString("roomId") != roomId) return
        val c = j.getJSONObject("candidate")
        val candidate = IceCandidate(c.optString("sdpMid"), c.optInt("sdpMLineIndex"), c.getString("candidate"))
        val ready = synchronized(pendingIce) {
            if (!iceReady) pendingIce.add(candidate)
            iceReady
        }
        if (ready) connection.addIceCandidate(candidate)
    }

    /** Adds the candidates that arrived before the remote description; later ones go in directly. */
    fun flushIce() {
        val connection = pc ?: return
        val queued = synchronized(pendingIce) {
            iceReady = true
            pendingIce.toList().also { pendingIce.clear() }
        }
        queued.forEach { connection.addIceCandidate(it) }
    }

    fun applyIceServers(servers: List<PeerConnection.IceServer>) {
        iceServers = servers
        pc?.setConfiguration(rtcConfig(servers))
    }

    fun startNoFrameWatch(token: Int, ms: Long) {
        noFrameJob?.cancel()
        noFrameJob = scope.launch { noFrameWatchCheck(ms, token) }
    }

    fun revealCall(token: Int) {
        if (released || token != callToken) return
        callRevealed = true
        ui.update { it.copy(remoteReady = true) }
    }

    fun showRemote(track: VideoTrack, token: Int) {
        main.post {
            if (released || token != callToken || remoteVideoTrack.value === track) return@post
            remoteVideoTrack.value?.removeSink(remoteSink)
            track.addSink(remoteSink)
            remoteVideoTrack.value = track
        }
    }

    fun bindRemoteAudio(track: AudioTrack, token: Int) {
        if (token != callToken) return
        remoteAudio = track
        track.setEnabled(!ui.value.partnerMuted)
    }

    fun skipDeadCall() = performNext()

    /** Asks the server for fresh ICE servers, then restarts ICE on the same peer. */
    fun tryIceRestart() {
        val connection = pc ?: return
        val token = callToken
        val s = socket
        if (s == null || !s.connected()) return iceRestartIfCurrent(token, connection, iceServers)
        s.emit("ice-servers", Ack { args ->
            val servers = iceServers(args.firstOrNull() as? JSONArray)
            main.post { iceRestartIfCurrent(token, connection, servers) }
        })
    }

    fun start() {
        val s = ui.value
        if (released || s.phase != Phase.Home || s.showNudityGate) return
        startCamera()
        ui.update { it.copy(phase = Phase.Searching) }
        if (s.socketConnected) emitFind()
    }

    /**
     * The user's Next: refused while the reported warning runs. While searching it leaves nothing, so a
     * match already on its way is kept.
     */
    fun next() {
        if (ui.value.showReportedWarning) return toast(R.string.next_blocked)
        if (roomId != null) performNext()
    }

    fun performNext() {
        if (released || ui.value.phase == Phase.Home) return
        leaveRoom()
        endCall()
        ui.update { it.copy(phase = Phase.Searching, messages = emptyList(), remoteReady = false, partnerBlurred = false) }
        if (ui.value.socketConnected) emitFind()
    }

    fun stop() {
        if (ui.value.phase == Phase.Home) return
        leaveRoom()
        endCall()
        stopCamera()
        ui.update { it.copy(phase = Phase.Home, messages = emptyList(), remoteReady = false, partnerBlurred = false) }
    }

    private fun leaveRoom() {
        socket?.emit("leave", JSONObject().apply { roomId?.let { put("roomId", it) } })
    }

    /** Drops the current call's peer and state; returns the new token. */
    private fun endCall(): Int {
        val token = ++callToken
        iceWaitJob?.cancel()
        noFrameJob?.cancel()
        roomId = null
        pendingAnswer = null
        synchronized(pendingIce) {
            pendingIce.clear()
            iceReady = false
        }
        remoteSeen = false
        callRevealed = false
        remoteVideoTrack.value?.removeSink(remoteSink)
        remoteVideoTrack.value = null
        remoteAudio = null
        pc?.let {
            pc = null
            it.close()
            it.dispose()
        }
        return token
    }

    fun send(text: String): Boolean {
        val body = text.trim()
        val room = roomId
        if (body.isEmpty() || room == null) return false
        socket?.emit("message", JSONObject().put("roomId", room).put("text", body))
        ui.update { it.copy(messages = it.messages + Message(body, mine = true)) }
        return true
    }

    fun sendHeart() {
        val room = roomId ?: return
        socket?.emit("heart", JSONObject().put("roomId", room))
        ui.update { it.copy(partnerHearts = it.partnerHearts + 1) }
    }

    /** Once per call. */
    fun report() {
        val room = roomId ?: return
        if (ui.value.reportUsed) return
        socket?.emit("report", JSONObject().put("roomId", room))
        ui.update { it.copy(reportUsed = true) }
        toast(R.string.reported)
    }

    fun toggleMic() {
        val on = !ui.value.micOn
        localAudio.setEnabled(on)
        ui.update { it.copy(micOn = on) }
    }

    fun toggleCamera() {
        val on = !ui.value.cameraOn
        localVideo.setEnabled(on)
        ui.update { it.copy(cameraOn = on) }
    }

    fun flipCamera() {
        capturer?.switchCamera(
            object : CameraVideoCapturer.CameraSwitchHandler {
                override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                    main.post { ui.update { it.copy(mirrorLocal = isFrontCamera) } }
                }

                override fun onCameraSwitchError(error: String) {
                    Log.w(TAG, "switch camera: $error")
                }
            },
        )
    }

    fun toggleMutePartner() {
        val muted = !ui.value.partnerMuted
        remoteAudio?.setEnabled(!muted)
        ui.update { it.copy(partnerMuted = muted) }
    }

    fun toggleLocalExpanded() = ui.update { it.copy(localExpanded = !it.localExpanded) }

    fun setGender(gender: String) = ui.update { it.copy(gender = gender) }

    fun setNickname(nickname: String) = ui.update { it.copy(nickname = nickname) }

    /** Masks other than Off are a VIP benefit; returns false when refused. */
    fun setMask(id: String): Boolean {
        val style = MaskStyle.from(id)
        if (style != MaskStyle.Off && !ui.value.isVip) return false
        ui.update { it.copy(mask = style.id) }
        return true
    }

    fun setVip(vip: Boolean) = ui.update { it.copy(isVip = vip, mask = if (vip) it.mask else MaskStyle.Off.id) }

    fun clearToast() = ui.update { it.copy(toast = "") }

    private fun toast(res: Int) {
        val text = app.getString(res)
        ui.update { it.copy(toast = text) }
    }

    private fun startCamera() {
        if (cameraRunning) return
        cameraRunning = true
        capturer?.startCapture(640, 480, 24)
    }

    private fun stopCamera() {
        if (!cameraRunning) return
        cameraRunning = false
        capturer?.stopCapture()
        ui.update { it.copy(cameraReady = false) }
    }

    /** Screens one own frame at a time, at most every [CHECK_INTERVAL_NS], outside Home. */
    private fun screen(frame: VideoFrame) {
        val now = System.nanoTime()
        if (!classifier.ready || nudityCheckBusy || ui.value.phase == Phase.Home || now - lastCheckNs < CHECK_INTERVAL_NS) return
        val bitmap = OutgoingBlur.toBitmap(frame, CHECK_WIDTH) ?: return
        lastCheckNs = now
        nudityCheckBusy = true
        scope.launch(Dispatchers.Default) {
            val unsafe = try {
                classifier.isUnsafe(bitmap)
            } finally {
                bitmap.recycle()
            }
            main.post {
                nudityCheckBusy = false
                onScreened(unsafe)
            }
        }
    }

    /** Unsafe blurs the outgoing video; a safe frame lifts it; repeated unsafe frames close the gate. */
    private fun onScreened(unsafe: Boolean) {
        if (released) return
        if (!unsafe) {
            if (blur.enabled) setBlur(false)
            return
        }
        setBlur(true)
        if (++unsafeStrikes >= GATE_STRIKES) {
            unsafeStrikes = 0
            stop()
            showNudityGate(GATE_SECONDS)
        }
    }

    private fun setBlur(on: Boolean) {
        blur.enabled = on
        ui.update { it.copy(nudityWarning = on) }
        emitBlur(on)
    }

    private fun emitBlur(on: Boolean) {
        roomId?.let { socket?.emit("blur", JSONObject().put("roomId", it).put("on", on)) }
    }

    private fun showNudityGate(seconds: Int) {
        nudityGateLeft = seconds
        persistNudityGate()
        ui.update { it.copy(showNudityGate = true, nudityGateSeconds = seconds) }
        gateJob?.cancel()
        gateJob = scope.launch {
            runNudityCountdown(seconds)
            if (!released) ui.update { it.copy(showNudityGate = false) }
        }
    }

    private fun showReportedWarning(seconds: Int) {
        reportWarnLeft = seconds
        persistReportedWarning()
        ui.update { it.copy(showReportedWarning = true, reportedWarningSeconds = seconds) }
        reportedJob?.cancel()
        reportedJob = scope.launch {
            runReportedCountdown(seconds)
            if (!released) ui.update { it.copy(showReportedWarning = false) }
        }
    }

    fun persistNudityGate() = prefs.edit().putInt(KEY_GATE, nudityGateLeft).apply()

    fun persistReportedWarning() = prefs.edit().putInt(KEY_REPORTED, reportWarnLeft).apply()

    fun release() {
        if (released) return
        released = true
        leaveRoom()
        endCall()
        gateJob?.cancel()
        reportedJob?.cancel()
        socket?.off()
        socket?.disconnect()
        socket = null
        stopCamera()
        capturer?.dispose()
        textureHelper.dispose()
        localVideo.dispose()
        localAudio.dispose()
        videoSource.dispose()
        audioSource.dispose()
        factory.dispose()
        blur.release()
        classifier.close()
        egl.release()
    }

    /** No-op SDP callbacks; each step overrides what it needs. */
    open class SdpAdapter : SdpObserver {
        override fun onCreateSuccess(desc: SessionDescription) {}

        override fun onSetSuccess() {}

        override fun onCreateFailure(error: String) {}

        override fun onSetFailure(error: String) {}
    }

    companion object {
        private const val TAG = "ChatLife"
        private const val PREFS = "chatlife"
        private const val KEY_GATE = "nudity_gate_left"
        private const val KEY_REPORTED = "reported_warning_left"
        private const val STREAM = "stream0"
        private const val NO_FRAME_MS = 12_000L
        private const val CHECK_INTERVAL_NS = 1_500_000_000L
        private const val CHECK_WIDTH = 256
        private const val GATE_STRIKES = 3
        private const val GATE_SECONDS = 60
        private const val REPORTED_SECONDS = 30

        fun sdpJson(desc: SessionDescription): JSONObject =
            JSONObject().put("type", desc.type.canonicalForm()).put("sdp", desc.description)

        private fun sdp(j: JSONObject) =
            SessionDescription(SessionDescription.Type.fromCanonicalForm(j.getString("type")), j.getString("sdp"))

        private fun rtcConfig(servers: List<PeerConnection.IceServer>) =
            PeerConnection.RTCConfiguration(servers).apply {
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            }

        /** {urls (one or a list), username, credential} entries as the server sends them. */
        private fun iceServers(list: JSONArray?): List<PeerConnection.IceServer> =
            (0 until (list?.length() ?: 0)).mapNotNull { list?.optJSONObject(it) }.map { s ->
                val urls = s.optJSONArray("urls")?.let { a -> (0 until a.length()).map { a.getString(it) } }
                    ?: listOf(s.getString("urls"))
                PeerConnection.IceServer.builder(urls)
                    .setUsername(s.text("username"))
                    .setPassword(s.text("credential"))
                    .createIceServer()
            }

        private fun Array<out Any?>.json() = firstOrNull() as? JSONObject ?: JSONObject()

        private fun JSONObject.text(key: String) = if (isNull(key)) "" else optString(key)
    }
}
