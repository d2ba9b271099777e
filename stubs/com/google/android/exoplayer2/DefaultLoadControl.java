// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which Maven Central does not serve:
// buffering policy (this player needs none; media is read from files).
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
