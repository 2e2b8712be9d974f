// Stand-in for the Baidu TTS SDK's engine mode (com.baidu.tts.client.TtsMode); only the mode the
// app asks for.
package com.baidu.tts.client;

public enum TtsMode {
    /** Online and offline engines mixed. */
    MIX
}
