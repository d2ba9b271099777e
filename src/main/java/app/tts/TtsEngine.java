/*
 * Wraps the Baidu SpeechSynthesizer. init copies the model assets into a directory on external
 * storage, and initSynthesizer then configures, authorizes and starts the synthesizer with model
 * paths in that directory. speak sends short text straight through. Text over 1024 bytes in GBK is
 * cut by splitText into chunks of at most 1024 GBK bytes, which batchSpeak queues with ids
 * counting down to "0", the id SpeechManager watches for. pause, resume and stop pass straight to
 * the synthesizer, so initSynthesizer must have set it first.
 */
package app.tts;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TtsEngine {
    private final String baiduDirName = "baiduTTS";
    private final String speechModelName = "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";
    private final String textModelName = "bd_etts_text.dat";
    private final String licenseName = "temp_license";

    /**
     * Set on the first init call and kept afterwards; initSynthesizer builds both model paths from
     * it, so init has to run first.
     */
    private String saveDirectory;

    private SpeechSynthesizer synthesizer;

    void init(Context context) {
        // check asset resource
        if (saveDirectory == null) {
            saveDirectory = Environment.getExternalStorageDirectory().toString() + "/" + baiduDirName;
        }
        ensureDirectory(saveDirectory);
        copyAssetFile(context, false, speechModelName, saveDirectory + "/" + speechModelName);
        copyAssetFile(context, false, textModelName, saveDirectory + "/" + textModelName);
    }

    private void ensureDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * With resumeFromAsset false, an existing destination is kept as is. A file left by an
     * interrupted copy therefore counts as present on later calls. A copy error is printed and the
     * partial file is removed.
     */
    private void copyAssetFile(Context context, boolean resumeFromAsset, String srcfilename, String destfilename) {
        // no need to copy
        File f = new File(destfilename);
        if (!resumeFromAsset && f.exists()) {
            return;
        }

        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = context.getResources().getAssets().open(srcfilename);
            out = new FileOutputStream(destfilename);

            byte[] buffer = new byte[1024];
            int nr = 0;
            // read returns -1 only at the end of the stream, so the loop copies 1024-byte blocks
            // until then.
            while ((nr = in.read(buffer, 0, buffer.length)) >= 0) {
                out.write(buffer, 0, nr);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            f.delete();
        } catch (IOException e) {
            e.printStackTrace();
            f.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void speak(String text) {

        try {
            Log.i("111111te", text);
            Log.i("111111sp", "" + text.getBytes("gbk").length);
            // > 1024 problem
            if (!text.isEmpty() && text.getBytes("gbk").length > 1024) {
                // Reached only when the GBK byte length exceeds 1024, measured in bytes and not
                // chars: 600 Chinese characters take 1200 bytes and are split, while 1000 ASCII
                // characters take 1000 and are not.
                List<Pair<String, String>> texts = new ArrayList<Pair<String, String>>();
                List<String> l = splitText(text, 1024);
                if (l != null) {
                    // save the number of all blocks
                    for (int i = 0; i < l.size(); i++) {
                        // The first of n chunks gets id n-1 and the last gets "0".
                        texts.add(new Pair<String, String>(l.get(i), "" + (l.size() - 1 - i))); // give new block ID
                    }
                }
                // If splitText returned null, the list is empty and nothing is queued.
                int res = batchSpeak(texts);
                Log.i("111111log", "" + res);
                return;
            }

            synthesizer.speak(text);
        } catch (Exception e) {
            // Encoding and engine errors are printed and swallowed, so callers get no sign that
            // speech failed.
            e.printStackTrace();
        }
    }

    /*
    Queues each text as its own utterance; the pair's second value, if any, is the utterance id.
     */
    public int batchSpeak(List<Pair<String, String>> texts) {
        List<SpeechSynthesizeBag> bags = new ArrayList<SpeechSynthesizeBag>();
        for (Pair<String, String> p : texts) {
            SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
            bag.setText(p.first);
            if (p.second != null) {
                bag.setUtteranceId(p.second);
            }
            bags.add(bag);
        }

        return synthesizer.batchSpeak(bags);

    }

    public List<String> splitText(String text, int num) {

        if (text == null) {
            // A null text gives null, which speak turns into an empty batch.
            return null;
        }

        try {
            List<String> list = new ArrayList<String>();
            int start = 0;
            // judge whether num greater than text length
            int end = num > text.length() ? text.length() : num;
            String str;
            // Worked example with num 1024 and 1500 two-byte characters: end starts at 1024, and
            // the 2048 bytes shrink it char by char to 512; the next window, 512 to 1500, shrinks
            // to end at 1024; the last, 1024 to 1500, is 952 bytes and is kept, giving chunks of
            // 512, 512 and 476 chars.
            while (start < text.length()) {
                str = text.substring(start, end);
                // Re-encodes the candidate after each one-char step, so every chunk ends on a
                // character boundary within the byte limit.
                while (str.getBytes("GBK").length > num) {
                    --end;
                    str = text.substring(start, end);
                }
                list.add(text.substring(start, end));
                // reset start end
                start = end;
                end = end + num;
                end = end > text.length() ? text.length() : end;
            }
            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void pause() {
        synthesizer.pause();
    }

    public void resume() {
        synthesizer.resume();
    }

    /**
     * Clears the shared speaking flag before stopping, the reverse of playPending, which sets it.
     */
    public void stop() {
        if (SpeechManager.getInstance()!=null){
            SpeechManager.getInstance().setSpeaking(false);
        }
        synthesizer.stop();

    }

    void initSynthesizer(Context context, SpeechSynthesizerListener listener) {

        // Gets the library's shared synthesizer and attaches the given listener, which
        // SpeechManager.init passes as itself.
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(listener);
        synthesizer.setStereoVolume(0.2f,0.2f);

        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH,"5");

        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, saveDirectory + "/" + textModelName);
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, saveDirectory + "/" + speechModelName);

        // The package name picks which of two app id and key sets the synthesizer uses.
        if (TextUtils.equals(context.getPackageName(), "com.ixletia")) {
            Log.d("BuildConfig", "release");
            synthesizer.setAppId("YOUR_RELEASE_APP_ID");

            synthesizer.setApiKey("YOUR_RELEASE_API_KEY",
                    "YOUR_RELEASE_SECRET_KEY");
        } else {
            synthesizer.setAppId("YOUR_DEBUG_APP_ID");

            synthesizer.setApiKey("YOUR_DEBUG_API_KEY",
                    "YOUR_DEBUG_SECRET_KEY");
            Log.d("BuildConfig", "debug");
        }
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "3");

        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // optional model path
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, saveDirectory + "/" + textModelName);
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, saveDirectory + "/" + speechModelName);

        // authorize
        AuthInfo authInfo = synthesizer.auth(TtsMode.MIX);

        // A failed auth is only logged; initTts below still runs.
        if (!authInfo.isSuccess()) {
            Log.e("TtsEngine", "auth failed: " + authInfo.getTtsError().getDetailMessage());
        }
        // init
        synthesizer.initTts(TtsMode.MIX);
    }
}
