// Stand-in for the Baidu TTS SDK (com.baidu.tts, a jar download), which Maven Central does not
// serve: the reason an authorization failed.
package com.baidu.tts.aop.tts;

public class TtsError {
    private final String detailMessage;

    public TtsError(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
