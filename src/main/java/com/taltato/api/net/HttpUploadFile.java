/*
 * Runnable that POSTs a CustomMultiPartEntity over HttpURLConnection. It hooks a percent listener
 * into the entity, streams the body, reads the whole reply only on HTTP 200, closes the
 * connection, then hands the reply or null to onUploadFinished.
 */
package com.taltato.api.net;

import android.util.Log;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a multipart body to a URL; run it on a background thread. The listener hears the
 * progress in percent while the body is sent, then onUploadFinished with the reply body, or
 * with null when the upload failed (no connection, or a reply other than HTTP 200).
 */
public class HttpUploadFile implements Runnable {

	private static final String LOG_TAG = "HttpUploadFile";

	public interface UploadProgressListener {
		void onProgressChanged(int persent);

		void onUploadFinished(byte[] data);
	}

	private final String url;
	private final CustomMultiPartEntity entity;
	private final UploadProgressListener listener;

	public HttpUploadFile(String url, CustomMultiPartEntity entity,
			UploadProgressListener listener) {
		this.url = url;
		this.entity = entity;
		this.listener = listener;
	}

	@Override
	public void run() {
		byte[] reply = null;
		HttpURLConnection conn = null;
		try {
			final long total = entity.getContentLength();
			entity.setProgressListener(new CustomMultiPartEntity.ProgressListener() {
				// Starts at -1 so the first callback, even at 0%, is reported; after that only
				// changes of the whole percent are. E.g. total 2000: 19 bytes gives 0%, 20 bytes
				// gives 1%.
				private int lastPersent = -1;

				public void transferred(long bytes) {
					// An unknown (-1) or zero length gives no progress, which also avoids a
					// division by zero.
					if (total <= 0 || listener == null) {
						return;
					}
					int persent = (int) (bytes * 100L / total);
					if (persent != lastPersent) {
						lastPersent = persent;
						listener.onProgressChanged(persent);
					}
				}
			});
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			Header contentType = entity.getContentType();
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType.getValue());
			}
			// A known length is sent as a fixed Content-Length so the body is streamed, not
			// buffered; otherwise chunked mode with the default chunk size.
			if (total >= 0) {
				conn.setFixedLengthStreamingMode(total);
			} else {
				conn.setChunkedStreamingMode(0);
			}
			OutputStream out = conn.getOutputStream();
			try {
				// Progress callbacks fire on this thread while the body is written.
				entity.writeTo(out);
				out.flush();
			} finally {
				out.close();
			}
			int statusCode = conn.getResponseCode();
			Log.d(LOG_TAG, "statusCode= " + statusCode);
			// Any other status leaves reply null, which the listener sees as a failure.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						bos.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				reply = bos.toByteArray();
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "upload to " + url + " failed", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (listener != null) {
			listener.onUploadFinished(reply);
		}
	}
}
