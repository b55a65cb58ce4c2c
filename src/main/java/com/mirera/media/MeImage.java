/*
 * Exposes a native rotate_90_right that takes raw bytes, their width and height, and a target
 * Bitmap.
 */
package com.mirera.media;

import android.graphics.Bitmap;

public class MeImage {
	static {
		System.loadLibrary("hello-jni");
	}

	private int mNativeContext; // accessed by native methods

	public native void rotate_90_right(byte[] pdata, int width, int height,
			Bitmap img);

}
