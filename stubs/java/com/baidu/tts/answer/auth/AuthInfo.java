// Stand-in for the Baidu TTS SDK's licence check result (com.baidu.tts.answer.auth.AuthInfo),
// returned by SpeechSynthesizer.auth. It succeeds only when it carries no error.
package com.baidu.tts.answer.auth;

import com.baidu.tts.aop.tts.TtsError;

public class AuthInfo {
    private final TtsError ttsError;

    public AuthInfo(TtsError ttsError) {
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return ttsError == null;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}
