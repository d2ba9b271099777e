/*
 * Records microphone audio to an AMR-NB file in the voice directory from AppDirectories and
 * reports input levels to a caller-supplied Handler. startRecording creates a fresh MediaRecorder,
 * names the file, starts capture and launches a thread that polls the amplitude while the
 * recording flag is true. finishRecording keeps the file and returns its duration, while
 * stopRecording deletes the file. Both release the recorder and clear the flag, which ends the
 * polling.
 */
package utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class AudioRecorder {
    MediaRecorder recorder;
    private boolean recording = false;
    private String outputPath = null;
    private String fileName = null;
    private File outputFile;
    private long startTime;
    private Handler handler;

    public AudioRecorder(Handler handler) {
        this.handler = handler;
    }


    /**
     * Returns the new file's absolute path, or null when a step throws IOException; in that case
     * the recorder is released and no polling thread starts. A recorder left from an earlier call
     * is released first, so only one MediaRecorder is held at a time.
     */
    public String startRecording(String dirString, String subDirString, Context context) {

        outputFile = null;

        try {

            if (recorder != null) {
                recorder.release();
                recorder = null;
            }

            this.recorder = new MediaRecorder();
            this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            this.recorder.setAudioChannels(1);

            // fileName must be set first, because buildOutputPath appends it to the voice
            // directory.
            this.fileName = createFileName(subDirString);
            this.outputPath = buildOutputPath();
            this.outputFile = new File(outputPath);

            this.recorder.setOutputFile(outputFile.getAbsolutePath());
            this.recorder.prepare();

            this.recording = true;

            this.recorder.start();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            recording = false;
            return null;
        }

        // Reports the current amplitude (scaled to 0..13) to the handler every 100 ms while recording
        Thread amp = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception, such as one from a recorder that another method has already
                // released, ends polling without notice.
                try {
                    while (recording) {
                        Message msg = new Message();
                        msg.what = 0;
                        // getMaxAmplitude gives the peak since its previous call, up to 32767, so
                        // each message holds the peak of the last interval; a peak of 16384
                        // becomes 212992 / 32767 = 6 after integer division.
                        msg.arg1 = recorder.getMaxAmplitude() * 13 / 32767;
                        handler.sendMessage(msg);
                        SystemClock.sleep(100);
                    }
                } catch (Exception e) {

                }

            }
        });

        amp.start();

        // finishRecording subtracts this start time to compute the duration.
        this.startTime = new Date().getTime();
        // Returns null when the recorder could not be prepared.
        return outputFile != null ? outputFile.getAbsolutePath() : null;
    }

    /**
     * Stops and releases the recorder, then deletes the output file so nothing is kept. If stop
     * throws, the finally block still releases the recorder, and the flag is cleared either way.
     * Does nothing when no recorder exists.
     */
    public void stopRecording() {

        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
                if (outputFile != null && outputFile.exists()
                        && !outputFile.isDirectory()) {
                    outputFile.delete();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
            }
            recording = false;
        }
    }

    /**
     * Keeps the file and returns the seconds since startRecording. Returns 0 when no recorder
     * exists or stop fails, and -1011 when the file exists but is empty, in which case the file is
     * deleted.
     */
    public int finishRecording() {
        if (recorder != null) {
            recording = false;
            boolean stopped = true;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                stopped = false;
            }
            recorder.release();
            recorder = null;
            // stop throws when nothing was recorded yet, e.g. on a release right after the start.
            if (!stopped) {
                if (outputFile != null) {
                    outputFile.delete();
                }
                return 0;
            }
            if (outputFile != null && outputFile.exists()
                    && outputFile.isFile() && outputFile.length() == 0) {
                outputFile.delete();
                return -1011;
            }
            // The cast covers the millisecond difference before the division, so 12,345 ms yields
            // 12 and any fraction of a second is dropped.
            int recordTime = (int) (new Date().getTime() - startTime) / 1000;
            return recordTime;
        }
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (recorder != null) {
            recorder.release();
        }
    }

    /**
     * Time.toString begins with the local date and time as compact digits with a T separator, so
     * the first 15 characters reach the seconds and files are told apart only down to the second.
     */
    public String createFileName(String subDirString) {
        Time now = new Time();
        now.setToNow();
        String time = now.toString();
        return subDirString + time.substring(0, 15) + ".amr";
    }

    public String buildOutputPath() {
        return AppDirectories.getInstance().getVoiceDir() + "/" + fileName;
    }
}
