/*
 * Wraps one WebRTC PeerConnection per instance and keeps one local media stream, the factory, the
 * camera capturer and the video source in static fields that every instance shares. Public methods
 * post their work to one static executor, so creation, offer/answer, candidate handling and
 * teardown run in order on that thread. The executor exists only after createPeerConnectionFactory
 * or initializeAndroidGlobals has been called, and it must exist before any instance is
 * constructed. Local descriptions pass through SDPObserver, which reorders codecs and rewrites RTX
 * mappings before applying and reporting them. PCObserver copies engine callbacks into state
 * fields and forwards them as PeerConnectionEvents.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DataChannel.Init;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.PeerConnection.IceGatheringState;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.videoengine.VideoCaptureAndroid;

/**
 * Peer connection client implementation.
 *
 * <p>Peer connection calls are routed to a local looper thread.
 */
@SuppressWarnings("unused")
public class PeerConnectionClient {
	private static final String TAG = "PC";
	private static final boolean PREFER_ISAC = true;
	/**
	 * Track ids given to the video track built in createVideoTrack and the audio track built in
	 * createLocalStream.
	 */
	public static final String VIDEO_TRACK_ID = "ARDAMSv0";
	public static final String AUDIO_TRACK_ID = "ARDAMSa0";
	/**
	 * Read by setRemoteDescription and SDPObserver.onCreateSuccess. When both flags are true, the
	 * VP8 rewrite runs after the H264 one, so VP8 ends up first in the m=video payload list.
	 */
	public static boolean bPreferH264 = false;
	public static boolean bPreferVP8 = true;

	// Executor thread is started on first use and is used for all
	// peer connection API calls.
	static LooperExecutor executor = null;
	static PeerConnectionFactory factory = null;
	static MediaStream localMediaStream = null;
	/**
	 * Every pc that currently has localMediaStream added. closeLocalStream walks this list to
	 * detach the stream from each of them before disposing it.
	 */
	static List<PeerConnection> pcMediaList = null;
	static VideoSource videoSource = null;
	static VideoCapturer videoCapturer = null;
	static VideoRenderer localRender = null;
	/**
	 * Set by stopVideoSource and cleared by startVideoSource, so repeated calls to either method
	 * do nothing.
	 */
	static boolean videoSourceStopped = false;
	static boolean useFrontFacingCamera = true;
	/**
	 * Filled in by createLocalStream and forced to 1 for a "uvc_camera" capturer.
	 * switchCameraInternal refuses to act when this is below 2.
	 */
	static int numberOfCameras;

	/**
	 * Null until createPeerConnectionInternal has run on the executor, and null again after close.
	 * Most posted tasks check it and do nothing while it is null.
	 */
	PeerConnection pc = null;
	/**
	 * Latched by reportError, and only the constructor ever sets it back to false. Once it is
	 * true, offers, answers, candidates, stats and restart all become no-ops, and no further error
	 * events are sent.
	 */
	boolean isError = false;
	private final PCObserver pcObserver = new PCObserver(this);
	/**
	 * Maps a remote stream label to the renderer that onAddStream attaches. It is created only
	 * when createPeerConnectionInternal runs on the executor.
	 */
	HashMap<String, VideoRenderer> renderMap;
	/**
	 * Remote candidates held back while bCacheCandidate is true. drainCandidates applies them in
	 * arrival order.
	 */
	LinkedList<IceCandidate> queuedRemoteCandidates = null;
	MediaConstraints answerMediaConstraints = null;
	MediaConstraints offerMediaConstraints = null;;
	static MediaConstraints localVideoConstraints = null;
	static MediaConstraints localAudioConstraints = null;
	PeerConnectionEvents events = null;
	/**
	 * Passed to setStartBitrate for every remote description. A value of zero or less skips that
	 * rewrite.
	 */
	int startBitrate = 200;
	boolean isInitiator = false;
	/**
	 * Reset to null just before each createOffer or createAnswer. onCreateSuccess treats a second
	 * description arriving while this is non-null as an error.
	 */
	SessionDescription localSdp = null;
	public RTCData rtcData = null;
	public DataChannel localDC = null;
	public DataChannel remoteDC = null;
	/**
	 * Incremented in onAddStream and decremented in onRemoveStream, both on the executor.
	 */
	public int remotestreams = 0;
	/**
	 * These three fields are written directly on the engine callback thread, before the matching
	 * event is posted to the executor.
	 */
	public IceGatheringState iceGatheringState = IceGatheringState.NEW;
	public IceConnectionState iceConnectionState = IceConnectionState.NEW;
	public SignalingState signalingState = SignalingState.CLOSED;
	/**
	 * Set when the engine asks for renegotiation, and cleared when signaling returns to STABLE.
	 */
	public boolean renegotiationNeeded = false;
	/**
	 * Set by createOffer with ice=true. It is cleared once the remote description is applied
	 * (offerer) or the local description is applied (answerer).
	 */
	public boolean isIceRestarting = false;
	/**
	 * While true, addRemoteIceCandidate queues candidates instead of applying them.
	 * drainCandidates turns it off, and an ICE CONNECTED callback turns it back on.
	 */
	public boolean bCacheCandidate = true;

	/**
	 * Signaling parameters.
	 */
	
	private SignalingParameters signalingParameters;

	/**
	 * Only queues creation, so pc is still null when the constructor returns. The executor must
	 * already exist, or the post fails.
	 */
	public PeerConnectionClient(SignalingParameters signalingParameters, PeerConnectionEvents events) {
		this.signalingParameters = signalingParameters;
		this.events = events;
		isInitiator = false;
		isError = false;
		createPeerConnection();
	}
	
