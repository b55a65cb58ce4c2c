/*
 * Multipart request body that can report upload progress. When a listener is set, writeTo wraps
 * the target stream in a filter that adds up every byte written and passes the running total to
 * the listener after each write; without a listener it writes exactly as the parent does.
 */
package com.taltato.api.net;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A multipart body that reports how many bytes have been written, so an upload can show its
 * progress (see HttpUploadFile).
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long bytes);
	}

	private ProgressListener progressListener;

	public CustomMultiPartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
		super(mode, boundary, charset);
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		final ProgressListener listener = progressListener;
		if (listener == null) {
			super.writeTo(outstream);
			return;
		}
		// The count lives in this wrapper, so each writeTo call starts again from 0, and the
		// listener was copied first so a later setProgressListener cannot change a write in
		// progress.
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
