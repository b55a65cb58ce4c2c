package com.mirera.media;

import android.app.Activity;
import android.graphics.Bitmap;

public class MeHello {
	static {
		// Same library as the other media classes; loading it again has no effect.
		System.loadLibrary("hello-jni");
	}

	/**
	 * Native code finds this field by name and type; keep both.
	 */
	private int mNativeContext; // accessed by native methods

	/**
	 * Sets up the native side with the given url.
	 */
	public native int nativesetup(String url);

	/**
	 * Pushes audio data.
	 * 
	 * @param pbuf
	 *            audio samples
	 * @param buflen
	 *            length of pbuf
	 */
	public native int nativepushAudio(short[] pbuf, int buflen);

	/**
	 * Pushes video data.
	 * 
	 * @param pbuf
	 *            video data
	 * @param buflen
	 *            length of pbuf
	 */
	public native int nativepushVideo(byte[] pbuf, int buflen);

	/**
	 * Fetches a video frame into the given bitmap.
	 */
	public native int nativeVideoGet(Bitmap pbuf);

	public native short[] nativeAudioGet();

	public native int nativeAudioPlay(short[] pbuf);

	public native int nativeAudioOpen(Activity activity, Bitmap pbuf);

	public native int nativeAudioClose();

	public native int nativeclose();

}
