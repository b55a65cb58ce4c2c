package com.live.clm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirera.room.MeRoom;
import com.mirera.room.UserInfoAccountType;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.Report;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.view.dialog.CustomToast;
import com.taltato.api.view.layout.ResizeLayout;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class RoomActivity extends BaseActivity implements MeRoom.OnRoomEventListener, View.OnClickListener,
       SurfaceHolder.Callback {

    protected static final String tag = RoomActivity.class.getName();


    /**
     * The activity itself, used wherever the inner classes need a Context.
     */
    private Context context = RoomActivity.this;
    private long userId;
    private long dstUserID = 0;
    private long sendGiftUserId = 0;

    private MeRoom mRoom = null;

    private boolean videoOrAudioIsPlaying = false;

    /**
     * One instance is reused for every elapsed-time update; RefreshUiThread writes its time field
     * directly.
     */
    private MyRunnable myRunnable = new MyRunnable("");

    private TextView tvInfo;

    private Boolean isTourist;

    private AlertDialog reportDialog;

    private AlertDialog alertDialogUserlist;

    private int privateMessageNum;//私聊消息未读数量

    private MyArrayAdapter p_msgAdapter;

    private MyArrayAdapter m_msgAdapter;

    private ListView grouplistview;

    private ListView privatelistview;

    private ListView audiencelistView;

    private SPReinstallNotClearData spManager;

    ResizeLayout layout;

    private PopupWindow popupWindowVoucherPanel;

    private AnimationDrawable animationDrawable;

    private ImageView getEggImage;

    private TextView breakEggRsText;

    private UserInfoAccountType userInfoAccountType;

    private Button isQiaoqiaoImageView;

    private Button userSpinner;

    private Button zengsongButton;

    private String nikeName = "";
    private List<RadioButton> rb_pages = new ArrayList<RadioButton>();
    private String uuidTempTourist;

    // 各列表的滚动位置
    protected int grouplistFirstItem, grouplistFirstItemTop, privatelistFirstItem, privatelistFirstItemTop,
            audiencelistFirstItem,audiencelistFirstItemTop;

    private class NoLineClickSpan extends ClickableSpan {
        private long srcUserId;
        private String chatUserName;
        private NoLineClickSpan(long srcUserId, String chatUserName){
            this.srcUserId = srcUserId;
            this.chatUserName = chatUserName;
        }
        @Override
        public void onClick(View widget) {
            // Clicking one's own name does nothing. Otherwise the clicked user becomes the name,
            // gift and chat target for later actions, and guests get the login panel instead of
            // the user panel.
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

    private class NoLineClickSpan2 extends ClickableSpan {
        private long destUserId;
        private NoLineClickSpan2(long destUserId, String chatUserName){
            this.destUserId = destUserId;
        }
        @Override
        public void onClick(View widget) {
            if(destUserId != userId) {
                // A destination id of 0 gets the fixed label for everyone instead of a user
                // lookup.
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
    private class NoLineClickSpan3 extends ClickableSpan {
        private long srcUserId;
        private NoLineClickSpan3(long srcUserId, String chatUserName){
            this.srcUserId = srcUserId;
        }
        @Override
        public void onClick(View widget) {
            if(srcUserId != userId) {
                // The name is looked up by id at click time; the constructor's chatUserName is not
                // kept.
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

    private class NoRemindClickSpan extends ClickableSpan {
        private String noRemindContent;

        private int type;


        private NoRemindClickSpan(String noRemindContent, int type){
            this.noRemindContent = noRemindContent;
            this.type = type;
        }
        @Override
        public void onClick(View widget) {
            // Only type 1 reacts to a click: it shows the text as a toast and turns auto reply
            // display off. Spans of other types are only colored.
            if(type==1){
                CustomToast.showToast(context,noRemindContent,1000);
                mRoom.ShowAutoReplay(false);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFF9A3CC9);
            ds.setUnderlineText(false);
        }
    }

    class MyRunnable implements Runnable {
        private String time;

        public MyRunnable(String time) {
            this.time = time;
        }

        @Override
        public void run() {
            tvInfo.setText(time);
        }



    }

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
            // Ids are positions, so they do not stay with a user when the list changes.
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
            // The grade icon is loaded from assets by account type code; for example, code 3 loads
            // "miku_live/grade/3.png".
            Bitmap grade = TaltaToUtil.getImageFromAssets(context, "miku_live/grade/" + userListUserInfo.accountType.getTypeCode() + ".png");


            // A row whose mszUserGrade equals uuidTempTourist is a guest and shows the guest label
            // instead of a nickname.
            if (uuidTempTourist.equals(userListUserInfo.mszUserGrade)) {
                userNickName.setText("游客");
            } else {
                userNickName.setText(userListUserInfo.mszUserNikeName);
            }

            userId.setText("ID:" + String.valueOf(userListUserInfo.mlUserId));
            userGrade.setImageBitmap(grade);


            // Listeners are rebound on every getView call, so a recycled row always acts on the
            // user at its current position.
            sendGift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindowVoucherPanel != null && popupWindowVoucherPanel.isShowing()) {
                        popupWindowVoucherPanel.dismiss();
                    }
                    // Checks run in order: double-click guard, then a guest viewer gets the login
                    // panel, then a guest or self target gets a toast. Only after all of these is
                    // the gift target set.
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

        /**
         * Only swaps the list reference; the view shows the change after notifyDataSetChanged.
         */
        public void setUserInfoAccountTypesList(List<UserInfoAccountType> userInfoAccountTypesList) {
            userList = userInfoAccountTypesList;
        }

    }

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

            // Unlike UserListAdapter, guests are not relabeled here; the raw nickname is shown.
            userNickName.setText(userListUserInfo.mszUserNikeName);
            userId.setText("ID:" + String.valueOf(userListUserInfo.mlUserId));
            userGrade.setImageBitmap(grade);
            return convertView;
        }
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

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

                // A giftOrPing of 1 sets the chat target; any other value sets the gift target.
                // nikeName follows the picked user either way.
                if (1 == giftOrPing) {
                    userSpinner.setText(new StringBuilder().append(userInfoAccountType.mszUserNikeName).toString());
                    dstUserID = userInfoAccountType.mlUserId;
                } else {
                    zengsongButton.setText(new StringBuilder().append(userInfoAccountType.mszUserNikeName).toString());
                    sendGiftUserId = userInfoAccountType.mlUserId;
                }
                nikeName = userInfoAccountType.mszUserNikeName;

                alertDialogUserlist.cancel();
                // With no chat target (id 0), the isQiaoqiaoImageView button is deselected.
                if (dstUserID == 0) {
                    isQiaoqiaoImageView.setSelected(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private final class TelListener extends PhoneStateListener {
        /**
         * Starts false, so an idle report with no ringing before it never opens a connection.
         */
        private boolean beforePhoneCallStatus;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d(tag, "state=" + state);
            // On ringing, the connection is closed only if playback was on, and that fact is
            // recorded so that idle reopens only a session the call interrupted. Off-hook changes
            // nothing, so the connection stays closed through the call.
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
            // Each page reattaches its adapter and then restores the saved first visible item and
            // its top offset, so the scroll position survives page switches.
            if (position == 0) {
                grouplistview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);// 聊天消息自动显示到底部
                grouplistview.setAdapter(m_msgAdapter);// 自动填充
                grouplistview.setSelectionFromTop(grouplistFirstItem,grouplistFirstItemTop);
            } else if (1 == position) {
                // Opening the private chat page clears the unread count before the badge is
                // redrawn.
                privateMessageNum = 0;
                setPrivateMessageNum();
                privatelistview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);// 聊天消息自动显示到底部
                privatelistview.setAdapter(p_msgAdapter);// 自动填充
                privatelistview.setSelectionFromTop(privatelistFirstItem,privatelistFirstItemTop);
            }else if(2 == position){
                audiencelistView = (ListView)findViewById(R.id.lv_user_list);
                audiencelistView.setSelectionFromTop(audiencelistFirstItem,audiencelistFirstItemTop);
            }
            // Keeps the tab buttons in step with the page. The size check skips pages that have no
            // matching button.
            if (rb_pages != null && rb_pages.size() > position) {
                rb_pages.get(position).performClick();
            }
        }

    }

    int duration = 0;
    private long startplayTime;
    private long currentTime;



    class RefreshUiThread extends Thread {

        private boolean isFinish = false;
        private boolean isRunning = false;

        /**
         * Only sets the flag. A thread parked in wait() sees it after the next notify from
         * startRefresh.
         */
        public void finishThread() {
            isFinish = true;
        }


        @Override
        public void run() {
            try {
                // Loops until finishThread. While running it posts the formatted elapsed time
                // every 250 ms; otherwise it clears the text once and parks in wait() until
                // startRefresh notifies.
                while (!isFinish) {
                    if (isRunning) {
                        currentTime = System.currentTimeMillis();
                        // Elapsed time since startplayTime in milliseconds, narrowed to int. An
                        // int holds up to 2147483647 ms, about 596 hours, so a longer session
                        // would not fit.
                        int startTimeNow = (int) (currentTime - startplayTime);
                        // myRunnable is one shared instance, so its time field is overwritten
                        // before each post, and a post still pending shows the latest value.
                        myRunnable.time = TaltaToUtil.formatMillSec224hour(startTimeNow);
                        tvInfo.post(myRunnable);
                        Thread.sleep(250);
                    } else {
                        myRunnable.time = "";
                        tvInfo.post(myRunnable);
                        synchronized (this) {
                            wait();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        public void startRefresh() {
            // The flag is set before notify so the woken loop takes the running branch instead of
            // clearing the text and waiting again.
            isRunning = true;
            synchronized (this) {
                notify();
            }
        }

        public void stopRefresh() {
            // The loop sees this after its current 250 ms sleep, then clears the text and waits.
            isRunning = false;
        }
    }

    public class MyThread extends Thread {

        @Override
        public void run() {
            try {
                // Keeps the egg result visible for 3 seconds, then stops the animation and hides
                // the result on the UI thread.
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

    class reportOnClickListener implements android.view.View.OnClickListener {
        private String reportContent;

        reportOnClickListener(String reportContent) {
            this.reportContent = reportContent;
        }

        @Override
        public void onClick(View v) {

            Report reportUpload = new Report();
            // The same text goes in as title and content. Each param is one "key=value" string.
            reportUpload.addParam("questionTitle" + "=" + reportContent);
            reportUpload.addParam("questionContent" + "=" + reportContent);
            reportUpload.addParam("qUserid" + "=" + spManager.getCurrentLoginInfo().getAccountid());

            CLMApplication.clmApplication.getNetworkService().commonRequest(RoomActivity.this, reportUpload, new RespCallBack() {
                @Override
                public void receiveData(byte[] bytes) {

                    // runOnUiThread runs at once when already on the UI thread and posts
                    // otherwise, so the toast and dialog are always touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(context, "举报成功~", 1000);
                            reportDialog.dismiss();
                        }
                    });

                }

                // Errors are ignored: no toast is shown and the report dialog stays open.
                @Override
                public void error(int i) {

                }
            });


        }
    }
}
