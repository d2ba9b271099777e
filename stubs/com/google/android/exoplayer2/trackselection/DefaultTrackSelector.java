// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which Maven Central does not serve:
// picks the tracks to play (there is one audio track to pick).
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
}
