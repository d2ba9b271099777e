// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which Maven Central does not serve:
// the timeline of the prepared media.
package com.google.android.exoplayer2;

public final class Timeline {
}
