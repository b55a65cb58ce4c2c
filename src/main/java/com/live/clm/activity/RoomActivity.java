/*
 * Runs one live room screen. It looks up the room's server address, fetches the user's profile,
 * then builds a room object, connects and logs in, and from then on turns the room's callbacks
 * into rows on three pager pages: group chat, private chat and audience; the callbacks carry text,
 * gifts, joins and leaves, speaker changes, moderation notices and egg results. The TreeMap of
 * users in the room is the shared source for names, grade icons, the audience tab and the
 * recipient pickers, while m_msglist and p_msglist back the two chat pages and are trimmed to 50
 * rows on most paths. Outgoing actions (text, gifts, follow, report, egg) go through popups whose
 * buttons meet in onClick and read the shared dstUserID, sendGiftUserId and nikeName that the
 * clickable name spans and pickers set. endConnection must release the room before any reconnect
 * through openConnection, and finishThisActivity stops the timer, call listener and refresh thread
 * on the way out.
 */
package com.live.clm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.live.clm.R;
import com.mirera.room.MeRoom;
import com.mirera.room.STRU_CL_CRS_MESSAGE_ID;
import com.mirera.room.UserInfoAccountType;
import com.live.clm.adapter.GridItemFaceAdapter;
import com.mirera.room.STRU_CL_CRS_BLACKLIST_RS;
import com.mirera.room.STRU_CL_CRS_BREAKEGG_RS;
import com.mirera.room.STRU_CL_CRS_FORBIDDEN_RS;
import com.mirera.room.STRU_CL_CRS_GIVE_GIFT;
import com.mirera.room.STRU_CL_CRS_KLICKROOM_RS;
import com.mirera.room.STRU_CL_CRS_USER_LIST;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.application.SmileyParser;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.AccountType;
import com.taltato.api.data.model.Attention;
import com.taltato.api.data.model.FacePhotoInfo;
import com.taltato.api.data.model.FacePhotoType;
import com.taltato.api.data.model.GoodsInfo;
import com.taltato.api.data.model.GoodsPrice;
import com.taltato.api.data.model.GoodsTypeInfo;
import com.taltato.api.data.model.QueryTimeActivity;
import com.taltato.api.data.model.RoomIpAndPort;
import com.taltato.api.data.model.UserInfo;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.HttpDownloadTask;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.AttentionAddOrCancelQuery;
import com.taltato.api.protocol.AttentionQuery;
import com.taltato.api.protocol.GoodsPriceQuery;
import com.taltato.api.protocol.Report;
import com.taltato.api.protocol.RoomIpAndPortQuery;
import com.taltato.api.protocol.StayInRoom30sec;
import com.taltato.api.protocol.TimeActivityQuery;
import com.taltato.api.protocol.UserInfoQuery;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.util.PhotoUtils;
import com.taltato.api.view.dialog.CustomToast;
import com.taltato.api.view.layout.ResizeLayout;
import com.taltato.api.view.list.refresh.SyncHorizontalScrollView;
import com.taltato.api.view.marqueen.MarqueenTextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * 房间内的声音、视频、文字聊天等交互
 * Turns off lint's warning about Handler subclasses that are not static within this class.
 */
