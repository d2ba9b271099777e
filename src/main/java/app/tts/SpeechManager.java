/*
 * Holds the app-wide speech state, which is one TtsEngine, one SpeechPlayer and the speaking flag,
 * and receives the engine's callbacks. init must run before any speech, since it prepares the
 * engine and registers this object as its listener. Text reaches the engine in two steps:
 * SpeechPlayer.speak stores it and playPending passes it on. When the utterance with id "0"
 * finishes, the weakly held callback, normally the player, forwards the end to the
 * SpeakFinishListener.
 */
package app.tts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

import java.lang.ref.WeakReference;

public class SpeechManager implements SpeechSynthesizerListener {

    static SpeechManager instance;

    private TtsEngine synthesizer = null;
    WeakReference<SpeechDoneCallback> callback;
    SpeechPlayer player;
    SpeakFinishListener finishListener;
    boolean speaking=false;

    private SpeechManager() {

        player = new SpeechPlayer();
    }

    /**
     * Synchronized so only one instance and engine are built; the engine exists from here but has
     * no synthesizer until init runs.
     */
    public static synchronized SpeechManager getInstance() {
        if (instance == null) {
            instance = new SpeechManager();
            instance.synthesizer = new TtsEngine();
        }
        return instance;
    }

    public synchronized TtsEngine getSynthesizer() {
        return synthesizer;
    }

    public void init(Context context) {
        synchronized (synthesizer) {
            synthesizer.init(context);
            synthesizer.initSynthesizer(context, this);

            // The context must implement SpeakFinishListener, or this cast throws
            // ClassCastException.
            finishListener = (SpeakFinishListener) context;

        }
    }

    /**
     * Re-registers the player as the finish callback on every call; the manager holds the player
     * strongly, so the weak reference keeps it.
     */
    public SpeechPlayer getPlayer() {
        synchronized (instance) {
            instance.setCallback(instance.player);
        }
        return instance.player;
    }

    public boolean isSpeaking(){
        return speaking;
    }

    public void setSpeaking(boolean sp){
        speaking=sp;
    }

    @Override
    public void onSynthesizeStart(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

    }

    @Override
    public void onSynthesizeFinish(String s) {

    }

    @Override
    public void onSpeechStart(String s) {

    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    public void onSpeechFinish(String s) {

        Log.i("111111sfinish",s);
        // TtsEngine.speak numbers split chunks from the end, so with three chunks the ids are "2",
        // "1" and "0", and only the last chunk's finish passes this check.
        if (!TextUtils.isEmpty(s) && s.equals("0") && callback != null && callback.get() != null) {
            callback.get().onSpeechDone();
        }
    }

    @Override
    public void onError(String s, SpeechError speechError) {

    }

    public void setCallback(SpeechDoneCallback callback) {
        this.callback = new WeakReference<SpeechDoneCallback>(callback);
    }

    public interface SpeechDoneCallback {
        void onSpeechDone();
    }

    public class SpeechPlayer implements SpeechDoneCallback {

        private String pendingText = "";

        @Override
        public void onSpeechDone() {
            if (finishListener!=null){
                finishListener.onFinishSpeek();

                Log.i("111111on","finish");
           }
        }

        public void speak(String text) {
            synchronized (synthesizer) {
                synthesizer.pause();
                Log.i("111111c",text);
                Log.i("111111m",pendingText);
                pendingText = text;
                synthesizer.resume();

            }
        }

        public void playPending() {
            if (pendingText != null && !pendingText.isEmpty()) {
                SpeechManager.getInstance().getSynthesizer().speak(pendingText);
            }
            SpeechManager.getInstance().setSpeaking(true);
        }

        public String getPendingText() {
            return pendingText;
        }
    }

    public interface SpeakFinishListener {
        void onFinishSpeek();

    }
}
