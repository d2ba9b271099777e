// Stand-in for the Baidu TTS SDK (com.baidu.tts, a jar download), which Maven Central does not
// serve: an error reported to the listener.
package com.baidu.tts.client;

public class SpeechError {
}
