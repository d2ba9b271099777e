package ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A countdown in whole seconds (the 60-second wait before a new SMS code or a new submit). The
 * text is the time format with "mm" replaced by the minutes and "ss" by the seconds (all the
 * seconds when the format has no "mm"). When it reaches zero it stops and tells its
 * OnTimeCompleteListener.
 */
public class Anticlockwise extends TextView {

    public interface OnTimeCompleteListener {
        void onTimeComplete();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            remaining--;
            showTime();
            if (remaining <= 0) {
                running = false;
                if (listener != null) {
                    listener.onTimeComplete();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private String timeFormat = "mm:ss";
    private long total;
    private long remaining;
    private boolean running;
    private OnTimeCompleteListener listener;

    public Anticlockwise(Context context) {
        super(context);
    }

    public Anticlockwise(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Anticlockwise(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
        this.listener = listener;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
        showTime();
    }

    /** The length of the countdown in seconds; the time left is reset to it. */
    public void initTime(long seconds) {
        total = seconds;
        remaining = seconds;
        showTime();
    }

    public void setTime(long seconds) {
        initTime(seconds);
    }

    /** Counts down, from the full length again if the last countdown ran out. */
    public void start() {
        if (remaining <= 0) {
            remaining = total;
        }
        run();
    }

    /** Counts down from the full length. */
    public void restart() {
        remaining = total;
        run();
    }

    public void startCountdown() {
        restart();
    }

    /** Counts on from the time left. */
    public void continueCountdown() {
        if (remaining > 0) {
            run();
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isTimeUp() {
        return remaining <= 0;
    }

    private void run() {
        stop();
        showTime();
        running = true;
        handler.postDelayed(tick, 1000);
    }

    private void showTime() {
        long seconds = Math.max(remaining, 0);
        String text = timeFormat == null ? "" : timeFormat;
        if (text.contains("mm")) {
            text = text.replace("mm", String.format(Locale.US, "%02d", seconds / 60));
            seconds %= 60;
        }
        setText(text.replace("ss", String.format(Locale.US, "%02d", seconds)));
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
