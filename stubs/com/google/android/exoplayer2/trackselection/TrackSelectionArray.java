// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which Maven Central does not serve:
// the tracks selected for playing.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
