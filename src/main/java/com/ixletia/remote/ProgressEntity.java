/*
 * Multipart HTTP body that reports upload progress. writeTo wraps the destination stream in
 * CountingOutputStream, which forwards each write and then reports the running byte total to the
 * listener.
 */
package com.ixletia.remote;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressEntity extends org.apache.http.entity.mime.MultipartEntity {

	public interface ProgressListener {
		/**
		 * Receives the cumulative byte count, not the size of the last chunk.
		 */
		void onProgress(long bytesWritten);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		/**
		 * Counts only bytes written through this stream, so each writeTo call starts again from
		 * zero.
		 */
		private long bytesWritten;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.bytesWritten = 0;
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			// Writes the whole block at once. FilterOutputStream's default would go byte by byte
			// through write(int) and count every byte twice.
			out.write(buffer, offset, length);
			bytesWritten += length;
			// Blocks of 1024 and 512 bytes give onProgress(1024), then onProgress(1536). The
			// listener must be non-null because it is always called.
			listener.onProgress(bytesWritten);
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten++;
			listener.onProgress(bytesWritten);
		}
	}

	private final ProgressListener listener;

	public ProgressEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}
}