@SuppressLint("HandlerLeak")
public class RoomActivity extends BaseActivity implements MeRoom.OnRoomEventListener, View.OnClickListener,
		SurfaceHolder.Callback {
	public static final int CLOSE_VIDEO = 3;// 关闭视频
	public static final int CLOSE_AUDIO = 4;// 关闭音频
	/**
	 * HANDLER_MESSAGE_REFRESH_USERLIST and HANDLER_HIDE_KEY_BOARD are the two what codes myhandler
	 * switches on, so their values must stay distinct from each other.
	 */
	public static final int HANDLER_HIDE_KEY_BOARD = 2;// 隐藏键盘
	public static final int OPEN_AUDIO = 2;// 只打开音频
	public static final int OPEN_VIDEO_IN_WIFI = 1;// 打开视频
	public static final int HANDLER_MESSAGE_REFRESH_USERLIST = 1;// 刷新用户列表

	private static final int MSG_RESIZE = 1;

	protected static final String tag = RoomActivity.class.getName();

	/**
	 * Account uuid from the profile reply in queryUserInfo; it is null until that reply arrives,
	 * and onClick compares it with the two tourist uuids to gate whisper, follow and share.
	 */
	private String UUID;

	ResizeLayout layout;
	/* 视频显示窗口 */
	private SurfaceView m_surfaceview = null;
	private SurfaceHolder m_surfaceholder = null;
	/**
	 * Stays 0 until checkConncetionType finds an active network.
	 * 0 is the default and matches no branch in the connection views.
	 */
	// 房间链接类型
	private int conncetionType = 0;
	private Context context = this;
	// 页面容器
	// 切换面板的pager
	private ViewPager vPager;
	private NotificationManager notificationManager;// 通知管理器
	/**
	 * The three inflated pages in pager order: group chat, private chat, audience. initTabValue
	 * adds one tab button per entry, so this list also fixes the tab count.
	 */
	private List<View> listViews = new ArrayList<View>(); // Tab页面列表

	// 面板下方按钮条
	private RadioGroup tab_content;

	/**
	 * initTabContent gives these buttons ids 0, 1 and 2 in page order, and the tab listener uses
	 * the id as the page index.
	 */
	private RadioButton groupButton, audienceButton, privateButton; // 群聊 、观众

	/**
	 * True while the title bar and speaker strip are on screen; a tap on the video hides or shows
	 * them based on this value.
	 */
	private boolean naviBarIsShowing = true;

	// 软键盘布局
	private InputMethodManager inputManager;
	// 消息编辑框
	private EditText editMessage;
	private ListView privatelistview, grouplistview, audiencelistView;
	/**
	 * Left x of the tab last selected; the next tab switch animates from here and then stores its
	 * own left edge.
	 */
	private int mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
	private SyncHorizontalScrollView mhsv;// 上方HorizontalScrollView控件
	/**
	 * One shared runnable; the refresh thread rewrites its time field before each post to tvInfo.
	 */
	private MyRunnable myRunnable = new MyRunnable("");

	/** 顶部视图 **/
	private View titleBar;
	private ImageView backView; // 返回

	private ImageButton rightBtn;
	private ImageButton exitChannel, forcus, jubao;// 退出房间、关注、举报

	//温馨提示
	private PopupWindow popupWindow;
	private PopupWindow popupWindowTouristLogin;
	private PopupWindow popupWindowUserOperatePanel;
	// 表情选择面板
	private PopupWindow popupWindowFace;
	// 送礼物用的组件
	private PopupWindow popupWindowGift;
	private PopupWindow popupWindowVIPLogin;
	// 底下的购票面板
	// 优惠券面板
	private PopupWindow popupWindowVoucherPanel;

	private RoomIpAndPort roomIpAndPort;
	private RoomIpAndPortQuery roomIpAndPortQuery;

	private View roomMenu;
	private Button userSpinner;

	/**
	 * Set when login succeeds; the refresh thread shows the time elapsed since this value.
	 */
	private long startplayTime;
	/** 房间对象 */
	private MeRoom mRoom = null;
	/**
	 * Empty until onActivityResult copies it from the stored login; sent with the profile query
	 * only when startConnection gets type 1.
	 */
	private String sessionId = "";

	// 发送消息按钮
	private Button sendMessage, sendFlowerGroup, sendFlowerPrivate, pinLunGroup, pinLunPrivate;
	// 刷新室号
	private Button roomRefreshBtn;
	// 房间用户的名称
	private TextView roomUserName;
	// 私信提示信息
	private TextView tvMessageInfo;
	// 用户性别;
	private ImageView userSex, userHead;

	// 表情按钮
	private LinearLayout faceBar;// 表情栏
	private GridView mGvDisplay;

	/**
	 * Current account id, parsed from the accountid extra in onCreate and replaced after a login
	 * result; every mine-or-theirs check in the chat, gift and moderation handlers compares
	 * against it.
	 */
	private long userId;
	private String userName, userPass;
	private View view1, view2, view3; // 子视图

	/**
	 * Compiled again on every addSmileySpans call.
	 */
	private Pattern pattern;

	private String roomPhotoPath;
	/**
	 * Room code sent with the address lookup and passed to the share screen.
	 */
	private String roomId;

	//视频或音频是否已在播放
	private boolean videoOrAudioIsPlaying = false;

	// 是否已收到系统消息
	private boolean systemOut = false;
	//是否被禁言用户
	private boolean isForbidden = false;// 用户是否被禁言

	// 听众数量
	private TextView listeners;

	/**
	 * Account type code from the profile reply; the face panel queries faces by it, so
	 * showMessageBar needs the profile to have arrived first.
	 */
	private String typeCode;

	private LayoutInflater mInflater;

	//代币查询接口
	private QueryTimeActivity timeActivity;
	private TimeActivityQuery timeActivityQuery;

	String bady;
	String subjct;
	private TelephonyManager telephonyManager;

	private List<FacePhotoInfo> facePhotoInfoList;
	private List<FacePhotoType> facePhotoTypeList;
	// 表情面板适配器
	private GridItemFaceAdapter gridItemFaceAdapter;
	// 礼物
	private GridItemAdapter gridItemAdapter;

	/**
	 * Big gifts are added to this marquee as well as to the group list.
	 */
	private MarqueenTextView tvGiftMarqueen;
	private RelativeLayout rl_scroll;

	//延时Timer, 隐藏top和bottom bar
	Timer timer;

	/**
	 * Balance text, replaced with mlLeftGolden after each of the user's own gifts.
	 */
	// 酷币
	String kubiCounts = "0";

	/**
	 * Set at the end of onCreate; sendStayInroomTimeRequest reports whole seconds since it.
	 */
	private long getInRoomTime;

	/**主播ID*/
	// 当前主播的用户id
	//主播ID
	private long roomSpeakerId;

	/**
	 * Result code of the last egg reply; only 1 changes breakEggResRs.
	 */
	private int breakEggRes;
	private TextView breakEggRsText;
	/**
	 * Read only when the delayed runnable fires, so it shows whatever value is held at that
	 * moment.
	 */
	//获取金蛋结果
	private String breakEggResRs = "砸到0酷币";
	// 抽奖用的组件
	private ImageView getEggImage;

	/**
	 * Beep for new private messages; prepareDataSource sets it to null when the raw sound cannot
	 * be loaded, and the player is checked for null before start.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Fixed id, so each new private-chat notification replaces the previous one instead of adding
	 * another.
	 */
	private int Notification_ID_BASE = 110;

	/**
	 * Each chat or audience list keeps its first visible row and that row's top offset here; the
	 * scroll listeners in init write them and onPageSelected restores them.
	 */
	protected int privatelistFirstItem;
	protected int privatelistFirstItemTop;
	protected int audiencelistFirstItem;
	protected int audiencelistFirstItemTop;
	// 各列表的滚动位置
	protected int grouplistFirstItem;
	protected int grouplistFirstItemTop;

	private long currentTime;

	/**
	 * Stays true until the voucher panel is tapped or closed; while true, each window focus gain
	 * may query the time activity again.
	 */
	private boolean firstIntoRoomAct = true;

	// 表情转换文字
	private String facceText;

	private AlertDialog alertDialogExit;
	// 房间观众列表;
	private AlertDialog alertDialogUserlist;
	private AlertDialog reportDialog;
	/**
	 * Built by addPic when an egg arrives; the egg tap plays it and MyThread stops it three
	 * seconds after it ends.
	 */
	private AnimationDrawable animationDrawable;
	private AttentionAddOrCancelQuery attentionAddOrCancelQuery;
	private List<Attention> attentionList;
	private AttentionQuery attentionQuery;
	private ArrayList<UserInfoAccountType> audienceArrayList;
	/**
	 * Empty means no gift chosen; showSendGiftBar resets it on each opening and a grid tap sets
	 * it.
	 */
	private String giftGoodsCode;
	/**
	 * Count from the number spinner, reset to 1 each time the gift panel opens.
	 */
	private int giftNumber;
	private List<GoodsInfo> goodsInfolList;
	GoodsPrice goodsPrice;
	GoodsPriceQuery goodsPriceQuery;
	private List<GoodsTypeInfo> goodsTypeInfolList;
	private String headPhotoId;
	/**
	 * The pending auto-hide task; opening the menu or hiding the bars by hand cancels it.
	 */
	private TimerTask hideBarTimerTask;
	// 悄悄话按钮
	private Button isQiaoqiaoImageView;
	/**
	 * Gates chat, gift and name-tap actions; tourists get the login panel instead.
	 */
	private Boolean isTourist;
	private Bitmap mBitmap;
	private ImageView main_iv_left;
	private ImageView main_iv_right;
	private RelativeLayout newTaskshareandfoucusPanel;
	private RelativeLayout newTasktalkandgiftPanel;
	// 私聊信息数
	// 私信消息数目
	//私聊消息未读数量
	private int privateMessageNum;
	/**
	 * Created on the first audio-only connect and kept for later connects; finishThisActivity ends
	 * it.
	 */
	private RefreshUiThread refreshUiThread;
	private SPReinstallNotClearData spManager;
	/**
	 * Last user chosen in a recipient picker; send actions in onClick clear it.
	 */
	private UserInfoAccountType userInfoAccountType;
	private View userInfoView;
	/**
	 * Account type uuids read from the local database in onCreate: temporary tourists are left out
	 * of pickers and refused as targets, member tourists get the VIP panel when they try to
	 * whisper.
	 */
	private String uuidMemberTourist;
	private String uuidTempTourist;
	List<List<GoodsInfo>> xx;
	List<List<FacePhotoInfo>> xxFacePhotoInfo;
	private Button zengsongButton;
	/**
	 * Chat recipient, where 0 means everyone; set by the name spans, the audience list chat button
	 * and the picker.
	 */
	private long dstUserID = 0L;
	/**
	 * True while the payment prompt from a failed gift of our own is up, so repeated failures do
	 * not stack popups; its buttons and the recharge button clear it.
	 */
	private boolean isOut = false;
	/**昵称*/
	private String nikeName = "";
	/**是否存在主播上麦*/
	private boolean noAnchor = false;
	/**
	 * Rows of the private page, capped at 50 on most paths.
	 */
	private ArrayList<CharSequenceStyle> p_msglist = new ArrayList<RoomActivity.CharSequenceStyle>();
	//设置标签页布局
	private List<RadioButton> rb_pages = new ArrayList<RadioButton>();
	/**
	 * Only its length is read; it sets how many tab buttons initTabContent registers.
	 */
	private String[] rb_pageStr = { "", "", "" };
	// 赠送给谁
	private long sendGiftUserId = 0L;
	// ip和port
	private String serverIp = "192.168.1.105";
	/**
	 * Replaced from the intent in onCreate and again by the address reply in queryRoomIpAndPort.
	 */
	private int serverPort = 8118;
	/**
	 * 全体房间人员列表对象
	 * Keyed by user id; this is the source the audience list and its count are rebuilt from.
	 * A TreeMap keeps user ids ascending, so iteration runs in ascending id order, and the default
	 * gift recipient relies on that order.
	 */
	// 普通用户列表HashMap
	private TreeMap<Long, UserInfoAccountType> userListHashMap = new TreeMap<Long, UserInfoAccountType>();
	// 公告只显示一次
	private boolean roomGongGaoMsg = false;
	/**
	 * Total egg animation length in ms, reset and summed again on every egg tap.
	 */
	int duration = 0;
	//砸金蛋计时的起始时间
	long startMili = System.currentTimeMillis();
	//声音组件
	private boolean shouldPlayBeep = true;

	/**
	 * Built during activity construction on the main thread, so user list changes from OnUserList
	 * reach the audience adapter on that thread.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_REFRESH_USERLIST:
				// An empty room clears the badge instead of showing 0.
				if (userListHashMap.size() == 0) {
					audienceButton.setText("");
				} else {
					audienceButton.setText(userListHashMap.size() + "");
				}
				if (userListAdapter != null) {
					// Rebuilds the audience rows in place from the map, so the list follows the
					// TreeMap's ascending id order.
					Iterator<Long> keyIterator = userListHashMap.keySet().iterator();
					audienceArrayList.clear();
					while (keyIterator.hasNext()) {
						UserInfoAccountType u = userListHashMap.get(keyIterator.next());
						audienceArrayList.add(u);
					}
					userListAdapter.setUserInfoAccountTypesList(audienceArrayList);
					userListAdapter.notifyDataSetChanged();

				}

				break;
			case HANDLER_HIDE_KEY_BOARD:
				// 显示输入法
				inputManager.showSoftInputFromInputMethod(editMessage.getWindowToken(), 0);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Group page adapter over m_msglist; callers change the list and then call
	 * notifyDataSetChanged.
	 */
	private MyArrayAdapter m_msgAdapter;
	private MyArrayAdapter p_msgAdapter;
	private UserListAdapter userListAdapter;

	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * Row cap for the chat lists: a row added to a list already at 50 first drops the oldest.
	 */
	private static final int MESSAGE_SIZE = 50;
	private MainAdapter mainAdapter;

	//普通消息
	private ArrayList<CharSequenceStyle> m_msglist = new ArrayList<RoomActivity.CharSequenceStyle>();
	/**
	 * Holds VIP messages until the next system message flushes them into m_msglist.
	 */
	//vip消息
	private ArrayList<CharSequenceStyle> m_vip_msglist = new ArrayList<RoomActivity.CharSequenceStyle>();

	/**
	 * Default video size of 320x240 until real dimensions are known.
	 */
	// 视频高度
	private int miVideoHeight = 240;
	// 视频宽度
	private int miVideoWidth = 320;

	/**
	 * Posts its time text to tvInfo; the refresh thread changes time on the shared instance before
	 * each post, so the post shows whatever value it holds when it runs.
	 */
	class MyRunnable implements Runnable {

		private String time;

		public MyRunnable(String time) {
			super();
			this.time = time;
		}

		@Override
		public void run() {
			tvInfo.setText(time);
		}
	}

	/**
	 * Turns each /name/ token that names a stored face into that face's image, scaled to 40x40 and
	 * drawn over the token's own characters. If the face exists but its file cannot be decoded,
	 * the token is rewritten as /faceName/ instead. Example: in "hi /ab/" the match covers 3 to 7;
	 * if the stored name is smile, /ab/ becomes /smile/ and shift grows by 7 - 4 = 3 for later
	 * matches.
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		String regex = "/[a-zA-Z0-9]+/";
		pattern = Pattern.compile(regex);
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);

		Matcher matcher = pattern.matcher(text);
		// Matcher offsets are in the original text; shift is how far a replaced name has moved
		// the later text in ssb.
		int shift = 0;

		while (matcher.find()) {
			// The whole match, slashes included, is the lookup key for the face row.
			FacePhotoInfo queryChooseFace = CLMApplication.clmApplication.getDbService().queryChooseFace(matcher.group().trim());
			// A token that names no face, such as the /25/ of a date 12/25/2026, stays as text.
			if (queryChooseFace == null)
				continue;
			FileManager fileManager = CLMApplication.clmApplication.getFileManager();
			FileInputStream fis = null;

			try {
				// A failed open leaves fis null; decodeStream then returns null and the name
				// branch below runs.
				fis = new FileInputStream(fileManager.getExternalFaceImage().getAbsolutePath() + "/" + queryChooseFace.getFaceImage().trim());
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			Bitmap decodeStream = BitmapFactory.decodeStream(fis);
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}

			if (decodeStream == null) {
				String faceName = "/" + queryChooseFace.getFaceName() + "/";
				ssb.replace(matcher.start() + shift, matcher.end() + shift, faceName);
				shift += faceName.length() - matcher.group().length();
				continue;
			}
			decodeStream = PhotoUtils.zoomBitmap(decodeStream, 40, 40);
			// Offsets are moved by shift because earlier replacements may have changed the length
			// of ssb ahead of this token.
			ssb.setSpan(new ImageSpan(context, decodeStream), matcher.start() + shift, matcher.end() + shift, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * checkedId doubles as the page index, since initTabContent gave the tab buttons ids 0, 1 and
	 * 2 and added them in that order.
	 */
	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				if (tab_content != null && tab_content.getChildCount() > 0) {
					if (tab_content.getChildAt(checkedId) == null)
						return;

					// Animates from the previous tab's left edge to the new one over 100 ms;
					// fillAfter keeps the end position until the next switch.
					TranslateAnimation animation = new TranslateAnimation(
							// 当前被选中的RadioButton距离左侧的距离
							mCurrentCheckedRadioLeft,
							// 目标RadioButton距离左侧的距离
							tab_content.getChildAt(checkedId).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					/**
					 * LinearInterpolator 匀速 AccelerateInterpolator
					 * 加速，开始时慢中间加速 DecelerateInterpolator 减速，开始时快然后减速
					 * AccelerateDecelerateInterpolator 先加速后减速，开始结束时慢，中间加快 CycleInterpolator
					 * 动画循环播放特定的次数，速率改变沿着正弦曲线 BounceInterpolator
					 * 动画结束的时候弹起。（如皮球落地，反弹，然后回弹） OvershootInterpolator
					 * 向前甩一定值后再回到原来位置
					 */
					// 动画持续时间，单位是毫秒
					animation.setDuration(100);
					// 是否保持动画结束时的位置
					animation.setFillAfter(true);

					// 根据RadioButton的ID得到对应页面的位置
					vPager.setCurrentItem(checkedId);

					// 记住当前的RadioButton距离左侧的距离
					mCurrentCheckedRadioLeft = tab_content.getChildAt(checkedId).getLeft();

					// Tabs past index 1 scroll to their left minus the third tab's left, the
					// others to minus that left; with the third tab at x 400, tab 2 scrolls to 0
					// and tabs 0 and 1 to -400.
					mhsv.smoothScrollTo((((checkedId > 1) ? tab_content.getChildAt(checkedId).getLeft() : 0) - tab_content.getChildAt(2)
							.getLeft()), 0);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	// 隐藏栏标志;
	private boolean hidingBar = false;

	/**
	 * Finishes a chat row: decodes the GBK text, keeps the text of its first font element, adds
	 * face images and, for auto replies, a tap-to-stop link, then pushes the row to the private
	 * list when ssbPrivate is given and to the group list when ssb is given. Text that does not
	 * start with <FONT adds no row; sendMessage wraps every outgoing text that way.
	 */
	private void appenOtherData(STRU_CL_CRS_MESSAGE_ID msg, long mlUserId, long mlDestUserId, SpannableStringBuilder ssb,
			SpannableStringBuilder ssbPrivate) {
		String content = null;
		try {
			content = new String(msg.macText, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String showContent = null;
		if (content.startsWith("<FONT")) {
			org.jsoup.nodes.Document parse = Jsoup.parse(content);
			Element txt = parse.select("font").first();
			// With no font element found, the raw text, tags included, is shown.
			if (txt == null) {
				showContent = content;
			} else {
				showContent = txt.text();
			}
			int start = 0;
			if (ssbPrivate != null) {
				ssbPrivate.append(addSmileySpans(showContent));

				start = ssbPrivate.length();

				// mpReserved 1 marks an auto reply; its trailing link uses action 1, which turns
				// auto-reply display off when tapped.
				if (msg.mpReserved == 1) {
					NoRemindClickSpan noRemindClickSpan = new NoRemindClickSpan("不再提醒", 1);
					ssbPrivate.append("不再提醒");
					ssbPrivate.setSpan(noRemindClickSpan, start, ssbPrivate.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				CharSequenceStyle charSequenceStyle = new CharSequenceStyle();

				CharSequence charSequencePerivate = SmileyParser.getInstance().addSmileySpans(ssbPrivate);

				charSequenceStyle.charSequence = charSequencePerivate;

				// On the private page, a row arriving while the list is scrolled up shows the
				// fading banner; the check is made before the row is added.
				if (vPager.getCurrentItem() == 1) {
					if (!(privatelistview.getFirstVisiblePosition() + privatelistview.getChildCount() == privatelistview.getAdapter()
							.getCount())) {
						setTvMessageInfo(charSequencePerivate);
					}
				}

				// Dropping the head first keeps a full list at 50 rows after the add.
				if (p_msglist.size() >= MESSAGE_SIZE)
					p_msglist.remove(0);

				p_msglist.add(charSequenceStyle);

				p_msgAdapter.notifyDataSetChanged();
			}
			if (ssb != null) {
				ssb.append(addSmileySpans(showContent));

				start = ssb.length();

				if (msg.mpReserved == 1) {
					NoRemindClickSpan noRemindClickSpan = new NoRemindClickSpan("不再提醒", 1);
					ssb.append("不再提醒");
					ssb.setSpan(noRemindClickSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				CharSequenceStyle charSequenceStyle = new CharSequenceStyle();

				CharSequence charSequence = SmileyParser.getInstance().addSmileySpans(ssb);

				charSequenceStyle.charSequence = charSequence;

				// 与自己相关的消息
				if ((mlUserId == userId || mlDestUserId == userId)) {
					charSequenceStyle.style = 1;
				}

				// Same banner rule for the group page.
				if (vPager.getCurrentItem() == 0) {
					if (!(grouplistview.getFirstVisiblePosition() + grouplistview.getChildCount() == grouplistview.getAdapter().getCount())) {
						setTvMessageInfo(charSequence);
					}
				}

				if (m_msglist.size() >= MESSAGE_SIZE)
					m_msglist.remove(0);

				m_msglist.add(charSequenceStyle);
				m_msgAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Writes the row header into ssb: an optional auto-reply tag, a grade icon before each name
	 * whose user is in the map, clickable source and target names, and the joining words. The
	 * current user shows as 你, target 0 as 大家, and an id missing from the map as its digits; e.g.
	 * user 42 who has left prints 42.
	 */
	private void appendHeadData(long mpReserved, SpannableStringBuilder ssb, long mlUserId, long mlDestUserId) {
		String srcUserName = null;
		String destUserName = null;
		srcUserName = getUserNameByUserId(mlUserId);
		destUserName = getUserNameByUserId(mlDestUserId);

		if (mlUserId == userId)
			srcUserName = "你";

		if (mlDestUserId == userId)
			destUserName = "你";
		else if (mlDestUserId == 0)
			destUserName = "大家";

		// This tag uses action 0, so tapping it only shows the span's colors and does nothing.
		if (mpReserved == 1) {
			String zdhf = "[自动回复]";
			NoRemindClickSpan noRemindClickSpan = new NoRemindClickSpan(zdhf, 0);
			int start = ssb.length();
			ssb.append(zdhf);
			ssb.setSpan(noRemindClickSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		UserInfoAccountType userInfoAcccounTypeById = getUserInfoAcccounTypeById(mlUserId);
		if (userInfoAcccounTypeById != null) {
			Bitmap imageFromAssets = TaltaToUtil.getImageFromAssets(context, "miku_live/grade/"
					+ userInfoAcccounTypeById.accountType.getTypeCode() + ".png");
			imageFromAssets = PhotoUtils.zoomBitmap(imageFromAssets, 40, 40);
			int start = ssb.length();

			// A single placeholder character carries the ImageSpan, so each grade icon takes one
			// character of the text.
			ssb.append("欢");

			ssb.setSpan(new ImageSpan(context, imageFromAssets), start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		int start = ssb.length();
		ssb.append(srcUserName);

		// The span remembers the id and name, so a tap later targets this user even if the row was
		// built long before.
		NoLineClickSpan noLineClickSpan = new NoLineClickSpan(mlUserId, srcUserName);

		ssb.setSpan(noLineClickSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		ssb.append("对");

		// Target 0 is everyone and gets no icon.
		if (mlDestUserId != 0) {
			UserInfoAccountType userInfoAcccounTypeById2 = getUserInfoAcccounTypeById(mlDestUserId);
			if (userInfoAcccounTypeById2 != null) {
				Bitmap imageFromAssets = TaltaToUtil.getImageFromAssets(context, "miku_live/grade/"
						+ userInfoAcccounTypeById2.accountType.getTypeCode() + ".png");
				imageFromAssets = PhotoUtils.zoomBitmap(imageFromAssets, 40, 40);
				start = ssb.length();

				ssb.append("欢");

				ssb.setSpan(new ImageSpan(context, imageFromAssets), start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		start = ssb.length();
		ssb.append(destUserName);
		NoLineClickSpan2 noLineClickSpan2 = new NoLineClickSpan2(mlDestUserId, destUserName);

		ssb.setSpan(noLineClickSpan2, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		ssb.append("说: ");
	}


	/**
	 * Colored, not underlined link text; action 1 turns off auto-reply display in the room and
	 * confirms with a toast, any other action only styles the text.
	 */
	private class NoRemindClickSpan extends ClickableSpan {
		private String noRemindContent;
		private int action;

		private NoRemindClickSpan(String noRemindContent, int action) {
			super();
			this.noRemindContent = noRemindContent;
			this.action = action;
		}

		@Override
		public void onClick(View widget) {
			if (action == 1) {
				CustomToast.showToast(context, noRemindContent, 1000);
				mRoom.ShowAutoReplay(false);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(0xff9a3cc9);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * 获取用户手机属性的监听器
	 */
	private final class TelListener extends PhoneStateListener {
		/**
		 * Whether playback was on at the last ring; only a true value makes an idle state
		 * reconnect through openConnection, which starts again from the address lookup.
		 */
		private boolean beforePhoneCallStatus;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.d(tag, "state=" + state);
			// A ring during playback releases the room at once; the connection is rebuilt from
			// scratch once the line is idle.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (videoOrAudioIsPlaying) {
					Log.d(tag, "endConnection");

					beforePhoneCallStatus = true;
					endConnection();

				} else {
					Log.d(tag, "endConnection2");
					beforePhoneCallStatus = false;
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (beforePhoneCallStatus) {
					Log.d(tag, "openConnection");
					openConnection();
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	// 来电监听器
	private TelListener myListener = new TelListener();

	/**
	 * A chat row. style 1 marks a message sent by or to the current user so it gets a different
	 * background; 0 is the default.
	 * style stays 0 unless the message involves the current user.
	 */
	class CharSequenceStyle {
		public int style;

		public CharSequence charSequence;
	}

	private TextView tvInfo;


    // 查询当前用户是否已关注主播，并据此设置关注按钮
    private void attention() {
        // No speaker means there is nobody to follow, so the button gets the follow drawable
        // without a request.
        if (roomSpeakerId == 0L) {
            forcus.setBackgroundResource(R.drawable.miku_selector_room_menu_forcus);
        } else {
            attentionQuery = new AttentionQuery();
            attentionQuery.addParam("attentionId=" + userId);
            attentionQuery.addParam("beAttentionId=" + roomSpeakerId);
            CLMApplication.clmApplication.getNetworkService().queryListRequest(context, attentionQuery, new RespCallBack() {

                @Override
                public void error(int errorNo) {

                }

                @Override
                public void receiveData(byte[] data) {
                    // The button change is posted to the UI thread. State 1 on the first entry
                    // shows the already-following drawable; a null or empty list, or state 0,
                    // shows the follow drawable.
                    if (data != null) {
                        attentionQuery = new AttentionQuery(data);
                        attentionList = attentionQuery.getAttentionlList();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (attentionList == null) {
                                    forcus.setBackgroundResource(R.drawable.miku_selector_room_menu_forcus);
                                } else if (attentionList.size() == 0) {
                                    forcus.setBackgroundResource(R.drawable.miku_selector_room_menu_forcus);
                                } else if (1 == attentionList.get(0).getMyAttentionState()) {
                                    forcus.setBackgroundResource(R.drawable.miku_selector_room_menu_noforcus);
                                } else if (attentionList.get(0).getMyAttentionState() == 0) {
                                    forcus.setBackgroundResource(R.drawable.miku_selector_room_menu_forcus);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds the list for a recipient picker: in chat mode (giftOrPing 1) a pseudo-entry with id 0
     * and name 大家 comes first, then every user in ascending id order except the current user and
     * temporary tourists. Example: users 3 (temporary tourist), 5 (self) and 9 give [大家, 9] for
     * chat and [9] for gifts.
     */
    private void bindUser(View v, int giftOrPing){
    	Iterator<Long> it = userListHashMap.keySet().iterator();
    	ArrayList<UserInfoAccountType> userInfoAccountTypesList = new ArrayList<UserInfoAccountType>();
    	if(giftOrPing == 1) {
    		UserInfoAccountType userInfoAccountType = new UserInfoAccountType();
    		userInfoAccountType.mlUserId = 0l;
    		userInfoAccountType.mszUserGrade = "all";
    		userInfoAccountType.accountType = new AccountType();
    		userInfoAccountType.accountType.setTypeCode("all");
    		userInfoAccountType.mszUserNikeName = "大家";
    		userInfoAccountTypesList.add(userInfoAccountType);
    	}
		while(it.hasNext()) {
			UserInfoAccountType userInfo = userListHashMap.get(it.next());
			if( userInfo.mlUserId != userId && !uuidTempTourist.equals(userInfo.mszUserGrade)) {
				userInfoAccountTypesList.add(userInfo);
			}
		}
    	outUserList(userInfoAccountTypesList, v, giftOrPing);
    }

    /**
     * Resets the speaker strip when the mic has nobody on it.
     */
    private void clearUserInfo() {
        userHead.setImageResource(R.drawable.miku_user);
        roomRefreshBtn.setVisibility(View.GONE);
        roomUserName.setText("暂时没有主播上麦");
        listeners.setText("0");
    }

    /**
     * The connection type is checked again first, so the link-down view matches the network now in
     * use; with no network the type keeps its old value.
     */
    public void connectionDown(String e) {
        checkConncetionType();
    	showOnLinkDownView(e);
    }

    /**
     * Nulling mRoom after release makes every later mRoom != null check treat the room as gone
     * until queryUserInfo builds a new one.
     */
    public void endConnection() {
        if(getEggImage != null) {
            getEggImage.setVisibility(View.GONE);
        }
        if( mRoom != null) {
            mRoom.release();
        }
        mRoom = null;
    }

    /**
     * Sets conncetionType from the active network and the use_wifi preference: with the preference
     * off any network gives 1; with it on, Wi-Fi gives 1 and any other network gives 3. With no
     * active network it shows the no-network text and refresh button and leaves the type
     * unchanged.
     */
    private void checkConncetionType() {
    	ConnectivityManager cm =
    	        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo ni = cm.getActiveNetworkInfo();
    	if(ni == null) {
    		tvInfo.setVisibility(View.VISIBLE);
    		tvInfo.setText("当前无网络，请检测~");
    		roomRefreshBtn.setVisibility(View.VISIBLE);
    	} else {
    		if( TaltaToUtil.getBooleanValueFromPref(this, "use_wifi") 
    				&& ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
            	conncetionType = 1;
            } else if( !TaltaToUtil.getBooleanValueFromPref(this, "use_wifi") ) {
            	conncetionType = 1;
            } else {
            	conncetionType = 3;
            }
    	}
    }

    // 取消隐藏任务
	private void cancelHideBarTask() {
		// Brings the title bar down from above and the speaker strip up from below over 500 ms,
		// then re-enables the menu and the right button.
		runOnUiThread(new Runnable() {
	        public void run() {
	        	roomMenu.setEnabled(true);
	        	TranslateAnimation titleBarAni = new TranslateAnimation(0f, 0f, -titleBar.getHeight(), 0f);
	    		titleBarAni.setDuration(500);
	    		titleBarAni.setFillBefore(true);
	    		titleBarAni.setFillAfter(true);
	    		titleBarAni.setFillEnabled(true);
	    		titleBar.startAnimation(titleBarAni);
	    		
	    		TranslateAnimation userInfoAni = new TranslateAnimation(0f, 0f, userInfoView.getHeight(), 0f);
	    		userInfoAni.setDuration(500);
	    		userInfoAni.setFillBefore(true);
	    		userInfoAni.setFillAfter(true);
	    		userInfoAni.setFillEnabled(true);
	    		userInfoView.startAnimation(userInfoAni);
    			naviBarIsShowing = true;
    			rightBtn.setClickable(true);
	        }
	    });
	}

	// 隐藏底导航条
	protected void hideBar() {
		// Posted to the UI thread because startHideBarTask calls this from the Timer thread. It
		// hides the menu and slides both bars out by their own heights; clearing hidingBar makes
		// the next menu tap open the menu.
		runOnUiThread(new Runnable() {
	        public void run() {
	        	roomMenu.setEnabled(false);
	        	roomMenu.setVisibility(View.GONE);
	        	TranslateAnimation titleBarAni = new TranslateAnimation(0f, 0f, 0f, -titleBar.getHeight());
	    		titleBarAni.setDuration(500);
	    		titleBarAni.setFillBefore(true);
	    		titleBarAni.setFillAfter(true);
	    		titleBarAni.setFillEnabled(true);
	    		titleBar.startAnimation(titleBarAni);
	    		
	    		TranslateAnimation userInfoAni = new TranslateAnimation(0f, 0f, 0f, userInfoView.getHeight());
	    		userInfoAni.setDuration(500);
	    		userInfoAni.setFillBefore(true);
	    		userInfoAni.setFillAfter(true);
	    		userInfoAni.setFillEnabled(true);
	    		userInfoView.startAnimation(userInfoAni);
    			naviBarIsShowing = false;
	        	hidingBar = false;
	        	rightBtn.setClickable(false);
	        }
	    });
	}

	/**
	 * 注册登陆，进入主播界面
	 */
	public void login() {
		// Needs a connected room. Sends the id, the GBK-encoded nick name, the password, the Wi-Fi
		// MAC, the head photo id and the user mark from resources, which must parse as a long
		// because only UnsupportedEncodingException is caught. On success the connected view, the
		// play timer and the auto-hide start on the UI thread.
		try {
			WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			String macAdd = wifiManager.getConnectionInfo().getMacAddress();
			String usermark = getResources().getString(R.string.miku_user_mark);
			Log.e("roomActivity", headPhotoId);
			if(mRoom.login(userId, userName.getBytes("gbk"), userPass, macAdd, headPhotoId, Long.valueOf(usermark))) {// 进入
		    	runOnUiThread(new Runnable() {
		    		public void run() {
                        showOnConnectedView();
			    		startplayTime = System.currentTimeMillis();
			    		backView.setVisibility(View.GONE);
			    		startHideBarTask();
			        }
		    	});
			}
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		}
	}


	/**
	 * 查找用户名
	 * @param userId 用户 id
	 * @return 用户昵称；查找不到用户信息时返回 userId 的字符串
	 */
	public String getUserNameByUserId(long userId) {
        UserInfoAccountType userObject = userListHashMap.get(userId);
		if( userObject != null) {
			return userObject.mszUserNikeName;
		}
		return String.valueOf(userId);
	}

    public UserInfoAccountType getUserInfoAcccounTypeById(long userId) {
        UserInfoAccountType userObject = userListHashMap.get(userId);
        if( userObject == null) {

            return null;
        }
        return userObject;
    }


	/**
	 * Fields are not zero padded: 9:05:03 gives [9:5:3].
	 */
	public String getCurrentTime() {
		Date tm = Calendar.getInstance().getTime();
		return "[" + tm.getHours() + ":" + tm.getMinutes() + ":" + tm.getSeconds() + "]";
	}

	// 礼物名称替换为礼物图片；图片不可用时返回礼物名称
	public CharSequence getImageShowSpannableStringBuilder(GoodsInfo goodsInfo) {
		FileManager fileManager = CLMApplication.clmApplication.getFileManager();
		FileInputStream fis = null;
		SpannableStringBuilder builder = new SpannableStringBuilder(goodsInfo.getGoodsName());
		CharSequence sequence = builder;
		try {
			fis = new FileInputStream(fileManager.getExternalGiftImage().getAbsolutePath() + "/"
					+ goodsInfo.getMobileGoodsDispayPhoto().trim());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A failed open leaves fis null; decodeStream then returns null and the plain name is
		// returned.
		Bitmap giftBitmap = BitmapFactory.decodeStream(fis);
		try {
			if (fis != null)
				fis.close();
		} catch (IOException e) {
		}
		if (giftBitmap == null) {
			sequence = goodsInfo.getGoodsName();
		} else {
			giftBitmap = PhotoUtils.zoomBitmap(giftBitmap, 50, 50);
			// The span covers the whole gift name, so the 50x50 image is drawn in place of the
			// text.
			builder.setSpan(new ImageSpan(giftBitmap), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sequence;
	}

	// 下载主播头像并显示为圆形
	private void getPhotoImage(final UserInfo userInfo) {
		// Downloads the speaker's big head photo, decodes it at 70x70 when the download finishes,
		// and posts a round copy to the head view; a failed decode leaves the old image.
		CLMApplication.dataManager.getUserPhoto(this, userInfo.getHeadPhotoBigIco(), new HttpDownLoad.HttpRespProgressCallBack() {

			@Override
			public void bufferReady(Context context, File f) {

			}

			@Override
			public void downFilished(Context context, File f) {
				FileManager fileManager = CLMApplication.clmApplication.getFileManager();
				String fileName = fileManager.getExternalStoragePerCenterUserPhoto().getAbsolutePath() + "/"
						+ userInfo.getHeadPhotoBigIco();
				final Bitmap b = PhotoUtils.createScaleBitmapLowQuality(fileName, 70, 70);
				if (b != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							userHead.setImageBitmap(PhotoUtils.toRoundBitmap(b));
						}
					});
				}
			}

			@Override
			public void downRefresh(Context context, File f, int downper) {

			}

			@Override
			public void error(int event) {

			}
		});
	}

	/**
	 * The dialog is shown before its window content is set, because an AlertDialog fills its
	 * window when shown and would replace an earlier setContentView. Both buttons go to onClick:
	 * ok leaves the room, cancel closes the dialog.
	 */
	private void exitPanle(){
		alertDialogExit = new AlertDialog.Builder(this)
		.create();
		alertDialogExit.show();
		Window window = alertDialogExit.getWindow();
		window.setWindowAnimations(R.style.miku_mystyle);// 修改动画样式
		window.setContentView(R.layout.miku_dialog_room_out);// 设置窗口内容
		Button exitYes = (Button)window.findViewById(R.id.loginout_id_ok);
		exitYes.setOnClickListener(this);
		Button exitCancel = (Button)window.findViewById(R.id.loginout_id_cancel);
		exitCancel.setOnClickListener(this);
	}

	
	/**
	 * Leaves the room in a fixed order: report the stay time, close the exit dialog and voucher
	 * popup, release the room, stop call listening, cancel the hide timer, set result 3 and
	 * finish, then stop the refresh thread. After timer.cancel any later startHideBarTask throws
	 * inside schedule, which that method catches.
	 */
	public void finishThisActivity(String quikReason) {
		sendStayInroomTimeRequest();
		if(alertDialogExit != null && alertDialogExit.isShowing()) {
			alertDialogExit.cancel();
		}
		if(popupWindowVoucherPanel != null) {
			popupWindowVoucherPanel.dismiss();
		}
		endConnection();// 退出房间
		telephonyManager.listen(myListener, PhoneStateListener.LISTEN_NONE);
		if(timer != null) {
			timer.cancel();
		}
		Intent i = new Intent();
		setResult(3, i);
		finish();
		CustomToast.showToast(context, quikReason, 2000);	
			if(refreshUiThread != null) {
				refreshUiThread.finishThread();
			}
			overridePendingTransition(R.anim.miku_slide_in_right,
					R.anim.miku_slide_out_left);
	}

    /**
     * Reports whole seconds in the room: 95,400 ms since getInRoomTime sends 95. Each value is
     * Base64 with DEFAULT flags, which adds a trailing newline, then URL-encoded, so oemid 7 goes
     * out as Nw%3D%3D%0A. The reply is ignored and any exception is swallowed, so leaving the room
     * goes on.
     */
    private void sendStayInroomTimeRequest(){
    	try{
    		int stayInRoomTimeSec = (int) ((System.currentTimeMillis() - getInRoomTime)/1000);

    		StayInRoom30sec stayInRoom30Sec = new StayInRoom30sec();

    		int oemid = spManager.getIntValue("oemid");
    		stayInRoom30Sec.addParam("oemid=" + URLEncoder.encode(android.util.Base64.encodeToString(String.valueOf(oemid).getBytes(), android.util.Base64.DEFAULT)));

			String macAddress = CommonUtils.getMacAddress(context);
			stayInRoom30Sec.addParam("mac=" + URLEncoder.encode(android.util.Base64.encodeToString( macAddress.getBytes(), android.util.Base64.DEFAULT)));
    		stayInRoom30Sec.addParam("inRoomTimes=" + URLEncoder.encode(android.util.Base64.encodeToString(String.valueOf(stayInRoomTimeSec).getBytes(), android.util.Base64.DEFAULT)));

            CLMApplication.clmApplication.getNetworkService().commonRequest(RoomActivity.this, stayInRoom30Sec, new RespCallBack() {

                @Override
                public void receiveData(byte[] data) {

                }

                @Override
                public void error(final int errorNo) {

                }
            });
    	}catch (Exception e){

        }
    }


	/**
	 * Builds the three pager pages and registers their tab buttons. The group and private lists
	 * save their scroll position on every scroll, and onPageSelected restores it. initTabContent
	 * must run before initTabValue, which adds the buttons it registered.
	 */
	private void init() {
		mInflater = LayoutInflater.from(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mhsv = (SyncHorizontalScrollView) findViewById(R.id.mhsv);
		tab_content = (RadioGroup) findViewById(R.id.tab_content);
		main_iv_left = (ImageView) findViewById(R.id.main_iv_left);
		main_iv_right = (ImageView) findViewById(R.id.main_iv_right);
        vPager = (ViewPager) findViewById(R.id.vPager);
		groupButton = (RadioButton) findViewById(R.id.public_radio_btn);
        privateButton = (RadioButton) findViewById(R.id.private_radio_btn);
        audienceButton = (RadioButton) findViewById(R.id.audience_radio_btn);
		mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right,this);

		//添加有一个标签的层
		view1 = mInflater.inflate(R.layout.miku_room_group, null);
        view2 = mInflater.inflate(R.layout.miku_room_private, null);
        view3 = mInflater.inflate(R.layout.miku_room_audience, null);
		//获取第一层的ListView
		grouplistview = (ListView) view1.findViewById(R.id.listView1);
		grouplistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Nothing is recorded while the list shows no rows.
				if (view == null || view.getChildAt(0) == null) {
			        return;
			    }
				grouplistFirstItem = view.getFirstVisiblePosition();
				// Top of the first visible row, negative when it is partly scrolled off;
				// setSelectionFromTop takes the same value back.
				grouplistFirstItemTop = view.getChildAt(0).getTop();
			}
		});
		
		privatelistview = (ListView) view2.findViewById(R.id.listView1);
		privatelistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view == null || view.getChildAt(0) == null) {
			        return;
			    }
				privatelistFirstItem = view.getFirstVisiblePosition();
				privatelistFirstItemTop = view.getChildAt(0).getTop();
			}
		});
		//获取第三层的ListView
		audiencelistView = (ListView) view3.findViewById(R.id.lv_user_list);
		audiencelistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Position is recorded only when scrolling stops with a row shown, unlike the other
				// two lists, which record on every scroll event.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getChildAt(0) != null) {
					audiencelistFirstItem = view.getFirstVisiblePosition();
			    	audiencelistFirstItemTop = view.getChildAt(0).getTop();
			    }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		sendFlowerGroup = (Button) view1.findViewById(R.id.send_flower_group);
		sendFlowerGroup.setOnClickListener(this);
		pinLunGroup = (Button) view1.findViewById(R.id.pin_lun_group);
		pinLunGroup.setOnClickListener(this);
		sendFlowerPrivate = (Button) view2.findViewById(R.id.send_flower_private);
		sendFlowerPrivate.setOnClickListener(this);
		pinLunPrivate = (Button) view2.findViewById(R.id.pin_lun_private);
		pinLunPrivate.setOnClickListener(this);

        listViews.add(view1);
        listViews.add(view2);
        listViews.add(view3);
		mainAdapter = new MainAdapter(listViews);
		vPager.setAdapter(mainAdapter);
		vPager.setCurrentItem(0);

		initTabContent();
		initTabValue();
	}


	/**
	 * Gives the buttons ids 0, 1 and 2 in page order; the tab listener treats the id as the page
	 * index.
	 */
	private void initTabContent() {
		for (int i = 0; i < rb_pageStr.length; i++) {
			if(i == 0){
				groupButton.setId(i);
				rb_pages.add(groupButton);
			}else if(1 == i){
				privateButton.setId(i);
				rb_pages.add(privateButton);
			}else{
				audienceButton.setId(i);
				rb_pages.add(audienceButton);
			}
		}

	}

	/**
	 * Replaces the tab group's children with the registered buttons, one per page.
	 */
	private void initTabValue() {
		tab_content.removeAllViews();
		for (int i = 0; i < listViews.size(); i++) {
			tab_content.addView(rb_pages.get(i));
		}
	}

	/**
	 * 画面跳转页返回参数接收
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 returns from login, 2 from recharge (refreshes the balance), 7 from the
		// login started by the voucher panel (opens recharge as request 8), 8 from that recharge.
		// Third-party logins reconnect with type 0, which leaves the session id out of the profile
		// query.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			endConnection();
			if(popupWindowTouristLogin != null){
				popupWindowTouristLogin.dismiss();
			}

			// With no stored login the room reconnects as a tourist through the address lookup;
			// otherwise it skips the lookup and reuses the server address already held.
			if (spManager.getCurrentLoginInfo() == null) {
				isTourist = true;
				openConnection();
			} else {
				isTourist = false;
				userId=Long.valueOf(spManager.getCurrentLoginInfo().getAccountid());
				sessionId=spManager.getCurrentLoginInfo().getSessionid();
				if(spManager.getCurrentLoginInfo().isThreeLogin()){
					startConnection(0);
				}else{
					startConnection(1);
				}
			}
			break;
		case 2:
			userId=Long.valueOf(spManager.getCurrentLoginInfo().getAccountid());
			querykubiCounts(userId+"");
			break;
		case 7:

			if(popupWindowVoucherPanel != null){
				popupWindowVoucherPanel.dismiss();
			}

			if (spManager.getCurrentLoginInfo() != null) {
				Intent intent = new Intent();
				intent.putExtra("chongzhi_kubi", "1");
				intent.setClass(context, VoucherCenterActivity.class);
				startActivityForResult(intent, 8);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
			}
			break;
		case 8:
			// Reads the stored login without a null check; case 7 opens this screen only when a
			// login exists.
			endConnection();

				isTourist = false;
				userId=Long.valueOf(spManager.getCurrentLoginInfo().getAccountid());
				sessionId=spManager.getCurrentLoginInfo().getSessionid();
				if(spManager.getCurrentLoginInfo().isThreeLogin()){
					startConnection(0);
				}else{
					startConnection(1);
				}

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that CommonUtils.isFastDoubleClick reports as double clicks are ignored for every
		// id below.
		if(!CommonUtils.isFastDoubleClick()){
			int id = v.getId();
			if (id == R.id.send_message) {
				if(isForbidden){
					CustomToast.showToast(context, "您已经被禁止发言！", 1000);
				}else{
					// Sends unless a specific recipient was chosen who is no longer in the room;
					// recipient 0, everyone, always passes.
					if(!(dstUserID != 0 && !userListHashMap.containsKey(dstUserID))){
						sendMessage(dstUserID, editMessage.getText().toString(), isQiaoqiaoImageView.isSelected());
						userInfoAccountType=null;
					}else{
						CustomToast.showToast(context, "您要聊天的用户已经离开本房间！", 1000);
					}

				}
			} else if (id == R.id.send_gift) {

				// Stays empty until a gift is tapped in the grid, because showSendGiftBar resets
				// it each time.
				if ("".equals(giftGoodsCode)) {
					CustomToast.showToast(context, "请选择要赠送的礼物！", 1000);
				} else {
					// The recipient must still be in the user map; otherwise the panel stays open
					// and the balance is not queried.
					if(userListHashMap.containsKey(sendGiftUserId)){
						if (mRoom != null) {
							try {
								vPager.setCurrentItem(0);
								// Switches to the group page before sending; the gift name bytes
								// are GBK.
								mRoom.SendGift(sendGiftUserId, nikeName.getBytes("GBK"), giftGoodsCode, giftNumber);
								//领取任务：发一个礼物
								TaltaToUtil.saveBooleanValueToPref(context, "newTaskSendGift", true);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							userInfoAccountType=null;
						}
					}else{
						CustomToast.showToast(context, "您要赠送的用户已经离开本房间！", 1000);
						return;
					}
				}
				// Clears the picked user and closes the panel after any send attempt, then
				// refreshes the balance.
				userInfoAccountType=null;
				popupWindowGift.dismiss();
				//送完礼物更新酷币
				querykubiCounts(userId+"");
			} else if (id == R.id.tv_message_info) {
				tvMessageInfo.setVisibility(View.GONE);
			} else if (id == R.id.is_qiaoqiao) {
				// Whisper needs a single recipient: member tourist accounts get the VIP panel,
				// others toggle the whisper button, and recipient 0 is refused with a toast.
				if(dstUserID != 0){
					if(UUID.equals(uuidMemberTourist)){
						popupWindowFace.dismiss();
						inputManager.hideSoftInputFromWindow(isQiaoqiaoImageView.getWindowToken(), 0);
						outVIPLoginPanle(v);
					}else{
						if(isQiaoqiaoImageView.isSelected()){
							isQiaoqiaoImageView.setSelected(false);
						}else{
							isQiaoqiaoImageView.setSelected(true);
						}
					}
				}else{
					popupWindowFace.dismiss();
					inputManager.hideSoftInputFromWindow(isQiaoqiaoImageView.getWindowToken(), 0);
					CustomToast.showToast(context, "不能对大家使用悄悄话！", 1000);
				}

			} else if (id == R.id.send_flower_group) {
				if(isTourist){
					outLoginPanle(v);
				}else{
					userInfoAccountType=null;
					showSendGiftBar(v, sendGiftUserId);
				}
			} else if (id == R.id.send_flower_private) {
				if(isTourist){
					outLoginPanle(v);
				}else{
					userInfoAccountType=null;
					showSendGiftBar(v, sendGiftUserId);
				}
			} else if (id == R.id.room_refresh_btn) {
				// Releases any old room before openConnection starts again from the address
				// lookup.
				endConnection();
				roomRefreshBtn.setVisibility(View.GONE);
				openConnection();
			} else if (id == R.id.btn_face_pinglun) {
				// The face bar and the soft keyboard take turns: this branch hides the keyboard
				// and shows the faces, the edit box branch does the reverse.
				inputManager.hideSoftInputFromWindow(editMessage.getWindowToken(), 0);
				faceBar.setVisibility(View.VISIBLE);
			} else if (id == R.id.edit_message) {
				faceBar.setVisibility(View.GONE);
				inputManager.showSoftInput(editMessage, 0);
			} else if (id == R.id.userListSpinner) {
				// The chat picker (1) includes the everyone entry; the gift picker (0) does not.
				bindUser(v,1);
			} else if (id == R.id.zengsong_spinner) {
				bindUser(v,0);
			} else if (id == R.id.pin_lun_group) {
				if(isTourist){
					outLoginPanle(v);
				}else{
					showMessageBar(v);
				}
			} else if (id == R.id.pin_lun_private) {
				if(isTourist){
					outLoginPanle(v);
				}else{
					showMessageBar(v);
				}
			} else if (id == R.id.close_this_uesr) {
				alertDialogUserlist.cancel();
			} else if (id == R.id.title_left_btn) {
				exitPanle();
			} else if (id == R.id.forcus) {
				// Follow needs a network, a non-tourist account (temporary tourists get the login
				// panel) and a speaker on the mic; it sends the follow request and then reads the
				// follow state again for the button.
				if(!TaltaToUtil.isNetworkAvailable(context)){
					CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
				}else{
					if(UUID.equals(uuidTempTourist)){
						outLoginPanle(v);
					}else if(noAnchor){
						hideBar();
						queryAttentInfo(roomSpeakerId);
						attention();
					}else{					
						CustomToast.showToast(context, "没有主播上麦，不能关注哦~", 1000);
					}
				}					
			} else if (id == R.id.ju_bao) {
				// Reporting needs a stored login; without one the login screen opens as request 1.
				// Either way the menu closes.
				if(spManager.getCurrentLoginInfo() == null){
					LoginController.login(this,1);
				}else{
					LayoutInflater inflater= LayoutInflater.from(this);
					View reportView= inflater.inflate(R.layout.miku_dialog_view_report, null);
					final TextView reRecord_1= (TextView)reportView.findViewById(R.id.action_image_report_1);
					reRecord_1.setOnClickListener(new reportOnClickListener(getString(R.string.miku_text_action_image_report_1)));
					AlertDialog.Builder builder = new AlertDialog.Builder(this)
							.setTitle("举报原因")
							.setView(reportView)
							.setNegativeButton(R.string.miku_btn_cacenl, null);
					builder.setCancelable(false);
					reportDialog = builder.create();
					reportDialog.show();
				}
				rightBtn.setSelected(false);
				roomMenu.setVisibility(View.GONE);
			} else if (id == R.id.share_room) {
				// Hides the bars, then opens sharing with the room photo path and room id for
				// accounts that are not temporary tourists.
				hideBar();
				if(!TaltaToUtil.isNetworkAvailable(context)){
					CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
				}else{
					if(UUID.equals(uuidTempTourist)){
						outLoginPanle(v);
					}else{
						Intent intent1 = new Intent();
						intent1.putExtra("room_photo_path", roomPhotoPath);
						intent1.putExtra("room_id", roomId);
						intent1.setClass(context, ShareActivity.class);
						startActivity(intent1);
						overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
					}
				}
				rightBtn.setSelected(false);
				roomMenu.setVisibility(View.GONE);
			} else if (id == R.id.gift_chongzhi_btn) {
				// isOut is cleared so a later failed gift can show the payment prompt again;
				// recharge returns as request 2, which refreshes the balance.
				if(popupWindowGift != null && popupWindowGift.isShowing()){
					popupWindowGift.dismiss();
				}
				isOut = false;
				Intent intent = new Intent();
				intent.putExtra("chongzhi_kubi", "1");
				intent.putExtra("kubi", kubiCounts);
				intent.setClass(context, VoucherCenterActivity.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
			} else if (id == R.id.tishi_cancel) {
				popupWindow.dismiss();
				isOut = false;
			} else if (id == R.id.tishi_sure) {

				// Same recharge path as the gift panel button, started from the payment prompt.
				popupWindow.dismiss();
				isOut = false;
				Intent i = new Intent();
				i.putExtra("chongzhi_kubi", "1");
				i.putExtra("kubi", kubiCounts);
				i.setClass(context, VoucherCenterActivity.class);
				startActivityForResult(i, 2);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
			} else if (id == R.id.tourist_login) {
				LoginController.login(this,1);
			} else if (id == R.id.tourist_cancle) {
				popupWindowTouristLogin.dismiss();
			} else if (id == R.id.vip_login) {
				// Opens recharge with chongzhi_kubi 2 through startActivity, so no result comes
				// back to onActivityResult.
				popupWindowVIPLogin.dismiss();
				Intent ii = new Intent();
				ii.putExtra("chongzhi_kubi", "2");
				ii.putExtra("kubi", kubiCounts);
				ii.setClass(context, VoucherCenterActivity.class);
				startActivity(ii);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);

			} else if (id == R.id.vip_cancle) {
				popupWindowVIPLogin.dismiss();
			} else if (id == R.id.loginout_id_ok) {
				finishThisActivity("您已退出房间，常来哦~");
			} else if (id == R.id.loginout_id_cancel) {
				alertDialogExit.cancel();
			} else if (id == R.id.title_right_btn) {
				// hidingBar true means the menu is open: a tap closes it and restarts the
				// auto-hide, otherwise it opens the menu and cancels the pending hide. The follow
				// state is read again each time, and the share tutorial shows until its flag is
				// saved.
				if(!TaltaToUtil.getBooleanValueFromPref(context, "newTaskshareandfoucus")){
					newTaskshareandfoucusPanel.setVisibility(View.VISIBLE);
				}
				attention();
				if(hidingBar){
					roomMenu.setVisibility(View.GONE);
					hidingBar = false;
					startHideBarTask();
				}else {
					roomMenu.setVisibility(View.VISIBLE);
					hidingBar = true;
					if(hideBarTimerTask != null){
						hideBarTimerTask.cancel();
					}
				}
			} else if (id == R.id.surfaceViewRoomVideo) {
				// A tap on the video hides shown bars at once, or shows hidden ones and schedules
				// a new 3 s auto-hide.
				if(naviBarIsShowing ){
					if(hideBarTimerTask != null){
						hideBarTimerTask.cancel();
					}
					hideBar();
				}else{
					cancelHideBarTask();
					startHideBarTask();
				}
			} else if (id == R.id.get_egg_image) {
				// Records the tap time for the getEgg log, refreshes the balance and sends the
				// break request, then plays the egg animation and after its full length shows
				// breakEggResRs and starts MyThread to hide the egg 3 s later.
				if(!TaltaToUtil.isNetworkAvailable(context)){
					CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
				}else{
					if (mRoom != null) {
						try {
							startMili=System.currentTimeMillis();
							querykubiCounts(userId + "");
							mRoom.BreakEgg();
						} catch (Exception e) {
							e.printStackTrace();
							CustomToast.showToast(context, "与房间断开，请检查刷新哦~", 1000);
							return;
						}
						runOnUiThread(new Runnable() {
							public void run() {
								duration = 0;//设置duration为0 如果不设置的话，会积累下面for语句中的第循环的值就变了
								animationDrawable.start();
								//动画播放完的时长
								for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
									// Nine 120 ms frames from addPic give 1080 ms.
									duration = duration + animationDrawable.getDuration(i);
								}
								
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										Log.i(tag, "砸到酷币：" + breakEggResRs);
										breakEggRsText.setText(breakEggResRs);
										MyThread myThread = new MyThread();
										myThread.start();
									}
								}, duration);
							}
						});
					}else{
						CustomToast.showToast(context, "与房间断开，请检查刷新哦~", 1000);
					}
				}
			}
		}

	}
	
	/** 
     * 连接超时
     */
	@Override
	public void onConnectionTimeout() {
		// Treats a timeout as an empty mic: noAnchor false blocks following, and no refresh button
		// is offered.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				noAnchor=false;
				tvInfo.setVisibility(View.VISIBLE);
				roomRefreshBtn.setVisibility(View.GONE);
				tvInfo.setText("暂无主播上麦，您可以聊天并等待主播上麦");
			}
		});
	}

	/** 没有获取到视频流 */
	@Override
	public void onConnectMainBoardVideoTimeout() {
		// The connection is kept; only the status text changes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvInfo.setVisibility(View.VISIBLE);
				roomRefreshBtn.setVisibility(View.GONE);
				tvInfo.setText("主播没有开启视频，您可以聊天并等待主播开启视频");
			}
		});
	}

	/**
	 * Order matters: init builds the pager lists before the group adapter is attached, and
	 * openConnection runs last, after the surface holder, adapters, call listener and tourist
	 * uuids are ready. The private list gets its adapter only when its page is selected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_activity_room);
		timer = new Timer();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
		setListener();
		Intent intent = getIntent();
		String roomNum = intent.getStringExtra("room_num");
		mediaPlayerInit();
		prepareDataSource();
		shouldPlayBeep();
		spManager = CLMApplication.clmApplication.getSpReinstallNotClearData();
		roomPhotoPath = intent.getStringExtra("room_photo_path");
		roomId = intent.getStringExtra("room_id");
		serverIp = intent.getStringExtra("room_ip");
		// -1 when the extra is missing; the address reply replaces it when it carries both fields.
		serverPort = intent.getIntExtra("room_port", -1);

		// accountid must be a numeric string, since parseLong throws otherwise.
		userId = Long.parseLong(intent.getStringExtra("accountid"));
		isTourist = intent.getBooleanExtra("is_tourist", true);
		layout = (ResizeLayout) findViewById(R.id.root_ll);
		rightBtn = (ImageButton) findViewById(R.id.title_right_btn);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		TextView title = (TextView) findViewById(R.id.top_title_textview);
		tvGiftMarqueen = (MarqueenTextView) findViewById(R.id.tv_gift_marqueen);
		title.setText("NO." + roomNum);

		newTasktalkandgiftPanel = (RelativeLayout) findViewById(R.id.new_task_talkandgift_panel);
		// Alpha 180 of 255 makes the tutorial overlays partly see-through.
		newTasktalkandgiftPanel.getBackground().setAlpha(180);
		// Each tutorial overlay stays hidden once its flag is saved; a tap on it, or back, saves
		// the flag.
		if (TaltaToUtil
				.getBooleanValueFromPref(context, "newTasktalkandgift")) {
			newTasktalkandgiftPanel.setVisibility(View.GONE);
		}
		newTasktalkandgiftPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				newTasktalkandgiftPanel.setVisibility(View.GONE);
				TaltaToUtil.saveBooleanValueToPref(context,
						"newTasktalkandgift", true);
			}
		});

		newTaskshareandfoucusPanel = (RelativeLayout) findViewById(R.id.new_task_shareandfoucus_panel);
		newTaskshareandfoucusPanel.getBackground().setAlpha(180);
		newTaskshareandfoucusPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				newTaskshareandfoucusPanel.setVisibility(View.GONE);
				TaltaToUtil.saveBooleanValueToPref(context,
						"newTaskshareandfoucus", true);
			}
		});

		rightBtn.setImageResource(R.drawable.miku_selector_right_more_menu);
		roomMenu = findViewById(R.id.room_menu);
		forcus = (ImageButton) findViewById(R.id.forcus);
		jubao = (ImageButton) findViewById(R.id.ju_bao);
		exitChannel = (ImageButton) findViewById(R.id.share_room);
		listeners = (TextView) findViewById(R.id.tv_listeners);
		roomUserName = (TextView) findViewById(R.id.tv_user_name);
		userHead = (ImageView) findViewById(R.id.iv_user_head);
		titleBar = findViewById(R.id.title_bar);
		userInfoView = findViewById(R.id.user_info);
		userSex = (ImageView) findViewById(R.id.iv_sex);
		getEggImage = (ImageView) findViewById(R.id.get_egg_image);
		getEggImage.setOnClickListener(this);
		breakEggRsText = (TextView) findViewById(R.id.break_egg_rs_text);
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
			}
		});

		RelativeLayout rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
		m_surfaceview = (SurfaceView) findViewById(R.id.surfaceViewRoomVideo);
		m_surfaceholder = m_surfaceview.getHolder();
		m_surfaceholder.addCallback(this);
		m_surfaceview.setOnClickListener(this);
		// A 1080 px wide screen makes the video area 1080 / 320 * 240 = 810 px high.
		int width = getResources().getDisplayMetrics().widthPixels;
		// 视频区域按 320x240 的比例随屏宽缩放
		rlVideo.getLayoutParams().height = (int) (width * 1.0 / 320.0 * 240.0);
		// Frame bitmap handed to the room with the surface; it uses the 320x240 default size.
		mBitmap = Bitmap.createBitmap(miVideoWidth, miVideoHeight,
				Bitmap.Config.ARGB_8888);
		roomRefreshBtn = (Button) findViewById(R.id.room_refresh_btn);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		tvMessageInfo = (TextView) findViewById(R.id.tv_message_info);
		tvMessageInfo.setOnClickListener(this);
		backView = (ImageView) findViewById(R.id.iv_back);

		roomRefreshBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		forcus.setOnClickListener(this);
		jubao.setOnClickListener(this);
		exitChannel.setOnClickListener(this);

		m_msgAdapter = new MyArrayAdapter(
				R.layout.miku_list_item_room_user_message, R.id.chat_title,
				m_msglist);
		p_msgAdapter = new MyArrayAdapter(
				R.layout.miku_list_item_room_user_message_private,
				R.id.chat_title_per, p_msglist);

		// TRANSCRIPT_MODE_NORMAL scrolls to new rows only when the last row is already visible,
		// which is why scrolled-up lists get the banner instead.
		grouplistview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		grouplistview.setAdapter(m_msgAdapter);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Must be undone with LISTEN_NONE, which finishThisActivity does.
		telephonyManager.listen(myListener, PhoneStateListener.LISTEN_CALL_STATE);

		uuidTempTourist = CLMApplication.dbService.queryAccountTypeUuid(
				"temp_tourist").getUuid().trim();
		uuidMemberTourist = CLMApplication.dbService.queryAccountTypeUuid(
				"member_tourist").getUuid().trim();

		audienceArrayList = new ArrayList<UserInfoAccountType>();
		// The adapter holds audienceArrayList itself, which myhandler clears and refills in place.
		userListAdapter = new UserListAdapter(audienceArrayList);
		audiencelistView.setAdapter(userListAdapter);

		openConnection();
		// The stay timer starts once the address request is sent, not when the room connects.
		getInRoomTime = System.currentTimeMillis();
		TaltaToUtil.saveBooleanValueToPref(context, "newTaskLookLive", true);
	}

	@Override
	public void onFirstVedioShow() {
		// Marking playback on lets a ringing call drop and later restore the connection; the
		// placeholder background and status text are removed.
		videoOrAudioIsPlaying = true;
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				m_surfaceview.setBackgroundDrawable(null);
				tvInfo.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Any gift that is not a failed gift of our own becomes a group row: grade icon, sender, 赠送给,
	 * grade icon, receiver, then gift image or name, count and unit. A hidden sender shows 匿名 with
	 * no sender icon and, unless the receiver is the current user, an empty receiver name. Big
	 * gifts also go to the marquee.
	 */
	@Override
	public void OnGiftMessage(STRU_CL_CRS_GIVE_GIFT obj) {

		// 自己送礼失败时弹出支付提示，否则显示礼物消息
		if (!(obj.mlUserId == userId && obj.miResult != 1)) {
			String giftId = null;
			try {
				giftId = new String(obj.macGiftID, "gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (giftId != null) {
				GoodsInfo goodsInfo = CLMApplication.clmApplication
						.getDbService().queryGoodInfoByGoodsCode(giftId);
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
				if (obj.mlDestUserId > 0) {
					Bitmap bitmapDrawable;
					String strUserName = "";
					Bitmap grade;

					if (!obj.mbIsHide) {
						UserInfoAccountType srcUserInfoAccountType = getUserInfoAcccounTypeById(obj.mlUserId);
						if (srcUserInfoAccountType != null) {
							grade = TaltaToUtil.getImageFromAssets(
									context,
									"miku_live/grade/"
											+ srcUserInfoAccountType.accountType
													.getTypeCode() + ".png");
							bitmapDrawable = PhotoUtils.zoomBitmap(grade, 40, 40);
							int start0 = spannableStringBuilder.length();
							spannableStringBuilder.append("欢");
							spannableStringBuilder
									.setSpan(new ImageSpan(context,
											bitmapDrawable), start0,
											spannableStringBuilder.length(),
											SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					}
					if (obj.mlUserId == userId) {
						strUserName = "你";
						// Our own gift reply carries the remaining balance, so kubiCounts is
						// updated without a query.
						kubiCounts = obj.mlLeftGolden + "";
					} else {
						if (obj.mbIsHide) {
							strUserName = "匿名";
						} else
							strUserName = getUserNameByUserId(obj.mlUserId);
					}
					int start = spannableStringBuilder.length();
					spannableStringBuilder.append(strUserName);
					NoLineClickSpan3 clickSpan31 = new NoLineClickSpan3(
							obj.mlUserId, strUserName);
					spannableStringBuilder.setSpan(clickSpan31, start,
							spannableStringBuilder.length(),
							SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
					start = spannableStringBuilder.length();
					spannableStringBuilder.append("赠送给");
					spannableStringBuilder.setSpan(new ForegroundColorSpan(
							0xff79b42d), start, spannableStringBuilder.length(),
							SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

					UserInfoAccountType destUserInfoAccountType = getUserInfoAcccounTypeById(obj.mlDestUserId);
					if (destUserInfoAccountType != null) {
						grade = TaltaToUtil.getImageFromAssets(
								context,
								"miku_live/grade/"
										+ destUserInfoAccountType.accountType
												.getTypeCode() + ".png");
						bitmapDrawable = PhotoUtils.zoomBitmap(grade, 40, 40);
						int start1 = spannableStringBuilder.length();
						spannableStringBuilder.append("欢");
						spannableStringBuilder.setSpan(new ImageSpan(context,
								bitmapDrawable), start1,
								spannableStringBuilder.length(),
								SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
					}

					String destUsername = "";
					if (obj.mlDestUserId == userId)
						destUsername = "你";
					else {
						if (!obj.mbIsHide)
							destUsername = getUserNameByUserId(obj.mlDestUserId);
					}

					int start1 = spannableStringBuilder.length();
					spannableStringBuilder.append(destUsername);
					NoLineClickSpan3 clickSpan32 = new NoLineClickSpan3(
							obj.mlDestUserId, destUsername);
					spannableStringBuilder.setSpan(clickSpan32, start1,
							spannableStringBuilder.length(),
							SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
					CharSequence str = getImageShowSpannableStringBuilder(goodsInfo);
					int start2 = spannableStringBuilder.length();
					spannableStringBuilder.append(str);
					spannableStringBuilder
							.setSpan(
									new ForegroundColorSpan(0xffeb6076),
									start2,
									spannableStringBuilder.length(),
									SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

					int start3 = spannableStringBuilder.length();
					spannableStringBuilder.append(obj.miCount + "");
					spannableStringBuilder
							.setSpan(
									new ForegroundColorSpan(0xffeb6076),
									start3,
									spannableStringBuilder.length(),
									SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

					int start5 = spannableStringBuilder.length();
					spannableStringBuilder.append(goodsInfo.getGoodsUnit());
					spannableStringBuilder
							.setSpan(
									new ForegroundColorSpan(0xffeb6076),
									start5,
									spannableStringBuilder.length(),
									SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				CharSequenceStyle charSequenceStyle = new CharSequenceStyle();
				CharSequence charSequence = SmileyParser.getInstance()
						.addSmileySpans(spannableStringBuilder);
				charSequenceStyle.charSequence = charSequence;
				// 如果赠送或者被赠送UserId=自己UserId,将背景显示成别的颜色
				if (obj.mlDestUserId == userId || obj.mlUserId == userId) {
					charSequenceStyle.style = 1;
				}

				// The oldest row is dropped before the add, keeping 50 rows.
				if (m_msglist.size() >= MESSAGE_SIZE) {
					m_msglist.remove(0);
				}
				// 大礼物加入跑马灯
				if (goodsInfo.getIsBigGift().equals("1")) {
					tvGiftMarqueen.addMarqueenText(charSequence);
				}
				// 群聊页未滚动到底部时提示新消息
				if (vPager.getCurrentItem() == 0) {
					// Banner shown only on the group page while it is scrolled up from the bottom.
					if (((grouplistview.getFirstVisiblePosition() + grouplistview
							.getChildCount()) != grouplistview.getAdapter()
							.getCount())) {
						setTvMessageInfo(charSequence);
					}
				}
				m_msglist.add(charSequenceStyle);
				m_msgAdapter.notifyDataSetChanged();
			}

		} else {
			// A failed gift of our own opens the payment prompt in the middle of the screen, once
			// until a prompt or recharge button clears isOut.
			if (isOut == false) {
				View tishiView = LayoutInflater.from(context).inflate(
						R.layout.miku_dialog_view_zhifu, null);
				Button tishiCancel = (Button) tishiView
						.findViewById(R.id.tishi_cancel);
				Button tishiSure = (Button) tishiView
						.findViewById(R.id.tishi_sure);
				tishiCancel.setOnClickListener(this);
				tishiSure.setOnClickListener(this);

				popupWindow = new PopupWindow(tishiView,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setOutsideTouchable(false);
				popupWindow.setTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setAnimationStyle(R.style.miku_PopupAnimation);
				popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
				isOut = true;
			}
		}
	}

	/**
	 * Back without repeat closes the first tutorial overlay not yet seen and saves its flag; only
	 * when both have been seen does it open the exit dialog. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if(!TaltaToUtil.getBooleanValueFromPref(context, "newTasktalkandgift")){
				newTasktalkandgiftPanel.setVisibility(View.GONE);
				TaltaToUtil.saveBooleanValueToPref(context, "newTasktalkandgift", true);
			}else if(!TaltaToUtil.getBooleanValueFromPref(context, "newTaskshareandfoucus")){
				newTaskshareandfoucusPanel.setVisibility(View.GONE);
				TaltaToUtil.saveBooleanValueToPref(context,"newTaskshareandfoucus", true);
			}else{
				exitPanle();
			}
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}

	@Override
	public void onLinkDown() {
		// Clearing videoOrAudioIsPlaying first stops a later call from triggering a reconnect.
		videoOrAudioIsPlaying = false;
		endConnection();
		connectionDown("与服务器连接断开，是否重连");
	}

	/**
	 * arg1 0 (failed) and 2 (logged in elsewhere) close the room with a fixed text, 3 closes with
	 * the server's text, 1 is a success where arg2 other than 1 shows the empty-mic text through
	 * the link-down view, and other values release the room and offer a reconnect.
	 */
	@Override
	public void onLoginResult(int arg1, int arg2, final String errorInfo) {
		if (arg1 == 0) {
			finishThisActivity("登录失败~");
		} else if (arg1 == 1) {
			if (arg2 != 1) {
				roomRefreshBtn.setVisibility(View.GONE);
				connectionDown("暂无主播上麦，您可以聊天并等待主播上麦");
			}
		} else if (arg1 == 2) {
			finishThisActivity("您的账号在别处登录了，请检查账号~");
		}else if (arg1 == 3) {
			finishThisActivity(errorInfo);
		} else {
			endConnection();
			connectionDown("登录失败了，点击刷新重新连接");
		}
	}

	@Override
	public void OnRoomInfo() {
	}

	/**
	 * Only the first notice per visit is kept; it goes to the private page with the system icon
	 * and counts as unread when another page is showing.
	 */
	@Override
	public void onRoomGONGGAO(String msg) {
		if (!roomGongGaoMsg) {
			CharSequenceStyle charSequenceStyle = new CharSequenceStyle();
			SpannableStringBuilder sp = new SpannableStringBuilder();
			sp.append("替");
			sp.setSpan(new ImageSpan(context, R.drawable.miku_xitong, 0), 0, 1,
					SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
			sp.append(msg);
			sp.setSpan(new ForegroundColorSpan(0xff79b42d), 1, sp.length(),
					SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
			charSequenceStyle.charSequence = sp;
			if (vPager.getCurrentItem() != 1) {
				privateMessageNum++;
				setPrivateMessageNum();
			}
			p_msglist.add(charSequenceStyle);
			roomGongGaoMsg = true;

		}
	}

	/**
	 * Stores the new speaker and tells the room to play that user with the current connection
	 * type, then shows the speaker's profile for type 1 or clears the strip otherwise.
	 */
	@Override
	public void onRoomSpeake(long userID, int type) {
		roomSpeakerId = userID;
		// The loading text is set only for type 1; audio-only type 3 keeps its own text.
		if (conncetionType != 3) {
			if (conncetionType == 1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tvInfo.setText("正在加载主播视频...");
					}
				});
			}
		}
		mRoom.ControlVideoAudio(roomSpeakerId, conncetionType);
		if (type == 1) {
			noAnchor = true;// 有主播上麦
			queryZhuboUserInfo(userID + "");
		} else {
			clearUserInfo();
		}
	}

	/**
	 * Adds the system row, then moves welcome rows queued before it into the group list in arrival
	 * order as plain rows with style 0. systemOut then sends later welcomes straight to the group
	 * list.
	 */
	@Override
	public void onRoomSystemMsg(String msg) {
		CharSequenceStyle charSequenceStyle = new CharSequenceStyle();
		SpannableStringBuilder sp = new SpannableStringBuilder();
		charSequenceStyle.charSequence = sp;
		sp.append("替");
		sp.setSpan(new ImageSpan(context, R.drawable.miku_system_msg_img, 0),
				0, 1, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		sp.append(msg);
		sp.setSpan(new ForegroundColorSpan(0xffdc2a1a), 1, sp.length(),
				SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		m_msglist.add(charSequenceStyle);
		if (m_vip_msglist.size() > 0) {
			for (int i = 0; i < m_vip_msglist.size(); i++) {
				CharSequence cs = m_vip_msglist.get(i).charSequence;
				CharSequenceStyle css = new CharSequenceStyle();
				css.charSequence = cs;
				m_msglist.add(css);
			}
			m_vip_msglist.clear();
		}
		m_msgAdapter.notifyDataSetChanged();
		systemOut = true;
	}

	@Override
	public void onRoomUser() {
	}

	@Override
	public void OnSpeakBegin() {
	}

	@Override
	public void OnSpeakStop() {
	}

	@Override
	public void OnUserEnterRoom() {
	
	}

	@Override
	public void OnUserLeaveRoom() {
	}

	/**
	 * Applies one user list event: type 1 adds a user not yet in the map, type 0 removes one, and
	 * a forbidden flag for the current user sets isForbidden. A repeated add for a known id
	 * changes nothing. The audience tab is refreshed through myhandler after every event.
	 */
	@Override
	public void OnUserList(STRU_CL_CRS_USER_LIST obj) {

		if (obj.mlUserId == userId && obj.mbForbidden){
			isForbidden = true;
		}
		if (obj.mlType == 1
				&& userListHashMap.containsKey(obj.mlUserId) == false) {
			UserInfoAccountType userInfoAccountType = new UserInfoAccountType();
			userInfoAccountType.mlRoomId = obj.mlRoomId;
			userInfoAccountType.mlType = obj.mlType;
			userInfoAccountType.mlUserId = obj.mlUserId;
			userInfoAccountType.mszUserGrade = obj.getUserGrade();
			userInfoAccountType.mszUserNikeName = obj.getUserNickName();
			if (userInfoAccountType.mszUserGrade != null) {
				userInfoAccountType.accountType = CLMApplication.clmApplication.getDbService()
						.queryAccountType(userInfoAccountType.mszUserGrade);
			}
			// Grades not in the local database get a blank type with show order 99.
			if(userInfoAccountType.accountType == null){
				userInfoAccountType.accountType = new AccountType();
				userInfoAccountType.accountType.setShowOrder(99);
			}
			Log.d(tag,"房间ID:"+obj.mlRoomId+",用户ID:"+obj.mlUserId+",用户昵称:"+obj.getUserNickName()+",用户等级UserGrade:"+obj.getUserGrade()+",用户LevelOrder:"+userInfoAccountType.accountType.getLevelOrder());
			userListHashMap.put(obj.mlUserId,
					userInfoAccountType);
			// 等级序号不低于3的用户进入房间时显示欢迎消息
			if(userInfoAccountType.accountType.getLevelOrder() >=3 ) {
				// The row is icon, 欢迎, type name, nick name, 进入房间, each piece starting where the
				// last ended: icon 0 to 1, 欢迎 1 to 3, a two-character type name 3 to 5.
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
				String winTitle;
				int startIndex, endIndex;
				Bitmap drawable = PhotoUtils
						.zoomBitmap(
								TaltaToUtil.getImageFromAssets(context, "miku_live/grade/" + userInfoAccountType.accountType.getTypeCode() + ".png"),
								40, 40);
				/**<等级图标*/
				winTitle = "欢";
				startIndex = 0;
				endIndex = startIndex + winTitle.length();
				spannableStringBuilder.append(winTitle);
				spannableStringBuilder.setSpan(new ImageSpan(context, drawable),
						startIndex, endIndex,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				 
				/**<欢迎*/
				winTitle = "欢迎";
				startIndex = endIndex;
				endIndex = startIndex + winTitle.length();
				spannableStringBuilder.append(winTitle);

				/**<用户类型   样式*/
				winTitle = userInfoAccountType.accountType.getTypeName();
				startIndex = endIndex;
				endIndex = startIndex + winTitle.length();
				spannableStringBuilder.append(winTitle);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(
						0xFF4A4A4A), startIndex, endIndex,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				/**<用户昵称   样式*/
				winTitle = userInfoAccountType.mszUserNikeName;
				startIndex = endIndex;
				endIndex = startIndex + winTitle.length();
				spannableStringBuilder.append(winTitle);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(
						0xFF79B42D), startIndex, endIndex,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				/**<进入房间   样式*/
				winTitle = "进入房间";
				startIndex = endIndex;
				endIndex = startIndex + winTitle.length();
				spannableStringBuilder.append(winTitle);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(
						0xFF4A4A4A), startIndex, endIndex,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				CharSequenceStyle m_CharSequence = new CharSequenceStyle();
				m_CharSequence.charSequence = spannableStringBuilder;
				// Before the first system message, welcomes wait in m_vip_msglist so they appear
				// after it.
				if (!systemOut) {
					m_vip_msglist.add(m_CharSequence);
				} else {
					m_msglist.add(m_CharSequence);
				}
				m_msgAdapter.notifyDataSetChanged();
			}
		} else if (obj.mlType == 0) { // 移除用户
			userListHashMap.remove(obj.mlUserId);
		}

		sortUserList(userListHashMap); // 降序排序HashMap
		myhandler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_USERLIST);
	}

	/**
	 * Asks the server for the room's address; on a reply it re-checks the network type, shows the
	 * loading text and starts the profile query with type 0. A request error does nothing, so the
	 * room stays unconnected with no prompt.
	 */
	private void queryRoomIpAndPort(String roomId) {

		roomIpAndPortQuery = new RoomIpAndPortQuery();
		roomIpAndPortQuery.addParam("roomCode=" + roomId);
		CLMApplication.clmApplication.getNetworkService().commonRequestNew(context,
				roomIpAndPortQuery, new RespCallBack() {
					@Override
					public void receiveData(byte[] data) {
						try {
							roomIpAndPortQuery = new RoomIpAndPortQuery(
									data);
							roomIpAndPort = roomIpAndPortQuery
									.getRoomIpAndPort();
							Log.i(tag,
									"roomIpAndPort-->"
											+ roomIpAndPort
													.getIp()
											+ ":"
											+ roomIpAndPort
													.getPort());
							// The defaults are replaced only when the reply has both fields non-empty.
							// A port that is not a number throws NumberFormatException, which the
							// catch below takes, so the connection steps are skipped.
							if (!"".equals(roomIpAndPort.getIp())
									&& !"".equals(roomIpAndPort.getPort())) {
								serverIp = roomIpAndPort.getIp();
								serverPort = Integer
										.valueOf(roomIpAndPort
												.getPort());
							}
							checkConncetionType();
							showOnConnectionView(); // 加载连接动画动画
							startConnection(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(int errorNo) {

					}
				});

	}

	/**
	 * Every fresh connection starts with the address lookup.
	 */
	public void openConnection() {
		queryRoomIpAndPort(roomId);
	}

	private void outLoginPanle(View v) {

		// Bottom popup offering login to tourists; an outside touch, the back key and its cancel
		// button dismiss it, and login opens the login screen as request 1.
		if (popupWindowVoucherPanel != null)
			popupWindowVoucherPanel.dismiss();

		View view = LayoutInflater.from(RoomActivity.this).inflate(
				R.layout.miku_room_tourist_login_panel, null);
		Button touristLogin = (Button) view.findViewById(R.id.tourist_login);
		touristLogin.setOnClickListener(this);

		Button touristCancle = (Button) view.findViewById(R.id.tourist_cancle);
		touristCancle.setOnClickListener(this);

		popupWindowTouristLogin = new PopupWindow(view,
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); // 创建实例
		popupWindowTouristLogin.setOutsideTouchable(true);
		popupWindowTouristLogin.setTouchable(true);
		popupWindowTouristLogin.setFocusable(true);
		popupWindowTouristLogin.setBackgroundDrawable(new ColorDrawable());
		popupWindowTouristLogin
				.setTouchInterceptor(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popupWindowTouristLogin.dismiss();

						}
						return false;

					}
				});
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindowTouristLogin.dismiss();
					return true;
				}
				return false;
			}
		});
		view.setFocusableInTouchMode(true);
		popupWindowTouristLogin
				.setAnimationStyle(R.style.miku_PopupAnimation);
		popupWindowTouristLogin.showAtLocation(v, Gravity.BOTTOM, 0, 0);

	}
	

	private void outUserList(List<UserInfoAccountType> userInfoAccountTypelList,View v,int giftOrPing) {
		// 使用AlertDialog显示观众列表
		alertDialogUserlist = new AlertDialog.Builder(RoomActivity.this).create();
		// The window content is set after show(), as in exitPanle; item taps go to a listener
		// built with the same giftOrPing.
		alertDialogUserlist.show();
		Window window = alertDialogUserlist.getWindow();

		window.setContentView(R.layout.miku_room_comment_userlist_panl);  
		Button buttonClose = (Button) window.findViewById(R.id.close_this_uesr);
		buttonClose.setOnClickListener(this);
		ListView listUserListView = (ListView) window.findViewById(R.id.user_list);
		UserListTwoAdapter userListTwoAdapter = new UserListTwoAdapter(userInfoAccountTypelList);
		listUserListView.setAdapter(userListTwoAdapter);
		listUserListView.setOnItemClickListener(new UserInfoAccountTypeOnItemClickListener(
				giftOrPing));
	}
	

	private void outVIPLoginPanle(View v) {

		// Same popup behavior as the tourist panel; its buttons open recharge or dismiss.
		if (popupWindowVoucherPanel != null)
			popupWindowVoucherPanel.dismiss();

		View view = LayoutInflater.from(RoomActivity.this).inflate(
				R.layout.miku_room_vip_login_panel, null);
		Button touristLogin = (Button) view.findViewById(R.id.vip_login);
		touristLogin.setOnClickListener(this);
		
		Button touristCancle = (Button) view.findViewById(R.id.vip_cancle);
		touristCancle.setOnClickListener(this);


		popupWindowVIPLogin = new PopupWindow(view,
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); // 创建实例
		popupWindowVIPLogin.setOutsideTouchable(true);
		popupWindowVIPLogin.setTouchable(true);
		popupWindowVIPLogin.setFocusable(true);
		popupWindowVIPLogin.setBackgroundDrawable(new ColorDrawable());
		popupWindowVIPLogin
				.setTouchInterceptor(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popupWindowVIPLogin.dismiss();

						}
						return false;

					}
				});
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindowVIPLogin.dismiss();
					return true;
				}
				return false;
			}
		});
		view.setFocusableInTouchMode(true);
		popupWindowVIPLogin.setAnimationStyle(R.style.miku_PopupAnimation);
		popupWindowVIPLogin.showAtLocation(v, Gravity.BOTTOM, 0, 0);

	}

	private void queryAttentInfo(long beAttentionId) {
		// Skipped when the target is the current user. Any reply marks the follow task done; the
		// reply content is not read.
		if (userId != beAttentionId) {
			attentionAddOrCancelQuery = new AttentionAddOrCancelQuery();
			attentionAddOrCancelQuery.addParam("attentionId=" + userId);
			attentionAddOrCancelQuery.addParam("beAttentionId="
					+ beAttentionId);
			CLMApplication.clmApplication.getNetworkService().commonRequest(context,
					attentionAddOrCancelQuery, new RespCallBack() {
						@Override
						public void receiveData(byte[] data) {
							TaltaToUtil.saveBooleanValueToPref(context,"newTaskAttention",true);//记录关注任务已完成
						}

						@Override
						public void error(int errorNo) {

						}
					});
		}
	}

	/**
	 * 查询用户酷币数
	 * 
	 */
	private void querykubiCounts(String userId) {
		// Refreshes kubiCounts from the profile; an empty currency reads as 0.
		UserInfoQuery userInfoQuery = new UserInfoQuery();
		userInfoQuery.addParam("accountid=" + userId);
		CLMApplication.clmApplication.getNetworkService().commonRequest(this, userInfoQuery, new RespCallBack() {
			@Override
			public void receiveData(byte[] data) {
				if (data != null) {
					UserInfoQuery userInfoQuery = new UserInfoQuery(data);
					UserInfo userInfo = userInfoQuery.getUserInfo();

					if (userInfo == null) {
						Log.e(tag, "获取用户信息失败！");
					} else {
						kubiCounts = userInfo.getKcurrency().equals("") ? "0" : userInfo.getKcurrency();
					}
				}
			}
			@Override
			public void error(int errorNo) {
			}

		});
	}

	/**
	 * Second step of connecting: the session id is added only for type 1. From the reply it stores
	 * name, photo, password, type code, uuid and balance, builds a new room bound to the surface
	 * and this listener, connects to serverIp and serverPort and logs in. A null reply or profile
	 * ends the chain with no room.
	 */
	private void queryUserInfo(String userId, final String sessionid, final int type) {
		UserInfoQuery userInfoQuery = new UserInfoQuery();
		userInfoQuery.addParam("accountid=" + userId);
		if(1 == type){
			userInfoQuery.addParam("sessionid=" + sessionid);
		}
		CLMApplication.clmApplication.getNetworkService().commonRequest(this, userInfoQuery, new RespCallBack() {
			@Override
			public void receiveData(byte[] data) {
				if (data != null) {
					UserInfoQuery userInfoQuery = new UserInfoQuery(data);
					UserInfo userInfo = userInfoQuery.getUserInfo();
					if (userInfo == null) {
						Log.e(tag, "获取用户信息失败！");
					} else {
						userName = userInfo.getNickName();
						headPhotoId = userInfo.getHeadPhotouuid();
						userPass = userInfo.getPassword();
						typeCode = userInfo.getTypeCode();
						UUID = userInfo.getUuid();
						// 酷币为空时按0处理
						kubiCounts = userInfo.getKcurrency().equals("") ? "0" : userInfo.getKcurrency();
						String isreg = userInfo.getIsreg();
						// isreg 1 on a session login shows the registration toast.
						if(1 == type && "1".equals(isreg)){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CustomToast.showToast(context, "2000酷币已送给您，请到“个人中心”查看~",1000);		
								}
							});
				        }
						mRoom = new MeRoom();
						try {
							mRoom.setDisplay(m_surfaceholder, mBitmap,getResources().getDisplayMetrics());
						} catch (IOException e) {
							e.printStackTrace();
						}
						mRoom.setOnCompletedListner(RoomActivity.this);

						if (mRoom.Connect(serverIp, serverPort)) {
							login();
						}
					}
				}
			}

			@Override
			public void error(int errorNo) {
			}
		});
	}

	// 查询主播信息并显示在房间头部
	private void queryZhuboUserInfo(String userId) {
		// Fills the speaker strip with name, fan count and sex icon, and loads the head photo when
		// one is named.
		UserInfoQuery userInfoQuery = new UserInfoQuery();
		userInfoQuery.addParam("accountid=" + userId);
		CLMApplication.clmApplication.getNetworkService().commonRequest(this, userInfoQuery, new RespCallBack() {
			@Override
			public void receiveData(final byte[] data) {
				if (data != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UserInfoQuery userInfoQuery = new UserInfoQuery(data);
							UserInfo userInfo = userInfoQuery.getUserInfo();
							if (userInfo == null) {
								Log.e(tag, "个人中心-获取主播信息失败！");
							} else {
								roomUserName.setText(userInfo.getNickName());
								listeners.setText(userInfo.getFansCounts());
								if (userInfo.getUserSex() == UserInfo.MAN) {
									userSex.setImageResource(R.drawable.miku_space_male_icon);
								} else if (userInfo.getUserSex() == UserInfo.WOMAN) {
									userSex.setImageResource(R.drawable.miku_space_female_ico);
								}
								if (userInfo.getHeadPhotoBigIco() != null && !userInfo.getHeadPhotoBigIco().equals("")) {
									getPhotoImage(userInfo);
								}
							}
						}
					});
				}
			}

			@Override
			public void error(int errorNo) {
			}
		});
	}

	/**
	 * Routes one text message. Private ones go only to the private page, prefixed with qiaoqiao
	 * unless they are auto replies, and always raise the unread count off that page. Public ones
	 * to a named user go to both pages when the current user sent or received them and to the
	 * group page otherwise; public ones to everyone go to the group page. A message from the
	 * current user to the current user adds no row.
	 */
	@Override
	public void OnTextMessage(STRU_CL_CRS_MESSAGE_ID msg) {
		try {
			SpannableStringBuilder ssh = new SpannableStringBuilder();
			SpannableStringBuilder ssbPerivate = new SpannableStringBuilder();

			if (msg.mbPrivate) {
				if (vPager.getCurrentItem() != 1) {
					privateMessageNum++;
					setPrivateMessageNum();
				}
				if(msg.mpReserved != 1){
					ssbPerivate.append("qiaoqiao");
				}
				appendHeadData(msg.mpReserved, ssbPerivate, msg.mlUserId , msg.mlDestUserId);
				appenOtherData(msg, msg.mlUserId , msg.mlDestUserId , null,
						ssbPerivate);
			} else { // 不是私聊信息
				if (msg.mlDestUserId > 0) { // 指定了接收者的消息
					if (msg.mlDestUserId == userId && msg.mlUserId != userId) {
						// 自己接收信息
						if (vPager.getCurrentItem() != 1) {
							privateMessageNum++;
							setPrivateMessageNum();
						}
						appendHeadData(msg.mpReserved, ssh, msg.mlUserId , msg.mlDestUserId);
						appendHeadData(msg.mpReserved, ssbPerivate,
								msg.mlUserId , msg.mlDestUserId);
						appenOtherData(msg, msg.mlUserId , msg.mlDestUserId , ssh,
								ssbPerivate);
					}
					if (msg.mlUserId == userId && msg.mlDestUserId != userId) {
						// 自己发送消息
						appendHeadData(msg.mpReserved, ssh, msg.mlUserId , msg.mlDestUserId);
						appendHeadData(msg.mpReserved, ssbPerivate,
								msg.mlUserId , msg.mlDestUserId);
						appenOtherData(msg, msg.mlUserId , msg.mlDestUserId , ssh,
								ssbPerivate);
					}
					if (msg.mlDestUserId != userId && msg.mlUserId != userId) {
						appendHeadData(msg.mpReserved, ssh, msg.mlUserId , msg.mlDestUserId);
						appenOtherData(msg, msg.mlUserId , msg.mlDestUserId , ssh, null);
					}
				} else if (msg.mlDestUserId == 0) { // 未指定接收者的消息
					appendHeadData(msg.mpReserved, ssh, msg.mlUserId , msg.mlDestUserId);
					appenOtherData(msg, msg.mlUserId , msg.mlDestUserId , ssh, null);
				}
			}
		} catch (Exception e) {
			// Any failure while building a row is logged and the message is dropped.
			e.printStackTrace();
		}

	}

	private void ShowAutoReplay(boolean show) {
		if (mRoom != null) {
			mRoom.ShowAutoReplay(show);
		}
	}

    /**
     * 发送消息
     *
     * @param dstUserId 0:大家
     */
    private void sendMessage(long dstUserId, String msg_org, boolean isQiao) {
        // The page follows the whisper button, which onClick also passes as isQiao. Text of 1 to
        // 400 characters is wrapped in <FONT> tags, GBK-encoded and sent, and the box is cleared;
        // without a room nothing is sent and the popup stays open.
        if (isQiaoqiaoImageView.isSelected()) {
            vPager.setCurrentItem(1);
        } else {
            vPager.setCurrentItem(0);
        }
        if (mRoom != null) {
            try {
                if (msg_org.length() >= 1 && msg_org.length() <= 400) {
                    byte[] bytemsg = ("<FONT>" + msg_org + "</FONT>")
                            .getBytes("gbk");
                    mRoom.SendTextMessage(dstUserId, bytemsg, isQiao);
                    m_msgAdapter.notifyDataSetChanged();
                    editMessage.setText("");
                    popupWindowFace.dismiss();
                    TaltaToUtil.saveBooleanValueToPref(context,
                            "newTaskTalkWithMM", true);
                } else {
                    TaltaToUtil.showToast(context, "没有内容或内容太多!");
                    popupWindowFace.dismiss();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void setListener() {
        tab_content.setOnCheckedChangeListener(tab_onCheckedChangeListener);
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Zero restores the normal private tab background; any other count marks the tab and also
     * beeps or posts a notification, so each new unread message alerts again.
     */
    private void setPrivateMessageNum() {
        if (privateMessageNum == 0) {
            privateButton
                    .setBackgroundResource(R.drawable.miku_selector_private_btn);
        } else {
            showPrivateChatSoundOrNotificationShow();
            privateButton.setBackgroundResource(R.drawable.miku_private_btn_a);
        }
    }

    /**
     * Shows the text and fades it out over 3 s, then hides it; a newer call restarts the fade with
     * the newer text.
     */
    private void setTvMessageInfo(CharSequence charSequencePerivate) {
        tvMessageInfo.setVisibility(View.VISIBLE);
        tvMessageInfo.setText(charSequencePerivate);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(3000L);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvMessageInfo.setVisibility(View.GONE);
            }
        });
        tvMessageInfo.startAnimation(alphaAnimation);
    }

    /**
     * 切换服务器地址的隐藏对话框，输入框中输入 *#90 时弹出
     */
    protected void showChangeNetworkDialog() {
        // Lists each name=address pair from the data manager; picking one stores it as
        // current_address, clears the saved login, app data and cache, leaves the room and sets
        // the main activity's iskilled flag.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final Map<String, String> hashMap = CLMApplication.clmApplication
                .getDataManager().getAddressMap();
        Set<String> keySet = hashMap.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            final String value = hashMap.get(key);
            TextView tv = new TextView(this);
            tv.setText(key + "=" + value);
            linearLayout.addView(tv, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CLMApplication.clmApplication.getSpReinstallNotClearData()
                            .setStringValue("current_address",
                                    value);
                    CLMApplication.clmApplication.getSpReinstallNotClearData()
                            .clearAllLoginInfo();
                    CLMApplication.clmApplication.getSpReinstallClearData()
                            .clearAll();
                    CLMApplication.clmApplication.getFileManager()
                            .clearCacheOnReInstall();
                    finishThisActivity("");
                    MainCLMActivity.iskilled = true;
                }
            });

        }

        builder.setView(linearLayout);
        builder.show();
    }

    /**
     * 显示输入文字布局
     */
    private void showMessageBar(View v) {

        // Builds a fresh chat popup on each call: recipient button, face bar with one tab per face
        // type, text box, whisper and send buttons. The recipient label shows 大家 for recipient 0,
        // and face tabs get ids from 2000 up.
        View chatView = LayoutInflater.from(this).inflate(
                R.layout.miku_room_pinglun_panel, null);
        userSpinner = (Button) chatView.findViewById(R.id.userListSpinner);
        if (dstUserID == 0) {
            userSpinner.setText("大家");
        } else {
            userSpinner.setText(getUserNameByUserId(dstUserID));
        }
        userSpinner.setOnClickListener(RoomActivity.this);

        Button facePinglun = (Button) chatView
                .findViewById(R.id.btn_face_pinglun);
        facePinglun.setOnClickListener(this);

        editMessage = (EditText) chatView.findViewById(R.id.edit_message);
        editMessage.setOnClickListener(this);

        editMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Typing exactly *#90 opens the server switch dialog.
                if (s.toString().equals("*#90")) {
                    showChangeNetworkDialog();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is cut back to 50 characters: pasting 60 deletes characters 50 to 59.
                if (s.length() > 50) {
                    CustomToast.showToast(RoomActivity.this, "输入的长度超过50个字符", 1000);
                    s.delete(50, s.length());

                }
            }
        });

        isQiaoqiaoImageView = (Button) chatView.findViewById(R.id.is_qiaoqiao);
        isQiaoqiaoImageView.setOnClickListener(this);

        sendMessage = (Button) chatView.findViewById(R.id.send_message);
        sendMessage.setOnClickListener(this);

        faceBar = (LinearLayout) chatView.findViewById(R.id.face_linear);

        final GridView mGvDisplay = (GridView) chatView
                .findViewById(R.id.emotionbar_gv_display);
        mGvDisplay.setNumColumns(8);
        RadioGroup radioGroup = (RadioGroup) chatView
                .findViewById(R.id.emotionbar_rg_inner);
        mGvDisplay.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        try {
            // 加载外部表情
            facePhotoTypeList = CLMApplication.clmApplication.getDbService()
                    .queryFacePhotoType();
            RadioButton rbtn[] = new RadioButton[facePhotoTypeList.size()];
            for (int i = 0; i < facePhotoTypeList.size(); i++) {
                rbtn[i] = new RadioButton(this);
                rbtn[i].setId(i + 2000);
                rbtn[i].setButtonDrawable(android.R.color.transparent);
                rbtn[i]
                        .setBackgroundResource(R.drawable.miku_selector_face_type_btn);
                rbtn[0].setChecked(true);
                rbtn[i].setPadding(5, 5, 5, 5);
                rbtn[i].setTextColor(Color.rgb(49, 39, 57));
                rbtn[i].setTextSize(14f);
                rbtn[i].setGravity(Gravity.CENTER);
                rbtn[i].setText(facePhotoTypeList.get(i).getFaceTypeName()
                        .replace("表情", ""));
                LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                btParams.leftMargin = 10;
                btParams.rightMargin = 10;
                radioGroup.addView(rbtn[i], btParams);
            }

            // An empty type list or a null typeCode throws here. The catch below only logs it, so
            // the popup still opens with tabs built so far but no face grid.
            facePhotoInfoList = CLMApplication.clmApplication.getDbService()
                    .queryFaceInfo(typeCode.trim(),
                            facePhotoTypeList.get(0));

            gridItemFaceAdapter = new GridItemFaceAdapter(context,
                    facePhotoInfoList, mGvDisplay);
            mGvDisplay.setAdapter(gridItemFaceAdapter);

            for (int k = 0; k < rbtn.length; k++) {
                rbtn[k].setTag(Integer.valueOf(k));
                rbtn[k].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The tag is the tab's index in facePhotoTypeList, so a tap loads that
                        // type's faces and installs a new adapter.
                        int tag = (Integer) v.getTag();
                        facePhotoInfoList = CLMApplication.clmApplication
                                .getDbService().queryFaceInfo(typeCode.trim(),
                                        facePhotoTypeList.get(tag));
                        gridItemFaceAdapter.notifyDataSetChanged();
                        gridItemFaceAdapter = new GridItemFaceAdapter(context,
                                facePhotoInfoList, mGvDisplay);
                        mGvDisplay.setAdapter(gridItemFaceAdapter);
                    }
                });
            }

            mGvDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // Faces whose getFaceIsVip is "0" open the VIP panel instead of being
                    // inserted.
                    if ("0".equals(facePhotoInfoList.get(arg2).getFaceIsVip())) {
                        popupWindowFace.dismiss();
                        outVIPLoginPanle(arg1);
                    } else {
                        facceText = facePhotoInfoList.get(arg2).getFaceText();
                        // Appends the face text and moves the cursor to the end, since setText
                        // resets the selection.
                        editMessage.setText(editMessage.getText().toString()
                                + facceText);
                        CharSequence text = editMessage.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        popupWindowFace = new PopupWindow(chatView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Lets the popup share the screen with the soft keyboard and resize for it.
        popupWindowFace.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindowFace.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindowFace.setOutsideTouchable(true);
        popupWindowFace.setTouchable(true);
        popupWindowFace.setFocusable(true);
        popupWindowFace.setBackgroundDrawable(new ColorDrawable());
        inputManager.showSoftInputFromInputMethod(editMessage.getWindowToken(),
                0);
        editMessage.requestFocus();
        popupWindowFace.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindowFace.dismiss();
                }
                return false;
            }
        });
        chatView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindowFace.dismiss();
                    return true;
                }
                return false;
            }
        });
        chatView.setFocusableInTouchMode(true);
        popupWindowFace.setAnimationStyle(R.style.miku_PopupAnimation);
        popupWindowFace.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    protected void showOnConnectedView() {

        // Type 3 is audio only. The refresh thread is created and started once, the first time
        // this runs; after a link down stopped it, a later connect starts its refresh again.
        if (conncetionType == 3) {
            if (refreshUiThread == null) {
                refreshUiThread = new RefreshUiThread();
                refreshUiThread.start();
                refreshUiThread.startRefresh();
            } else {
                refreshUiThread.startRefresh();
            }
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText("音频播放中");
        }
        roomRefreshBtn.setVisibility(View.GONE);
    }

    private void showOnConnectionView() {
        // 1: 普通连接；3: 仅wifi下看视频，当前只加载音频
        if (conncetionType == 1) {
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText("正在努力为您加载房间信息...");
        } else if (conncetionType == 3) {
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText("您开启了仅wifi下观看视频，正在给您加载音频，请稍等...");
        }
    }

    private void showOnLinkDownView(final String message) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The thread is stopped but the reference is kept, so a later showOnConnectedView
                // starts its refresh again instead of creating another.
                if (refreshUiThread != null) {
                    refreshUiThread.stopRefresh();
                }
                if (conncetionType == 3) {
                    tvInfo.setVisibility(View.VISIBLE);
                    tvInfo.setText(message);
                    roomRefreshBtn.setVisibility(View.VISIBLE);
                } else if (conncetionType == 1) {
                    tvInfo.setVisibility(View.VISIBLE);
                    tvInfo.setText(message);
                    roomRefreshBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

	
	// 下拉选择框，礼物数量选择
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}

	private void showSendGiftBar(View v, long givenGiftId) {
		// Builds the gift popup: balance, recipient button, count spinner and a gift grid with one
		// tab per goods type. The recipient is givenGiftId, or when that is 0 the speaker, else
		// the lowest user id in the room other than the current user; users 5 (self) and 9 with no
		// speaker pick 9, and only user 5 leaves 0 with a blank label.
		if(popupWindowVoucherPanel!=null){
			popupWindowVoucherPanel.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.miku_room_gift_panel, null);

		TextView giftKubi = (TextView) view.findViewById(R.id.gift_kubi);
		Button giftChongzhiBtn = (Button) view.findViewById(R.id.gift_chongzhi_btn);
		Button sendGift = (Button) view.findViewById(R.id.send_gift);
		giftChongzhiBtn.setOnClickListener(this);
		sendGift.setOnClickListener(this);

		Spinner nubmerSpinner = (Spinner) view.findViewById(R.id.nubmer_spinner);
		zengsongButton = (Button) view.findViewById(R.id.zengsong_spinner);
		// 未指定赠送对象时，优先主播，其次列表中第一个非自己的用户
		sendGiftUserId = givenGiftId;
		if(givenGiftId == 0){
			if(roomSpeakerId == 0){
				if(userListHashMap.size() > 0 ){
					if(userListHashMap.firstKey() != userId){
						sendGiftUserId = userListHashMap.firstKey();
					}else{
						Iterator<Long> keyIterator = userListHashMap.keySet().iterator(); 
						keyIterator.next();
						if(keyIterator.hasNext()){
							sendGiftUserId = keyIterator.next();
						}else{
							sendGiftUserId = 0;	
						}
					}
				}else{
					sendGiftUserId = 0;	
				}
			}else{
				sendGiftUserId = roomSpeakerId;	
			}
		}
		if(sendGiftUserId == 0){
			zengsongButton.setText(" ");
		}else{
			zengsongButton.setText(getUserNameByUserId(sendGiftUserId));
		}
		zengsongButton.setOnClickListener(this);
		// Count and gift reset per opening, so a send without a grid tap is refused.
		giftNumber = 1 ;
		giftGoodsCode = "";
		final String[] number = {"数量1个", "数量10个", "数量20个", "数量38个", "数量66个", "数量88个","数量99个", "数量168个","数量438个","数量520个","数量666个","数量888个","数量999个","数量1314个","数量3344个" };
		// 新建一个ArrayAdapter,作用是绑定字符串数组到下拉列表
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.miku_my_spinner, number);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nubmerSpinner.setAdapter(adapter);
		nubmerSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		nubmerSpinner.setVisibility(View.VISIBLE);
		nubmerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Strips the words around the number: 数量38个 becomes 38.
				giftNumber = Integer.valueOf(number[position].replace("数量", "").replace("个", "").trim());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		giftKubi.setText(kubiCounts + "酷币");
		
		try {
			mGvDisplay = (GridView) view.findViewById(R.id.emotionbar_gv_display);
			mGvDisplay.setNumColumns(3);
			RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.emotionbar_rg_inner);
			mGvDisplay.setSelector(new ColorDrawable(0));
			RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.gift_face_relatve);
			relativeLayout.setBackgroundColor(Color.rgb(25, 25, 25));
			goodsTypeInfolList = CLMApplication.clmApplication.getDbService().queryGoodsType();
			final RadioButton Btn[] = new RadioButton[goodsTypeInfolList.size()];
			for (int i = 0; i < goodsTypeInfolList.size(); i++) {
				Btn[i] = new RadioButton(this);
				Btn[i].setId(2000 + i);
				Btn[i].setButtonDrawable(android.R.color.transparent);
				Btn[i].setBackgroundResource(R.drawable.miku_selector_goods_type_btn);
				Btn[0].setChecked(true);
				Btn[i].setPadding(5, 5, 5, 5);
				Btn[i].setTextColor(0xffffffff);
				Btn[i].setTextSize(14);
				Btn[i].setGravity(Gravity.CENTER);
				Btn[i].setText(goodsTypeInfolList.get(i).getGoodsTypename());
				LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				radioGroup.addView(Btn[i], btParams);
			}
			goodsInfolList = CLMApplication.clmApplication.getDbService().queryGoods(goodsTypeInfolList.get(0).getUuid().trim());
			gridItemAdapter = new GridItemAdapter(context, goodsInfolList, mGvDisplay);
			mGvDisplay.setAdapter(gridItemAdapter);

			for (int i = 0; i < Btn.length; i++) {
				Btn[i].setTag(i);
				Btn[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is the goods type index; a tab tap loads that type's goods into
						// a new adapter.
						int tag = (Integer) v.getTag();
						goodsInfolList = CLMApplication.clmApplication.getDbService().queryGoods(goodsTypeInfolList.get(tag).getUuid().trim());
						gridItemAdapter.notifyDataSetChanged();
						gridItemAdapter = new GridItemAdapter(context, goodsInfolList , mGvDisplay);
						mGvDisplay.setAdapter(gridItemAdapter);
					}
				});
			}
			mGvDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Marks the tapped cell for the highlighted background and records its goods
					// code for sending.
					gridItemAdapter.setSelectItem(position);
					gridItemAdapter.notifyDataSetInvalidated();
					giftGoodsCode = goodsInfolList.get(position).getGoodsCode() ;
				}
			});
		} catch (Exception e) {
		}
		
		popupWindowGift = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindowGift.setOutsideTouchable(true);
		popupWindowGift.setTouchable(true);
		popupWindowGift.setFocusable(true);
		popupWindowGift.setBackgroundDrawable(new ColorDrawable());
		popupWindowGift.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindowGift.dismiss();
				}
				return false;
			}
		});
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindowGift.dismiss();
					result = true;
				}
				return result;
			}
		});
		view.setFocusableInTouchMode(true);
		popupWindowGift.setAnimationStyle(R.style.miku_PopupAnimation);
		popupWindowGift.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	//对userlist 列表进行排序
	private void sortUserList(TreeMap<Long, UserInfoAccountType> userListMap) {
		//将TreeMap的值转换为List
		List<Map.Entry<Long, UserInfoAccountType>> list = new ArrayList<Map.Entry<Long, UserInfoAccountType>>(userListMap.entrySet());
		//按照账号类型的showOrder字段对List进行排序
		Collections.sort(list, new Comparator<Map.Entry<Long, UserInfoAccountType>>() {
			// Orders by the account type's show order ascending, so 1 comes before 5 before 99;
			// Collections.sort is stable, so equal orders keep their ascending id order.
			@Override
			public int compare(Map.Entry<Long, UserInfoAccountType> s1, Map.Entry<Long, UserInfoAccountType> s2) {
				return (s1.getValue().accountType.getShowOrder() > s2.getValue().accountType.getShowOrder() ? 1 : (s1.getValue().accountType
						.getShowOrder() < s2.getValue().accountType.getShowOrder() ? -1 : 0));
			}
		});
	}
	
	/**
	 * Type 1 sends the session id with the profile query; type 0 leaves it out.
	 */
	public void startConnection(int type) {
		 queryUserInfo(String.valueOf(userId), sessionId, type);
	}
	
	//隐藏休息室标题和工具条
	private void startHideBarTask() {
		// Schedules hideBar 3000 ms later on the shared Timer. schedule throws if the timer was
		// cancelled or the task was already used; that is caught and only logged.
		hideBarTimerTask = new TimerTask() {
			@Override
			public void run() {
				hideBar();
			}
		};
		try {
			timer.schedule(hideBarTimerTask, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	@Override
	public void onFirstAudioShow() {
		// Audio start counts as playback for the call listener too.
		videoOrAudioIsPlaying = true;
	}
	
	/**
	 * An egg is ready: shows the egg, clears the old result text and loads the animation. The
	 * logged time runs from the last egg tap, or from activity creation if there was none.
	 */
	@Override
	public void getEgg(int goodsNumber) {
		long endMili = System.currentTimeMillis();
		Log.i("RoomAcitivity","金蛋出來了,数量："+goodsNumber);
		getEggImage.setVisibility(View.VISIBLE);
		breakEggRsText.setText("");
		addPic();
		Log.i("RoomAcitivity","总耗时为："+(endMili-startMili)+"毫秒，"+goodsNumber);
	}
	
	//砸金蛋动画
	private void addPic() {
		// Nine drawable frames found by name with index 1 to 9, 120 ms each, played once; the
		// image fades in from 10% alpha over 1 s.
		animationDrawable = new AnimationDrawable();
		for (int i = 1; i <= 9; i++) {
			int id = getResources().getIdentifier("miku_egg_"+i, "drawable", "com.live.clm");
			animationDrawable.addFrame(getResources().getDrawable(id), 120);
		}
		animationDrawable.setOneShot(true);// 播放一次
		getEggImage.setImageDrawable(animationDrawable);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1000);
		getEggImage.startAnimation(alphaAnimation);
	}
	
	@Override
	public void breakEggRs(STRU_CL_CRS_BREAKEGG_RS breakEggResult) {
		Log.i("RoomAcitivity", "调金蛋结果");
		breakEggRes = breakEggResult.miResult;
		Log.i("RoomAcitivity", "砸蛋结果:" + breakEggResult.miResult + ",本次砸蛋获得的酷币数:" + breakEggResult.miGotCumoney);
		// Only result 1 replaces the text; any other result leaves the previous text for the next
		// display.
		if( breakEggRes == 1){
			breakEggResRs = "砸到" + breakEggResult.miGotCumoney + "酷币";
		}
	}
	
	/**
	 * Checked once at creation: a silent or vibrate ringer turns the beep off for this visit.
	 */
	private void shouldPlayBeep(){
		AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			shouldPlayBeep = false;
		}
	}
	
	//聊天消息声音或手机通知
	private void showPrivateChatSoundOrNotificationShow(){
		// In the background it posts a notification when pri_chat_notification is on; in the
		// foreground it beeps when pri_chat_sound is on and the beep is allowed.
		if(!isRunningForeground()){ 
			boolean priNotification = TaltaToUtil.getBooleanValueFromPref(context, "pri_chat_notification");
			if(priNotification){
				notificationShow();
			}
		}else{
			boolean priSound = TaltaToUtil.getBooleanValueFromPref(context, "pri_chat_sound");
			if(priSound && shouldPlayBeep){
				if(mediaPlayer != null){
					mediaPlayer.start();
				}
			}
		}
	}
	
	private void mediaPlayerInit() {
		// Rewinds after each play so the next start plays from the beginning.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.seekTo(0);
			}
		});
	}
	
	private MediaPlayer prepareDataSource(){
		// Loads the raw beep and prepares it synchronously; on IOException the player is dropped
		// and the beep never plays.
		AssetFileDescriptor file = context.getResources().openRawResourceFd(
				R.raw.beep);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.prepare();
		} catch (IOException ioe) {
			mediaPlayer = null;
		}
		return mediaPlayer;
	}
    private void notificationShow() {///消息通知栏  
        //定义通知栏展现的内容信息  
        int icon = R.drawable.miku_clm_logo;    
        // The first Notification only carries its defaults into the builder below; tapping the
        // built one opens a RoomActivity and clears the notification.
        CharSequence tickerText = "有人对你说话了"; 
        long when = System.currentTimeMillis();  
        Notification notification = new Notification(icon, tickerText, when);  
        //定义下拉通知栏时要展现的内容信息  
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        //用户点击通知之后启动RoomActivity
        Intent notificationIntent = new Intent(this, RoomActivity.class);  
        PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);   
        notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setDefaults(notification.defaults).setAutoCancel(true).setContentTitle("e秀温馨提示").setContentText("有人在e秀对您说话了，快去看看哦~").setContentIntent(contentItent).build();
        //用notificationManager的notify方法通知用户生成标题栏消息通知  
        notificationManager.notify(Notification_ID_BASE, notification);  
    }  
	
	//判断app 在前台还是后台
	public boolean isRunningForeground() {
		// Foreground means the top task's top activity class name starts with this package name.
		String PackageName = getPackageName(this);
		String TopActivityName = getTopActivityName(this);
		Log.e(tag, "packageName=" + PackageName + ",topActivityClassName=" + TopActivityName);
		boolean isRunningForeground = true;
		if (PackageName != null && TopActivityName != null && TopActivityName.startsWith(PackageName)) {
			Log.e(tag, "---> 前台运行");
			isRunningForeground = true;
		} else {
			Log.e(tag, "---> 后台运行");
			isRunningForeground = false;
		}
		return isRunningForeground;
	}
	
	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
		}
		return topActivityClassName;
	}
	
	public String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * On each focus gain while firstIntoRoomAct is true and the talk-and-gift tutorial is done, it
	 * queries the time activity with the account id, or with none for a tourist.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if(firstIntoRoomAct){
				//活动主题
				boolean isTalkAndGift = TaltaToUtil.getBooleanValueFromPref(context, "newTasktalkandgift");
				if(isTalkAndGift){
					// 主题： 体验留言、送礼双活动
				if(spManager.getCurrentLoginInfo() == null){	
					 queryTimeActivity("");
				}else{
					 queryTimeActivity(spManager.getCurrentLoginInfo().getAccountid());
				}
				}
			}
		}
		
	}
	
	//查询代币活动
	private void queryTimeActivity(String accountId){
		// A success code shows the voucher panel on the UI thread, failure closes one that is
		// showing, and a null code does nothing.
		timeActivityQuery = new TimeActivityQuery();
		if (!"".equals(accountId)) {
			timeActivityQuery.addParam("accountid=" + accountId);
		}
		CLMApplication.clmApplication.getNetworkService().commonRequest(context,timeActivityQuery,
				new RespCallBack() {
					@Override
					public void receiveData(byte[] recvData) {
						timeActivityQuery = new TimeActivityQuery(recvData);
						timeActivity = timeActivityQuery.getQueryTimeActivity();
						if(timeActivity.getResultCode() != null){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if( timeActivity.getResultCode().equals("success")){
										showVoucherPanel(getApplicationContext());
									}else if(timeActivity.getResultCode().equals("failure")){
										if(popupWindowVoucherPanel!=null && popupWindowVoucherPanel.isShowing()){
											popupWindowVoucherPanel.dismiss();
										}
									}
								}
							});
						}
					}

					@Override
					public void error(int errorNo) {
					}
				});
	}
	
	//优惠券面板
	private void showVoucherPanel(Context context){
		// A panel still showing from an earlier focus gain is kept; one more would lose its
		// reference and could never be dismissed.
		if (popupWindowVoucherPanel != null && popupWindowVoucherPanel.isShowing()) {
			return;
		}

		// The panel image opens login as request 7; either control clears firstIntoRoomAct so
		// focus gains stop querying.
		View view = LayoutInflater.from(context).inflate(R.layout.miku_voucher_room_panel, null);
		ImageView voucherPanelImageView = (ImageView) view.findViewById(R.id.voucher_panel_imageview);
		Button voucherPanelCancle = (Button) view.findViewById(R.id.voucher_panel_close_btn);
		
		popupWindowVoucherPanel = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindowVoucherPanel.showAtLocation((View) findViewById(R.id.root_ll), Gravity.BOTTOM, 0, 0);
		voucherPanelImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstIntoRoomAct=false;
				popupWindowVoucherPanel.dismiss();
				LoginController.login(RoomActivity.this, 7);
			}
		});
		
		voucherPanelCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				firstIntoRoomAct=false;
				popupWindowVoucherPanel.dismiss();
			}
		});
		
	}

	

	/**
	 * Centered popup for a tapped name with buttons to message or gift that user; the caller has
	 * already stored the user in dstUserID, sendGiftUserId and nikeName.
	 */
	private void showUserOperatePanel(final View v, Context context,
			final String chatUserName) {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.miku_click_user_panel, null);

		TextView chooseUserName = (TextView) contentView
				.findViewById(R.id.choose_user_name_textview);
		Button chooseToMessage = (Button) contentView
				.findViewById(R.id.choose_user_name_to_message_btn);
		Button chooseToGif = (Button) contentView
				.findViewById(R.id.choose_user_name_to_gift_btn);

		chooseUserName.setText(chatUserName);

		// 发私信
		chooseToMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindowUserOperatePanel.dismiss();

				showMessageBar(v);

			}
		});

		// 发礼物
		chooseToGif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindowUserOperatePanel.dismiss();

				showSendGiftBar(v, sendGiftUserId);

			}
		});

		// 设置好参数之后再show
		popupWindowUserOperatePanel = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindowUserOperatePanel.setOutsideTouchable(true);
		popupWindowUserOperatePanel.setTouchable(true);
		popupWindowUserOperatePanel.setFocusable(true);

		// 设置透明背景
		popupWindowUserOperatePanel.setBackgroundDrawable(new ColorDrawable());

		// 点击popupwindow的区域之外，将会让popupwindow消失
		popupWindowUserOperatePanel.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					// 如果点击范围在窗口之外，则弹窗消失
					popupWindowUserOperatePanel.dismiss();
				}
				return false;
			}
		});

		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindowUserOperatePanel.dismiss();
					return true;
				}
				return false;
			}
		});
		contentView.setFocusableInTouchMode(true);

		// pop窗口弹出的位置
		popupWindowUserOperatePanel.showAtLocation(
				(View) findViewById(R.id.root_ll), Gravity.CENTER, 0, 0);

	}

	/**
	 * A ban of the current user closes the room; otherwise a colored system notice naming the
	 * target and the admin goes to the group list.
	 */
	@Override
	// 黑名单
	public void blackList(STRU_CL_CRS_BLACKLIST_RS obj) {
		String srcChatName, desChatName;

		srcChatName = getUserNameByUserId(obj.mlUserId);
		desChatName = getUserNameByUserId(obj.mlDestUserId);

		SpannableStringBuilder chatinfoString = new SpannableStringBuilder();

		if (obj.mlDestUserId == userId) {

			finishThisActivity("您已被请出房间，禁止进入房间~");

		} else {
			// 系统提示
			int index = chatinfoString.length();

			chatinfoString.append("【系统提示】");
			// ForegroundColorSpan takes the color as a packed ARGB int, which is why these values
			// are negative.
			chatinfoString.setSpan(new ForegroundColorSpan(-23546), index,
					chatinfoString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			index = chatinfoString.length();

			chatinfoString.append(desChatName);
			chatinfoString.setSpan(new ForegroundColorSpan(-48777),
					index, chatinfoString.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			index = chatinfoString.length();
			chatinfoString.append("被管理员");
			chatinfoString.setSpan(new ForegroundColorSpan(-11382190),
					index, chatinfoString.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			index = chatinfoString.length();
			chatinfoString.append(srcChatName);
			chatinfoString.setSpan(new ForegroundColorSpan(-48777),
					index, chatinfoString.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			index = chatinfoString.length();
			chatinfoString.append("列入黑名单并请出房间");
			chatinfoString.setSpan(new ForegroundColorSpan(-11382190),
					index, chatinfoString.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			charSequenceEnd(chatinfoString);
		}

	}

	// 禁言
	@Override
	public void forBidden(STRU_CL_CRS_FORBIDDEN_RS obj) {

		// Only broadcast notices are handled. For the current user miOperate 0 sets isForbidden
		// and any other value clears it; the notice reads 管理员 X 已经暂时禁止 Y 的发言权！ for 0 and 管理员 X 解除了
		// Y 禁言 for 1, with Y shown as 你 for the current user.
		String srcChatName, desChatName;

		srcChatName = getUserNameByUserId(obj.mlUserId);
		desChatName = getUserNameByUserId(obj.mlDestUserId);

		if (!obj.mbPrivate) { // 广播

			// 设置当前人是否被禁言
			if (obj.mlDestUserId == userId) {

				if (obj.miOperate == 0) {
					isForbidden = true;

				} else {
					isForbidden = false;
				}

			}

			SpannableStringBuilder chatinfoString = new SpannableStringBuilder();

			// 系统提示
			int index = chatinfoString.length();

			chatinfoString.append("【系统提示】");
			chatinfoString.setSpan(new ForegroundColorSpan(-23546), index,
					chatinfoString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			// 管理员
			index = chatinfoString.length();
			chatinfoString.append("管理员");
			chatinfoString.setSpan(new ForegroundColorSpan(-11382190), index,
					chatinfoString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			index = chatinfoString.length();
			chatinfoString.append(srcChatName);
			chatinfoString.setSpan(new ForegroundColorSpan(-48777),
					index, chatinfoString.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			if (obj.miOperate == 0) {// 禁言
				index = chatinfoString.length();
				chatinfoString.append("已经暂时禁止");
				chatinfoString.setSpan(new ForegroundColorSpan(-11382190),
						index, chatinfoString.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			} else if (obj.miOperate == 1) { // 解除禁言
				index = chatinfoString.length();
				chatinfoString.append("解除了");
				chatinfoString.setSpan(new ForegroundColorSpan(-11382190),
						index, chatinfoString.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			}

			if (obj.mlDestUserId == userId) {

				index = chatinfoString.length();
				chatinfoString.append("你");
				chatinfoString.setSpan(new ForegroundColorSpan(-48777),
						index, chatinfoString.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {

				index = chatinfoString.length();
				chatinfoString.append(desChatName);
				chatinfoString.setSpan(new ForegroundColorSpan(-48777),
						index, chatinfoString.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			if (obj.miOperate == 0) {// 禁言

				index = chatinfoString.length();
				chatinfoString.append("的发言权！");
				chatinfoString.setSpan(new ForegroundColorSpan(-11382190),
						index, chatinfoString.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			} else if (obj.miOperate == 1) { // 解除禁言

				index = chatinfoString.length();
				chatinfoString.append("禁言");
				chatinfoString.setSpan(new ForegroundColorSpan(-11382190),
						index, chatinfoString.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			}
			charSequenceEnd(chatinfoString);

		}

	}

	// 请出房间
	@Override
	public void klickRoom(STRU_CL_CRS_KLICKROOM_RS obj) { // 请出房间

		// Kicking the current user closes the room; anyone else gets a system notice in the group
		// list.
		String srcChatName, desChatName;

		srcChatName = getUserNameByUserId(obj.mlUserId);
		desChatName = getUserNameByUserId(obj.mlDestUserId);

		if (obj.mlDestUserId == userId) {

			finishThisActivity("您已被请出房间，暂时禁止进入房间，请3分钟后再进入~");

		} else {

			SpannableStringBuilder chatinfoString = new SpannableStringBuilder();

			// 系统提示
			int index = chatinfoString.length();
			chatinfoString.append("【系统提示】");
			chatinfoString.setSpan(new ForegroundColorSpan(-23546), index,
					chatinfoString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			index = chatinfoString.length();
			chatinfoString.append(desChatName);
			chatinfoString.setSpan(new ForegroundColorSpan(-48777),
					index, chatinfoString.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			index = chatinfoString.length();
			chatinfoString.append("被管理员");
			chatinfoString.setSpan(new ForegroundColorSpan(-11382190),
					index, chatinfoString.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			index = chatinfoString.length();
			chatinfoString.append(srcChatName);
			chatinfoString.setSpan(new ForegroundColorSpan(-48777),
					index, chatinfoString.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			index = chatinfoString.length();
			chatinfoString.append("请出房间");
			chatinfoString.setSpan(new ForegroundColorSpan(-11382190),
					index, chatinfoString.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			charSequenceEnd(chatinfoString);

		}

	}

	

	/**
	 * Turns a dialog cancel into a back key press on the given activity, with a null event.
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/*
	 * 添加消息到聊天列表
	 */
	private void charSequenceEnd(SpannableStringBuilder chatinfoString) {

		// Adds a moderation notice to the group list: banner when the group page is scrolled up,
		// oldest row dropped at 50.
		CharSequenceStyle charSequenceStyle = new CharSequenceStyle();

		CharSequence charSequence = SmileyParser.getInstance().addSmileySpans(
				chatinfoString);

		charSequenceStyle.charSequence = charSequence;

		if ((vPager.getCurrentItem() == 0)
				&& ((grouplistview.getFirstVisiblePosition() + grouplistview
						.getChildCount()) != grouplistview.getAdapter()
						.getCount())) {
			// 当前页是聊天页且拖动了滚动条，则显示新消息提示
			setTvMessageInfo(charSequence);
		}

		// 超过50条删除
		if (m_msglist.size() >= MESSAGE_SIZE) {
			m_msglist.remove(0);
		}

		m_msglist.add(charSequenceStyle);

		m_msgAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over a shared row list; it reads the list live, so callers change the list and then
	 * call notifyDataSetChanged.
	 */
	class MyArrayAdapter extends BaseAdapter {

		private int layoutId;
		private int titleId;
		ArrayList<CharSequenceStyle> charSequences;

		public MyArrayAdapter(int layoutId, int titleId,
				ArrayList<CharSequenceStyle> list) {
			this.layoutId = layoutId;
			this.titleId = titleId;
			this.charSequences = list;
		}

		public int getCount() {
			return charSequences.size();
		}

		public Object getItem(int position) {
			return charSequences.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertVie, ViewGroup parent) {
			if (convertVie == null) {
				convertVie = LayoutInflater.from(RoomActivity.this).inflate(
						layoutId, null);
			}

			CharSequenceStyle charSequenceStyle = charSequences.get(position);

			CharSequence charSequence = charSequenceStyle.charSequence;

			TextView textView = (TextView) convertVie.findViewById(titleId);

			((LinearLayout) convertVie.findViewById(R.id.linearLayout1))
					.setBackgroundColor(Color.WHITE);

			// LinkMovementMethod lets the ClickableSpans in the row react to taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			textView.setText(charSequence);

			return convertVie;
		}

	}

	/**
	 * Gift grid adapter: shows each goods item with its image from local storage, downloads
	 * missing images in the background and redraws as they arrive; selectItem marks the chosen
	 * cell.
	 */
	class GridItemAdapter extends BaseAdapter {
		/**
		 * 礼物属性列表
		 */
		private List<GoodsInfo> goodsInfoList;
		/**
		 * 布局加载器
		 */
		private LayoutInflater inflater;

		private static final int NO_NETWORK = 3;

		private static final int ADAPTER_CHANGED = 4;

		private static final int ADD_TO_DOWNLOAD_LIST = 5;

		private int selectItem = -1;

		private List<DownloadModel> downloadModels;
		/**
		 * 下载下来的文件缓存的路径
		 */
		String path;
		String giftUrl;
		String giftName;

		private GridView gridView;

		public GridItemAdapter(Context context, List<GoodsInfo> goodsInfoList,
				GridView gridView) {
			this.goodsInfoList = goodsInfoList;
			this.gridView = gridView;
			inflater = LayoutInflater.from(context);
			initDownModel();

		}

		/**
		 * One DownloadModel per goods item at the same index, so getView can read them by
		 * position.
		 */
		public void initDownModel() {
			downloadModels = new ArrayList<DownloadModel>();

			Log.i("GridItemFaceAdapter", String.valueOf(goodsInfoList.size()));
			for (int i = 0; i < goodsInfoList.size(); i++) {
				DownloadModel downloadModel = new DownloadModel();
				downloadModels.add(downloadModel);

				downloadModel.goodsInfo = goodsInfoList.get(i);

				giftName = goodsInfoList.get(i).getMobileGoodsDispayPhoto()
						.trim();

				FileManager fileManager = CLMApplication.clmApplication
						.getFileManager();
				path = fileManager.getExternalGiftImage().getAbsolutePath();

			}

		}

		@Override
		public int getCount() {

			return goodsInfoList != null ? goodsInfoList.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return goodsInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.miku_room_gift_ad,
						null);

				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.gift_pic);

				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.gift_name);
				holder.priTextView = (TextView) convertView
						.findViewById(R.id.gift_pri);
				convertView.setTag(holder);
			}

			holder = (ViewHolder) convertView.getTag();

			// downloadModels is built in the constructor and again by setGoodInfoList, one entry per
			// goodsInfoList item at the same index.
			DownloadModel downloadModel = downloadModels.get(position);
			FileManager fileManager = CLMApplication.clmApplication
					.getFileManager();

			Bitmap bitmap = null;
			try {
				File image = new File(fileManager.getExternalGiftImage()
						.getAbsolutePath()
						+ "/"
						+ downloadModel.goodsInfo
								.getMobileGoodsDispayPhoto().trim());

				// A missing file leaves the cell without an image for now and starts a download.
				if (image.exists()) {
					FileInputStream fileInputStream = new FileInputStream(image);
					bitmap = BitmapFactory.decodeStream(fileInputStream);
					fileInputStream.close();

				} else {
					startDownloadFaceThread(downloadModel);
				}

			} catch (IOException e) {
			}

			holder.image.setImageBitmap(bitmap);
			holder.nameTextView.setText(goodsInfoList.get(position)
					.getGoodsName() + "");
			holder.priTextView.setText(TaltaToUtil.padDoubleLeft(
					Double.valueOf(goodsInfoList.get(position).getGoodsprice()), 50, 0));
			// Every recycled cell has its background set here, so only the selected one keeps the
			// highlight.
			if (position == selectItem) {

				convertView
						.setBackgroundResource(R.drawable.miku_eom_bg_a);

			} else {
				convertView.setBackgroundResource(R.drawable.miku_eom_bg);
			}

			return convertView;
		}

		class DownloadModel {
			int downloadPersent;
			GoodsInfo goodsInfo;
			public MyProgressListener progressListener;
			byte status;
		}

		/**
		 * This replaces goodsInfoList and builds downloadModels again from the new list.
		 */
		public void setGoodInfoList(List<GoodsInfo> goodsList) {
			goodsInfoList = goodsList;
			initDownModel();
		}

		private class ViewHolder {
			public TextView nameTextView;
			public TextView priTextView;
			public ImageView image;
		}

		public void setSelectItem(int position) {
			selectItem = position;

		}

		/**
		 * Downloads the gift image from the goods site into the gift image folder with a 1 MB
		 * buffer; the image name is both the file name and the task key.
		 */
		private void startDownloadFaceThread(final DownloadModel downloadModel) {

			HttpDownLoad mDownLoadThread;

			giftName = downloadModel.goodsInfo.getMobileGoodsDispayPhoto()
					.trim();

			path = CLMApplication.clmApplication.getFileManager()
					.getExternalGiftImage().getAbsolutePath();

			giftUrl = DataManager.GOODSINFOSITE
					+ "/"
					+ downloadModel.goodsInfo.getMobileGoodsDispayPhoto()
							.trim();

			mDownLoadThread = new HttpDownLoad(context, giftName
					+ "", path, giftUrl, null);
			mDownLoadThread.setBufferSize(1024 * 1024);

			mDownLoadThread.setRunning(true);
			HttpDownloadTask httpDownloadTask = new HttpDownloadTask();
			httpDownloadTask.setHttpDownloadRunnable(mDownLoadThread);
			httpDownloadTask
					.setProgressListener(new MyProgressListener(downloadModel));

			CLMApplication.backGroundTaskManager.executeTask(
					giftName, httpDownloadTask);
		}

		/**
		 * Redraws the grid when progress has moved more than 5 points since the last redraw, and
		 * at 100; progress 3, 7, 12, 13 redraws at 7 and 13.
		 */
		class MyProgressListener implements HttpDownLoad.ProgressListener {

			DownloadModel downloadModel;

			private int lastPersent;

			public MyProgressListener(DownloadModel downloadModel) {
				this.downloadModel = downloadModel;
				downloadModel.progressListener = this;
			}

			@Override
			public void onProgress(int persent) {
				downloadModel.downloadPersent = persent;

				if (persent == 100) {
					sendMsg(ADAPTER_CHANGED);
				}

				if (persent - lastPersent > 5) {
					lastPersent = persent;
					sendMsg(ADAPTER_CHANGED);
				}
			}

		}

		/**
		 * Goes through myHandler so the redraw happens on the thread that built the adapter.
		 */
		public void sendMsg(int flag) {
			Message msg = new Message();
			msg.what = flag;
			myHandler.sendMessage(msg);
		}

		/**
		 * Built with the adapter, which showSendGiftBar and the tab taps create on the UI thread.
		 */
		@SuppressLint("HandlerLeak")
		Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NO_NETWORK:

					TaltaToUtil.showNetworkSettingWifiDialog(context);// 无网络时提示设置网络
					break;
				case ADAPTER_CHANGED:
					GridItemAdapter.this.notifyDataSetChanged();
					break;

				case ADD_TO_DOWNLOAD_LIST:
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	class MainAdapter extends PagerAdapter {
		/**
		 * The three page views are fixed; instantiateItem removes a view before adding it, so
		 * adding a view that is still attached does not throw, and POSITION_NONE makes the pager
		 * rebuild pages on any notifyDataSetChanged.
		 */
		public List<View> mListViews;

		public MainAdapter(List<View> list) {
			mListViews = list;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (getCount() > position)
				((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {

			return mListViews != null ? mListViews.size() : 0;
		}

		@Override
		public int getItemPosition(Object object) {

			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).removeView(mListViews.get(position));
			((ViewPager) container).addView(mListViews.get(position));
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}
	}

    /**
     * Sender name link: tapping another user's name makes them the chat and gift target and opens
     * the login panel for tourists or the user panel otherwise; tapping your own name does
     * nothing.
     */
    private class NoLineClickSpan extends ClickableSpan {
        private long srcUserId;
        private String chatUserName;
        private NoLineClickSpan(long srcUserId, String chatUserName){
            this.srcUserId = srcUserId;
            this.chatUserName = chatUserName;
        }
        @Override
        public void onClick(View widget) {
            if(srcUserId != userId) {
                nikeName = chatUserName;
                sendGiftUserId = srcUserId;
                dstUserID = srcUserId;
                if (popupWindowVoucherPanel != null) {
                    popupWindowVoucherPanel.dismiss();
                }
                if (isTourist) {
                    outLoginPanle(widget);
                } else {
                    showUserOperatePanel(widget, context, chatUserName);
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFFE63063);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Target name link: like the sender link, but the name is looked up at tap time and 0 reads
     * 大家, so a tap on everyone sets both targets to 0 and the gift panel then picks its default
     * recipient.
     */
    private class NoLineClickSpan2 extends ClickableSpan {
        private long destUserId;
        private NoLineClickSpan2(long destUserId, String chatUserName){
            this.destUserId = destUserId;
        }
        @Override
        public void onClick(View widget) {
            if(destUserId != userId) {
                String chatUserNames = (destUserId == 0) ? "大家" : getUserNameByUserId(destUserId);
                nikeName = chatUserNames;
                sendGiftUserId = destUserId;
                dstUserID = destUserId;
                if (popupWindowVoucherPanel != null) {
                    popupWindowVoucherPanel.dismiss();
                }
                if (isTourist) {
                    outLoginPanle(widget);
                } else {
                    showUserOperatePanel(widget, context, chatUserNames);
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFFE63063);
            ds.setUnderlineText(false);
        }
    }
    /**
     * Name link in gift rows; the name shown in the panel is looked up in the map at tap time.
     */
    private class NoLineClickSpan3 extends ClickableSpan {
        private long srcUserId;
        private NoLineClickSpan3(long srcUserId, String chatUserName){
            this.srcUserId = srcUserId;
        }
        @Override
        public void onClick(View widget) {
            if(srcUserId != userId) {
                nikeName = getUserNameByUserId(srcUserId);
                sendGiftUserId = srcUserId;
                dstUserID = srcUserId;
                if (popupWindowVoucherPanel != null) {
                    popupWindowVoucherPanel.dismiss();
                }
                if (isTourist) {
                    outLoginPanle(widget);
                } else {
                    showUserOperatePanel(widget, context, getUserNameByUserId(srcUserId));
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFFE63063);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Audience page rows: grade icon, nick name (游客 for temporary tourists), id, and gift and chat
     * buttons. A tourist viewer gets the login panel, and temporary tourist targets and the
     * current user are refused; chat sets dstUserID and opens the chat popup, gift sets the gift
     * target and name and opens the gift panel.
     */
    class UserListAdapter extends BaseAdapter {

        List<UserInfoAccountType> userList;

        public UserListAdapter(List<UserInfoAccountType> userInfoAccountTypesList) {
            userList = userInfoAccountTypesList;
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.miku_list_item_room_user, null);

            }

            ImageView userGrade = (ImageView) convertView.findViewById(R.id.user_grade);
            TextView userNickName = (TextView) convertView.findViewById(R.id.user_nick_name);
            TextView userId = (TextView) convertView.findViewById(R.id.user_id);
            Button sendGift = (Button) convertView.findViewById(R.id.send_gift);
            Button comment = (Button) convertView.findViewById(R.id.comment);


            final UserInfoAccountType userListUserInfo = userList.get(position);
            Bitmap grade = TaltaToUtil.getImageFromAssets(context, "miku_live/grade/" + userListUserInfo.accountType.getTypeCode() + ".png");


            if (uuidTempTourist.equals(userListUserInfo.mszUserGrade)) {
                userNickName.setText("游客");
            } else {
                userNickName.setText(userListUserInfo.mszUserNikeName);
            }

            userId.setText("ID:" + String.valueOf(userListUserInfo.mlUserId));
            userGrade.setImageBitmap(grade);


            sendGift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindowVoucherPanel != null && popupWindowVoucherPanel.isShowing()) {
                        popupWindowVoucherPanel.dismiss();
                    }
                    if (!CommonUtils.isFastDoubleClick()) {
                        if (isTourist) {
                            outLoginPanle(v);
                        } else if (uuidTempTourist.equals(userListUserInfo.mszUserGrade)) {
                            CustomToast.showToast(context, "不能赠送礼物给未登录的游客哦！", 1000);
                        } else if (userListUserInfo.mlUserId == RoomActivity.this.userId) {
                            CustomToast.showToast(context, "自己不能给自己发送礼物哦~", 1000);
                        } else {
                            nikeName = userListUserInfo.mszUserNikeName;
                            sendGiftUserId = userListUserInfo.mlUserId;
                            showSendGiftBar(v, sendGiftUserId);
                        }
                    }
                }
            });
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindowVoucherPanel != null && popupWindowVoucherPanel.isShowing()) {
                        popupWindowVoucherPanel.dismiss();
                    }
                    if (!CommonUtils.isFastDoubleClick()) {
                        if (isTourist) {
                            outLoginPanle(v);
                        } else if (uuidTempTourist.equals(userListUserInfo.mszUserGrade)) {
                            CustomToast.showToast(context, "不能与未登录的游客聊天哦~", 1000);
                        } else if (userListUserInfo.mlUserId == RoomActivity.this.userId) {
                            CustomToast.showToast(context, "自己不能对自己聊天哦~", 1000);
                        } else {
                            dstUserID = userListUserInfo.mlUserId;
                            showMessageBar(v);
                        }
                    }
                }
            });

            return convertView;
        }

        public void setUserInfoAccountTypesList(List<UserInfoAccountType> userInfoAccountTypesList) {
            userList = userInfoAccountTypesList;
        }

    }

    /**
     * Rows for the recipient picker dialog, with no buttons and the raw nick name.
     */
    class UserListTwoAdapter extends BaseAdapter {

        List<UserInfoAccountType> userList;

        public UserListTwoAdapter(List<UserInfoAccountType> userInfoAccountTypelList) {
            userList = userInfoAccountTypelList;
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.miku_room_audience_spinner, null);
            }


            ImageView userGrade = (ImageView) convertView.findViewById(R.id.user_grade);
            TextView userNickName = (TextView) convertView.findViewById(R.id.user_nick_name);
            TextView userId = (TextView) convertView.findViewById(R.id.user_id);

            UserInfoAccountType userListUserInfo = userList.get(position);
            Bitmap grade = TaltaToUtil.getImageFromAssets(context, "miku_live/grade/" + userListUserInfo.accountType.getTypeCode() + ".png");

            userNickName.setText(userListUserInfo.mszUserNikeName);
            userId.setText("ID:" + String.valueOf(userListUserInfo.mlUserId));
            userGrade.setImageBitmap(grade);
            return convertView;
        }
    }

    /**
     * Applies a pick: chat mode (1) sets the chat label and dstUserID, gift mode sets the gift
     * label and sendGiftUserId; both store nikeName and close the picker, and a chat target of 0
     * turns whisper off.
     */
    class UserInfoAccountTypeOnItemClickListener implements AdapterView.OnItemClickListener {

        int giftOrPing;

        UserInfoAccountTypeOnItemClickListener(int giftOrPing) {
            this.giftOrPing = giftOrPing;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            userInfoAccountType = (UserInfoAccountType) parent.getItemAtPosition(position);

            try {

                if (1 == giftOrPing) {
                    userSpinner.setText(new StringBuilder().append(userInfoAccountType.mszUserNikeName).toString());
                    dstUserID = userInfoAccountType.mlUserId;
                } else {
                    zengsongButton.setText(new StringBuilder().append(userInfoAccountType.mszUserNikeName).toString());
                    sendGiftUserId = userInfoAccountType.mlUserId;
                }
                nikeName = userInfoAccountType.mszUserNikeName;

                alertDialogUserlist.cancel();
                if (dstUserID == 0) {
                    isQiaoqiaoImageView.setSelected(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Restores each page when selected: the chat pages get their adapter and saved scroll
     * position, the private page clears the unread count, and the audience list returns to its
     * position recorded when scrolling stopped. The matching tab is then clicked so the tab bar
     * follows swipes.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                grouplistview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);// 聊天消息自动显示到底部
                grouplistview.setAdapter(m_msgAdapter);// 自动填充
                grouplistview.setSelectionFromTop(grouplistFirstItem,grouplistFirstItemTop);
            } else if (1 == position) {
                privateMessageNum = 0;
                setPrivateMessageNum();
                privatelistview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);// 聊天消息自动显示到底部
                privatelistview.setAdapter(p_msgAdapter);// 自动填充
                privatelistview.setSelectionFromTop(privatelistFirstItem,privatelistFirstItemTop);
            }else if(2 == position){
                audiencelistView = (ListView)findViewById(R.id.lv_user_list);
                audiencelistView.setSelectionFromTop(audiencelistFirstItem,audiencelistFirstItemTop);
            }
            if (rb_pages != null && rb_pages.size() > position) {
                rb_pages.get(position).performClick();
            }
        }

    }



    /**
     * Worker that shows play time in tvInfo during audio-only playback; startRefresh and
     * stopRefresh switch it between ticking and waiting, and finishThread ends it.
     */
    class RefreshUiThread extends Thread {

        private boolean isFinish = false;
        private boolean isRunning = false;

        /**
         * Sets the flag and wakes a thread parked in wait(), so it leaves the loop.
         */
        public void finishThread() {
            isFinish = true;
            synchronized (this) {
                notify();
            }
        }


        @Override
        public void run() {
            try {
                // Loops until finishThread. While running it posts the formatted elapsed time
                // every 250 ms; otherwise it clears the text once and parks in wait() until
                // startRefresh or finishThread notifies.
                while (!isFinish) {
                    if (isRunning) {
                        currentTime = System.currentTimeMillis();
                        int startTimeNow = (int) (currentTime - startplayTime);
                        myRunnable.time = TaltaToUtil.formatMillSec224hour(startTimeNow);
                        tvInfo.post(myRunnable);
                        Thread.sleep(250);
                    } else {
                        myRunnable.time = "";
                        tvInfo.post(myRunnable);
                        synchronized (this) {
                            // A startRefresh or finishThread since the check above has already
                            // notified, so the thread waits only while neither has come.
                            if (!isRunning && !isFinish)
                                wait();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Sets isRunning and then notifies under the thread's monitor, so a waiting loop wakes and
         * starts ticking.
         */
        public void startRefresh() {
            isRunning = true;
            synchronized (this) {
                notify();
            }
        }

        /**
         * The loop sees this on its next pass, within 250 ms, then clears the text and waits.
         */
        public void stopRefresh() {
            isRunning = false;
        }
    }

    /**
     * Waits 3 s off the UI thread, then stops the egg animation, clears the result text and hides
     * the egg.
     */
    public class MyThread extends Thread {

        @Override
        public void run() {
            try {
                Thread.sleep(3000);
                runOnUiThread(new Runnable() { // 更新UI

                    @Override
                    public void run() {
                        animationDrawable.stop();
                        breakEggRsText.setText("");
                        getEggImage.setVisibility(View.GONE);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the chosen reason as both title and content with the current account id; any reply
     * toasts and closes the report dialog, and errors are ignored.
     */
    class reportOnClickListener implements android.view.View.OnClickListener {
        private String reportContent;

        reportOnClickListener(String reportContent) {
            this.reportContent = reportContent;
        }

        @Override
        public void onClick(View v) {

            Report reportUpload = new Report();
            reportUpload.addParam("questionTitle" + "=" + reportContent);
            reportUpload.addParam("questionContent" + "=" + reportContent);
            reportUpload.addParam("qUserid" + "=" + spManager.getCurrentLoginInfo().getAccountid());

            CLMApplication.clmApplication.getNetworkService().commonRequest(RoomActivity.this, reportUpload, new RespCallBack() {
                @Override
                public void receiveData(byte[] bytes) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(context, "举报成功~", 1000);
                            reportDialog.dismiss();
                        }
                    });

                }

                @Override
                public void error(int i) {

                }
            });


        }
    }
}
