package com.live.clm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirera.room.MeRoom;
import com.live.clm.R;
import com.live.clm.adapter.GridItemFaceAdapter;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.model.FacePhotoInfo;
import com.taltato.api.data.model.FacePhotoType;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.view.dialog.CustomToast;
import com.taltato.api.view.layout.ResizeLayout;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns off lint's warning about Handler subclasses that are not static within this class.
 */
@SuppressLint("HandlerLeak")
public class RoomActivity extends BaseActivity implements MeRoom.OnRoomEventListener,
        View.OnClickListener, SurfaceHolder.Callback {

    private PopupWindow popupWindowFace;// 表情选择面板

    private Button isQiaoqiaoImageView;// 悄悄话按钮
    private Button sendMessage;// 发送消息按钮
    private EditText editMessage;// 消息编辑框
    private LinearLayout faceBar;// 表情按钮
    private TextView tvMessageInfo;// 私信提示信息
    private Button userSpinner;

    private RadioGroup tab_content;// 面板下方按钮条
    private GridItemFaceAdapter gridItemFaceAdapter;// 表情面板适配器
    private InputMethodManager inputManager; // 软键盘布局

    /**
     * 0 is the default and matches no branch in the connection views.
     */
    private int conncetionType = 0; // 房间链接类型
    ResizeLayout layout;
    private ViewPager vPager;// 切换面板的pager
    private String facceText;// 表情转换文字
    private Button roomRefreshBtn;// 刷新室号

    private int privateMessageNum;// 私信消息数目

    private RadioButton privateButton;
    private MyArrayAdapter m_msgAdapter;
    private Context context = this;

    private TextView tvInfo;

    private long dstUserID = 0;

    private MeRoom mRoom = null;

    private RefreshUiThread refreshUiThread;
    private List<FacePhotoType> facePhotoTypeList;
    private List<FacePhotoInfo> facePhotoInfoList;
    private String typeCode;

    /**
     * 发送消息
     *
     * @param dstUserId 0:大家
     */
    private void sendMessage(long dstUserId, String msg_org, boolean isQiao) {
        // The page follows the whisper button's selected state, not the isQiao argument, and it
        // switches even when mRoom is null.
        if (isQiaoqiaoImageView.isSelected()) {
            vPager.setCurrentItem(1);
        } else {
            vPager.setCurrentItem(0);
        }
        if (mRoom != null) {
            try {
                // Length is counted in UTF-16 chars of the raw text, from 1 to 400. The FONT tags
                // add 13 more, and GBK then gives one byte per ASCII char and two per Chinese
                // char, so 400 Chinese chars become 813 bytes.
                if (msg_org.length() >= 1 && msg_org.length() <= 400) {
                    byte[] bytemsg = ("<FONT>" + msg_org + "</FONT>")
                            .getBytes("gbk");
                    mRoom.SendTextMessage(dstUserId, bytemsg, isQiao);
                    m_msgAdapter.notifyDataSetChanged();
                    editMessage.setText("");
                    popupWindowFace.dismiss();
                    // This flag is set only after a send call, never on the length-rejected path.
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

    private void setPrivateMessageNum() {
        // Any non-zero count triggers the sound or notification again on every call.
        if (privateMessageNum == 0) {
            privateButton
                    .setBackgroundResource(R.drawable.miku_selector_private_btn);
        } else {
            showPrivateChatSoundOrNotificationShow();
            privateButton.setBackgroundResource(R.drawable.miku_private_btn_a);
        }
    }

    private void setTvMessageInfo(CharSequence charSequencePerivate) {
        tvMessageInfo.setVisibility(View.VISIBLE);
        tvMessageInfo.setText(charSequencePerivate);
        // Fades from fully visible to invisible over 3 s, once. The end handler then hides the
        // view so it takes no space.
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
        // The row order follows the map's own iteration order.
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
                    // Stores the chosen address, then wipes login info, the cleared preferences
                    // and the cache. It then finishes this activity and sets
                    // MainCLMActivity.iskilled.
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

        View chatView = LayoutInflater.from(this).inflate(
                R.layout.miku_room_pinglun_panel, null);
        userSpinner = (Button) chatView.findViewById(R.id.userListSpinner);
        // A dstUserID of 0 means the message goes to everyone.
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

                // Matches only when the whole text is exactly "*#90", and opens a new dialog each
                // time the text becomes that.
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
                // Caps the editor at 50 chars, so typed or face text never reaches the 400 limit
                // in sendMessage. The delete calls this watcher again, but the length is then 50,
                // so it stops.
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
                // The ids are offset by 2000 and taken in list order, so each tab gets a distinct
                // id within the group.
                rbtn[i].setId(i + 2000);
                rbtn[i].setButtonDrawable(android.R.color.transparent);
                rbtn[i]
                        .setBackgroundResource(R.drawable.miku_selector_face_type_btn);
                // Checks the first tab. Repeating this on every pass has no further effect.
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

            // An empty type list or a null typeCode throws here. The empty catch below swallows
            // it, so the popup still opens with tabs built so far but no face grid.
            facePhotoInfoList = CLMApplication.clmApplication.getDbService()
                    .queryFaceInfo(typeCode.trim(),
                            facePhotoTypeList.get(0));

            gridItemFaceAdapter = new GridItemFaceAdapter(context,
                    facePhotoInfoList, mGvDisplay);
            mGvDisplay.setAdapter(gridItemFaceAdapter);

            for (int k = 0; k < rbtn.length; k++) {
                // The tag holds the list index, which the click listener uses to pick the matching
                // face type.
                rbtn[k].setTag(Integer.valueOf(k));
                rbtn[k].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int tag = (Integer) v.getTag();
                        // The field is reassigned, so the item click listener below reads the list
                        // of the tab now shown.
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
                    // Faces whose VIP flag is "0" open the VIP panel instead of being inserted.
                    if ("0".equals(facePhotoInfoList.get(arg2).getFaceIsVip())) {
                        popupWindowFace.dismiss();
                        outVIPLoginPanle(arg1);
                    } else {
                        facceText = facePhotoInfoList.get(arg2).getFaceText();
                        // Appends at the end whatever the cursor position, then moves the cursor
                        // to the end.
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
        }

        popupWindowFace = new PopupWindow(chatView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindowFace.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindowFace.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindowFace.setOutsideTouchable(true);
        popupWindowFace.setTouchable(true);
        popupWindowFace.setFocusable(true);
        // A background drawable lets outside touches and the back key dismiss the popup on older
        // platforms.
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
                // Returning false lets the touch be handled normally after the dismiss.
                return false;
            }
        });
        chatView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the back key, closing the popup. All other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindowFace.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Without focus in touch mode, the key listener above would not receive the back key.
        chatView.setFocusableInTouchMode(true);
        popupWindowFace.setAnimationStyle(R.style.miku_PopupAnimation);
        popupWindowFace.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    protected void showOnConnectedView() {

        // Type 3 is audio only. The refresh thread is created and started once, the first time
        // this runs.
        if (conncetionType == 3) {
            if (refreshUiThread == null) {
                refreshUiThread = new RefreshUiThread();
                refreshUiThread.start();
                refreshUiThread.startRefresh();
            }
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText("音频播放中");
        }
        // Hidden on connect for every connection type.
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

        // Posted to the UI thread so this can be called from outside it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The thread is stopped but the reference is kept, so a later showOnConnectedView
                // neither creates nor restarts it.
                if (refreshUiThread != null) {
                    refreshUiThread.stopRefresh();
                }
                // Types other than 1 and 3 leave the views unchanged.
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

}
