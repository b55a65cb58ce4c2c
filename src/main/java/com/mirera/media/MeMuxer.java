package com.mirera.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MeMuxer {
	static {
		System.loadLibrary("hello-jni");
	}

	private int mNativeContext; // accessed by native methods

	private EventHandler mEventHandler;
	private OnComletetionListner mOnCompletionListener;

	private static final int MEDIA_MUXER_COMPLETE = 2;

	private static void postEventFromNative(Object muxer_ref, int what,
			int arg1, int arg2, Object obj) {
		// The referent is gone once the muxer is collected; late native events are then dropped.
		MeMuxer muxer = (MeMuxer) ((WeakReference) muxer_ref).get();
		if (muxer == null || muxer.mEventHandler == null) {
			return;
		}

		// Posting moves the event onto the looper thread chosen in the constructor, so the
		// listener never runs on the native caller's thread.
		Message m = muxer.mEventHandler.obtainMessage(what, arg1, arg2, obj);
		muxer.mEventHandler.sendMessage(m);
	}

	public interface OnComletetionListner {
		void onCompletion(MeMuxer mp);
	};

	public void setOnCompletedListner(OnComletetionListner listener) {
		mOnCompletionListener = listener;
	}

	public MeMuxer() {
		Looper looper;
		// Prefers the creating thread's looper and falls back to the main looper; without either,
		// every native event is dropped.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		native_setup(new WeakReference<MeMuxer>(this));
	}

	/**
	 * Frees the resources used by this object.
	 */
	public void release() {
		_release();
	}

	@Override
	protected void finalize() {
		native_finalize();
	}

	private native void _release();

	private native void native_setup(Object mUxer_this);

	/**
	 * Prepares the muxer. Call this before start().
	 */
	public native void prepare() throws IllegalStateException;

	/**
	 * Called from finalize().
	 */
	private native void native_finalize();

	/**
	 * Sets the input video file path.
	 * 
	 * <p>
	 * Must be called before prepare().
	 * 
	 * @param inputfile
	 *            input video file path
	 */
	public native void setInputVideoFile(String inputfile);

	/**
	 * Sets the input audio file path.
	 * 
	 * <p>
	 * Must be called before prepare().
	 * 
	 * @param inputfile
	 *            input audio file path
	 */
	public native void setInputAudioFile(String inputfile);

	/**
	 * Sets the path of the output file.
	 * 
	 * <p>
	 * Must be called before prepare().
	 * 
	 * @param outputfile
	 *            output file path
	 */
	public native void setOutputFile(String outputfile);

	public native void start() throws IllegalStateException;

	/**
	 * Stops muxing. Call this after start().
	 */
	public native void stop() throws IllegalStateException;

	private class EventHandler extends Handler {
		private MeMuxer mMeMuxer;

		public EventHandler(MeMuxer muxer, Looper looper) {
			super(looper);
			mMeMuxer = muxer;
		}

		@Override
		public void handleMessage(Message msg) {
			// Events are dropped while mNativeContext is 0.
			if (mMeMuxer.mNativeContext == 0) {
				return;
			}
			switch (msg.what) {
			// Only completion reaches the listener; other codes are ignored.
			case MEDIA_MUXER_COMPLETE:
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(mMeMuxer);
				break;
			}
		}
	}

}
