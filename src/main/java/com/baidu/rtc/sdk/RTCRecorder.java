package com.baidu.rtc.sdk;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.webrtc.AudioProcessor;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

/**
 * Records one remote video render plus the rendered audio into an MP4 file on external storage.
 * The encoders are created lazily from the first callback. A separate thread drains both encoders
 * and starts the muxer once both tracks are registered.
 */
public class RTCRecorder {
	private static final String TAG = "RTCRecorder";

	private static final boolean VERBOSE = false;
	private static final String VIDEO_MIME_TYPE = "video/avc";
	private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
	private static final int AUDIO_BIT_RATE = 64000;
	private static final int CODEC_TIMEOUT_IN_MS = 5000;

	/**
	 * Encoder states are compared numerically. Audio is fed only at 1 or 2, and video at 1 to 3.
	 * Stop sets 3, which halts audio, and the mux thread sets 4 before teardown.
	 */
	private static final int ENCODER_INITED = 1;
	private static final int ENCODER_ENCODING = 2;
	private static final int ENCODER_SOURCE_ACTIVE = 0;
	private static final int ENCODER_SOURCE_INACTIVE = 3;
	private static final int ENCODER_STOP = 4;
	
	private static final int IDLE_STATE = 0;
	private static final int START_RECORDING = 1;
	private static final int END_RECORDING = 2;

	private int frame_width, frame_height, bitrate, framerate; // parameters for video encoder
	private int sample_rate, number_of_channels, bits_per_sample; // parameters for audio encoder
	/**
	 * Presentation clock in microseconds. Only recordAudio advances it, and video frames are
	 * stamped with it.
	 */
	private double ts = 0.0;
	
	// video codec
	MediaCodec videocodec = null;
	// audio codec
	MediaCodec audiocodec = null;
	
	// muxer
	private MediaMuxer mMuxer = null;
	// input surface of the video encoder
	private InputSurface inputSurface = null;
	int videocodec_state = -1;
	int audiocodec_state = -1;
	private int recorder_state = IDLE_STATE;
	private boolean mMuxerStarted = false;
	private MediaCodec.BufferInfo mAudioBufInfo = null;
	private MediaCodec.BufferInfo mVideoBufInfo = null;
	int mAudioTrackIndex = -1;
	private int mVideoTrackIndex = -1;
	
	// mux thread
	Thread mux_tid = null;
	
	// room client
    private RTCClient client = null;
    // video data callback
    private VideoProcessor videoProcessor = null;
    // audio data callback
    private AudioProcessor audioProcessor = null;
    // video source to be recorded
    private VideoRenderer.Callbacks render = null;
    private RTCRecorderListener listener = null;
    // output file
	private File outputFile = null;

	private static String FILE_NAME = "RTC-";

    public RTCRecorder(final RTCClient client) {
        this.client = client;
        audioProcessor = new AudioProcessor() {
			@Override
			public int OnCaptureData(byte[] data, int bits_per_sample,
					int sample_rate, int number_of_channels, int number_of_frames) {				
				return number_of_frames;
			}
			@Override
			public int OnRenderData(byte[] data, int bits_per_sample, int sample_rate,
					int number_of_channels, int number_of_frames) {
				// The encoder takes its rate, channels and sample size from the first rendered
				// frame. Later frames are assumed to keep that format.
				if (null == audiocodec) {
					initAudioEncoder(sample_rate, number_of_channels, bits_per_sample);
				}
				if (audiocodec != null && audiocodec_state >= 1 && audiocodec_state < 3) {
					recordAudio(data);
				}
				return number_of_frames;
			}
		};
		videoProcessor = new VideoProcessor() {
			@Override
			public int OnData(VideoRenderer.Callbacks render, int width, int height) {
				if (null == videocodec) {
					// Size comes from the first frame. Bitrate is fixed at 2048000 bps and frame
					// rate at 30.
					initVideoEncoder(width, height, 2048000, 30);
				}
				// Video waits until the audio track is registered, because its timestamps come
				// from the audio clock.
				if (videocodec != null && videocodec_state >= 1 && videocodec_state <=3 && mAudioTrackIndex >= 0) {					
					recordVideo(render, width, height);
				}
				return 0;
			}
		};
    }
    
