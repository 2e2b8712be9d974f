// Stand-in for the Baidu voice recognition SDK's session settings (com.baidu.voicerecognition
// .android.VoiceRecognitionConfig). VoiceRecognitionClient passes the language on to
// android.speech; the rest has no Android counterpart and is only kept.
package com.baidu.voicerecognition.android;

public class VoiceRecognitionConfig {
    int prop;
    String language;
    boolean voicePower;
    int sampleRate;
    boolean enableVAD;

    /** The kind of speech expected (for example 20000). */
    public void setProp(int prop) {
        this.prop = prop;
    }

    /** A BCP 47 tag, for example "cmn-Hans-CN". */
    public void setLanguage(String language) {
        this.language = language;
    }

    public void enableVoicePower(boolean enable) {
        this.voicePower = enable;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setmEnableVAD(boolean enable) {
        this.enableVAD = enable;
    }
}
