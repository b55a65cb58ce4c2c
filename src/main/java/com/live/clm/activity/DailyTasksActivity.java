/*
 * Drives a daily-tasks screen that shows the account's sign-in count and a task list, and lets the
 * user sign in and claim task rewards. On creation it reads the logged-in account id and starts
 * two independent requests, one for sign-in records and one for tasks, whose results are posted to
 * the views on the UI thread. Signing in sends a request, reloads the sign-in records, looks up a
 * local reward config for the next day and, if one exists, requests that reward. Fields such as
 * toDayStaus, registerNum and userId carry state between these callbacks, so their values depend
 * on which responses have already arrived.
 */
package com.live.clm.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.ClientTask;
import com.taltato.api.data.model.ReceiveRegister;
import com.taltato.api.data.model.Register;
import com.taltato.api.data.model.RegisterConfig;
import com.taltato.api.data.model.RegisterLog;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.ClientTaskQuery;
import com.taltato.api.protocol.DayRegister;
import com.taltato.api.protocol.QueryRegister;
import com.taltato.api.protocol.ReceiveRegisterSub;
import com.taltato.api.protocol.TaskReward;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.view.dialog.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 日常任务
 */
public class DailyTasksActivity extends BaseActivity implements View.OnClickListener{
	private Context context = DailyTasksActivity.this;
	private ImageButton leftBtn;//返回按钮
	private ImageButton rightButton;
	private TextView registerNumTextView;
	private ImageButton registerBtn;
	private ClientTaskQuery clientTaskQuery;
	private List<ClientTask> clientTaskList;
	private ClientTaskAdapter clientTaskAdapter;
	private ListView taskListView;
	private QueryRegister queryRegister;
	private Register register;
	private List<RegisterLog> registerLogList;
	private DayRegister dayRegister;
	private SPReinstallNotClearData spManager;
	private ReceiveRegister receiveRegister;
	private ReceiveRegisterSub receiveRegisterSub;
	private int registerNum;
	private RegisterConfig registerConfig;
	private String userId;
	private String toDayStaus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_activity_daily_tasks);
		// Starts as an empty list so the count logic has a value before the first sign-in response
		// replaces it.
		registerLogList = new ArrayList<RegisterLog>();
		spManager = CLMApplication.clmApplication.getSpReinstallNotClearData();
		((TextView)findViewById(R.id.top_title_textview)).setText("日常任务");
		leftBtn = (ImageButton)findViewById(R.id.title_left_btn);
		leftBtn.setOnClickListener(this);
		registerNumTextView = (TextView)findViewById(R.id.register_num);
		rightButton = (ImageButton)findViewById(R.id.title_right_btn);
		rightButton.setBackgroundResource(R.drawable.miku_selector_paylist_btn);
		rightButton.setVisibility(View.INVISIBLE);
		registerBtn = (ImageButton)findViewById(R.id.register_btn);
		// userId is read once here and reused by sign-in, reward and task-refresh calls for the
		// life of the screen.
		userId = spManager.getCurrentLoginInfo().getAccountid();
		registerBtn.setOnClickListener(this);
		taskListView = (ListView)findViewById(R.id.task_list);
		// Both queries run asynchronously and in no fixed order; neither depends on the other's
		// result.
		queryRegister(userId);
		queryClientTask(userId);
	}
	
	/**
	 * 获取签到信息
	 * @param accountId
	 */
	private void queryRegister(final String accountId){
		queryRegister = new QueryRegister();
		queryRegister.addParam("accountId=" + accountId);
		queryRegister.addParam("systemMark=5");
	
		// The error callback is empty, so a failed request leaves the count, button and status as
		// they were.
		CLMApplication.clmApplication.getNetworkService().commonRequest(context, queryRegister, new RespCallBack() {
			
			@Override
			public void error(int errorNo) {
			}
			@Override
			public void receiveData(byte[] data) {
				queryRegister = new QueryRegister(data);
				register = queryRegister.getRegister();
				registerLogList = register.getRegisterLogList();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// toDayStaus stays null until this first response arrives, and onClick
						// treats null like any value other than "0".
						toDayStaus = register.getToDayStaus();
						// A null or empty log list shows 0; otherwise the count is the number of
						// log entries, e.g. four logs show 4 and set registerNum to 4.
						if(registerLogList == null || registerLogList.size() == 0){
							registerNum = 0;
							registerNumTextView.setText(registerNum+"");
						}else{
							registerNum = registerLogList.size();
							registerNumTextView.setText(registerLogList.size()+"");
						}
						// Both branches make the button visible; only its drawable differs, with
						// "0" selecting the alternate image.
						if("0".equals(toDayStaus)){
							registerBtn.setVisibility(View.VISIBLE);
							registerBtn.setBackgroundResource(R.drawable.miku_qiandaof_btn);
						}else{
							registerBtn.setVisibility(View.VISIBLE);
							registerBtn.setBackgroundResource(R.drawable.miku_selector_qiandao_btn);

						}
					}
				});
				
			}
		});
	}
	/**
	 * 每日任务信息展示
	 * @param accountid
	 */
	private void queryClientTask(String accountid){
		clientTaskQuery = new ClientTaskQuery();
		clientTaskQuery.addParam("accountid=" + accountid);
		// As with the other requests, errors are ignored and the list keeps whatever adapter it
		// already had.
		CLMApplication.clmApplication.getNetworkService().commonRequest(context, clientTaskQuery, new RespCallBack() {
			
			@Override
			public void error(int errorNo) {
				
			}
			
			@Override
			public void receiveData(byte[] data) {
				clientTaskQuery = new ClientTaskQuery(data);
				clientTaskList = clientTaskQuery.getClientTaskList();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
		
						// On a null or empty result the method returns without touching the
						// ListView, so a previously shown list stays on screen.
						if(clientTaskList == null || clientTaskList.size() == 0){
							return;
						}else{
							List<ClientTask> clientTaskLists = new ArrayList<ClientTask>();
							for(int i = 0 ; i < clientTaskList.size(); i++){
								// Tasks whose code ends with "NewTask" are left out; every other
								// task is kept in server order.
								if(!clientTaskList.get(i).getTaskCode().endsWith("NewTask")){
									clientTaskLists.add(clientTaskList.get(i));
								}
							}
							// A new adapter is built on every response, which is how a reward
							// claim refreshes the rows.
							clientTaskAdapter = new ClientTaskAdapter(context, clientTaskLists);
							taskListView.setAdapter(clientTaskAdapter);
						}
					}
				});
				
			}
		});
	}

	/**
	 * 签到
	 * @param accountId
	 */
	private void dayRegister(final String accountId){
		dayRegister = new DayRegister();
		dayRegister.addParam("accountId=" + accountId);
		dayRegister.addParam("systemMark=5");
		
		CLMApplication.clmApplication.getNetworkService().commonRequest(context, dayRegister, new RespCallBack() {
			
			@Override
			public void error(int errorNo) {
				
			}
			
			@Override
			public void receiveData(byte[] data) {
				// A null response is ignored; any non-null data is taken as a successful sign-in
				// without parsing it.
				if(data != null){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// queryRegister is asynchronous, so registerNum below still holds the
							// count from before this sign-in.
							queryRegister(accountId);
							CustomToast.showToast(context, "签到成功！", 1000);
							try {
								// With four earlier sign-ins registerNum is 4, and
								// queryRegisterConfig looks up the config for day 5.
								registerConfig = queryRegisterConfig(registerNum+"");
								// A null config means no reward is defined for that day, so no
								// reward request is sent.
								if(registerConfig != null){
									receiveRegisterAction(userId, registerConfig);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
				}
			}
		});
	}
	
	/**
	 * 查询签到配置信息
	 * @param registerCount 签到第几天
	 * @return 
	 */
	private RegisterConfig queryRegisterConfig(String registerCount){
		// the day being signed: one past the days already signed
		int registerDays = Integer.valueOf(registerCount) + 1;
		// The lookup goes to the local database service, not the network.
		return CLMApplication.clmApplication.getDbService().queryRegisterConfig(registerDays);
	}
	
	/**
	 * 签到领取
	 * @param accountId
	 * @param registerConfig
	 */
	private void receiveRegisterAction(String accountId,final RegisterConfig registerConfig){
		receiveRegisterSub = new ReceiveRegisterSub();
		receiveRegisterSub.addParam("accountId=" + accountId);
		receiveRegisterSub.addParam("systemMark=5");
		// The config's uuid tells the server which day's reward to grant.
		receiveRegisterSub.addParam("configId=" + registerConfig.getRegisterConfiguuid());
		CLMApplication.clmApplication.getNetworkService().commonRequest(context, receiveRegisterSub, new RespCallBack() {
			@Override
			public void error(int errorNo) {
				
			}
			@Override
			public void receiveData(byte[] data) {
				if(data != null){
					receiveRegisterSub = new ReceiveRegisterSub(data);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The amount shown comes from the local config, not from the parsed
							// response.
							CustomToast.showToast(context, "恭喜您成功获取"+registerConfig.getGoodsCount()+"酷币！", 1000);
						}
					});
					
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before any button is handled.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			DailyTasksActivity.this.finish();
			overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
		} else if (id == R.id.register_btn) {
			// When today's status is "0" the tap only makes the button unclickable; any other
			// status, including null, sends a sign-in request.
			if("0".equals(toDayStaus)){
				registerBtn.setClickable(false);
			}else{
				dayRegister(userId);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		DailyTasksActivity.this.finish();
		overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
	}

	/**
	 * Binds the filtered task list to rows of name, description and a status button; the list it
	 * is given is not changed here.
	 */
	class ClientTaskAdapter extends BaseAdapter{

		private android.content.Context context;
		private LayoutInflater inflater = null;
		private ListView listView = null;
		private List<ClientTask> clientTaskList = null;
		
		public ClientTaskAdapter(Context context,List<ClientTask> clientTaskLists){
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.clientTaskList = clientTaskLists;
		}
		
		@Override
		public int getCount() {
			
			return clientTaskList.size();
		}

		@Override
		public Object getItem(int arg0) {
			
			return clientTaskList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			
			// The row position serves as the item id.
			return arg0;
		}

		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			final ClientTask clientTask = clientTaskList.get(index);
			ViewHolder holder = null;
			// Rows are recycled: a new view is inflated only when none is passed in, and its child
			// views are cached in a ViewHolder tag.
			if(view == null){
				holder = new ViewHolder();				
				view = inflater.inflate(R.layout.miku_client_task_list, null);
				holder.textView1 = (TextView)view.findViewById(R.id.task_name);
				holder.textView2 = (TextView)view.findViewById(R.id.task_des);
				holder.imageButton = (ImageButton)view.findViewById(R.id.task_btn);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			holder.textView1.setText(clientTask.getTaskName());
			holder.textView2.setText(clientTask.getTaskDesc());
			// Status "1" and "2" share one drawable, "3" shows the claim button, and any other
			// value shows the finished image.
			if(clientTask.getAccountTaskStaus().equals("1")){
				holder.imageButton.setBackgroundResource(R.drawable.miku_task_nodo);
			}else if(clientTask.getAccountTaskStaus().equals("2")){
				holder.imageButton.setBackgroundResource(R.drawable.miku_task_nodo);
			}else if(clientTask.getAccountTaskStaus().equals("3")){
				holder.imageButton.setBackgroundResource(R.drawable.miku_selector_task_ling_btn);

			}else {
				holder.imageButton.setBackgroundResource(R.drawable.miku_task_did);
			}
			
			// The listener is set on every bind because a recycled row may now show a different
			// task.
			holder.imageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only status "3" sends a claim; taps in any other state do nothing.
					if(clientTask.getAccountTaskStaus().equals("3")){
						TaskReward taskReward = new TaskReward();
						taskReward.addParam("accountid=" +spManager.getCurrentLoginInfo().getAccountid());
						taskReward.addParam("taskuuid=" + clientTask.getTaskUuid());
						CLMApplication.clmApplication.getNetworkService().commonRequest(context, taskReward, new RespCallBack() {
							
							@Override
							public void error(int errorNo) {
								
							}
							
							@Override
							public void receiveData(byte[] data) {
								// Any response, even null data, triggers the refresh and toast,
								// since the data is not checked.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											// Reloading the tasks rebuilds the adapter so the
											// claimed row shows its new status.
											queryClientTask(userId);
											CustomToast.showToast(context, "恭喜您成功获取"+clientTask.getResCount()+"酷币！", 1000);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						});
					}
				}
			});
			
			return view;
		}
		
		/**
		 * Holds a row's looked-up child views so getView can skip findViewById on recycled rows.
		 */
		public final class ViewHolder{
			public ImageButton imageButton;

			public TextView textView1;
			public TextView textView2;
			
		}
		
	}
}
