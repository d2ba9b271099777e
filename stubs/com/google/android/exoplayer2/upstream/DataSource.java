// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which Maven Central does not serve: a
// source of media bytes and its factory.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the data and returns its length in bytes. */
    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
