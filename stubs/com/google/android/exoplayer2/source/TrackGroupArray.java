// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which Maven Central does not serve:
// the tracks of the prepared media.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
