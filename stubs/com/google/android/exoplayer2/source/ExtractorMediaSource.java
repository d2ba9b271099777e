// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which Maven Central does not serve:
// media read from a data source. Its length is what the platform's metadata reader tells (on a
// device) or, failing that, what the bit rate in the first MPEG audio layer III frame header gives
// for the file's size.
package com.google.android.exoplayer2.source;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ExtractorMediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    /** The length of media whose length cannot be told. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private static final int[] BITRATES_V1_L3 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2_L3 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Reads the media and returns its length in milliseconds, or TIME_UNSET. */
    public long readDurationMs() throws IOException {
        DataSource source = dataSourceFactory.createDataSource();
        try {
            long length = source.open(new DataSpec(uri));
            Long platform = platformDurationMs();
            return platform != null ? platform : mpegDurationMs(source, length);
        } catch (final IOException e) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onLoadError(e);
                    }
                });
            }
            throw e;
        } finally {
            source.close();
        }
    }

    private Long platformDurationMs() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? null : Long.valueOf(duration);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    private static long mpegDurationMs(DataSource source, long length) throws IOException {
        byte[] buffer = new byte[4096];
        int read = readFully(source, buffer);
        long bufferPos = 0;
        long audioStart = 0;
        if (read >= 10 && buffer[0] == 'I' && buffer[1] == 'D' && buffer[2] == '3') {
            // ID3v2 tag: 10 header bytes, then a size of four 7-bit bytes
            audioStart = 10 + ((buffer[6] & 0x7f) << 21 | (buffer[7] & 0x7f) << 14 | (buffer[8] & 0x7f) << 7 | (buffer[9] & 0x7f));
        }
        while (read > 2 && bufferPos < audioStart + 1024 * 1024) {
            for (int i = 0; i + 2 < read; i++) {
                long at = bufferPos + i;
                int b1 = buffer[i + 1] & 0xff;
                if (at < audioStart || (buffer[i] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || ((b1 >> 1) & 3) != 1) {
                    continue;
                }
                // a layer III frame header: version bits 3 = MPEG 1, 2 = MPEG 2, 0 = MPEG 2.5
                int version = (b1 >> 3) & 3;
                int index = (buffer[i + 2] & 0xff) >> 4;
                if (version == 1 || index == 0 || index == 15) {
                    continue;
                }
                int kbps = (version == 3 ? BITRATES_V1_L3 : BITRATES_V2_L3)[index];
                // kbit per second is bit per millisecond
                return (length - at) * 8 / kbps;
            }
            bufferPos += read;
            read = readFully(source, buffer);
        }
        return TIME_UNSET;
    }

    private static int readFully(DataSource source, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = source.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
