/*
 * Coordinates text-to-speech by validating the text, preparing a shared audio source, optionally
 * starting a player on it, and handing the text to a synthesis task that is built around the same
 * source. Data and errors come back as messages on a main-looper handler that forwards them to the
 * listener, while a second handler updates the state field. State starts at -1 and becomes 0 only
 * when the constructor gets a non-empty key; -1 blocks every public operation. The audio source,
 * task and player are created on first use and reused afterwards.
 */
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.speechsynthesizer.d.b;
import com.baidu.speechsynthesizer.d.c;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.baidu.speechsynthesizer.utility.d;
import com.baidu.speechsynthesizer.utility.e;

import java.io.UnsupportedEncodingException;

public class SpeechSynthesizer {
	public static final String PARAM_SPEAKER = "per";
	public static final String PARAM_VOLUME = "vol";
	public static final String PARAM_SPEED = "spd";
	public static final String PARAM_PITCH = "pit";
	public static final String PARAM_PRODUCT_ID = "pdt";
	public static final String PARAM_TEXT_ENCODE = "cod";
	public static final String PARAM_AUDIO_ENCODE = "aue";
	public static final String PARAM_NUM_PRON = "num";
	public static final String PARAM_ENG_PRON = "en";
	public static final String PARAM_LANGUAGE = "lan";
	public static final String PARAM_AUDIO_RATE = "rate";
	public static final String PARAM_TERRITORY = "ter";
	public static final String PARAM_PUNC = "puc";
	public static final String PARAM_BACKGROUND = "bcg";
	public static final String PARAM_STYLE = "sty";

	public static final String SPEAKER_MALE = "1";
	public static final String SPEAKER_FEMALE = "0";
	public static final String TEXT_ENCODE_GBK = "0";
	public static final String TEXT_ENCODE_BIG5 = "1";
	public static final String TEXT_ENCODE_UTF8 = "2";
	public static final String AUDIO_ENCODE_BV = "0";
	public static final String AUDIO_ENCODE_AMR = "1";
	public static final String AUDIO_ENCODE_OPUS = "2";
	public static final String AUDIO_ENCODE_MP3 = "3";
	public static final String LANGUAGE_ZH = "ZH";
	public static final String LANGUAGE_EN = "EN";
	public static final String AUDIO_BITRATE_BV_16K = "0";
	public static final String AUDIO_BITRATE_AMR_6K6 = "0";
	public static final String AUDIO_BITRATE_AMR_8K85 = "1";
	public static final String AUDIO_BITRATE_AMR_12K65 = "2";
	public static final String AUDIO_BITRATE_AMR_14K25 = "3";
	public static final String AUDIO_BITRATE_AMR_15K85 = "4";
	public static final String AUDIO_BITRATE_AMR_18K25 = "5";
	public static final String AUDIO_BITRATE_AMR_19K85 = "6";
	public static final String AUDIO_BITRATE_AMR_23K05 = "7";
	public static final String AUDIO_BITRATE_AMR_23K85 = "8";
	public static final String AUDIO_BITRATE_OPUS_8K = "0";
	public static final String AUDIO_BITRATE_OPUS_16K = "1";
	public static final String AUDIO_BITRATE_OPUS_18K = "2";
	public static final String AUDIO_BITRATE_OPUS_20K = "3";
	public static final String AUDIO_BITRATE_OPUS_24K = "4";
	public static final String AUDIO_BITRATE_OPUS_32K = "5";
	public static final String AUDIO_BITRATE_MP3_8K = "0";
	public static final String AUDIO_BITRATE_MP3_11K = "1";
	public static final String AUDIO_BITRATE_MP3_16K = "2";
	public static final String AUDIO_BITRATE_MP3_24K = "3";
	public static final String AUDIO_BITRATE_MP3_32K = "4";

	public static final int SPEECH_PLAYER_ERROR_NO_DATA_PLAYED = 0x00000BB9;
	public static final int SPEECH_PLAYER_ERROR_PLAYER_DIED = 0x00000BBA;
	public static final int SPEECH_PLAYER_ERROR_INIT_FAILED = 0x00000BBB;
	public static final int SPEECH_PLAYER_ERROR_UNKNOWN = 0x00000BBC;
	public static final int SPEECH_PLAYER_ERROR_RELEASED = 0x00000BBD;

	public static final int SYNTHESIZER_PARAM_ERROR = 0x00001195;
	public static final int SYNTHESIZER_TEXT_ENCODE_ERROR = 0x00001196;
	public static final int SYNTHESIZER_VERIFY_ERROR = 0x00001197;
	public static final int SYNTHESIZER_ERROR_INIT_PARAM_ERROR = 0x000003E9;
	public static final int SYNTHESIZER_ERROR_UNINITIALIZED_ERROR = 0x000003EA;
	public static final int SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR = 0x000003EB;
	public static final int SYNTHESIZER_ERROR_TOO_LONG_TEXT_ERROR = 0x000003EC;
	public static final int SYNTHESIZER_ERROR_PLAYER_NOT_STARTED = 0x000003ED;
	public static final int SYNTHESIZER_REQUEST_SUCCESS = 0;
	public static final int SYNTHESIZER_ERROR_CONNECT_ERROR = 0x000007D1;
	public static final int SYNTHESIZER_ERROR_RESPONSE_PARSE_ERROR = 2002;

