// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which Maven Central does not serve:
// picks the container extractor (here: audio length from the platform's metadata reader, else from
// the MPEG audio frame headers).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
