/*
 * Bridges a native room client to Android views and audio. Native events come in through the
 * static postEventFromNative and are queued to EventHandler, which picks an OnRoomEventListener
 * callback by event code and decodes text payloads. Audio chunks passed to writeAudio go into a
 * Vector that AudioTrackThread drains into TestAudioTrack, and renderVideo draws the Bitmap given
 * to setDisplay onto the SurfaceHolder. One Timer runs two 20-second timeouts: login starts a
 * connection timeout, a speaker event of type 1 cancels it and starts a video timeout, and the
 * first audio or video after that cancels it. The listener must be set before login or any
 * incoming media, because several paths call it without a null check.
 */
package com.mirera.room;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MeRoom {
	private static final String TAG = MeRoom.class.getName();

	static {
		System.loadLibrary("hello-jni");
	}

	/* Pointer to the native room object, managed by native code */
	private int mNativeContext;
	/**
	 * Null only when neither the current thread nor the process has a Looper; native events are
	 * then logged and dropped.
	 */
	private EventHandler mEventHandler;
	private OnRoomEventListener mOnRoomEventListener;
	private SurfaceHolder mSurfaceHolder;
	private Surface mSurface;
	private TestAudioTrack audio_track = new TestAudioTrack();
	/**
	 * Queue of PCM chunks. writeAudio appends to the end and AudioTrackThread plays the first
	 * chunk and then removes index 0, so chunks play in arrival order; Vector's methods are
	 * synchronized across the two threads.
	 */
	private Vector ve = new Vector();
	/**
	 * True from setup until releaseNative; while it is false, writeAudio and renderVideo ignore
	 * their input.
	 */
	private boolean isJavaRuning;
	/**
	 * Nothing here resets these two flags, so onFirstAudioShow and onFirstVedioShow each fire at
	 * most once per instance.
	 */
	private boolean isFirstAudioShowed;
	private boolean isFirstVideoShowed;
	/**
	 * One Timer thread serves both timeout tasks; after release() cancels it, any further schedule
	 * call, such as a new login, throws IllegalStateException.
	 */
	private Timer timer = new Timer();
	private DisplayMetrics displayMetrics;
	private ConnectionTimeoutTask connectionTimeoutTask;
	private ConnectionMainBoardVideoTimeout connectMainBoardVideoTimeoutTask;

	private Bitmap mBitmap;

	private int mListenerContext;
	/**
	 * Event codes compared against msg.what in EventHandler.handleMessage.
	 */
	private static final int STRU_CL_CRS_BLACKLIST_RESULT = 6052;
	private static final int STRU_CL_CRS_KLICKROOM_RESULT = 6066;
	private static final int STRU_CL_CRS_FORBIDDEN_RESULT = 6070;

	private static final int ROOM_EVENT_GIVE_GIFT = 6045;//各类GIFT-礼物信息
	private static final int ROOM_EVENT_TEXT_MESSAGE = 6005;//各类消息
	private static final int ROOM_EVENT_LOGIN_RESULT = 6013; 
	private static final int ROOM_EVENT_USER_LIST = 6012;//聊天频道用户列表 
	private static final int ROOM_EVENT_LINK_DOWN = 5999;// 连接服务器断开
	private static final int ROOM_EVENT_ROOM_GONGGAO = 6414;//公告内容
	private static final int ROOM_EVENT_ROOM_GET_EGG = 6513;//收取砸金砖的数目
	private static final int ROOM_EVENT_ROOM_BREAK_EGG_RS = 6515;//砸金砖结果
	private static final int ROOM_EVENT_ROOM_SYSTEM_MSG = 6535;//系统消息

	public void setOnCompletedListner(OnRoomEventListener listener) {
		mOnRoomEventListener = listener;
	}

	// -----callback from native
	// c++--------------------------------------------------------
	private static void postEventFromNative(Object meplayer_ref, int what,
			int arg1, int arg2, Object obj) {
		Log.i(TAG, "postEventFromNative:what=" + what);
		// The reference is the WeakReference given to native_setup by the constructor, so once
		// this room is garbage collected, events are dropped instead of keeping it alive.
		MeRoom mr = (MeRoom) ((WeakReference) meplayer_ref).get();
		if (mr == null) {
			Log.e(TAG, "postEventFromNative:meplayer_ref is null");
			return;
		}
		if (mr.mEventHandler != null) {
			// what, arg1, arg2 and obj are carried unchanged to handleMessage on the handler's
			// looper thread.
			Message m = mr.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mr.mEventHandler.sendMessage(m);
			Log.i(TAG, "postEventFromNative:sendMessage what=" + what);
		}
	}

	// ----------------------------------------------------------------

	public void setDisplay(SurfaceHolder sh, Bitmap mBitmap, DisplayMetrics displayMetrics)
			throws IOException {
		Log.i(TAG, "setDisplay");
		this.displayMetrics = displayMetrics;
		mSurfaceHolder = sh;
		this.mBitmap = mBitmap;
		if (sh != null) {
			mSurface = sh.getSurface();
		} else {
			mSurface = null;
		}
		// Passes native code the same Bitmap that renderVideo later scales and draws.
		native_setSurface(this, mBitmap);
	}

	public void RoomSpeake(long userID, int type) {
		// Only type 1 affects the timers; any other type is just logged.
		if (type == 1) {//演播室正在说话
			mOnRoomEventListener.onRoomSpeake(userID, type);
			connectionTimeoutTask.cancel();
			startConnectionMainBoardVideoTimeoutTask();
		}
		Log.i(TAG, "RoomSpeake:userID:" + userID + "type:" + type);
	}

	public void writeAudio(short[] buffer) {
		if (isJavaRuning) {
			// The array is queued by reference, so the caller must not refill it before it has
			// been played.
			ve.add(buffer);
			// Any audio chunk counts as media arriving, so the pending video timeout is cancelled.
			if(connectMainBoardVideoTimeoutTask!=null){
				connectMainBoardVideoTimeoutTask.cancel();
			}
			if (!isFirstAudioShowed) {
				isFirstAudioShowed = true;
				mOnRoomEventListener.onFirstAudioShow();
			}
		}
	}

	public void renderVideo() {
		if (isJavaRuning) {
			if (mSurfaceHolder != null && mBitmap != null) {
				Log.i(TAG, "begin renderVideo");
				if(connectMainBoardVideoTimeoutTask!=null){
					connectMainBoardVideoTimeoutTask.cancel();
				}
				if (!isFirstVideoShowed) {
					isFirstVideoShowed = true;
					mOnRoomEventListener.onFirstVedioShow();
				}
				// lockCanvas can return null, for example while the surface is not ready; the
				// frame is then skipped and nothing is unlocked.
				Canvas c = mSurfaceHolder.lockCanvas();
				Matrix m = new Matrix();
				// The bitmap is scaled uniformly to fill the screen width: with widthPixels 1080
				// the factor is 1080 / 320 = 3.375, so a 320×240 frame becomes 1080×810.
				float heightRadio = (float) (displayMetrics.widthPixels * 1.0 / 320 * 1.0);
				m.postScale(heightRadio, heightRadio);
				if (c != null&&mBitmap!=null) {
					// A new scaled bitmap is created for each frame and drawn at the top-left
					// corner.
					c.drawBitmap(Bitmap.createBitmap(mBitmap, 0, 0,
							mBitmap.getWidth(), mBitmap.getHeight(), m, true),
							0.0f, 0.0f, null);
					mSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	public MeRoom() {

		Looper looper;
		// The handler is bound to the constructing thread's looper, or to the main looper if that
		// thread has none, so the listener's event callbacks run on that thread.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
			Log.e(TAG, "mEventHandler is null");
		}
		// If init fails, canPlay() stays false and AudioTrackThread only polls and never writes.
		if (audio_track.init()) {
			Log.i(TAG, "audio_track init success!");
			audio_track.start();
		} else {
			Log.e(TAG, "audio_track init failed!");
		}
		audioTrackThread = new AudioTrackThread();
		new Thread(audioTrackThread).start();
		// The audio track and its thread are set up before native_setup, and isJavaRuning turns
		// true only after it, so no audio is accepted before the player is ready.
		setup(new WeakReference<MeRoom>(this));
	}
	private AudioTrackThread audioTrackThread;

	class AudioTrackThread implements Runnable {
		private volatile boolean isRunning = true;

		public void stop() {
			isRunning = false;
		}

		@Override
		public void run() {
			// Polls every 5 ms while the queue is empty or the track can't play.
			while (isRunning) {
				try {
					if (ve.size() > 0) {
						if (audio_track.canPlay()) {
							Log.i(TAG, "Runnable begin");
							// The chunk is read first and removed only after write returns, so
							// while it is being written it stays at the head of ve.
							short[] buffer = (short[]) ve.firstElement();
							audio_track.write(buffer);
							ve.remove(0);
							Log.i(TAG, "Runnable end");
						} else {
							Thread.sleep(5);
						}
					} else {
						Thread.sleep(5);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setup(Object meRoom_this) {
		// The native side must be set up before isJavaRuning admits audio and video.
		native_setup(meRoom_this);
		isJavaRuning = true;
	}

	public void releaseNative() {
		// native_release runs before the flag is cleared.
		native_release();
		isJavaRuning = false;
	}

	public boolean login(long userID, byte[] name, String pass,
			String mac, String headPhotoId, long userMark) {
		// The timeout is scheduled before the native Login call, so onConnectionTimeout fires 20 s
		// later unless a type-1 RoomSpeake cancels it.
		startConnectionTimeoutTask();
		return Login(userID, name, pass, mac, headPhotoId,
				userMark);
	}

	private void startConnectionTimeoutTask() {
		connectionTimeoutTask = new ConnectionTimeoutTask();
		// 20 * 1000 ms = 20 seconds, run once.
		timer.schedule(connectionTimeoutTask, 20 * 1000);
	}

	private void startConnectionMainBoardVideoTimeoutTask() {
		connectMainBoardVideoTimeoutTask = new ConnectionMainBoardVideoTimeout();
		timer.schedule(connectMainBoardVideoTimeoutTask, 20 * 1000);
	}

	class ConnectionTimeoutTask extends TimerTask {
		/**
		 * Runs on the Timer thread, not on the handler's looper, so the listener gets this
		 * callback off its usual thread.
		 */
		@Override
		public void run() {
			mOnRoomEventListener.onConnectionTimeout();
		}
	}

	class ConnectionMainBoardVideoTimeout extends TimerTask {
		@Override
		public void run() {
			mOnRoomEventListener.onConnectMainBoardVideoTimeout();
		}
	}

	private class EventHandler extends Handler {
		private MeRoom mMeRoom;

		public EventHandler(MeRoom mr, Looper looper) {
			super(looper);
			mMeRoom = mr;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage:msg.what=" + msg.what);
			switch (msg.what) {
			case ROOM_EVENT_LOGIN_RESULT:
				if(mOnRoomEventListener==null)break;
				try {
					// The message bytes are decoded as GBK; a null obj gets a fixed failure text,
					// and arg1 and arg2 are passed as the result and reason.
					if(msg.obj!=null){
						String szMess=new String((byte[])msg.obj,"GBK");
						mOnRoomEventListener.onLoginResult(msg.arg1,msg.arg2,szMess);	
					}
					else{
						mOnRoomEventListener.onLoginResult(msg.arg1,msg.arg2,"登录失败");	
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
					
				break;
			case ROOM_EVENT_USER_LIST:
				if(mOnRoomEventListener==null)break;
					Log.i(TAG, "OnUserList msg.what="+msg.what);
					// obj must be a STRU_CL_CRS_USER_LIST; a different type throws
					// ClassCastException on the handler thread.
					mOnRoomEventListener.OnUserList((STRU_CL_CRS_USER_LIST)msg.obj);
				break;
			case ROOM_EVENT_TEXT_MESSAGE:
				if(mOnRoomEventListener==null)break;
				Log.i(TAG, "msg.what="+msg.what);
				//从obj从显示消息
				mOnRoomEventListener.OnTextMessage((STRU_CL_CRS_MESSAGE_ID) msg.obj);
				break;
			case ROOM_EVENT_GIVE_GIFT:
				if(mOnRoomEventListener==null){
					break;
				}
				Log.i(TAG, "msg.what="+msg.what);
				mOnRoomEventListener.OnGiftMessage((STRU_CL_CRS_GIVE_GIFT) msg.obj);
				break;
			case STRU_CL_CRS_BLACKLIST_RESULT:
				if (mOnRoomEventListener != null) {
					// Here the try/catch logs both cast errors and listener exceptions instead of
					// letting them reach the looper.
					try {
						mOnRoomEventListener
								.blackList((STRU_CL_CRS_BLACKLIST_RS) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case STRU_CL_CRS_FORBIDDEN_RESULT:
				if (mOnRoomEventListener != null) {
					try {
						mOnRoomEventListener.forBidden((STRU_CL_CRS_FORBIDDEN_RS) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case STRU_CL_CRS_KLICKROOM_RESULT:
				if (mOnRoomEventListener != null) {
					try {
						mOnRoomEventListener
								.klickRoom((STRU_CL_CRS_KLICKROOM_RS) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case ROOM_EVENT_LINK_DOWN:
				if(mOnRoomEventListener!=null){
					mOnRoomEventListener.onLinkDown();
				}
				break;
			case ROOM_EVENT_ROOM_GONGGAO:
				if(mOnRoomEventListener!=null){
					try {
						// This announcement text is decoded as UTF-8, while login and system
						// messages use GBK.
						mOnRoomEventListener.onRoomGONGGAO(new String((byte[])msg.obj,"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case ROOM_EVENT_ROOM_SYSTEM_MSG:
				if(mOnRoomEventListener!=null){
					try {
						mOnRoomEventListener.onRoomSystemMsg(new String((byte[])msg.obj,"GBK"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case ROOM_EVENT_ROOM_GET_EGG:
				if (mOnRoomEventListener != null) {
					try {
						// The count comes in arg1, not in obj.
						mOnRoomEventListener.getEgg(msg.arg1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case ROOM_EVENT_ROOM_BREAK_EGG_RS:
				if (mOnRoomEventListener != null) {
					try {
						mOnRoomEventListener.breakEggRs((STRU_CL_CRS_BREAKEGG_RS) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				// Unknown codes are only logged.
				Log.e(TAG, "Unknown message type " + msg.what);
			}
		}
	}

	public void release() {
		// Native code is released first, which clears isJavaRuning so no new audio or video is
		// accepted; then the track is stopped, the drain loop is stopped and the timers are
		// cancelled.
		releaseNative();
		audio_track.stop();
		audioTrackThread.stop();
		// Ends the Timer thread too, so no timeout pending from login or a speaker event fires.
		timer.cancel();
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs when the garbage collector reclaims this object, which can happen even if release()
		// was never called.
		native_finalize();
	}

	// 初始化房间
	private native void native_setup(Object mediaplayer_this);

	private native void native_setSurface(MeRoom mediaplayer_this, Bitmap mBitmap);

	public native boolean Login(long UserID, byte[] name, String pass,
			String mac, String headPhotoId, long userMark);
 
	public native boolean Connect(String ip, int port);
	public native void BreakEgg();

	public native void ControlVideoAudio(long UserID, int byOnOff);
	public native void ShowAutoReplay(boolean bShow);

	public native void SendGift(long destUserId, byte[] destNickName, String giftCode, int count);

	public native void SendTextMessage(long destUserId, byte[] text, boolean isPrivate);

	private native void native_finalize();

	private native void native_release();

	/**
	 * Native events reach these callbacks on the handler's looper thread, timeouts reach them on
	 * the Timer thread, and the first-audio, first-video and speaker callbacks run on whichever
	 * thread calls writeAudio, renderVideo or RoomSpeake.
	 */
	public interface OnRoomEventListener {
		public void onFirstVedioShow();
		public void onFirstAudioShow();
		public void onConnectionTimeout();
		public void onConnectMainBoardVideoTimeout();
		public void OnRoomInfo();//房间信息进入
		public void OnSpeakBegin();//普通用户开始说话
		public void OnSpeakStop();//普通用户结束说话
		public void OnUserEnterRoom();//用户进入房间
		public void OnUserLeaveRoom();//用户离开房间
		public void OnUserList(STRU_CL_CRS_USER_LIST UserList);//用户列表信息
		public void OnTextMessage(STRU_CL_CRS_MESSAGE_ID MsgId);//文字消息信息
		public void OnGiftMessage(STRU_CL_CRS_GIVE_GIFT GiftMessage);//礼物信息
		public void onRoomUser();
		public void onLinkDown();//链接服务器断开
		public void onRoomSpeake(long userID,int type);
		public void blackList(STRU_CL_CRS_BLACKLIST_RS blackListRs);
		public void onLoginResult(int result,int reason,String reasonStr);
		public void onRoomGONGGAO(String gongGaoMsg);
		public void onRoomSystemMsg(String systemMsg);
		public void getEgg(int numOfEgg);
		public void breakEggRs(STRU_CL_CRS_BREAKEGG_RS breakEggRs);
		public void klickRoom(STRU_CL_CRS_KLICKROOM_RS klickRoomRs);
		public void forBidden(STRU_CL_CRS_FORBIDDEN_RS forBiddenRs);
	}

}