    /**
    * Releases encoder resources. May be called multiple times without harm.
    */
    private void destroyAudioEncoder() {
        if (audiocodec != null) {
        	// Locks the codec object so recordAudio cannot use it mid-release. recordAudio locks
        	// the same object.
        	synchronized (audiocodec) {
        		audiocodec.stop();
                audiocodec.release();
                audiocodec = null;
			}
        }
    }
    
	/**
    * Releases encoder resources. May be called multiple times without harm.
    */
    private void destroyVideoEncoder() {
        if (videocodec != null) {	
        	synchronized (videocodec) {
        		videocodec.stop();
                videocodec.release();
                videocodec = null;
			}
            // The input surface belongs to the video encoder and is released after the codec.
            inputSurface.release();
            inputSurface = null;        
        }     
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
    
    /**
     * Extracts all pending data from the encoder.
     * <p>
     * If endOfStream is not set, this returns when there is no more data to drain.  If it
     * is set, we send EOS to the encoder, and then iterate until we see EOS on the output.
     * Calling this with endOfStream set should be done once, right before stopping the muxer.
     */
    private void drainAudioEncoder(boolean endOfStream) {
    	MediaCodec encoder = audiocodec;
    	MediaCodec.BufferInfo bufferInfo = mAudioBufInfo;
    	
        if (endOfStream) {
            // Audio takes input through buffers, so end of stream is an empty buffer carrying the
            // EOS flag at the current ts. The timeout is in microseconds, so 5000 waits 5 ms.
            // Without a free buffer no EOS can be queued, so the pending output is drained without
            // waiting for it.
            int inputBufIndex = audiocodec.dequeueInputBuffer(CODEC_TIMEOUT_IN_MS);
            if (inputBufIndex >= 0) {
                audiocodec.queueInputBuffer(inputBufIndex, 0, 0, (long)ts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                endOfStream = false;
            }
        }

        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            // Waits up to 8 ms per call. With EOS pending, the loop keeps retrying until the EOS
            // buffer appears.
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 8000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet; keep spinning only while awaiting EOS
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = encoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);

                // register the track; the muxer is started once both tracks exist
               mAudioTrackIndex = mMuxer.addTrack(newFormat);
               
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                	// The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                	// Output produced before the muxer starts is dropped, not buffered.
                	if (mMuxerStarted) {
						encodedData.position(bufferInfo.offset);
						encodedData.limit(bufferInfo.offset + bufferInfo.size);
						mMuxer.writeSampleData(mAudioTrackIndex, encodedData, bufferInfo);
                	}
                }
                
                // Every dequeued buffer must be returned, or the encoder runs out of output
                // buffers and stalls.
                encoder.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }
    
    /**
     * Extracts all pending data from the encoder.
     * <p>
     * If endOfStream is not set, this returns when there is no more data to drain.  If it
     * is set, we send EOS to the encoder, and then iterate until we see EOS on the output.
     * Calling this with endOfStream set should be done once, right before stopping the muxer.
     */
    private void drainVideoEncoder(boolean endOfStream) {
    	MediaCodec encoder = videocodec;
    	MediaCodec.BufferInfo bufferInfo = mVideoBufInfo;
    	
        if (endOfStream) {
            // Surface-input encoders take EOS through this call instead of an input buffer.
            encoder.signalEndOfInputStream();
            
        }

        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 8000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet; keep spinning only while awaiting EOS
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = encoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);