	/**
	 * Disposes the data channels and the pc, then builds a new pc from the same signaling
	 * parameters and the same pcObserver. renderMap, isInitiator and any still-queued candidates
	 * are kept. It is refused once isError is set or while the factory is missing.
	 */
	final void RestartPeerConnectionInternal() {

		// Recreate peer connection.
		if (factory != null && !isError) {
			Log.i(TAG, "Restart peer connection.");
			// Events is cleared during teardown, so the data-channel listeners forward nothing
			// while the old channels are being closed. It is restored before the new pc is built.
			PeerConnectionEvents tempevent = events;
			events = null;
			if (localDC != null) {
				localDC.unregisterObserver();
				localDC.close();
				localDC.dispose();
				localDC = null;
			}
			if (remoteDC != null) {
				remoteDC.unregisterObserver();
				remoteDC.close();
				remoteDC.dispose();
				remoteDC = null;
			}
			if (pc != null) {
				if (signalingParameters.enableMediaStream) {
					if (localMediaStream != null) {
						pc.removeStream(localMediaStream);
						// Dropping the old pc from pcMediaList keeps closeLocalStream from
						// touching a disposed connection.
						pcMediaList.remove(pc);
					}
				}
				// getStats holds the same lock while it uses pc.
				synchronized (this) {
					pc.dispose();
					pc = null;
				}
			}
			events = tempevent;
			if (queuedRemoteCandidates == null) {
				queuedRemoteCandidates = new LinkedList<IceCandidate>();
			}
			// Candidate cache
			bCacheCandidate = true;
			
			MediaConstraints pcConstraints = signalingParameters.pcConstraints;
			// Reusing pcObserver means callbacks from the new pc keep updating this same client.
			pc = factory.createPeerConnection(signalingParameters.iceServers, pcConstraints, pcObserver);

			// Append local stream to peerconnection
			if (signalingParameters.enableMediaStream) {
				if (localMediaStream != null) {
					pc.addStream(localMediaStream);
					// When localMediaStream is non-null, pcMediaList is non-null too, because
					// createLocalStream allocates the list before it publishes the stream.
					pcMediaList.add(pc);
				}
			}

			// Append DataChannel to peerconnection
			if (signalingParameters.enableDatachannel) {
				Init config = new Init();
				DataChannel tempChannel = null;
				// Uses the label "datachannel0" with default Init settings, the same as in
				// createPeerConnectionInternal.
				tempChannel = pc.createDataChannel("datachannel0", config);
				if (tempChannel != null) {
					addDataChannel("local", tempChannel);
					localDC = tempChannel;
				}
				Log.i(TAG, "-------------create DataChannel: " + tempChannel);
			}
			Log.i(TAG, "Restart Peer connection ok.");
		} else {
			Log.e(TAG, "Peerconnection factory is not created");
		}
	}

	/**
	 * Only the "local" type gets a fresh rtcData, which replaces any earlier one and forwards its
	 * "text" and "recv_file_share" events to events. Every channel, local or remote, gets the
	 * state-logging observer.
	 */
	final void addDataChannel(String channelType, final DataChannel channel) {
		// Set datachannel message listener
		if (channelType.equals("local")) {
			rtcData = new RTCData();
			
			rtcData.setSendMessageHookFunc(new RTCData.SendMessageHook(){

				@Override
				public int send(byte[] data) {
					return 0;
				}
				
			});
			// Events is read when each event fires, not when the listener is registered, so a
			// later restart or a null events object is taken into account.
			rtcData.on("text", new RTCEventListener() {
				
				@Override
				public void onEvent(String event, Object arg) {
					{
						if (events != null) {
							events.onDataChannelEvent(event, arg);
						}
					}
				}
				
			});
			rtcData.on("recv_file_share",new RTCEventListener() {
				
				@Override
				public void onEvent(String event, Object arg) {
					if (events != null) {
						events.onDataChannelEvent(event, arg);
					}
				}
				
			});
		}
		// Set dataChannel State listener (Log only)
		channel.registerObserver(new DataChannel.Observer() {
			@Override
			public void onStateChange() {
				switch (channel.state()) {
				case CONNECTING:
					Log.i(TAG, "data channel connecting.");
					break;
				case OPEN:
					Log.i(TAG, "data channel open.");
					break;
				case CLOSING:
					Log.i(TAG, "data channel closing.");
					break;
				case CLOSED:
					Log.i(TAG, "data channel closed.");
					break;
				}
			}

			@Override
			public void onMessage(DataChannel.Buffer buffer) {}
		});
	}
	
	/**
	 * Does the same teardown as RestartPeerConnectionInternal but builds nothing new. It also
	 * clears the remote renderers and then fires onPeerConnectionClosed. The static local stream
	 * is left alone, and only closeLocalStream releases it.
	 */
	final void closeInternal() {
		Log.d(TAG, "Closing peer connection.");
		if (localDC != null) {
			localDC.unregisterObserver();
			localDC.close();
			localDC.dispose();
			localDC = null;
		}
		if (remoteDC != null) {
			remoteDC.unregisterObserver();
			remoteDC.close();
			remoteDC.dispose();
			remoteDC = null;
		}

		if (pc != null) {
			if (signalingParameters.enableMediaStream) {
				if (localMediaStream != null) {
					pc.removeStream(localMediaStream);
					pcMediaList.remove(pc);
				}
			}
			synchronized (this) {
				pc.dispose();
				pc = null;
			}
		}
		
		// RenderMap is non-null only once createPeerConnectionInternal has run, so close must be
		// queued after the creation task.
		renderMap.clear();
		Log.d(TAG, "Closing peer connection done.");
		
		if (events != null) {
			events.onPeerConnectionClosed();
		}
	}

