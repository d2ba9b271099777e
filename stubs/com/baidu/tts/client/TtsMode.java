// Stand-in for the Baidu TTS SDK (com.baidu.tts, a jar download), which Maven Central does not
// serve: the engine mode.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