                // register the track; the muxer is started once both tracks exist
                mVideoTrackIndex = mMuxer.addTrack(newFormat);
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                	if (mMuxerStarted) {
						encodedData.position(bufferInfo.offset);
						encodedData.limit(bufferInfo.offset + bufferInfo.size);
						mMuxer.writeSampleData(mVideoTrackIndex, encodedData, bufferInfo);
					}
                }
               
                encoder.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }
    
    final void initAudioEncoder(int sample_rate, int number_of_channels,	int bits_per_sample) {
		this.sample_rate = sample_rate;
		this.number_of_channels = number_of_channels;
		this.bits_per_sample = bits_per_sample;
		
		MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, sample_rate, number_of_channels);
		// AAC-LC at a fixed 64 kbps.
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
		
		try {
			audiocodec = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
		} catch (Exception ex) {
			if (listener != null) {
				listener.onError(RTCRecorderListener.RecorderError.AudioCodecError);
			}
			ex.printStackTrace();
			return;
		}
		audiocodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audiocodec.start();
		audiocodec_state = ENCODER_INITED;
	}
	
	final void initVideoEncoder(int frame_width, int frame_height, int bitrate, int framerate) {
		this.frame_width = frame_width;
		this.frame_height = frame_height;
		this.bitrate = bitrate;
		this.framerate = framerate;
		
		MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, this.frame_width, this.frame_height);

		format.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, this.framerate);
		// Frames arrive through an input surface. One second between key frames.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		try {
			videocodec = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
		} catch (Exception ex) {
			if (listener != null) {
				listener.onError(RTCRecorderListener.RecorderError.VideoCodecError);
			}
			ex.printStackTrace();
			return;
		}
		videocodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);		
		
	    // MediaCodec requires the input surface to be created after configure and before start.
	    inputSurface = new InputSurface(videocodec.createInputSurface());
        videocodec.start();

		videocodec_state = ENCODER_INITED;
	}

	final void mux_thread_fun() {
		boolean eos = false;
		
		try {
			mMuxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			mAudioBufInfo = new MediaCodec.BufferInfo();
			mVideoBufInfo = new MediaCodec.BufferInfo();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// Without a muxer nothing can be recorded: the recording ends at once and the encoders
			// are only torn down.
			if (listener != null) {
				listener.onError(RTCRecorderListener.RecorderError.MuxError);
			}
			stop();
			eos = true;
		}
		
		while (true) {
			// drain both encoders each round until recording ends
			if(recorder_state == END_RECORDING) {
				eos = true;
			}
	
			if(mMuxer != null && audiocodec != null && audiocodec_state >= ENCODER_INITED) {
				drainAudioEncoder(eos);
			}
			if(mMuxer != null && videocodec != null && videocodec_state >= ENCODER_INITED) {
				drainVideoEncoder(eos);
			}
		
			if(eos == true) {
				Log.i(TAG, "muxer thread loop exit");
				// Marking both encoders stopped first makes the callbacks skip recording while the
				// codecs are released.
				videocodec_state = ENCODER_STOP;
				audiocodec_state = ENCODER_STOP;
				 try {				 
					// Encoders are released before the muxer is stopped. Indexes and flags are
					// reset so a later start begins clean. A muxer that never started (no video
					// track yet) cannot be stopped and is only released.
					destroyAudioEncoder();
					destroyVideoEncoder();
					if (mMuxer != null) {
						if (mMuxerStarted) {
							mMuxer.stop();
						}
						mMuxer.release();
						mMuxer = null;
					}
					mAudioTrackIndex = -1;
					mVideoTrackIndex = -1;
					mAudioBufInfo = null;
					mVideoBufInfo = null;
					mMuxerStarted = false;
				 } catch (Exception ex) {
					 ex.printStackTrace();
				 }
				return;
			}
			
			// MediaMuxer needs every track added before start. Until then the thread sleeps 30 ms
			// per round. After start, the 8 ms dequeue waits pace the loop.
			if (mAudioTrackIndex >= 0 && mVideoTrackIndex >= 0 && !mMuxerStarted) {
			    mMuxer.start();
			    mMuxerStarted = true;
		    }
			else {				
				try {
					Thread.sleep(30, 0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			 }
		}
	}
	
	/**
	 * Feeds one PCM audio frame to the audio encoder and advances the timestamp.
	 */
	final synchronized void recordAudio(byte[] audio_buffer) {
		synchronized (audiocodec) {
			ByteBuffer[] codecInputBuffers = audiocodec.getInputBuffers();
			int inputBufIndex = audiocodec.dequeueInputBuffer(CODEC_TIMEOUT_IN_MS);
			if (inputBufIndex >= 0) {
				ByteBuffer inputBuffer = codecInputBuffers[inputBufIndex]; 
				inputBuffer.clear();
                
				if (audio_buffer != null && audio_buffer.length > 0) {
					inputBuffer.put(audio_buffer, 0, audio_buffer.length);
					// ts advances by this buffer's duration in microseconds. The integer division
					// truncates before the double conversion. Example: 1920 bytes of 16-bit stereo
					// at 48000 Hz is 480 frames, giving 1000000*480/48000 = 10000.
					audiocodec.queueInputBuffer(inputBufIndex, 0, audio_buffer.length, (long)ts, 0);
					// compute the ts of next audio sample
					ts += (double)(1000000L * (audio_buffer.length / (bits_per_sample / 8) / number_of_channels) / sample_rate);
				}
			}
			else {
				Log.w(TAG, "no available input buffer, ignore current audio sample");					
			}
		}
	}
	
	final synchronized void recordVideo(VideoRenderer.Callbacks src_render, int width, int height) {
		synchronized (videocodec) {
			// The encoder surface must be current so drawfull renders into it. The render must be
			// a YuvImageRenderer, or the cast throws.
			inputSurface.makeCurrent();
			((VideoRendererGui.YuvImageRenderer)src_render).drawfull();
			// ts is in microseconds and EGL presentation time is in nanoseconds, hence the
			// multiplication by 1000.
			inputSurface.setPresentationTime((long)ts * 1000);
			inputSurface.swapBuffers();
		
			// restore the screen surface as current
			inputSurface.makeScreenSurfaceCurrent();
		}
	}

    public void release() {
        // Stops only while recording. Otherwise it does nothing.
        if (recorder_state == START_RECORDING) stop();
    }

    /**
	 * Set Listener
	 */
	public void setListener(RTCRecorderListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Start the recorder: registers the data callbacks and starts the muxer thread.
	 * @param output output file name prefix
	 * @param peerId
	 * @param streamId
	 */
	public void start(String output, String peerId, String streamId) {
		// On a missing connection, empty label set or missing render, it only logs and returns. No
		// thread is started and the state stays unchanged.
		PeerConnectionClient pcc = client.getPC(peerId, streamId);
		if (null == pcc) {
			Log.e(TAG, "pc is null");
			return;
		}
		Set<String> labelSet = pcc.getRemoteRenderLabels();
		if(0 == labelSet.size()) {
			Log.e(TAG, "no render labels!!");
			return;
		}
		// Only the first label in the set's iteration order is recorded.
		for(String label : labelSet){
			if(null == pcc.getRemoteRender(label)){
				Log.e(TAG, "no pc has such label!!");
				return;
			}
			render = pcc.getRemoteRender(label).getCallbacks();
			Log.i(TAG, "Start recording render label: " + label);
			break;
		}
		// A stopped recording's mux thread finishes its teardown before the new recording's file,
		// state and encoders are set up.
		Thread old_tid = mux_tid;
		if (old_tid != null && recorder_state == END_RECORDING) {
			try {
				old_tid.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// setup output file
		FILE_NAME = output;
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm:ss");
	    String timeStr = dateFormat.format(now);
	    // The file is named <output>-<timestamp>.mp4 under the external storage root. An existing
	    // file with that name is deleted first.
	    outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FILE_NAME + "-" + timeStr + ".mp4");
	    if (outputFile.exists()) {
	    	outputFile.delete();
	    }

		// -1 keeps the callbacks from recording until each encoder finishes init.
		audiocodec_state = -1;
    	videocodec_state = -1;
    	mMuxerStarted = false;
	    // set up data callback
	    client.addVideoTrackProcessor(render, videoProcessor);
		client.addAudioTrackProcessor(audioProcessor);
		// mux thread started
		mux_tid = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "------------------record thread started");
				mux_thread_fun();
				mux_tid = null;
				Log.e(TAG, "---------------------record thread exited");
			}
		});
		mux_tid.start();
		// The thread may already be polling before this is set, but it only acts on END_RECORDING.
		recorder_state = START_RECORDING;
	}
	/**
	 * Stop the recorder: removes the data callbacks and signals the muxer thread to finish.
	 */
	public void stop() {
		// Callbacks are removed first so no new data arrives while the encoders are marked
		// inactive.
		client.removeAudioTrackProcessor(audioProcessor);
		if(null != render) {
			client.removeVideoTrackProcessor(render);
		}
		audiocodec_state = ENCODER_SOURCE_INACTIVE;
		videocodec_state = ENCODER_SOURCE_INACTIVE;
		// The mux thread notices this on its next round and does the teardown. stop returns
		// without waiting for it; a following start waits for it.
		recorder_state = END_RECORDING;
		Log.e(TAG, "------------------ stoped");
	}
}
