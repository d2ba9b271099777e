// Stand-in for the Baidu TTS SDK (com.baidu.tts, a jar download), which Maven Central does not
// serve. The speech engine is not rebuilt and no sound is made: utterances are queued and
// "spoken" one after another by the clock (SPEECH_MS_PER_CHAR for each character), the listener
// hearing synthesize start and finish, speech start, progress and finish for each on the main
// looper. pause() holds the queue, resume() goes on, stop() drops it. Authorization is a service
// this stand-in cannot reach, so auth() always refuses; the local engine works without it.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayDeque;
import java.util.List;

public class SpeechSynthesizer {

    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    /** How long one character takes to speak. */
    public static final long SPEECH_MS_PER_CHAR = 200;

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<SpeechSynthesizeBag> queue = new ArrayDeque<>();
    private SpeechSynthesizerListener listener;
    private SpeechSynthesizeBag speaking;
    private boolean paused;

    private final Runnable finishSpeaking = new Runnable() {
        @Override
        public void run() {
            SpeechSynthesizeBag done = speaking;
            speaking = null;
            if (listener != null) {
                listener.onSpeechProgressChanged(done.getUtteranceId(), done.getText().length());
                listener.onSpeechFinish(done.getUtteranceId());
            }
            speakNext();
        }
    };

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** Volume is not played out by this stand-in. */
    public int setStereoVolume(float left, float right) {
        return 0;
    }

    /** Voice, speed and model settings do not change this stand-in's timing. */
    public int setParam(String key, String value) {
        return 0;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(new TtsError("authorization service unreachable"));
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    /** Speaks text as utterance "0". */
    public int speak(String text) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        bag.setUtteranceId("0");
        queue.add(bag);
        speakNext();
        return 0;
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        queue.addAll(bags);
        speakNext();
        return 0;
    }

    public int pause() {
        paused = true;
        if (speaking != null) {
            handler.removeCallbacks(finishSpeaking);
            queue.addFirst(speaking);
            speaking = null;
        }
        return 0;
    }

    public int resume() {
        paused = false;
        speakNext();
        return 0;
    }

    public int stop() {
        handler.removeCallbacks(finishSpeaking);
        queue.clear();
        speaking = null;
        return 0;
    }

    private void speakNext() {
        if (paused || speaking != null || queue.isEmpty()) {
            return;
        }
        speaking = queue.poll();
        String id = speaking.getUtteranceId();
        String text = speaking.getText() == null ? "" : speaking.getText();
        speaking.setText(text);
        if (listener != null) {
            listener.onSynthesizeStart(id);
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
        }
        handler.postDelayed(finishSpeaking, text.length() * SPEECH_MS_PER_CHAR);
    }
}