	private static final int TTS_STATE_ERROR = -1;

	private Context context;
	private SpeechSynthesizerListener listener;
	private Handler stateHandler;
	private Handler callbackHandler;
	private String apiKey = "1";
	private int audioStreamType = 3;

	private com.baidu.speechsynthesizer.c.a synthTask = null;
	private com.baidu.speechsynthesizer.b.a audioSource = null;
	private b player;
	private boolean playerStarted = false;
	/**
	 * Written on the main looper from stateHandler messages: 1 when a synthesis starts, 0 after
	 * cancel, -1 after an error stop. Because updates are posted, a check right after a call may
	 * still see the previous value.
	 */
	private int state = TTS_STATE_ERROR;
	private com.baidu.speechsynthesizer.a.a params = null;

	private boolean hasApiKey() {
		return this.apiKey.length() > 0;
	}

	private void initHandlers() {
		stateHandler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				state = msg.what;
			}
		};
		callbackHandler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				SpeechError ttsError;

				switch (msg.what) {
				// Forwards a data chunk, passing true for the boolean when arg1 is negative.
				case 1:
					if (SpeechSynthesizer.this.listener != null) {
						SpeechSynthesizer.this.listener.onNewDataArrive(
								SpeechSynthesizer.this, (byte[]) msg.obj,
								msg.arg1 < 0);
					}
					break;
				case 1001:
				case 1002:
					ttsError = (SpeechError) msg.obj;

					if (listener != null)
						listener.onError(SpeechSynthesizer.this, ttsError);
					SpeechLogger.logE("synthesizer error, code: "
							+ ttsError.errorCode);
					if (ttsError.errorCode == SYNTHESIZER_VERIFY_ERROR) {
						e.a(context).b();
					}
					// With state -1, for instance after the constructor's key error, everything is
					// stopped and state stays -1. Otherwise only the audio source is told b(true),
					// and state is not changed.
					if (state == TTS_STATE_ERROR)
						stopWithError();
					else
						audioSource.b(true);

					break;
				}
			}
		};
	}

	public SpeechSynthesizer(Context context, String apiKey,
			SpeechSynthesizerListener listener) {
		this.context = context;
		this.apiKey = apiKey;
		this.listener = listener;
		this.params = new com.baidu.speechsynthesizer.a.a();

		initHandlers();

		if (!hasApiKey()) {
			// SYNTHESIZER_ERROR_INIT_PARAM_ERROR equals 1001, so this reaches the error branch of
			// callbackHandler once the main looper runs, after the constructor has returned; state
			// stays -1.
			callbackHandler.sendMessage(callbackHandler
					.obtainMessage(SYNTHESIZER_ERROR_INIT_PARAM_ERROR,
							new SpeechError(SYNTHESIZER_ERROR_INIT_PARAM_ERROR)));
		} else
			state = 0;
	}

	public void setApiKey(String apiKey, String secretKey) {
		e.a(this.context).a = apiKey;
		e.a(this.context).b = secretKey;
		e.a(this.context).b();
	}

	public int setParam(String paramName, String paramValue) {
		// The key "server" is matched case-insensitively and stored in a static field; an empty
		// value returns 2 and changes nothing. Other names go to params, which decides the return
		// code.
		if (paramName.equalsIgnoreCase("server")) {
			if (paramValue.length() == 0) {
				return 2;
			}
			d.a = paramValue;

			return 0;
		}

		return this.params.a(paramName, paramValue);
	}

	public void setAudioStreamType(int streamType) {
		this.audioStreamType = streamType;
	}

	public int synthesize(String text) {
		return startSynthesis(text, false);
	}

	public int speak(String text) {
		return startSynthesis(text, true);
	}

	private int startSynthesis(String text, boolean play) {
		// Checks run in order: uninitialized state, then null or empty text, then length. No work
		// starts unless all of them pass.
		if (state == TTS_STATE_ERROR) {
			return SYNTHESIZER_ERROR_UNINITIALIZED_ERROR;
		}

		if (text == null || text.length() == 0) {
			return SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR;
		}
		int textLength;

		// Text length is measured in GBK bytes
		try {
			// GBK takes two bytes per Chinese character and one per ASCII character, so 600
			// Chinese characters (1200 bytes) fail the 1024 limit while 1000 ASCII characters
			// pass. The character count is the fallback if GBK is unavailable.
			textLength = text.getBytes("gbk").length;
		} catch (UnsupportedEncodingException e) {
			textLength = text.length();
		}
		if (textLength > 1024) {
			return SYNTHESIZER_ERROR_TOO_LONG_TEXT_ERROR;
		}

		// The audio source is prepared first because both the player and the synthesis task are
		// constructed around it.
		prepareAudioSource(play);
		audioSource.a(com.baidu.speechsynthesizer.utility.a.a());
		if (play) {
			startPlayer();
		}

		initSynthTask();
		synthTask.a(text);

		// The state is posted rather than set directly, so it becomes 1 only when the main looper
		// handles the message.
		stateHandler.sendEmptyMessage(1);

		if (this.listener != null) {
			// The listener hears onStartWorking before the task is started with b().
			this.listener.onStartWorking(this);
		}
		SpeechLogger.logD("synthesizer start working");
		synthTask.b();

		return SYNTHESIZER_REQUEST_SUCCESS;
	}

	private void prepareAudioSource(boolean play) {
		// Created once with params and the callback handler. Later runs call a() on the existing
		// instance before passing the play flag.
		if (this.audioSource == null)
			this.audioSource = new com.baidu.speechsynthesizer.b.a(this.params, this.callbackHandler);
		else {
			this.audioSource.a();
		}
		this.audioSource.a(play);
	}

	private void initSynthTask() {
		if (synthTask == null) {
			synthTask = new com.baidu.speechsynthesizer.c.a(context, params, audioSource, callbackHandler);
		} else
			synthTask.a();
	}

	private void startPlayer() {
		// An existing player first gets c(), the same call stopPlayer uses. The stream type is
		// applied on every start, so setAudioStreamType takes effect only at the next speak().
		if (player != null) {
			player.c();
		} else {
			player = new com.baidu.speechsynthesizer.d.a(context, audioSource, params, new PlayerListener());
		}
		player.a(audioStreamType);
		player.a();
		playerStarted = true;
	}

	public int pause() {
		if (state == TTS_STATE_ERROR) {
			return SYNTHESIZER_ERROR_UNINITIALIZED_ERROR;
		}

		// This returns the not-started code rather than touching a player that may still be null.
		if (!playerStarted) {
			return SYNTHESIZER_ERROR_PLAYER_NOT_STARTED;
		}
		player.b();
		return 0;
	}

	public int resume() {
		if (state == TTS_STATE_ERROR) {
			return SYNTHESIZER_ERROR_UNINITIALIZED_ERROR;
		}

		if (!playerStarted) {
			return SYNTHESIZER_ERROR_PLAYER_NOT_STARTED;
		}
		// This is the same a() call that startPlayer makes after setting the stream type.
		player.a();
		return 0;
	}

	public void cancel() {
		// Does nothing when state is -1, so a cancel after an error stop is silent.
		if (state == TTS_STATE_ERROR)
			return;
		stopSynthesis();

		stateHandler.sendEmptyMessage(0);

		if (this.listener != null) {
			this.listener.onCancel(this);
		}
		SpeechLogger.logD("synthesize canceled!");
	}

	private void stopWithError() {
		stopSynthesis();

		// Once handled, state -1 makes startSynthesis, pause, resume and cancel return early, and
		// no path in this class sets it back.
		stateHandler.sendEmptyMessage(-1);
	}

	private void stopSynthesis() {
		cancelSynthTask();
		stopPlayer();
	}

	private void cancelSynthTask() {
		// Both stop helpers tolerate parts that never started: the task may be null, and the
		// player is touched only if it was started.
		if (synthTask != null)
			synthTask.c();
	}

	private void stopPlayer() {
		if (playerStarted) {
			player.c();
			playerStarted = false;
		}
	}

	/**
	 * Relays each player event to the matching listener method with this synthesizer as source,
	 * logging it first; with no listener, only the log happens.
	 */
	private class PlayerListener implements c {
		private PlayerListener() {
		}

		@Override
		public void a(b player) {
			SpeechLogger.logD("start playing");

			if (SpeechSynthesizer.this.listener != null)
				SpeechSynthesizer.this.listener.onSpeechStart(SpeechSynthesizer.this);
		}

		@Override
		public void b(b player) {
			SpeechLogger.logD("player paused");
			if (SpeechSynthesizer.this.listener != null)
				SpeechSynthesizer.this.listener.onSpeechPause(SpeechSynthesizer.this);
		}

		@Override
		public void c(b player) {
			SpeechLogger.logD("player resumed");
			if (SpeechSynthesizer.this.listener != null)
				SpeechSynthesizer.this.listener.onSpeechResume(SpeechSynthesizer.this);
		}

		@Override
		public void d(b player) {
			SpeechLogger.logD("player finished");
			if (SpeechSynthesizer.this.listener != null)
				SpeechSynthesizer.this.listener.onSpeechFinish(SpeechSynthesizer.this);
		}

		@Override
		public void a(b player, int error) {
			// The player's error code is wrapped in a SpeechError so it reaches the same onError
			// as synthesis errors.
			SpeechLogger.logE("player error, code: " + error);
			if (SpeechSynthesizer.this.listener != null)
				SpeechSynthesizer.this.listener.onError(
						SpeechSynthesizer.this, new SpeechError(error));
		}
	}
}
