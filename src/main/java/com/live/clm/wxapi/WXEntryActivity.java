/*
 * Handles WeChat SDK callbacks after a share. onCreate reads the logged-in account id, creates the
 * API object and passes it the launching intent, which dispatches to onResp. On success it posts a
 * share statistic, sets the newbie share flag and queries the "mobileShareTask" task. The query
 * callback closes the activity with a toast, first sending UpdateTaskStatus when the first task's
 * status is "1". Any other result code closes the activity at once.
 */
package com.live.clm.wxapi;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.live.clm.activity.BaseActivity;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.ClientTask;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.AddShareStatisic;
import com.taltato.api.protocol.ClientTaskQuery;
import com.taltato.api.protocol.UpdateTaskStatus;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.view.dialog.CustomToast;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 微信客户端回调activity示例
 */
public class WXEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	private Context context = this;
	private ClientTaskQuery clientTaskQuery;
	private List<ClientTask> clientTaskList;
	private ClientTask clientTask;
	private AddShareStatisic addShareStatisic;
	private SPReinstallNotClearData spManager;
	private String userId;
	/**
	 * Sent as the shareType parameter of AddShareStatisic for shares reported through this entry
	 * point.
	 */
	private int SHARE_TO_TENCENT_WEIXIN = 4;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spManager = CLMApplication.clmApplication.getSpReinstallNotClearData();
		// Read once here; every request made from onResp uses this value.
		userId = spManager.getCurrentLoginInfo().getAccountid();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		// The SDK parses the intent and calls onReq or onResp on this handler, which is why the
		// activity implements IWXAPIEventHandler.
		api.handleIntent(getIntent(), this);
	}

	public void onReq(BaseReq req) {
		req.getType();
	}

	public void onResp(BaseResp resp) {
		// Only ERR_OK leaves the activity open, until the task query's callback finishes it; the
		// other three branches close it immediately with no toast.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 分享成功后，增加分享积分,完成分享任务
			addShareStatisic(userId, SHARE_TO_TENCENT_WEIXIN);
			// The newbie "share" task is done, as after ShareActivity's own shares.
			TaltaToUtil.saveBooleanValueToPref(context, "newTaskShare", true);
			// The statistic request and this query are started independently; nothing here waits
			// for the statistic to finish.
			queryClientTask(userId);

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finishThisActivity();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finishThisActivity();
			break;
		default:
			finishThisActivity();
			break;
		}

	}

	/**
	 * Builds a query for one task code for this account; the response bytes become a new
	 * ClientTaskQuery that replaces the field before its list is read.
	 */
	private void queryClientTask(String accountId) {
		clientTaskQuery = new ClientTaskQuery();
		clientTaskQuery.addParam("accountid=" + accountId);
		clientTaskQuery.addParam("taskCode=" + "mobileShareTask");

		CLMApplication.clmApplication.getNetworkService()
				.commonRequestWithOutThread(context, clientTaskQuery,
						new RespCallBack() {

							@Override
							public void receiveData(byte[] b) {

								WXEntryActivity.this.clientTaskQuery = new ClientTaskQuery(
										b);
								clientTaskList = WXEntryActivity.this.clientTaskQuery
										.getClientTaskList();

								// The list checks, the finish and the toast are posted to the UI
								// thread.
								WXEntryActivity.this
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if (null == clientTaskList
														|| clientTaskList
																.size() == 0) {
													finishThisActivity();
													CustomToast
															.showToast(
																	context,
																	"分享成功！",
																	1000);
													Log.i("shareActivity",
															"clientTaskList == null && clientTaskList.size() == 0");
												} else {
													// Only the first entry is looked at; any further
													// tasks in the list are ignored.
													clientTask = clientTaskList
															.get(0);
													// Status "1" triggers the update; any other status
													// just closes the activity with the toast.
													if (clientTask
															.getAccountTaskStaus()
															.equals("1")) {
														updateTaskStatus(clientTask);
													}
													// This finish runs whether or not an update was
													// sent; on the update path that request's success
													// callback calls finish and shows the same toast
													// again.
													finishThisActivity();
													CustomToast
															.showToast(
																	context,
																	"分享成功！",
																	1000);
													Log.i("shareActivity",
															"!clientTask.getAccountTaskStaus().equals(1)");
												}
											}
										});
							}

							@Override
							public void error(int errorNo) {
								// WeChat has already reported success, so a failed task query
								// still ends with the success toast.
								finishThisActivity();
								CustomToast.showToast(context,
										"分享成功！", 1000);
							}
						});
	}

	/**
	 * Sends the task's accountTaskId. Success closes the activity with the toast; an error does
	 * nothing here, since queryClientTask has already called finish.
	 */
	private void updateTaskStatus(ClientTask clientTask) {
		UpdateTaskStatus updateTaskStatus = new UpdateTaskStatus();
		updateTaskStatus.addParam("accountTaskId="
				+ clientTask.getAccountTaskId());

		CLMApplication.clmApplication.getNetworkService()
				.commonRequestWithOutThread(context, updateTaskStatus,
						new RespCallBack() {

							@Override
							public void receiveData(byte[] b) {
								finishThisActivity();
								CustomToast.showToast(context,
										"分享成功！", 1000);
								Log.i("shareActivity", "更新分享任务状态");
							}

							@Override
							public void error(int errorNo) {
							}
						});
	}

	/**
	 * Reports the share for the account; both callbacks are empty, so the outcome never affects
	 * the rest of the flow.
	 */
	private void addShareStatisic(String accountId, int shareType) {
		addShareStatisic = new AddShareStatisic();
		addShareStatisic.addParam("accountid=" + accountId);
		addShareStatisic.addParam("shareType=" + shareType);
		CLMApplication.clmApplication.getNetworkService().commonRequest(
				context, addShareStatisic, new RespCallBack() {

					@Override
					public void receiveData(byte[] b) {
					}

					@Override
					public void error(int errorNo) {
					}
				});
	}

	public void finishThisActivity() {
		finish();
	}

}
