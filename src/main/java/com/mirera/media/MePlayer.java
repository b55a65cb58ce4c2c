package com.mirera.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MePlayer {
	static {
		System.loadLibrary("hello-jni");
	}

	private int mNativeContext; // accessed by native methods
	/**
	 * Both fields are found by native code by name and type; keep both.
	 */
	private int mListenerContext; // accessed by native methods
	private SurfaceHolder mSurfaceHolder;
	private Bitmap mBitmap;
	private boolean mScreenOnWhilePlaying;
	private boolean mStayAwake;
	private Surface mSurface;
	private EventHandler mEventHandler;
	private PowerManager.WakeLock mWakeLock = null;
	private TestAudioTrack audio_track;

	/**
	 * These codes arrive in msg.what from postEventFromNative and must match what the native
	 * library sends.
	 */
	private static final int MEDIA_NOP = 0; // interface test message
	private static final int MEDIA_PREPARED = 1;
	private static final int MEDIA_PLAYBACK_COMPLETE = 2;
	private static final int MEDIA_BUFFERING_UPDATE = 3;
	private static final int MEDIA_SEEK_COMPLETE = 4;
	private static final int MEDIA_SET_VIDEO_SIZE = 5;
	private static final int MEDIA_ERROR = 100;
	private static final int MEDIA_INFO = 200;

	private OnComletetionListner mOnCompletionListener;

	/**
	 * Unspecified media player error.
	 * 
	 * @see android.media.MediaPlayer.OnErrorListener
	 */
	public static final int MEDIA_ERROR_UNKNOWN = 1;

	/**
	 * Media server died. In this case, the application must release the
	 * MediaPlayer object and instantiate a new one.
	 * 
	 * @see android.media.MediaPlayer.OnErrorListener
	 */
	public static final int MEDIA_ERROR_SERVER_DIED = 100;

	/**
	 * The video is streamed and its container is not valid for progressive
	 * playback i.e the video's index (e.g moov atom) is not at the start of the
	 * file.
	 * 
	 * @see android.media.MediaPlayer.OnErrorListener
	 */
	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

	/** Unspecified media player info. */
	public static final int MEDIA_INFO_UNKNOWN = 1;

	/**
	 * A video track is used, but the video is interleaved in a way that requires
	 * a lot of buffering to perform smooth playback. One example of this is a
	 * AVI file with a video track that is stored sequentially rather than
	 * having video chunks interleaved with audio chunks. This may be a problem
	 * for network streaming content.
	 * 
	 */
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

	/** Bad interleaving means that a media has been improperly interleaved. */
	public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
	/** The media is not seekable (e.g live stream). */
	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
	/** Actual video frame rate */
	public static final int MEDIA_INFO_FRAMERATE_VIDEO = 900;
	/** Actual audio frame rate */
	public static final int MEDIA_INFO_FRAMERATE_AUDIO = 901;
	/** Metadata update */
	public static final int MEDIA_INFO_METADATA_UPDATE = 802;


	public interface OnComletetionListner {
		void onCompletion(MePlayer mp);
	};

	private static void postEventFromNative(Object mediaplayer_ref, int what,
			int arg1, int arg2, Object obj) {
		// The native side holds only a weak reference; once the player is collected, events are
		// dropped.
		MePlayer mp = (MePlayer) ((WeakReference) mediaplayer_ref).get();
		if (mp == null) {
			return;
		}

		if (mp.mEventHandler != null) {
			// Posting moves the event from the native caller's thread onto this handler's looper
			// thread.
			Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.mEventHandler.sendMessage(m);
		}

	}

	public void setOnCompletedListner(OnComletetionListner listener) {
		mOnCompletionListener = listener;
	}

	public MePlayer() {
		Looper looper;
		// Prefers the creating thread's looper and falls back to the main looper; with neither,
		// native events are dropped.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}

		audio_track = new TestAudioTrack();
		native_setup(new WeakReference<MePlayer>(this));
	}

	public void setDisplay(SurfaceHolder sh, Bitmap map) throws IOException {
		mSurfaceHolder = sh;
		mBitmap = map;
		if (sh != null) {
			mSurface = sh.getSurface();
		} else {
			mSurface = null;
		}
		// Only the bitmap goes to native code; renderBitmap later copies it onto the holder's
		// surface.
		native_setSurface1(this, map);
	}

	public void setDataSource(String url) throws IOException,
			IllegalArgumentException, IllegalStateException {
		native_setDataSource(url);
	}

	public void setAudioStreamType(int streamtype) {
		native_setAudioStreamType(streamtype);
	}

	public void prepare() throws IOException, IllegalStateException {
		native_prepare();
	}

	public void start() throws IllegalStateException {
		native_start();
		// start后进行audio_track的初始化工作
		if (audio_track.init()) {
			audio_track.start();
		}
	}

	public void stop() throws IllegalStateException {
		native_stop();
		// The native player stops before the audio track, so no audio arrives for a track that is
		// stopped.
		audio_track.stop();
	}

	public void pause() throws IllegalStateException {
		native_pause();
	}

	public boolean suspend() {
		// Any native result of zero or more counts as success.
		return native_suspend_resume(true) >= 0;
	}

	public boolean resume() {
		return native_suspend_resume(false) >= 0;
	}

	public void seekto(int msec) throws IllegalStateException {
		native_seekTo(msec);
	}

	public boolean isPlaying() {
		return native_isPlaying();
	}

	public int getVideoWidth() {
		return native_getVideoWidth();
	}

	public int getVideoHeight() {
		return native_getVideoHeight();
	}

	public int getCurrentPosition() {
		return native_getCurrentPosition();
	}

	public int getDuration() {
		return native_getDuration();
	}

	public void release() {

		native_release();
	}

	public void reset() {
		native_reset();
	}

	protected void finalize() {
		native_finalize();
	}

	public void renderBitmap() {

		// Does nothing until setDisplay has supplied both a holder and a bitmap.
		if (mSurfaceHolder != null && mBitmap != null) {

			Canvas canvas = mSurfaceHolder.lockCanvas();

			// Drawn at the origin without scaling, so the bitmap fills the surface only if their
			// sizes match.
			// lockCanvas gives null while the surface is not created yet or already destroyed.
			if (canvas != null) {
				canvas.drawBitmap(mBitmap, 0, 0, null);

				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}

		}

	}

	// 播放audio数据部分
	public void audioWrite(short[] rawbuf) {
		if (audio_track != null) {
			// Samples are dropped while the track cannot play.
			if (audio_track.canPlay()) {
				audio_track.write(rawbuf);
			}
		}

	}

	private native void native_setup(Object mediaplayer_this);

	private final native void native_finalize();

	private native void native_setDataSource(String url) throws IOException,
			IllegalArgumentException, IllegalStateException;

	private native void native_setAudioStreamType(int streamtype);

	private native void native_start() throws IllegalStateException;

	private native void native_pause() throws IllegalStateException;

	private native int native_suspend_resume(boolean isSuspend);

	private native void native_reset();

	private native void native_stop() throws IllegalStateException;

	private native void native_seekTo(int msec) throws IllegalStateException;

	private native boolean native_isPlaying();

	private native int native_getVideoWidth();

	private native int native_getVideoHeight();

	private native void native_prepare() throws IOException,
			IllegalStateException;

	private native int native_getCurrentPosition();

	private native int native_getDuration();

	private native void native_release();

	private native void native_setSurface(Surface surface)
			throws IllegalStateException;

	private native void native_setSurface1(MePlayer player, Bitmap map)
			throws IllegalStateException;

	private class EventHandler extends Handler {
		private MePlayer mMePlayer;

		public EventHandler(MePlayer mp, Looper looper) {
			super(looper);
			mMePlayer = mp;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only playback completion reaches a listener; every other code is accepted and
			// ignored.
			switch (msg.what) {
			case MEDIA_NOP: // interface test message - ignore
				break;

			case MEDIA_PREPARED:

				break;

			case MEDIA_PLAYBACK_COMPLETE:
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(mMePlayer);
				break;

			case MEDIA_BUFFERING_UPDATE:

				break;

			case MEDIA_SEEK_COMPLETE:

				break;

			case MEDIA_SET_VIDEO_SIZE:

				break;

			case MEDIA_ERROR:

					break;

			case MEDIA_INFO:

				break;

			}
		}
	}
}
