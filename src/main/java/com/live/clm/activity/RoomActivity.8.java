package com.live.clm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirera.room.MeRoom;
import com.mirera.room.STRU_CL_CRS_BLACKLIST_RS;
import com.mirera.room.STRU_CL_CRS_FORBIDDEN_RS;
import com.mirera.room.STRU_CL_CRS_KLICKROOM_RS;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.application.SmileyParser;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.model.GoodsInfo;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.HttpDownloadTask;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.view.layout.ResizeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class RoomActivity extends BaseActivity implements MeRoom.OnRoomEventListener, View.OnClickListener, SurfaceHolder.Callback {

	private Context context = this;

	private ArrayList<CharSequenceStyle> m_msglist = new ArrayList<CharSequenceStyle>();
	private MyArrayAdapter m_msgAdapter;

	private long sendGiftUserId = 0;

	private boolean isForbidden = false;
	private List<GoodsInfo> goodsInfolList;
	ResizeLayout layout;
	private ViewPager vPager; // 页面容器
	private ListView grouplistview;
	private Button sendMessage;
	private long userId;
	private PopupWindow popupWindowUserOperatePanel;

	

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
				// The listener reads the field at click time, so it dismisses the popup assigned
				// below.
				popupWindowUserOperatePanel.dismiss();

				showMessageBar(v);

			}
		});

		// 发礼物
		chooseToGif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindowUserOperatePanel.dismiss();

				// Uses whatever sendGiftUserId holds when the button is pressed, not a value
				// captured when the panel opened.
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
				// Returning false lets the touch continue to the popup's normal handling after an
				// outside tap has dismissed it.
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
		// The content view must be focusable in touch mode to receive the back key through its key
		// listener.
		contentView.setFocusableInTouchMode(true);

		// pop窗口弹出的位置
		popupWindowUserOperatePanel.showAtLocation(
				findViewById(R.id.root_ll), Gravity.CENTER, 0, 0);

	}

	@Override
	// 黑名单
	public void blackList(STRU_CL_CRS_BLACKLIST_RS obj) {
		String srcChatName, desChatName;

		srcChatName = getUserNameByUserId(obj.mlUserId);
		desChatName = getUserNameByUserId(obj.mlDestUserId);

		SpannableStringBuilder chatinfoString = new SpannableStringBuilder();

		// When the current user is the target, the activity finishes and no chat line is added.
		// The names looked up above are then unused.
		if (obj.mlDestUserId == userId) {

			finishThisActivity("您已被请出房间，禁止进入房间~");

		} else {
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

		String srcChatName, desChatName;

		srcChatName = getUserNameByUserId(obj.mlUserId);
		desChatName = getUserNameByUserId(obj.mlDestUserId);

		// Private forbid events are ignored completely: no flag change and no message.
		if (!obj.mbPrivate) { // 广播

			// 设置当前人是否被禁言
			if (obj.mlDestUserId == userId) {

				// 0 sets the flag for the current user. Any other value clears it, but only 0 and
				// 1 add wording. A 0 for someone else reads "【系统提示】管理员A已经暂时禁止B的发言权！". A 1 reads
				// "…管理员A解除了B禁言".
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

			// When the target is the current user, "你" is shown instead of their name.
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

		String srcChatName, desChatName;

		srcChatName = getUserNameByUserId(obj.mlUserId);
		desChatName = getUserNameByUserId(obj.mlDestUserId);

		// As with the blacklist, the kicked user leaves the room and only other users see the
		// notice.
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

	

	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			// A cancelled dialog is treated as a back key press on the owning activity. The event
			// argument is null.
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/*
	 * 添加消息到聊天列表
	 */
	private void charSequenceEnd(SpannableStringBuilder chatinfoString) {

		CharSequenceStyle charSequenceStyle = new CharSequenceStyle();

		// Smiley spans are added after the colour spans, so an emoticon inside a user name keeps
		// that name's colour range.
		CharSequence charSequence = SmileyParser.getInstance().addSmileySpans(
				chatinfoString);

		charSequenceStyle.charSequence = charSequence;

		// 超过50条删除
		if (m_msglist.size() >= 50) {
			m_msglist.remove(0);
		}

		// This check runs before the add. The hint shows only on page 0 when the last row was not
		// on screen, i.e. the user had scrolled up. If the list is already at the bottom, no hint
		// is shown.
		if ((vPager.getCurrentItem() == 0)
				&& ((grouplistview.getFirstVisiblePosition() + grouplistview
						.getChildCount()) != grouplistview.getAdapter()
						.getCount())) {
			// 当前页是聊天页且拖动了滚动条，则显示新消息提示
			setTvMessageInfo(charSequence);
		}

		m_msglist.add(charSequenceStyle);

		m_msgAdapter.notifyDataSetChanged();
	}

	class CharSequenceStyle {
		public CharSequence charSequence;
		public int style;
	}

	class MyArrayAdapter extends BaseAdapter {

		private int layoutId;
		private int titleId;
		ArrayList<CharSequenceStyle> charSequences;

		public MyArrayAdapter(int layoutId, int titleId,
				ArrayList<CharSequenceStyle> list) {
			this.layoutId = layoutId;
			this.titleId = titleId;
			// The list is kept by reference, so changes to it show after notifyDataSetChanged.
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

			// Without a movement method, clickable spans in the message do not respond to taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			textView.setText(charSequence);

			return convertVie;
		}

	}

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

		/**
		 * -1 means no cell is selected, so every cell gets the normal background.
		 */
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

			// downloadModels is built only in the constructor, one entry per goodsInfoList item at
			// the same index.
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

				if (image.exists()) {
					FileInputStream fileInputStream = new FileInputStream(image);
					bitmap = BitmapFactory.decodeStream(fileInputStream);

				} else {
					// While the file is missing the cell shows a null bitmap. When the download
					// reaches 100, the adapter is refreshed and getView runs again, now finding
					// the file.
					startDownloadFaceThread(downloadModel);
				}

			} catch (FileNotFoundException e) {
			}

			holder.image.setImageBitmap(bitmap);
			holder.nameTextView.setText(goodsInfoList.get(position)
					.getGoodsName() + "");
			holder.priTextView.setText(TaltaToUtil.padDoubleLeft(
					Double.valueOf(goodsInfoList.get(position).getGoodsprice()), 50, 0));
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
		 * This replaces goodsInfoList only; downloadModels keeps the entries built from the
		 * earlier list.
		 */
		public void setGoodInfoList(List<GoodsInfo> goodsList) {
			goodsInfoList = goodsList;
		}

		private class ViewHolder {
			public TextView nameTextView;
			public TextView priTextView;
			public ImageView image;
		}

		public void setSelectItem(int position) {
			selectItem = position;

		}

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

				// Refreshes are thinned to steps of more than 5 points. For example 0→6 refreshes,
				// 6→11 does not (difference 5), and 6→12 does. 100 always refreshes, so it can
				// send two messages when both tests pass.
				if (persent - lastPersent > 5) {
					lastPersent = persent;
					sendMsg(ADAPTER_CHANGED);
				}
			}

		}

		public void sendMsg(int flag) {
			Message msg = new Message();
			msg.what = flag;
			// Progress arrives on download threads. Going through myHandler runs
			// notifyDataSetChanged on the looper of the thread that built the adapter.
			myHandler.sendMessage(msg);
		}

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
		public List<View> mListViews;

		public MainAdapter(List<View> list) {
			mListViews = list;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The list may have shrunk since the page was created, so out-of-range positions are
			// skipped.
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

			// POSITION_NONE makes the pager drop and recreate every page on each
			// notifyDataSetChanged.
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
			// Pages are keyed by the view itself, so identity is enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}
	}

}