	/**
	 * Runs on the executor. When no local stream exists, nothing is released and streamEvent is
	 * never called.
	 */
	public static void closeLocalStream(final LocalStreamEvent streamEvent) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Stop video capturing
				Log.i(TAG, "closeLocalStream ...");
				if (localMediaStream != null) {

					// Remove local stream for all peerconnections
					if (pcMediaList.size() > 0) {
						for (PeerConnection tempPC : pcMediaList) {
							tempPC.removeStream(localMediaStream);
						}
						pcMediaList.clear();
					}
					localMediaStream.dispose();
					if (videoSource != null) {
						videoSource.dispose();
						videoSource = null;
					}
					if (videoCapturer != null) {
						videoCapturer.dispose();
						videoCapturer = null;
					}
					localMediaStream = null;
					// The local renderer reference is dropped, so a new stream needs another
					// setLocalRender call.
					localRender = null;
					Log.i(TAG, "closeLocalStream ... OK");
					streamEvent.onCloseLocalStream();
				}
			}
		});
	}

	/**
	 * Queues work only when there is no local stream yet and at least one of the two constraints
	 * is non-null. Otherwise streamEvent is never called. A type of "back" picks the back camera,
	 * "uvc_camera" opens a capturer at path, and any other value picks the front camera.
	 */
	public static void createLocalStream(final MediaConstraints audioMedia, final MediaConstraints videoMedia,
			final String type, final String path, final LocalStreamEvent streamEvent) {

		// This check runs on the caller's thread, before the task is posted.
		if (localMediaStream == null && ((audioMedia != null) || (videoMedia != null))) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					if (null == factory) {
						Log.e(TAG, "Peerconnection factory is not created");
						return;
					}
					// The tracks are built into a temporary stream, and it is published only when
					// every requested track succeeds.
					MediaStream tmpLocalStream = factory.createLocalMediaStream("ARDAMS");
					// Create video track
					numberOfCameras = VideoCapturerAndroid.getDeviceCount();
					if (numberOfCameras == 0) {
						Log.w(TAG, "No internal camera on device.");
					} else {
						Log.i(TAG, "Internal device camera nums: " + numberOfCameras);
					}
					VideoCapturerAndroid.getDeviceName(0);
					if (videoMedia != null) {
						String cameraDeviceName;
						if (type.equals("back")) {
							useFrontFacingCamera = false;
							cameraDeviceName = VideoCapturerAndroid.getNameOfBackFacingDevice();
							videoCapturer = VideoCapturerAndroid.create(cameraDeviceName);
						} else if (type.equals("uvc_camera")){
							cameraDeviceName = "uvc_camera";
							// Exactly one camera is recorded for this capturer, so
							// switchCameraInternal will refuse to switch.
							numberOfCameras = 1;
							videoCapturer = VideoCapturer.create("uvc_camera", path);
						} else {
							useFrontFacingCamera = true;
							cameraDeviceName = VideoCapturerAndroid.getNameOfFrontFacingDevice();
							videoCapturer = VideoCapturerAndroid.create(cameraDeviceName);
						}
						Log.i(TAG, "Opening camera: " + cameraDeviceName);
						if (videoCapturer == null) {
							Log.e(TAG, "Failed to open camera");
							// Camera failure disposes the temporary stream and reports an error,
							// and localMediaStream stays null.
							tmpLocalStream.dispose();
							streamEvent.onLocalStreamError("Failed to open camera");
							return;
						}
						VideoTrack videoTrack = createVideoTrack(videoCapturer, videoMedia);
						if (videoTrack == null) {
							Log.e(TAG, "createLocalStream failed(V)!");
							tmpLocalStream.dispose();
							streamEvent.onLocalStreamError("createVideoTrack failed");
							return;
						} else {
							tmpLocalStream.addTrack(videoTrack);
							// The constraints are kept only once the track is actually in the
							// stream.
							localVideoConstraints = videoMedia;
						}
					} 
					if (audioMedia != null) {
						// Create audio track
						AudioSource audioSource = factory.createAudioSource(audioMedia);
						AudioTrack audioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
						// An audio failure also releases the static video source and capturer
						// built above, because nothing else would dispose them once the stream is
						// dropped.
						if (audioTrack == null) {
							Log.e(TAG, "createLocalStream failed(A)!");
							streamEvent.onLocalStreamError("createAudioTrack failed");
							tmpLocalStream.dispose();
							if (videoSource != null) {
								videoSource.dispose();
								videoSource = null;
							}
							if (videoCapturer != null) {
								videoCapturer.dispose();
								videoCapturer = null;
							}
							return;
						} else {
							tmpLocalStream.addTrack(audioTrack);
							localAudioConstraints = audioMedia;
						}
					}
					// The new stream is not attached to any pc yet, so the list starts out empty.
					if (pcMediaList != null) {
						pcMediaList.clear();
					} else {
						pcMediaList = new LinkedList<PeerConnection>();
					}
					localMediaStream = tmpLocalStream;
					streamEvent.onCreateLocalStream(localMediaStream);
				}
			});
		}

	}

	/**
	 * Queues creation behind any factory task posted earlier, so the factory is built first when
	 * both go through the same executor.
	 */
	private void createPeerConnection() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				createPeerConnectionInternal();
			}
		});
	}
	
	/**
	 * Creates and starts the shared executor on first use, then queues construction of the
	 * factory. Each call queues a new factory that replaces the static reference.
	 */
	public static void createPeerConnectionFactory() {
		if (executor == null) {
        	executor = new LooperExecutor();
        	executor.requestStart();
		}
        executor.execute(new Runnable() {
            @Override
            public void run() {
            	createPeerConnectionFactoryInternal();
            }
        });
	}

	static void createPeerConnectionFactoryInternal() {
		factory = new PeerConnectionFactory();
		Log.i(TAG, "Peer connection factory created.");
	}

	/**
	 * Starts a fresh candidate queue with caching on, a new renderMap, and the answerer role. If
	 * the factory is missing or an error is latched, it only logs, and pc stays null, so every
	 * later guarded task does nothing.
	 */
	final void createPeerConnectionInternal() {

		// Create peer connection.
		if (factory != null && !isError) {
			Log.i(TAG, "Create peer connection.");
			queuedRemoteCandidates = new LinkedList<IceCandidate>();
			// Candidate cache
			bCacheCandidate = true;
			MediaConstraints pcConstraints = signalingParameters.pcConstraints;
			pc = factory.createPeerConnection(signalingParameters.iceServers, pcConstraints, pcObserver);
			isInitiator = false;
			renderMap = new HashMap<String, VideoRenderer>();

			// Append local stream to peerconnection
			if (signalingParameters.enableMediaStream) {
				if (localMediaStream != null) {
					pc.addStream(localMediaStream);
					pcMediaList.add(pc);
				} else {
					// A pc created before the local stream has no local media, and
					// createLocalStream does not add the stream to existing connections.
					Log.w(TAG, "Maybe you need create local stream");
				}
			}

			// Append DataChannel to peerconnection
			if (signalingParameters.enableDatachannel) {
				Init config = new Init();
				DataChannel tempChannel = null;
				tempChannel = pc.createDataChannel("datachannel0", config);
				if (tempChannel != null) {
					addDataChannel("local", tempChannel);
					localDC = tempChannel;
				}
				Log.i(TAG, "-------------create DataChannel: " + tempChannel);
			}
			Log.i(TAG, "Peer connection created.");
		} else {
			Log.e(TAG, "Peerconnection factory is not created");
		}
	}

	/**
	 * Stops and disposes the previous static video source first, so only one source is alive at a
	 * time. It uses the factory, so it must run on the executor after the factory has been
	 * created.
	 */
	static VideoTrack createVideoTrack(VideoCapturer capturer, MediaConstraints constraints) {
		if (videoSource != null) {
			videoSource.stop();
			videoSource.dispose();
		}
		
		videoSource = factory.createVideoSource(capturer, constraints);
		VideoTrack videoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
		videoTrack.setEnabled(true);
		return videoTrack;
	}

	/**
	 * Applies every queued candidate in arrival order, empties the queue and switches caching off,
	 * so later candidates go straight to pc. For example, three queued candidates are logged as
	 * "Add 3 remote candidates". If the queue is null, the caching flag is left unchanged.
	 */
	final void drainCandidates() {
		if (queuedRemoteCandidates != null) {
			Log.d(TAG, "Add " + queuedRemoteCandidates.size() + " remote candidates");
			for (IceCandidate candidate : queuedRemoteCandidates) {
				pc.addIceCandidate(candidate);
			}
			queuedRemoteCandidates.clear();
			bCacheCandidate = false;
		}
	}

	public static VideoRenderer getLocalRender() {
		return localRender;
	}

	public static MediaStream getLocalStream() {
		return localMediaStream;
	}

	/**
	 * Uses the same lazy executor. Calling this before createPeerConnectionFactory queues the
	 * platform initialisation ahead of the factory construction. A failure is only logged.
	 */
	public static void initializeAndroidGlobals(final Object context, 
			final boolean initializeAudio, final boolean initializeVideo, 
			final boolean videoCodecHwAcceleration, final Object renderEGLContext) {
		if (executor == null) {
        	executor = new LooperExecutor();
        	executor.requestStart();
		}
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "initializeAndroidGlobals with EGLContext " + renderEGLContext );
                boolean tmpFlag = PeerConnectionFactory.initializeAndroidGlobals(context, initializeAudio,
                		initializeVideo, videoCodecHwAcceleration, renderEGLContext);
                if (tmpFlag == false) {
                    Log.e(TAG, "Failed to initializeAndroidGlobals");
                }
            }
        });
	}

	/**
	 * Moves the codec's payload type to the front of the first m=<mediaType> line's format list
	 * and leaves the order of the rest unchanged. For example, "m=video 9 UDP/TLS/RTP/SAVPF 100
	 * 101 116" with "a=rtpmap:101 VP8/90000" becomes "m=video 9 UDP/TLS/RTP/SAVPF 101 100 116".
	 * Patterns exist only for ISAC/16000, VP8/90000 and H264/90000. The output rejoins every line
	 * with CRLF, including the last.
	 */
	static String preferCodec(String sdpDescription, String mediaType, String codec) {
		final String[] lines = sdpDescription.split("\r\n");
		final String mLineAudioPrefix = "m=" + mediaType + " ";
		Pattern pattern;
		if (codec == "ISAC") {
			pattern = Pattern.compile("^a=rtpmap:(\\d+) ISAC/16000[\r]?$");
		} else if (codec == "vp8") {
			pattern = Pattern.compile("^a=rtpmap:(\\d+) VP8/90000[\r]?$");
		} else if (codec == "h264") {
			pattern = Pattern.compile("^a=rtpmap:(\\d+) H264/90000[\r]?$");
		} else {
			pattern = null;
		}
		String codecPayloadType = null;

		int mLineAudioIndex = -1;
		for (int i = 0; i < lines.length; ++i) {
			// The scan stops as soon as both the m-line and a matching rtpmap payload type are
			// known. The rtpmap is searched across all lines, not only within that media section.
			if (mLineAudioIndex != -1 && codecPayloadType != null) {
				break;
			}
			if (lines[i].startsWith(mLineAudioPrefix)) {
				mLineAudioIndex = i;
			} else {
				Matcher codecMatcher = pattern.matcher(lines[i]);
				if (codecMatcher.matches()) {
					codecPayloadType = codecMatcher.group(1);
				}
			}
		}
		// If either the m-line or the rtpmap is missing, the description is returned unchanged.
		if (mLineAudioIndex == -1) {
			Log.d(TAG, "No line," + mLineAudioPrefix + " so can't prefer " + codec);
			return sdpDescription;
		} else if (codecPayloadType == null) {
			Log.d(TAG, "No " + codec + "line, so can't prefer " + codec);
			return sdpDescription;
		}
		// The first three fields of the m-line (media, port, protocol) are kept. Everything after
		// them is a payload type, and the chosen one is skipped so it is not listed twice.
		String[] origLineParts = lines[mLineAudioIndex].split(" ");
		StringBuilder newMLine = new StringBuilder();
		newMLine.append(origLineParts[0]).append(" ");
		newMLine.append(origLineParts[1]).append(" ");
		newMLine.append(origLineParts[2]).append(" ");
		newMLine.append(codecPayloadType);
		for (int i = 3; i < origLineParts.length; ++i) {
			if (!origLineParts[i].equals(codecPayloadType)) {
				newMLine.append(" ").append(origLineParts[i]);
			}
		}
		lines[mLineAudioIndex] = newMLine.toString();
		StringBuilder newSdpDescription = new StringBuilder();
		for (String line : lines) {
			newSdpDescription.append(line).append("\r\n");
		}
		return newSdpDescription.toString();
	}
	
	/**
	 * Logs right away on the calling thread, but only the first queued report reaches
	 * onPeerConnectionError. Later ones find isError already set and are dropped.
	 */
	final void reportError(final String errorMessage) {
		Log.e(TAG, "Peerconnection error: " + errorMessage);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!isError) {
					if (events != null) {
						events.onPeerConnectionError(errorMessage);
					}
					isError = true;
				}
			}
		});
	}

	/**
	 * Removing and re-adding the stream on this pc leaves pcMediaList untouched.
	 */
	final void resetLocalStreamInternal() {
		if (localMediaStream != null) {
			pc.removeStream(localMediaStream);
			pc.addStream(localMediaStream);
			Log.i(TAG, "resetLocalStream OK");
		} 
	}
	
	/**
	 * Points the apt of an "a=fmtp:<pt> apt=<pt>" line at the payload type of the codec's rtpmap.
	 * For example, "a=fmtp:97 apt=96" together with "a=rtpmap:100 VP8/90000" becomes "a=fmtp:97
	 * apt=100". Only one fmtp line is rewritten, and if either line is missing the description is
	 * returned unchanged.
	 */
	static String resetRtx(String sdpDescription, String codec) {
		final String[] lines = sdpDescription.split("\r\n");
		Pattern pattern;
		Pattern pattern2;
		if (codec == "vp8") {
			pattern = Pattern.compile("^a=rtpmap:(\\d+) VP8/90000[\r]?$");
		} else if (codec == "h264") {
			pattern = Pattern.compile("^a=rtpmap:(\\d+) H264/90000[\r]?$");
		} else {
			pattern = null;
		}
		pattern2 = Pattern.compile("^a=fmtp:(\\d+) apt=(\\d+)[\r]?$");
		String rtxPayloadType = null;

		int aptAudioIndex = -1;
		for (int i = 0; i < lines.length; ++i) {
			if (aptAudioIndex != -1 && rtxPayloadType != null) {
				break;
			}
			Matcher aptMatcher = pattern2.matcher(lines[i]);
			if (aptMatcher.matches()) {
				aptAudioIndex = i;
			} else {
				Matcher rtxMatcher = pattern.matcher(lines[i]);
				if (rtxMatcher.matches()) {
					rtxPayloadType = rtxMatcher.group(1);
				}
			}
		}
		if (aptAudioIndex == -1) {
			Log.d(TAG, "No line RTX APT");
			return sdpDescription;
		} else if (rtxPayloadType == null) {
			Log.d(TAG, "No " + codec + "line, so can't prefer " + codec);
			return sdpDescription;
		}
		String[] origLineParts = lines[aptAudioIndex].split(" ");
		StringBuilder newMLine = new StringBuilder();
		// OrigLineParts[0] is "a=fmtp:<pt>", so the RTX payload type itself is kept and only the
		// apt target changes.
		newMLine.append(origLineParts[0]).append(" apt=");
		newMLine.append(rtxPayloadType);
		lines[aptAudioIndex] = newMLine.toString();
		StringBuilder newSdpDescription = new StringBuilder();
		for (String line : lines) {
			newSdpDescription.append(line).append("\r\n");
		}
		return newSdpDescription.toString();
	}

	public static void setHwCodecMode(final int mode) {
	}

	/**
	 * The renderer is always stored, but it is attached only when a stream already exists with
	 * exactly one video track. The attach itself runs on the executor.
	 */
	public static void setLocalRender(final VideoRenderer render) {
		localRender = render;
		if (localMediaStream != null && localRender != null) {
			if (localMediaStream.videoTracks.size() == 1) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						localMediaStream.videoTracks.get(0).addRenderer(localRender);
					}
				});
			}
		}
	}

	/**
	 * Inserts a line right after the first VP8 rtpmap. With rtpmap 100 and a bitrate of 200, the
	 * added line is "a=fmtp:100 x-google-start-bitrate=200". Without a VP8 rtpmap the description
	 * is returned unchanged.
	 */
	static String setStartBitrate(String sdpDescription, int bitrate) {
		final String[] lines = sdpDescription.split("\r\n");
		String vp8RtpMap = null;
		int mLineIndex = -1;
		Pattern vp8Pattern = Pattern.compile("^a=rtpmap:(\\d+) VP8/90000[\r]?$");
		for (int i = 0; i < lines.length; ++i) {
			Matcher m = vp8Pattern.matcher(lines[i]);
			if (m.matches()) {
				vp8RtpMap = m.group(1);
				mLineIndex = i;
				break;
			}
		}
		if (vp8RtpMap == null) {
			Log.e(TAG, "No rtpmap for VP8 codec");
			return sdpDescription;
		} else {
			Log.d(TAG, "Found rtpmap " + vp8RtpMap + " at " + lines[mLineIndex]);
		}
		StringBuilder newSdpDescription = new StringBuilder();
		for (int i = 0; i < lines.length; ++i) {
			newSdpDescription.append(lines[i]).append("\r\n");
			// Append new a line for VP8 rtpmap
			if (i == mLineIndex) {
				String bitrateSet = "a=fmtp:" + vp8RtpMap + " x-google-start-bitrate=" + bitrate;
				Log.d(TAG, "Add remote SDP line: " + bitrateSet);
				newSdpDescription.append(bitrateSet).append("\r\n");
			}
		}
		return newSdpDescription.toString();
	}

	public static void startVideoSource() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (videoSource != null && videoSourceStopped) {
					Log.d(TAG, "Restart video source.");
					videoSource.restart();
					videoSourceStopped = false;
				}
			}
		});
	}

	public static void stopVideoSource() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (videoSource != null && !videoSourceStopped) {
					Log.d(TAG, "Stop video source.");
					videoSource.stop();
					videoSourceStopped = true;
				}
			}
		});
	}
	
	public static void switchCamera() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				switchCameraInternal();
			}
		});
	}

	/**
	 * Needs at least two cameras and an open capturer. The switch itself goes through the static
	 * VideoCaptureAndroid.instance, and nothing happens when that instance is null.
	 */
	static void switchCameraInternal() {
		if (numberOfCameras < 2 || videoCapturer == null) {
			Log.e(TAG, "Failed to switch camera. Video: " + " Error : . Number of cameras: " + numberOfCameras);
			return;
		}
		Log.i(TAG, "Switch camera");
		if (VideoCaptureAndroid.instance != null) {
			VideoCaptureAndroid.instance.switchCamera();
		}

	}

	public void RestartPeerConnection() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				RestartPeerConnectionInternal();
			}
		});
	}

	/**
	 * A candidate is dropped when there is no pc or an error is latched. It is queued while
	 * caching is on and applied immediately otherwise.
	 */
	public void addRemoteIceCandidate(final IceCandidate candidate) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (pc != null && !isError) {
					if (bCacheCandidate) {
						queuedRemoteCandidates.add(candidate);
					} else {
						pc.addIceCandidate(candidate);
					}
				}
			}
		});
	}
	
	public void close() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				closeInternal();
			}
		});
	}

	/**
	 * Asks to receive both audio and video. Clearing localSdp lets onCreateSuccess accept the
	 * description this call produces.
	 */
	public void createAnswer() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (pc != null && !isError) {
					Log.d(TAG, "PC create ANSWER");
					MediaConstraints tempSdpMediaConstraints = new MediaConstraints();
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
					answerMediaConstraints = tempSdpMediaConstraints;
					isInitiator = false;
					localSdp = null;
					pc.createAnswer(new SDPObserver(PeerConnectionClient.this, "create_answer"), 
							answerMediaConstraints);
				}
			}
		});
	}
	
	/**
	 * Adds IceRestart and VoiceActivityDetection to the receive flags. Unlike the matching
	 * createOffer, it leaves isIceRestarting unchanged.
	 */
	public void createAnswer(final boolean audio, final boolean video, final boolean ice) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (pc != null && !isError) {
					Log.d(TAG, "PC create ANSWER");
					MediaConstraints tempSdpMediaConstraints = new MediaConstraints();
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("OfferToReceiveAudio", audio ? "true" : "false"));
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("OfferToReceiveVideo", video ? "true" : "false"));
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("IceRestart", ice ? "true" : "false"));
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("VoiceActivityDetection", "true"));
					answerMediaConstraints = tempSdpMediaConstraints;
					isInitiator = false;
					localSdp = null;
					pc.createAnswer(new SDPObserver(PeerConnectionClient.this, "create_answer"), 
							answerMediaConstraints);
				}
			}
		});
	}

	public void createOffer() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (pc != null && !isError) {
					Log.d(TAG, "PC Create OFFER");
					// A plain offer is never an ICE restart, so any earlier restart flag is
					// cleared here.
					isIceRestarting = false;
					MediaConstraints tempSdpMediaConstraints = new MediaConstraints();
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
					offerMediaConstraints = tempSdpMediaConstraints;
					isInitiator = true;
					localSdp = null;
					pc.createOffer(new SDPObserver(PeerConnectionClient.this, "create_offer"), 
							offerMediaConstraints);
				}
			}
		});
	}
	
	public void createOffer(final boolean audio, final boolean video, final boolean ice) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (pc != null && !isError) {
					Log.d(TAG, "PC Create OFFER");
					MediaConstraints tempSdpMediaConstraints = new MediaConstraints();
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("OfferToReceiveAudio", audio ? "true" : "false"));
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("OfferToReceiveVideo", video ? "true" : "false"));
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("IceRestart", ice ? "true" : "false"));
					tempSdpMediaConstraints.mandatory.add(
						new MediaConstraints.KeyValuePair("VoiceActivityDetection", "true"));
					offerMediaConstraints = tempSdpMediaConstraints;
					isInitiator = true;
					localSdp = null;
					// Stays true until the answer is applied successfully.
					isIceRestarting = ice;
					pc.createOffer(new SDPObserver(PeerConnectionClient.this, "create_offer"), 
							offerMediaConstraints);
				}
			}
		});
	}
	
	public VideoRenderer getRemoteRender(String label) {
		return renderMap.get(label);
	}
	
	/**
	 * HashMap.keySet is a live view, so the returned set follows later registrations and the clear
	 * done by closeInternal.
	 */
	public Set<String> getRemoteRenderLabels() {
		return renderMap.keySet();
	}

	public int getRemoteStreamNum() {
		return remotestreams;
	}
	
	/**
	 * This runs on the caller's thread, not on the executor, holding the lock under which close and
	 * restart dispose pc.
	 */
	public synchronized boolean getStats(StatsObserver observer, MediaStreamTrack track) {
		boolean ok = true;
		// Returns false without asking the engine when pc is gone or an error is latched.
		if (pc != null && !isError) {
			ok = pc.getStats(observer, track);
		} else {
			ok = false;
		}
		return ok;
	}

	public boolean isInitiator() {
		return isInitiator;
	}

	public void resetLocalStream() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (pc != null && !isError) {
					resetLocalStreamInternal();
				}
			}
		});
	}

    /**
     * Rewrites the remote description before applying it: ISAC first for audio, then H264 and VP8
     * according to the flags, then the start bitrate line. Unlike the local path, resetRtx is not
     * applied here. The SDP type is kept as received.
     */
    public void setRemoteDescription(final SessionDescription sdp) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (pc != null && !isError) {
					String sdpDescription = preferCodec(sdp.description, "audio", "ISAC");
					if (bPreferH264) {
						sdpDescription = preferCodec(sdpDescription, "video", "h264");
					}
					if (bPreferVP8) {
						sdpDescription = preferCodec(sdpDescription, "video", "vp8");
					}
					// Set default start bitrate
					if (startBitrate > 0) {
						sdpDescription = setStartBitrate(sdpDescription, startBitrate);
					}
					Log.d(TAG, "Set remote SDP.");
					SessionDescription sdpRemote = new SessionDescription(sdp.type, sdpDescription);
					pc.setRemoteDescription(new SDPObserver(PeerConnectionClient.this, 
							"set_remote_desc"), sdpRemote);
          		}
      		}
  		});
	}
	
	/**
	 * The first renderer registered under a label wins, and later ones are only logged. A renderer
	 * is attached only if it is registered before onAddStream runs for that label.
	 */
	public void setRemoteRender(String label, VideoRenderer render) {
		if (renderMap.get(label) == null) {
			renderMap.put(label, render);
		} else {
			Log.e(TAG, "There is a same name stream label!");
		}
	}

	/**
	 * Called on the executor thread by closeLocalStream and createLocalStream.
	 */
	public interface LocalStreamEvent {
		void onCreateLocalStream(MediaStream localStream);
		void onCloseLocalStream();
		void onLocalStreamError(final String description); 
	}

	/**
	 * Peer connection events.
	 */
	public interface PeerConnectionEvents {
		/**
		 * Callback fired once local SDP is created and set.
		 */
		void onLocalDescription(final SessionDescription sdp, final boolean bCreateOffer);
		/**
		 * Callback fired once local Ice candidate is generated.
		 */
		void onIceCandidate(final IceCandidate candidate);
		/**
		 * Callback fired once local ICE gathering is change.
		 */
		void onIceGatheringChange(final IceGatheringState newState);
		/**
		 * Callback fired once local ICE connection is established.
		 */
		void onIceConnected();
		/**
		 * Callback fired once local ICE connection is disconnected.
		 */
		void onIceDisconnected();
		/**
		 * Callback fired once local PeerConnection is closed.
		 */
		void onPeerConnectionClosed();
		/**
		 * Callback fired once local PeerConnection had an error.
		 */
		void onPeerConnectionError(final String description);
		/**
		 * Callback fired once remote PeerConnection added stream.
		 * @param remoteStream The MediaStream object of remote peer.
		 */
		void onAddRemoteStream(final MediaStream remoteStream);
		/**
		 * Callback fired once remote PeerConnection removed stream.
		 */
		void onRemoveRemoteStream();
		/**
		 * Callback fired once local PeerConnection signaling state is changed.
		 */
		void onSignalingChange(final SignalingState newState);
		/**
		 * Callback fired once local PeerConnection is ReNegotiation Needed.
		 */
		void onRenegotiationNeeded();
		/**
		 * Callback fired once local PeerConnection data channel has some event.
		 */
		void onDataChannelEvent(final String type, final Object data);
	}

	/**
	 * Runs on the engine's callback thread. Each callback updates the client's state fields right
	 * there, then posts the user-facing event to the executor, so events are delivered in order
	 * with the client's own tasks.
	 */
	static class PCObserver implements PeerConnection.Observer{
		final PeerConnectionClient client;

		PCObserver(PeerConnectionClient client)
		{
			this.client = client;
		}

		@Override
		public void onAddStream(final MediaStream stream)
		{
			client.executor.execute(new Runnable() {
				@Override
				public void run() {
					if (client.pc == null || client.isError) {
						return;
					}
					if (client.events != null) {
						client.events.onAddRemoteStream(stream);
					}
					// Only the first video track gets the renderer registered under the stream's
					// label.
					if (stream.videoTracks.size() > 0) {
						if (client.renderMap.get(stream.label()) != null) {
							Log.i(TAG,"add streamEvent render  " + stream.label());
							stream.videoTracks.get(0).addRenderer(
									client.renderMap.get(stream.label()));
						}
					}
					client.remotestreams ++;
				}
			});
		}

		@Override
		public void onDataChannel(DataChannel dc)
		{
			// This runs directly on the callback thread, not on the executor. The "remote" type
			// gets the state logger but no rtcData.
			client.addDataChannel("remote", dc);
			client.remoteDC = dc;
		}

		@Override
		public void onIceCandidate(final IceCandidate candidate)
		{
			client.executor.execute(new Runnable() {
				@Override
				public void run() {
					if (client.events != null) {
						client.events.onIceCandidate(candidate);
					}
				}
			});
		}

		@Override
		public void onIceConnectionChange(final IceConnectionState newState)
		{
			client.iceConnectionState  = newState;
			client.executor.execute(new Runnable() {
				@Override
				public void run() {
					// CONNECTED turns caching back on, so candidates that arrive afterwards are
					// queued until the next drainCandidates. FAILED goes through reportError,
					// which latches isError.
					if (newState == IceConnectionState.CONNECTED) {
						if (client.events != null) {
							client.events.onIceConnected();
						}
						//Update bCacheCandidate when  CONNECTED
						client.bCacheCandidate = true;
					} else if (newState == IceConnectionState.DISCONNECTED) {
						if (client.events != null) {
							client.events.onIceDisconnected();
						}
					} else if (newState == IceConnectionState.FAILED) {
						client.reportError("ICE connection failed.");
					}
				}
						
			});
		}

		@Override
		public void onIceGatheringChange(final IceGatheringState newState)
		{
			client.iceGatheringState = newState;
			client.executor.execute(new Runnable() {
				@Override
				public void run() {
					if (client.events != null) {
						client.events.onIceGatheringChange(newState);
					}
				}
			});
		}

		@Override
		public void onRemoveStream(final MediaStream stream)
		{
			client.executor.execute(new Runnable() {
				@Override
				public void run() {
					if (client.pc == null || client.isError) {
						return;
					}
					if (client.events != null) {
						client.events.onRemoveRemoteStream();
					}
					// Disposes the first video track of the removed stream before the counter is
					// decremented.
					if (stream.videoTracks.size() > 0) {
						stream.videoTracks.get(0).dispose();
					}
					client.remotestreams --;
				}
			});
		}

		
		@Override
		public void onRenegotiationNeeded()
		{
			client.renegotiationNeeded = true;
			client.executor.execute(new Runnable() {
				@Override
				public void run() {
					if (client.events != null) {
						client.events.onRenegotiationNeeded();
					}
				}
			});
		}

		@Override
		public void onSignalingChange(final SignalingState newState)
		{
			client.signalingState = newState;
					
			// Reaching STABLE means negotiation has finished, so any pending renegotiation request
			// is considered answered.
			if (client.signalingState == SignalingState.STABLE)
			{
				client.renegotiationNeeded = false;
			}
			
			client.executor.execute(new Runnable() {
				@Override
				public void run() {
					if (client.events != null) {
						client.events.onSignalingChange(newState);
					}
				}
			});
		}

	}

	/**
	 * ActionType names the step this observer watches: "create_offer", "create_answer",
	 * "set_local_desc" or "set_remote_desc". Create and set failures all go through reportError.
	 */
	static class SDPObserver implements SdpObserver{
		final PeerConnectionClient client;
		String actionType = null;

		public SDPObserver(PeerConnectionClient client, String actionType)
		{
			this.client = client;
			this.actionType = actionType;
		}
		
		@Override
		public void onCreateFailure(final String error)
		{
			client.reportError("createSDP error: " + error);
		}

		@Override
		public void onCreateSuccess(final SessionDescription sdp)
		{
			// Runs on the callback thread. A second description created while one is still
			// recorded is treated as an error and is not applied.
			if (client.localSdp != null) {
				client.reportError("Multiple SDP create.");
			return;
			}
			String sdpDescription = sdp.description;
			// Runs the same codec reordering as for remote descriptions, and also rewrites the RTX
			// apt line to point at each preferred video codec.
			sdpDescription = preferCodec(sdpDescription, "audio", "ISAC");
			if (bPreferH264){
				sdpDescription = preferCodec(sdpDescription, "video", "h264");
				sdpDescription = resetRtx(sdpDescription, "h264");
			}
			if (bPreferVP8){
				sdpDescription = preferCodec(sdpDescription, "video", "vp8");
				sdpDescription = resetRtx(sdpDescription, "vp8");
			}
			final SessionDescription sdpLocal = new SessionDescription(
					sdp.type, sdpDescription);

			// Stored before the set is queued, so onLocalDescription later reports this rewritten
			// description.
			client.localSdp = sdpLocal;

			client.executor.execute(new Runnable() {
				@Override
				public void run() {
					if (client.pc == null || client.isError) {
						return;
					}
					Log.i(TAG, "Set local SDP from " + sdpLocal.type);
					client.pc.setLocalDescription(new SDPObserver(client, "set_local_desc"), sdpLocal);
					
				}
			});
		}

		@Override
		public void onSetFailure(final String error)
		{
			client.reportError("setSDP error: " + error);
		}

		@Override
		public void onSetSuccess()
		{
			client.executor.execute(new Runnable() {
				@Override
				public void run() {
					if (client.pc == null || client.isError) {
						return;
					}
					// The offerer reports its local description first and drains candidates once
					// the answer is applied. The answerer only logs the remote set and drains
					// after its own answer is applied, so it queues candidates for longer.
					if (client.isInitiator) {
						// For offering peer connection we first create offer and set
						// local SDP, then after receiving answer set remote SDP.
						if (actionType.equals("set_local_desc")) {
							Log.i(TAG, "Local SDP set succesfully");
							if (client.events != null) {
								client.events.onLocalDescription(client.localSdp, client.isInitiator);
							}
						}
						if (actionType.equals("set_remote_desc")) {
							Log.i(TAG, "Remote SDP set succesfully");
							client.drainCandidates();
							client.isIceRestarting = false;
						}
					} else {
						// For answering peer connection we set remote SDP and then
						// create answer and set local SDP.
						if (actionType.equals("set_local_desc")) {
							Log.i(TAG, "Local SDP set succesfully");
							if (client.events != null) {
								client.events.onLocalDescription(client.localSdp, client.isInitiator);
							}
							// Drain queued candidates, which also disables the candidate cache
							client.drainCandidates();
							client.isIceRestarting = false;
						}
						if (actionType.equals("set_remote_desc")) {
							Log.i(TAG, "Remote SDP set succesfully");
						}
					}
				}
			});
		}
	}

	/**
	 * Reports set failures through reportError and only logs set successes. The create callbacks
	 * do nothing.
	 */
	static class SwitchCameraSdbObserver implements SdpObserver{
		final PeerConnectionClient client;

		private SwitchCameraSdbObserver(PeerConnectionClient client) {
			this.client = client;
		}

		@Override
		public void onCreateFailure(String error)
		{
			
		}

		@Override
		public void onCreateSuccess(SessionDescription sdp)
		{
			
		}

		@Override
		public void onSetFailure(final String error)
		{
			client.reportError("setSDP error while switching camera: " + error);
		}

		@Override
		public void onSetSuccess()
		{
			Log.d(TAG, "Camera switch SDP set succesfully");
		}
	}
}
