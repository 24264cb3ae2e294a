// Stand-in for the WebRTC library class PeerConnection.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {
  public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

  public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

  public enum IceGatheringState { NEW, GATHERING, COMPLETE }

  public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

  public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

  public interface Observer {
    void onSignalingChange(SignalingState newState);
    void onIceConnectionChange(IceConnectionState newState);
    void onIceConnectionReceivingChange(boolean receiving);
    void onIceGatheringChange(IceGatheringState newState);
    void onIceCandidate(IceCandidate candidate);
    void onIceCandidatesRemoved(IceCandidate[] candidates);
    void onAddStream(MediaStream stream);
    void onRemoveStream(MediaStream stream);
    void onDataChannel(DataChannel dataChannel);
    void onRenegotiationNeeded();
    default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
    default void onTrack(RtpTransceiver transceiver) {}
  }

  public static class IceServer {
    public static class Builder {
      private final List<String> urls;
      private String username = "";
      private String password = "";

      private Builder(List<String> urls) {
        this.urls = urls;
      }

      public Builder setUsername(String username) {
        this.username = username;
        return this;
      }

      public Builder setPassword(String password) {
        this.password = password;
        return this;
      }

      public IceServer createIceServer() {
        return new IceServer(urls, username, password);
      }
    }

    public final List<String> urls;
    public final String username;
    public final String password;

    private IceServer(List<String> urls, String username, String password) {
      this.urls = urls;
      this.username = username;
      this.password = password;
    }

    public static Builder builder(String uri) {
      return new Builder(Collections.singletonList(uri));
    }

    public static Builder builder(List<String> urls) {
      return new Builder(urls);
    }
  }

  public static class RTCConfiguration {
    public List<IceServer> iceServers;
    public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
    public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;

    public RTCConfiguration(List<IceServer> iceServers) {
      this.iceServers = iceServers;
    }
  }

  private static final AtomicInteger COUNT = new AtomicInteger();

  private final int id = COUNT.incrementAndGet();
  private final Observer observer;
  private final ScheduledThreadPoolExecutor signalingThread;
  private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
  private final Map<String, MediaStreamTrack> remoteTracks = new ConcurrentHashMap<>();
  private volatile SignalingState signalingState = SignalingState.STABLE;
  private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
  private volatile boolean closed;
  private volatile boolean remoteRequested;
  // The fields below are touched only on the signalling thread.
  private final Map<String, MediaStream> remoteStreams = new HashMap<>();
  private SessionDescription localDescription;
  private SessionDescription remoteDescription;
  private String remoteUfrag;
  private int iceGeneration;
  private int sdpVersion;
  private int remoteCandidates;
  private boolean gathered;
  private boolean checked;

  PeerConnection(Observer observer) {
    this.observer = observer;
    signalingThread = new ScheduledThreadPoolExecutor(1, task -> {
      Thread thread = new Thread(task, "PeerConnection-" + id);
      thread.setDaemon(true);
      return thread;
    });
    signalingThread.setKeepAliveTime(1, TimeUnit.SECONDS);
    signalingThread.allowCoreThreadTimeOut(true);
  }

  /**
   * Never fails here; the library throws when the native add fails.
   */
  public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
    RtpSender sender = new RtpSender(track, streamIds.isEmpty() ? "-" : streamIds.get(0));
    senders.add(sender);
    return sender;
  }

  /**
   * The constraints are ignored, unlike the library, which applies them to the offer. The offer
   * gets one m= section per distinct kind among the added tracks.
   */
  public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
    post(() -> {
      List<String> kinds = new ArrayList<>();
      for (RtpSender sender : senders) {
        if (!kinds.contains(sender.track().kind())) kinds.add(sender.track().kind());
      }
      sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(kinds)));
    });
  }

  public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
    post(() -> {
      if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
        sdpObserver.onCreateFailure("createAnswer called in state " + signalingState);
        return;
      }
      List<String> kinds = new ArrayList<>();
      for (String[] section : sections(remoteDescription.description)) kinds.add(section[0]);
      sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(kinds)));
    });
  }

  public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    post(() -> apply(sdpObserver, sdp, true));
  }

  public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    remoteRequested = true;
    post(() -> apply(sdpObserver, sdp, false));
  }

  /**
   * Only checks that setRemoteDescription was called, not that it succeeded, and ignores the
   * candidate's content; each candidate just counts toward maybeConnect.
   */
  public boolean addIceCandidate(IceCandidate candidate) {
    if (closed || !remoteRequested) return false;
    post(() -> {
      remoteCandidates++;
      maybeConnect();
    });
    return true;
  }

  /**
   * Only bumps the generation so the next SDP gets a new ufrag and gathering reruns; unlike the
   * library, this stub never fires onRenegotiationNeeded.
   */
  public void restartIce() {
    post(() -> {
      iceGeneration++;
      gathered = false;
      checked = false;
    });
  }

  public boolean setConfiguration(RTCConfiguration config) {
    return !closed;
  }

  public SignalingState signalingState() {
    return signalingState;
  }

  public IceConnectionState iceConnectionState() {
    return iceConnectionState;
  }

  public synchronized void close() {
    if (closed) return;
    closed = true;
    signalingState = SignalingState.CLOSED;
    iceConnectionState = IceConnectionState.CLOSED;
    for (MediaStreamTrack track : remoteTracks.values()) {
      if (track instanceof VideoTrack) ((VideoTrack) track).stopFeed();
    }
    signalingThread.execute(() -> {
      observer.onSignalingChange(SignalingState.CLOSED);
      observer.onIceConnectionChange(IceConnectionState.CLOSED);
    });
  }

  public void dispose() {
    close();
    for (MediaStreamTrack track : remoteTracks.values()) track.dispose();
  }

  private void post(Runnable task) {
    signalingThread.execute(() -> {
      if (!closed) task.run();
    });
  }

  private void apply(SdpObserver sdpObserver, SessionDescription sdp, boolean local) {
    SignalingState from = signalingState;
    SignalingState to = next(from, sdp.type, local);
    if (to == null) {
      sdpObserver.onSetFailure(
          "Failed to set " + (local ? "local " : "remote ") + sdp.type.canonicalForm()
              + " sdp: Called in wrong state: " + from);
      return;
    }
    if (local) {
      localDescription = sdp;
    } else {
      String ufrag = attribute(sdp.description, "a=ice-ufrag:");
      if (remoteUfrag != null && !remoteUfrag.equals(ufrag)) {
        // The remote side restarted ICE.
        checked = false;
        if (sdp.type == SessionDescription.Type.OFFER) {
          iceGeneration++;
          gathered = false;
        }
      }
      remoteUfrag = ufrag;
      remoteDescription = sdp;
    }
    if (to != from) setSignaling(to);
    if (!local) addRemoteTracks(sdp.description);
    sdpObserver.onSetSuccess();
    // Gathering runs once per ICE generation and ends at once with one fixed loopback host
    // candidate, where the library gathers real network candidates asynchronously.
    if (local && !gathered) {
      gathered = true;
      observer.onIceGatheringChange(IceGatheringState.GATHERING);
      observer.onIceCandidate(
          new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 " + (40000 + id % 20000) + " typ host"));
      observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }
    maybeConnect();
  }

  private static SignalingState next(SignalingState from, SessionDescription.Type type, boolean local) {
    SignalingState own = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
    SignalingState other = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
    if (type == SessionDescription.Type.OFFER) return from == SignalingState.STABLE || from == own ? own : null;
    // Provisional answers and rollbacks always fail here, though the library accepts them.
    return type == SessionDescription.Type.ANSWER && from == other ? SignalingState.STABLE : null;
  }

  /**
   * No connectivity check is made. With both descriptions set, a stable state and a remote
   * candidate, ICE goes to CHECKING, then to CONNECTED 60 ms later, and never reaches FAILED or
   * DISCONNECTED.
   */
  private void maybeConnect() {
    if (checked || remoteCandidates == 0 || localDescription == null || remoteDescription == null
        || signalingState != SignalingState.STABLE) {
      return;
    }
    checked = true;
    setIce(IceConnectionState.CHECKING);
    signalingThread.schedule(() -> {
      if (!closed) setIce(IceConnectionState.CONNECTED);
    }, 60, TimeUnit.MILLISECONDS);
  }

  private void setSignaling(SignalingState state) {
    synchronized (this) {
      if (closed) return;
      signalingState = state;
    }
    observer.onSignalingChange(state);
  }

  private void setIce(IceConnectionState state) {
    synchronized (this) {
      if (closed) return;
      iceConnectionState = state;
    }
    observer.onIceConnectionChange(state);
  }

  private void addRemoteTracks(String description) {
    for (String[] section : sections(description)) {
      String kind = section[0];
      boolean video = kind.equals(MediaStreamTrack.VIDEO_TRACK_KIND);
      // At most one remote track per kind is created per connection, and remote video carries
      // VideoTrack's grey test frames rather than decoded media.
      if (remoteTracks.containsKey(kind) || !(video || kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND))) continue;
      MediaStream stream = remoteStreams.computeIfAbsent(section[1] != null ? section[1] : "stream" + id, MediaStream::new);
      String trackId = section[2] != null ? section[2] : kind + id + "remote";
      MediaStreamTrack track;
      if (video) {
        VideoTrack videoTrack = new VideoTrack(trackId);
        stream.videoTracks.add(videoTrack);
        track = videoTrack;
      } else {
        AudioTrack audioTrack = new AudioTrack(trackId);
        stream.audioTracks.add(audioTrack);
        track = audioTrack;
      }
      synchronized (this) {
        remoteTracks.put(kind, track);
        if (video && !closed) ((VideoTrack) track).startFeed();
      }
      RtpReceiver receiver = new RtpReceiver(track);
      observer.onAddTrack(receiver, new MediaStream[] {stream});
      observer.onTrack(new RtpTransceiver(localSender(kind), receiver));
    }
  }

  private RtpSender localSender(String kind) {
    for (RtpSender sender : senders) {
      if (sender.track().kind().equals(kind)) return sender;
    }
    return new RtpSender(null, null);
  }

  /**
   * The SDP has no rtpmap or DTLS fingerprint lines, unlike the library's descriptions.
   */
  private String sdp(List<String> kinds) {
    StringBuilder sdp =
        new StringBuilder("v=0\r\no=- ")
            .append(1000 + id).append(' ').append(++sdpVersion).append(" IN IP4 127.0.0.1\r\n")
            .append("s=-\r\nt=0 0\r\n")
            .append("a=ice-ufrag:ufrag").append(id).append('g').append(iceGeneration).append("\r\n")
            .append("a=ice-pwd:password").append(id).append("\r\n");
    for (int i = 0; i < kinds.size(); i++) {
      String kind = kinds.get(i);
      RtpSender sender = localSender(kind);
      sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(kind.equals("audio") ? 111 : 96)
          .append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(i).append("\r\n");
      if (sender.track() == null) {
        sdp.append("a=recvonly\r\n");
      } else {
        sdp.append("a=sendrecv\r\na=msid:").append(sender.streamId).append(' ').append(sender.track().id())
            .append("\r\n");
      }
    }
    return sdp.toString();
  }

  // Each m= section as {kind, streamId, trackId}; the ids come from its a=msid line, if any.
  private static List<String[]> sections(String description) {
    List<String[]> sections = new ArrayList<>();
    for (String line : description.split("\r?\n")) {
      if (line.startsWith("m=")) {
        sections.add(new String[] {line.substring(2, line.indexOf(' ')), null, null});
      } else if (line.startsWith("a=msid:") && !sections.isEmpty()) {
        String[] ids = line.substring(7).split(" ");
        String[] section = sections.get(sections.size() - 1);
        section[1] = ids[0];
        section[2] = ids.length > 1 ? ids[1] : null;
      }
    }
    return sections;
  }

  private static String attribute(String description, String prefix) {
    for (String line : description.split("\r?\n")) {
      if (line.startsWith(prefix)) return line.substring(prefix.length());
    }
    return null;
  }
}
