package com.taltato.api.data.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews: shows the loading image, fetches the URL with a GET on
 * a background thread, decodes it down to about imageSize pixels and sets it on the UI thread.
 * Decoded images are kept in a memory cache. A view reused by a list only gets the image of the
 * URL it was last asked for.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	/** Shared by all fetchers: a cache of up to 1/8 of the heap, sized in KB. */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The URL each view waits for. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final int imageSize;
	private int loadingResId;
	private volatile boolean exitTasksEarly;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingResId = resId;
	}

	/**
	 * When true, loads that have not reached the network yet are dropped and finished loads are
	 * not shown.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.length() == 0) {
			synchronized (pending) {
				pending.remove(imageView);
			}
			showLoading(imageView);
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			synchronized (pending) {
				pending.remove(imageView);
			}
			imageView.setImageBitmap(cached);
			return;
		}
		synchronized (pending) {
			pending.put(imageView, url);
		}
		showLoading(imageView);
		executor.execute(new Runnable() {
			public void run() {
				if (exitTasksEarly || !isWanted(imageView, url)) {
					return;
				}
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						if (!exitTasksEarly && isWanted(imageView, url)) {
							synchronized (pending) {
								pending.remove(imageView);
							}
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private void showLoading(ImageView imageView) {
		if (loadingResId != 0) {
			imageView.setImageResource(loadingResId);
		}
	}

	private boolean isWanted(ImageView imageView, String url) {
		synchronized (pending) {
			return url.equals(pending.get(imageView));
		}
	}

	private Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return decode(out.toByteArray());
		} catch (IOException e) {
			Log.w(TAG, "cannot load " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least imageSize.
	 */
	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (imageSize > 0) {
			while (options.outWidth / (sample * 2) >= imageSize
					&& options.outHeight / (sample * 2) >= imageSize) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
