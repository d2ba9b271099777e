// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which Maven Central does not serve:
// the error a player reports to its listeners.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
