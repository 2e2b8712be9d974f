// Stand-in for the Baidu TTS SDK's internal error (com.baidu.tts.aop.tts.TtsError): the outcome
// of the licence check, named by the app's own AuthCode.
package com.baidu.tts.aop.tts;

import com.baidu.tts.answer.auth.AuthCode;

public class TtsError {
    private final AuthCode authCode;

    public TtsError(AuthCode authCode) {
        this.authCode = authCode;
    }

    public int getCode() {
        return authCode.getCode();
    }

    public String getMessage() {
        return authCode.getMessage();
    }

    /** For example "(-8)文件不存在或者长度为0(下载失败)". */
    public String getDetailMessage() {
        return "(" + getCode() + ")" + getMessage();
    }
}
