// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which Maven Central does not serve.
// The audio engine is not rebuilt: the player takes its source, reads the media's length and then
// plays by the clock, as far as the JVM allows. It reports BUFFERING on prepare, READY once the
// media is read (or an error when it cannot be), the position runs while playWhenReady is set,
// and ENDED comes when the position reaches the length. Events go to the listeners on the main
// looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = ExtractorMediaSource.TIME_UNSET;
    /** The position when the clock last stopped or was set. */
    private long positionMs;
    /** The elapsed real time at which the clock started, or -1 while it stands. */
    private long playingSince = -1;

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            stopClock();
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(final ExtractorMediaSource mediaSource) {
        stopClock();
        positionMs = 0;
        durationMs = ExtractorMediaSource.TIME_UNSET;
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    durationMs = mediaSource.readDurationMs();
                } catch (IOException e) {
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(e));
                    }
                    setState(STATE_IDLE);
                    return;
                }
                for (EventListener listener : listeners) {
                    listener.onTimelineChanged(new Timeline(), null);
                    listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
                }
                setState(STATE_READY);
                if (playWhenReady) {
                    startClock();
                }
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playWhenReady && state == STATE_READY) {
            startClock();
        } else {
            stopClock();
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        boolean running = playingSince >= 0;
        stopClock();
        this.positionMs = durationMs >= 0 ? Math.max(0, Math.min(positionMs, durationMs)) : Math.max(0, positionMs);
        if (state == STATE_ENDED) {
            setState(STATE_READY);
            running = playWhenReady;
        }
        if (running) {
            startClock();
        }
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs + (playingSince >= 0 ? SystemClock.elapsedRealtime() - playingSince : 0);
        return durationMs >= 0 ? Math.min(position, durationMs) : position;
    }

    @Override
    public void release() {
        stopClock();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private void startClock() {
        playingSince = SystemClock.elapsedRealtime();
        if (durationMs >= 0) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
        }
    }

    private void stopClock() {
        positionMs = getCurrentPosition();
        playingSince = -1;
        handler.removeCallbacks(endOfMedia);
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }
}
