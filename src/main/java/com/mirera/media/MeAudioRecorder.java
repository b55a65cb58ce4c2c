package com.mirera.media;

import java.lang.ref.WeakReference;

public class MeAudioRecorder {
	static {
		// Every media class loads the same library; a repeat load in the same class loader does
		// nothing.
		System.loadLibrary("hello-jni");
	}

	/**
	 * Native code finds this field by name and type, so keep both unchanged.
	 */
	private int mNativeContext; // accessed by native methods

	// Called by native code; events are ignored.
	private static void postEventFromNative(Object recorder_ref, int what,
			int arg1, int arg2, Object obj) {

	}

	public MeAudioRecorder() {
		// The native side holds only a weak reference, so it does not keep this recorder alive.
		native_setup(new WeakReference<MeAudioRecorder>(this));
	}

	/**
	 * Frees the resources used by this object.
	 */
	public void release() {
		_release();
	}

	@Override
	protected void finalize() {
		// Frees native state when release() was not called, at a time chosen by the garbage
		// collector.
		native_finalize();
	}

	private native void _release();

	private native void native_setup(Object mediarecorder_this);

	/**
	 * Prepares the recorder to begin capturing and encoding data. Call this
	 * before start().
	 */
	public native void prepare() throws IllegalStateException;

	/**
	 * Called from finalize().
	 */
	private native void native_finalize();

	/*
	 * AudioEncoder
	 */

	/**
	 * Audio encoder types.
	 */
	public final class AudioEncoder {
		/**
		 * Default audio encoder.
		 */
		public static final int DEFAULT = 0;
		/**
		 * WAV audio
		 */
		public static final int WAV = 1;

		/**
		 * MP3 audio codec
		 */
		public static final int MP3 = 2;

		/**
		 * AAC audio codec
		 */
		public static final int AAC = 3;

		/**
		 * Private so the class serves only as a holder of codes for setAudioEncoder.
		 */
		private AudioEncoder() {
		}
	}

	/**
	 * Sets the audio encoder to be used for recording.
	 * 
	 * @param audio_encoder
	 *            the audio encoder to use.
	 * @see AudioEncoder
	 */
	public native void setAudioEncoder(int audio_encoder);

	/**
	 * Sets the audio encoding bit rate for recording.
	 * 
	 * @param bitRate
	 *            the audio encoding bit rate in bits per second.
	 */
	public native void setAudioEncodingBitRate(int bitRate);

	/**
	 * Sets the number of audio channels for recording.
	 * 
	 * @param numChannels
	 *            the number of audio channels. Usually it is either 1 (mono) or
	 *            2 (stereo).
	 */
	public native void setAudioChannels(int numChannels);

	/**
	 * Sets the audio sampling rate for recording.
	 * 
	 * @param samplingRate
	 *            the sampling rate for audio in samples per second.
	 */
	public native void setAudioSamplingRate(int samplingRate);

	/**
	 * Sets the path of the output file to be produced.
	 * 
	 * @param path
	 *            The pathname to use.
	 */
	public native void setOutputFile(String path);

	/**
	 * Writes audio data to the recorder.
	 * 
	 * @param pbuf
	 *            audio samples
	 * @param buflen
	 *            length of pbuf
	 */
	public native void writeAudioData(short[] pbuf, int buflen);

	/**
	 * Call prepare() first; writeAudioData feeds samples to the recorder while it runs.
	 */
	public native void start() throws IllegalStateException;

	/**
	 * Stops recording. Call this after start().
	 */
	public native void stop() throws IllegalStateException;

}
