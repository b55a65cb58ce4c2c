package com.live.clm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.TextView;

import com.mirera.room.MeRoom;
import com.mirera.room.STRU_CL_CRS_MESSAGE_ID;
import com.mirera.room.UserInfoAccountType;
import com.live.clm.adapter.GridItemFaceAdapter;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.application.SmileyParser;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.Attention;
import com.taltato.api.data.model.FacePhotoInfo;
import com.taltato.api.data.model.FacePhotoType;
import com.taltato.api.data.model.GoodsInfo;
import com.taltato.api.data.model.GoodsPrice;
import com.taltato.api.data.model.GoodsTypeInfo;
import com.taltato.api.data.model.QueryTimeActivity;
import com.taltato.api.data.model.RoomIpAndPort;
import com.taltato.api.protocol.AttentionAddOrCancelQuery;
import com.taltato.api.protocol.AttentionQuery;
import com.taltato.api.protocol.GoodsPriceQuery;
import com.taltato.api.protocol.RoomIpAndPortQuery;
import com.taltato.api.protocol.TimeActivityQuery;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.util.PhotoUtils;
import com.taltato.api.view.dialog.CustomToast;
import com.taltato.api.view.layout.ResizeLayout;
import com.taltato.api.view.list.refresh.SyncHorizontalScrollView;
import com.taltato.api.view.marqueen.MarqueenTextView;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

