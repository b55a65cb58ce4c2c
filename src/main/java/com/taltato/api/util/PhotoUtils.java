package com.taltato.api.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for photos, faces and gifts. All return null when given null or an unreadable
 * file.
 */
public class PhotoUtils {

	private static final String TAG = "PhotoUtils";

	/**
	 * Decodes the file at full colour and scales it, filtered, to exactly width x height.
	 */
	public static Bitmap createScaleBitmapHighQuality(String path, int width, int height) {
		return createScaleBitmap(path, width, height, Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Decodes the file in RGB_565 with sub-sampling and scales it, unfiltered, to exactly width x
	 * height. Cheaper than the high-quality form.
	 */
	public static Bitmap createScaleBitmapLowQuality(String path, int width, int height) {
		return createScaleBitmap(path, width, height, Bitmap.Config.RGB_565, false);
	}

	private static Bitmap createScaleBitmap(String path, int width, int height,
			Bitmap.Config config, boolean filter) {
		if (path == null || width <= 0 || height <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			return null;
		}
		if (decoded.getWidth() == width && decoded.getHeight() == height) {
			return decoded;
		}
		return Bitmap.createScaledBitmap(decoded, width, height, filter);
	}

	/**
	 * Saves the bitmap as a JPEG (quality 90) named fileName in dir, creating dir if needed.
	 */
	public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
		if (bitmap == null) {
			return;
		}
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			Log.e(TAG, "cannot create " + dir);
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(folder, fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap failed", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	/**
	 * Crops the centre square of the bitmap into a circle on a transparent background.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = Math.min(w, h);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(w - size) / 2f, -(h - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return output;
	}

	/**
	 * Scales the bitmap to exactly width x height.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w == width && h == height) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / w, (float) height / h);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}
}
