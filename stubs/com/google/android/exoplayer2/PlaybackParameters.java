// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which Maven Central does not serve:
// playback speed and pitch (this player plays at normal speed only, so it never reports a change).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