@SuppressLint("HandlerLeak")
public class RoomActivity extends BaseActivity implements MeRoom.OnRoomEventListener, View.OnClickListener,
		SurfaceHolder.Callback {
	public static final int CLOSE_VIDEO = 3;// 关闭视频
	public static final int CLOSE_AUDIO = 4;// 关闭音频
	public static final int HANDLER_HIDE_KEY_BOARD = 2;// 隐藏键盘
	public static final int OPEN_AUDIO = 2;// 只打开音频
	public static final int OPEN_VIDEO_IN_WIFI = 1;// 打开视频
	public static final int HANDLER_MESSAGE_REFRESH_USERLIST = 1;// 刷新用户列表

	private static final int MSG_RESIZE = 1;

	protected static final String tag = RoomActivity.class.getName();

	private String UUID;

	ResizeLayout layout;
	private SurfaceView m_surfaceview = null;
	private SurfaceHolder m_surfaceholder = null;
	private int conncetionType = 0;
	private Context context = this;
	private ViewPager vPager;
	private NotificationManager notificationManager;// 通知管理器
	private List<View> listViews = new ArrayList<View>(); // Tab页面列表

	private RadioGroup tab_content;

	private RadioButton groupButton, audienceButton, privateButton; // 群聊 、观众

	private boolean naviBarIsShowing = true;

	private InputMethodManager inputManager;
	private EditText editMessage;
	private ListView privatelistview, grouplistview, audiencelistView;
	private int mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
	private SyncHorizontalScrollView mhsv;// 上方HorizontalScrollView控件
	private MyRunnable myRunnable = new MyRunnable("");

	/** 顶部视图 **/
	private View titleBar;
	private ImageView backView; // 返回

	private ImageButton rightBtn;
	private ImageButton exitChannel, forcus, jubao;// 退出房间、关注、举报

	private PopupWindow popupWindow;
	private PopupWindow popupWindowTouristLogin;
	private PopupWindow popupWindowUserOperatePanel;
	private PopupWindow popupWindowFace;
	private PopupWindow popupWindowGift;
	private PopupWindow popupWindowVIPLogin;
	private PopupWindow popupWindowVoucherPanel;

	private RoomIpAndPort roomIpAndPort;
	private RoomIpAndPortQuery roomIpAndPortQuery;

	private View roomMenu;
	private Button userSpinner;

	private long startplayTime;
	private MeRoom mRoom = null;
	private String sessionId = "";

	private Button sendMessage, sendFlowerGroup, sendFlowerPrivate, pinLunGroup, pinLunPrivate;
	private Button roomRefreshBtn;
	private TextView roomUserName;
	private TextView tvMessageInfo;
	private ImageView userSex, userHead;

	private LinearLayout faceBar;// 表情栏
	private GridView mGvDisplay;

	private long userId;
	private String userName, userPass;
	private View view1, view2, view3; // 子视图

	private Pattern pattern;

	private String roomPhotoPath;
	private String roomId;

	private boolean videoOrAudioIsPlaying = false;

	private boolean systemOut = false;
	private boolean isForbidden = false;// 用户是否被禁言

	private TextView listeners;

	private String typeCode;

	private LayoutInflater mInflater;

	private QueryTimeActivity timeActivity;
	private TimeActivityQuery timeActivityQuery;

	String bady;
	String subjct;
	private TelephonyManager telephonyManager;

	private List<FacePhotoInfo> facePhotoInfoList;
	private List<FacePhotoType> facePhotoTypeList;
	private GridItemFaceAdapter gridItemFaceAdapter;
	private GridItemAdapter gridItemAdapter;

	private MarqueenTextView tvGiftMarqueen;
	private RelativeLayout rl_scroll;

	Timer timer;

	String kubiCounts = "0";

	private long getInRoomTime;

	private long roomSpeakerId;

	private int breakEggRes;
	private TextView breakEggRsText;
	private String breakEggResRs = "砸到0酷币";
	private ImageView getEggImage;

	MediaPlayer mediaPlayer = new MediaPlayer();

	private int Notification_ID_BASE = 110;

	protected int privatelistFirstItem;
	protected int privatelistFirstItemTop;
	protected int audiencelistFirstItem;
	protected int audiencelistFirstItemTop;
	protected int grouplistFirstItem;
	protected int grouplistFirstItemTop;

	private long currentTime;

	private boolean firstIntoRoomAct = true;

	private String facceText;

	private AlertDialog alertDialogExit;
	private AlertDialog alertDialogUserlist;
	private AlertDialog reportDialog;
	private AnimationDrawable animationDrawable;
	private AttentionAddOrCancelQuery attentionAddOrCancelQuery;
	private List<Attention> attentionList;
	private AttentionQuery attentionQuery;
	private ArrayList<UserInfoAccountType> audienceArrayList;
	private String giftGoodsCode;
	private int giftNumber;
	private List<GoodsInfo> goodsInfolList;
	GoodsPrice goodsPrice;
	GoodsPriceQuery goodsPriceQuery;
	private List<GoodsTypeInfo> goodsTypeInfolList;
	private String headPhotoId;
	private TimerTask hideBarTimerTask;
	private Button isQiaoqiaoImageView;
	private Boolean isTourist;
	private Bitmap mBitmap;
	private ImageView main_iv_left;
	private ImageView main_iv_right;
	private RelativeLayout newTaskshareandfoucusPanel;
	private RelativeLayout newTasktalkandgiftPanel;
	private int privateMessageNum;
	private RefreshUiThread refreshUiThread;
	private SPReinstallNotClearData spManager;
	private UserInfoAccountType userInfoAccountType;
	private View userInfoView;
	private String uuidMemberTourist;
	private String uuidTempTourist;
	List<List<GoodsInfo>> xx;
	List<List<FacePhotoInfo>> xxFacePhotoInfo;
	private Button zengsongButton;
	private long dstUserID = 0L;
	private boolean isOut = false;
	private String nikeName = "";
	private boolean noAnchor = false;
	private ArrayList<CharSequenceStyle> p_msglist = new ArrayList<RoomActivity.CharSequenceStyle>();
	private List<RadioButton> rb_pages = new ArrayList<RadioButton>();
	/**
	 * One title per tab in the three-tab bar.
	 */
	private String[] rb_pageStr = { "", "", "" };
	private long sendGiftUserId = 0L;
	private String serverIp = "192.168.1.105";
	private int serverPort = 8118;
	/**
	 * Keyed by user id; this is the source the audience list and its count are rebuilt from.
	 */
	private TreeMap<Long, UserInfoAccountType> userListHashMap = new TreeMap<Long, UserInfoAccountType>();
	private boolean roomGongGaoMsg = false;
	int duration = 0;
	long startMili = System.currentTimeMillis();
	private boolean shouldPlayBeep = true;

	/**
	 * Runs on the thread that created the activity, so the views can be touched here.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_REFRESH_USERLIST:
				// An empty list shows a blank count rather than "0".
				if (userListHashMap.size() == 0) {
					audienceButton.setText("");
				} else {
					audienceButton.setText(userListHashMap.size() + "");
				}
				if (userListAdapter != null) {
					// TreeMap keys iterate in ascending user id order, so the audience list is
					// rebuilt sorted by id.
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

	private MyArrayAdapter m_msgAdapter;
	private MyArrayAdapter p_msgAdapter;
	private UserListAdapter userListAdapter;

	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private static final int MESSAGE_SIZE = 50;
	private MainAdapter mainAdapter;

	private ArrayList<CharSequenceStyle> m_msglist = new ArrayList<RoomActivity.CharSequenceStyle>();
	private ArrayList<CharSequenceStyle> m_vip_msglist = new ArrayList<RoomActivity.CharSequenceStyle>();

	/**
	 * Default video size of 320x240 until real dimensions are known.
	 */
	private int miVideoHeight = 240;
	private int miVideoWidth = 320;

	/**
	 * Posts a fixed text to tvInfo; it must run on the UI thread.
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

	public CharSequence addSmileySpans(CharSequence text) {
		// Tokens look like /abc123/; each is looked up as a face code.
		String regex = "/[a-zA-Z0-9]+/";
		pattern = Pattern.compile(regex);
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);

		Matcher matcher = pattern.matcher(text);

		while (matcher.find()) {
			FacePhotoInfo queryChooseFace = CLMApplication.clmApplication.getDbService().queryChooseFace(matcher.group().trim());
			FileManager fileManager = CLMApplication.clmApplication.getFileManager();
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(fileManager.getExternalFaceImage().getAbsolutePath() + "/" + queryChooseFace.getFaceImage().trim());
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			Bitmap decodeStream = BitmapFactory.decodeStream(fis);

			// When the face image cannot be decoded, the token is replaced by /faceName/ as plain
			// text instead of an image.
			if (decodeStream == null) {
				ssb.replace(matcher.start(), matcher.end(), "/" + queryChooseFace.getFaceName() + "/");
				continue;
			}
			// Faces and grade icons are all scaled to 40x40 before being wrapped in an ImageSpan.
			decodeStream = PhotoUtils.zoomBitmap(decodeStream, 40, 40);
			ssb.setSpan(new ImageSpan(context, decodeStream), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				// checkedId is used both as the child index and as the pager page, so each
				// RadioButton id must equal its position. Any exception here is only logged.
				if (tab_content != null && tab_content.getChildCount() > 0) {
					if (tab_content.getChildAt(checkedId) == null)
						return;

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

					// Scrolls so that tab 2 sits at the left edge. With tab 2 at 200 and tab 3 at
					// 300, choosing tab 3 scrolls to 100; tabs 0 and 1 give a negative value,
					// which the scroll view clamps to 0. At least three tabs are needed.
					mhsv.smoothScrollTo((((checkedId > 1) ? tab_content.getChildAt(checkedId).getLeft() : 0) - tab_content.getChildAt(2)
							.getLeft()), 0);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	private boolean hidingBar = false;

	/**
	 * Decodes the GBK message body and renders it only when it starts with "<FONT"; any other
	 * content is dropped here. The private and group builders are handled independently, and
	 * either may be null to skip that list.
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
		// Shows the text of the first font element, or the raw markup when the parse finds no font
		// element.
		if (content.startsWith("<FONT")) {
			org.jsoup.nodes.Document parse = Jsoup.parse(content);
			Element txt = parse.select("font").first();
			if (txt == null) {
				showContent = content;
			} else {
				showContent = txt.text();
			}
			int start = 0;
			if (ssbPrivate != null) {
				ssbPrivate.append(addSmileySpans(showContent));

				// Start is taken after the body is appended, so the click span covers only the
				// "不再提醒" suffix.
				start = ssbPrivate.length();

				if (msg.mpReserved == 1) {
					NoRemindClickSpan noRemindClickSpan = new NoRemindClickSpan("不再提醒", 1);
					ssbPrivate.append("不再提醒");
					ssbPrivate.setSpan(noRemindClickSpan, start, ssbPrivate.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				CharSequenceStyle charSequenceStyle = new CharSequenceStyle();

				// The smiley parser runs over the whole builder, including the name prefix, after
				// the custom face spans are set.
				CharSequence charSequencePerivate = SmileyParser.getInstance().addSmileySpans(ssbPrivate);

				charSequenceStyle.charSequence = charSequencePerivate;

				// Removes the oldest entry before adding, so the list never holds more than
				// MESSAGE_SIZE (50) items.
				if (p_msglist.size() >= MESSAGE_SIZE)
					p_msglist.remove(0);

				// Page 1 is the private tab and page 0 the group tab; the info bar only reacts
				// while the matching tab is current.
				if (vPager.getCurrentItem() == 1) {
					// The list is at the bottom when first visible + visible children == adapter
					// count, e.g. 40 + 10 == 50. Only when the user has scrolled up is the new
					// line shown in the info bar. The check runs before the add, so the count
					// excludes the new message.
					if (!(privatelistview.getFirstVisiblePosition() + privatelistview.getChildCount() == privatelistview.getAdapter()
							.getCount())) {
						setTvMessageInfo(charSequencePerivate);
					}
				}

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

				if (m_msglist.size() >= MESSAGE_SIZE)
					m_msglist.remove(0);

				// 与自己相关的消息
				if ((mlUserId == userId || mlDestUserId == userId)) {
					charSequenceStyle.style = 1;
				}

				if (vPager.getCurrentItem() == 0) {
					if (!(grouplistview.getFirstVisiblePosition() + grouplistview.getChildCount() == grouplistview.getAdapter().getCount())) {
						setTvMessageInfo(charSequence);
					}
				}

				m_msglist.add(charSequenceStyle);
				m_msgAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds the prefix "[自动回复]<icon>sender对<icon>target说: ". The current user becomes "你" and
	 * target 0 becomes "大家".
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

		// Action 0 only styles the auto-reply tag; clicking it does nothing.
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

			// A single placeholder character carries the grade ImageSpan, so the icon replaces
			// exactly one character. The appended text must not be empty, or the span would cover
			// nothing.
			ssb.append("欢");

			ssb.setSpan(new ImageSpan(context, imageFromAssets), start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		int start = ssb.length();
		ssb.append(srcUserName);

		NoLineClickSpan noLineClickSpan = new NoLineClickSpan(mlUserId, srcUserName);

		ssb.setSpan(noLineClickSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		ssb.append("对");

		// Target 0 means everyone, so no grade icon is looked up for it.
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
	 * Action 1 shows the label as a toast and turns off auto-reply display in the room. Any other
	 * action only draws the text in a fully opaque colour without an underline.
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
		private boolean beforePhoneCallStatus;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.d(tag, "state=" + state);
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

	private TelListener myListener = new TelListener();

	/**
	 * style stays 0 unless the message involves the current user.
	 */
	class CharSequenceStyle {
		public int style;

		public CharSequence charSequence;
	}

	private TextView tvInfo;

}
