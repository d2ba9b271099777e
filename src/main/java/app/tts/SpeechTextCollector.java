/*
 * Gathers the words of text paragraphs into a list of strings and sends their concatenation to the
 * shared SpeechPlayer. collectWords adds at most one entry per call, and the list persists until
 * clearCollected. startSpeech also broadcasts "broadcast_play_tab" when the set activity's window
 * has the fullscreen flag.
 */
package app.tts;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;

import org.geometerplus.zlibrary.text.view.ZLTextElement;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextWord;

/**
 * 收集要朗读的文本
 *
 */
public class SpeechTextCollector {
    private Activity activity = null;
    private boolean inFullscreen = false;

    private ArrayList<String> texts = new ArrayList<String>();
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    public String getCollectedText() {
        String s = "";
        for (int i=0; i<texts.size(); i++) {
            // Entries are joined with no separator between them.
            s += texts.get(i);
        }
        Log.i("111111con", s+"con");
        return s;
    }
    public void clearCollected() {
        texts.clear();
    }

    public void startSpeech() {
        SpeechManager.SpeechPlayer player = SpeechManager.getInstance().getPlayer();
        if (player != null) {
            // This only stores the text in the player; nothing is heard until playPending runs.
            player.speak(getCollectedText());
        }
        if (activity != null && ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)) {
            inFullscreen = true;
            Intent intent = new Intent("broadcast_play_tab");
            activity.sendBroadcast(intent);
        } else {
            inFullscreen = false;
        }
    }
    public void collectWords(ZLTextParagraphCursor paragraphCursor, int wordIndex, int paragraphIndexTo) {
        String words = "";
        // Covers indexes from wordIndex up to but not including paragraphIndexTo; null elements
        // and anything that is not a ZLTextWord are skipped, and the words are concatenated
        // without spaces.
        while (wordIndex < paragraphIndexTo) {
            ZLTextElement e = paragraphCursor.getElement(wordIndex);
            if (e != null && (e instanceof ZLTextWord)) {
                words += e;
            }
            wordIndex++;
        }
        if (!words.isEmpty()) {
            texts.add(words);
        }
    }

    static private SpeechTextCollector instance;
    public static SpeechTextCollector getInstance() {
        if (instance == null) {
            instance = new SpeechTextCollector();
            instance.clearCollected();
        }
        return instance;
    }
}
