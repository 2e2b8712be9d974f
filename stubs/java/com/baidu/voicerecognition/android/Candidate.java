// Stand-in for the Baidu voice recognition SDK's candidate (com.baidu.voicerecognition.android
// .Candidate): one of the texts the recogniser offers for what it heard.
package com.baidu.voicerecognition.android;

public class Candidate {
    private final String word;

    public Candidate(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }
}
