package ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * The answer-time clock of exams and contests, counted in seconds. It can start from time already
 * used, and stop() freezes the reading, so getTime() gives the same value until it runs again.
 */
public class CustomChronometer extends Chronometer {

    private boolean running;
    private long stoppedSeconds;

    public CustomChronometer(Context context) {
        super(context);
    }

    public CustomChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Seconds on the clock. */
    public long getTime() {
        if (!running) {
            return stoppedSeconds;
        }
        return (SystemClock.elapsedRealtime() - getBase()) / 1000;
    }

    /** Shows seconds already used, without running. */
    public void resetToPastTime(long seconds) {
        stop();
        stoppedSeconds = seconds;
        setBase(SystemClock.elapsedRealtime() - seconds * 1000);
    }

    /** Runs on from seconds already used. */
    public void startFrom(long seconds) {
        setBase(SystemClock.elapsedRealtime() - seconds * 1000);
        running = true;
        start();
    }

    /** Runs from zero. */
    public void restart() {
        startFrom(0);
    }

    @Override
    public void stop() {
        if (running) {
            stoppedSeconds = getTime();
            running = false;
        }
        super.stop();
    }
}
