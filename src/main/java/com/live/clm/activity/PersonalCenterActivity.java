/*
 * Shows the logged-in user's profile and lets them top up, buy VIP or turn points into coins.
 * onCreate finds the views, hides password change for third-party logins and fetches the user info
 * by account id. The response fills the views on the main thread, starts the head-photo download
 * and sets isClick, which unlocks the edit, password and transaction-record screens. The exchange
 * dialog sizes a share of the points shown in jifenTextview with a seek bar. Confirming rounds
 * that share down to whole tens and sends it to the server, then writes the new coin and point
 * totals back to the views. Coming back from the edit screen (request 9) reloads the profile.
 */
package com.live.clm.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.AccountType;
import com.taltato.api.data.model.ExchangeScoreAction;
import com.taltato.api.data.model.GoodsPrice;
import com.taltato.api.data.model.UserInfo;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.ExchangeScoreActionQuery;
import com.taltato.api.protocol.GoodsPriceQuery;
import com.taltato.api.protocol.UserInfoQuery;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.util.PhotoUtils;
import com.taltato.api.view.dialog.CustomToast;

import java.io.File;

/**
 * 个人中心
 *
 */
public class PersonalCenterActivity  extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Assigned to the newest instance in onCreate; nothing shown here clears it.
	 */
	public static PersonalCenterActivity instancePersonalCenterActivity = null;

	/**
	 * Set to this when the object is built, so every dialog, intent and network request below uses
	 * the activity itself as its Context.
	 */
	private Context context = this;
	/**
	 * Shared by queryUserInfo and exchangeScore. Each call replaces it, and the callbacks dismiss
	 * whichever dialog is current at that moment.
	 */
	private ProgressDialog progressDialog = null;

	private ImageButton leftButton;

	private TextView topTitleTextview;
	private ImageButton rightButton;
	private ImageView touxiangImageView;
	private ImageView sexImageView;
	private TextView nameTextview;
	private TextView idTextview;
	private TextView dengjiTextview;
	private TextView kubiTextview;
	private TextView jifenTextview;
	private TextView shengxiaoTextview;
	private TextView xingzuoTextview;
	private TextView cityTextview;

	private Button chongzhiButton;
	private Button vipButton;

	private Button transRecordBtn;// 交易记录
	private Button updatePwdBtn;// 修改密码
	private Button exchangeScoreBtn;// 兑换积分

	/**
	 * Written by the photo-download callback with the full path of the downloaded head photo, then
	 * read to decode it.
	 */
	private String fileName;
	private AccountType accountType;

	private SPReinstallNotClearData spManager;
	private UserInfoQuery userInfoQuery;
	private UserInfo userInfo;

	/**
	 * Read only by the close branch of onClick. "1".equals(roomNum) makes a null value simply skip
	 * the finish.
	 */
	private String roomNum;

	private String uuidMemberTourist;
	GoodsPriceQuery goodsPriceQuery;

	private AlertDialog alertDialog;
	/**
	 * Built anew on each showExchangeScore call. It is cancelled by the close_score click and by
	 * both outcomes of the exchange request.
	 */
	private AlertDialog alertDialogScore;

	private ExchangeScoreActionQuery exchangeScoreActionQuery;
	private ExchangeScoreAction exchangeScoreAction;
	/**
	 * The current exchange amount as a decimal string. showExchangeScore and its seek-bar listener
	 * write it; the confirm branch of onClick reads it.
	 */
	private String excScoreStr;

	/**
	 * Stays false until a user-info response has been rendered. Until then the edit button,
	 * password change and transaction records do nothing, so userInfo is non-null when they pass
	 * it on.
	 */
	private boolean isClick = false;

	GoodsPrice goodsPrice;
	String subjct;
	/**
	 * Coin count from the last profile load, with "0" in place of an empty string. It is passed as
	 * the "kubi" extra to the voucher screen.
	 */
	String kubiCounts;// 酷币数量
	String bady;
	Button zhiHasKubi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_per_center);
		instancePersonalCenterActivity = this;

		// Uuid of the "member_tourist" account type from the local database, trimmed. It is later
		// compared with the user's uuid to decide whether the VIP button appears.
		uuidMemberTourist = CLMApplication.dbService.queryAccountTypeUuid(
				"member_tourist").getUuid().trim();

		// Source of the current login info, used for the account id in both requests and for the
		// third-party-login check.
		spManager = CLMApplication.clmApplication.getSpReinstallNotClearData();

		// Must run before anything below, since the visibility change, title text and listeners
		// all use views found here.
		init();

		// Accounts that logged in through a third party get no password-change button.
		if (spManager.getCurrentLoginInfo().isThreeLogin()) {
			updatePwdBtn.setVisibility(View.GONE);
		} else {
			updatePwdBtn.setVisibility(View.VISIBLE);
		}

		queryUserInfo();

		topTitleTextview.setText(R.string.miku_text_top_title_menu_per_center);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Result code 5 is also what the back key returns, so the caller sees the same
				// code either way.
				setResult(5, i);
				finish();
				overridePendingTransition(R.anim.miku_slide_in_right,
						R.anim.miku_slide_out_left);
			}
		});
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.miku_selector_paylist_btn);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClick) {
					Intent intent = new Intent();
					intent.setClass(context, UpdateUserInfoActivity.class);

					Bundle bundle = new Bundle();
					bundle.putSerializable("USERINFO", userInfo);
					intent.putExtras(bundle);
					// Request code 9 is the case onActivityResult handles by reloading the profile
					// after editing.
					startActivityForResult(intent, 9);

					overridePendingTransition(R.anim.miku_slide_in_left,
							R.anim.miku_slide_out_right);
				}
			}
		});
	}

	/**
	 * Looks up every view this screen uses. The five action buttons share this activity's onClick,
	 * which tells them apart by view id.
	 */
	private void init() {
		leftButton = (ImageButton) findViewById(R.id.title_left_btn);
		topTitleTextview = (TextView) findViewById(R.id.top_title_textview);
		rightButton = (ImageButton) findViewById(R.id.title_right_btn);
		touxiangImageView = (ImageView) findViewById(R.id.per_center_user_head_photo);
		sexImageView = (ImageView) findViewById(R.id.per_center_user_sex);
		nameTextview = (TextView) findViewById(R.id.per_center_user_name);
		idTextview = (TextView) findViewById(R.id.per_center_user_id);
		dengjiTextview = (TextView) findViewById(R.id.per_center_user_dengji);
		kubiTextview = (TextView) findViewById(R.id.per_center_user_kubi);
		jifenTextview = (TextView) findViewById(R.id.per_center_user_jifen);
		shengxiaoTextview = (TextView) findViewById(R.id.per_center_user_shengxiao);
		xingzuoTextview = (TextView) findViewById(R.id.per_center_user_xingzuo);
		cityTextview = (TextView) findViewById(R.id.per_center_user_city);

		chongzhiButton = (Button) findViewById(R.id.per_center_user_chongzhi);
		vipButton = (Button) findViewById(R.id.per_center_user_vip);
		chongzhiButton.setOnClickListener(this);
		vipButton.setOnClickListener(this);
		updatePwdBtn = (Button) findViewById(R.id.update_pwd);
		updatePwdBtn.setOnClickListener(this);

		transRecordBtn = (Button) findViewById(R.id.trans_record_btn);
		transRecordBtn.setOnClickListener(this);
		exchangeScoreBtn = (Button) findViewById(R.id.per_center_user_exchange_score);
		exchangeScoreBtn.setOnClickListener(this);

	}

	/**
	 * Shows a cancelable progress dialog and sends a UserInfoQuery with the accountid parameter.
	 * The callback parses the bytes; when no UserInfo comes out, it only dismisses the dialog and
	 * the views keep their old values.
	 */
	private void queryUserInfo() {
		progressDialog = ProgressDialog.show(context, null,
				getString(R.string.miku_alert_user_info_waiting), true, true);
		userInfoQuery = new UserInfoQuery();
		userInfoQuery.addParam("accountid="
				+ spManager.getCurrentLoginInfo().getAccountid());
		CLMApplication.clmApplication.getNetworkService().commonRequest(
				context, userInfoQuery, new RespCallBack() {
					@Override
					public void receiveData(byte[] data) {
						if (data != null) {
							userInfoQuery = new UserInfoQuery(data);
							userInfo = userInfoQuery.getUserInfo();
							if (userInfo == null) {
								progressDialog.dismiss();
							} else {
								// Stores the head-photo name in preferences before the views are
								// updated.
								TaltaToUtil.saveValueToPref(context,
										"headPhotoBigIco",
										userInfo.getHeadPhotoBigIco());

								// All view updates go through runOnUiThread, so they run on the
								// main thread whichever thread delivers the response.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										nameTextview.setText("昵称："
												+ userInfo.getNickName());
										idTextview.setText("ID："
												+ userInfo.getAccountId());

										// 这里登录判断会员等级的不同
										accountType = CLMApplication.clmApplication
												.getDbService().queryAccountType(
														userInfo.getUuid().trim());
										// If no account type matches the uuid, the exception from
										// the null accountType is swallowed and the level text
										// stays as it was.
										try {
											dengjiTextview.setText(accountType
													.getTypeName());
										} catch (Exception e) {

										}

										// 判断酷币是否有字符“”
										kubiCounts = userInfo.getKcurrency()
												.equals("") ? "0" : userInfo
												.getKcurrency();
										// Same empty-to-"0" rule as the coin count. It matters
										// because showExchangeScore later parses this text as an
										// integer.
										String integralCounts = userInfo
												.getIntegral().equals("") ? "0"
												: userInfo.getIntegral();

										kubiTextview.setText(kubiCounts);
										jifenTextview.setText(integralCounts);
										// Only the text before the first space of the birth value
										// is used, or the whole string if it has none. It goes
										// through date2Zodica1 before the zodiac and constellation
										// lookups.
										shengxiaoTextview
												.setText(TaltaToUtil
														.date2Zodica(TaltaToUtil
																.date2Zodica1(userInfo
																		.getUserBirth()
																		.split(" ")[0])));
										xingzuoTextview
												.setText(TaltaToUtil
														.date2Constellation(TaltaToUtil
																.date2Zodica1(userInfo
																		.getUserBirth()
																		.split(" ")[0])));
										cityTextview.setText(userInfo
												.getUserCiryCode());
										// Value 1 shows the male icon; 2 and every other value
										// show the female icon.
										if (userInfo.getUserSex() == 1) {
											sexImageView
													.setImageResource(R.drawable.miku_space_male_icon);
										} else if (userInfo.getUserSex() == 2) {
											sexImageView
													.setImageResource(R.drawable.miku_space_female_ico);
										} else {
											sexImageView
													.setImageResource(R.drawable.miku_space_female_ico);
										}
										// 这里是显示VIP充值界面
										if (userInfo.getUuid().equals(
												uuidMemberTourist)) {
											vipButton
													.setVisibility(View.VISIBLE);
										}
										getPhotoImage(userInfo);

										// isClick and the dismissal come last, so the navigation
										// buttons unlock only once every field above has been
										// filled.
										isClick = true;
										progressDialog.dismiss();
									}
								});
							}
						}
					}

					@Override
					public void error(int errorNo) {
						// A network error only removes the dialog; isClick and the views keep
						// whatever state they had.
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Asks the data manager to download the head photo. When the download finishes, the callback
	 * decodes the file at 80x80 and posts a rounded copy to the avatar view. A null bitmap leaves
	 * the current image in place.
	 */
	private void getPhotoImage(UserInfo ui) {

		CLMApplication.dataManager.getUserPhoto(context,
				ui.getHeadPhotoBigIco(), new HttpDownLoad.HttpRespProgressCallBack() {
					// Kept as a field of the callback so the posted Runnable can read the decoded
					// bitmap.
					Bitmap b;

					@Override
					public void downRefresh(Context context, File f, int downper) {

					}

					@Override
					public void downFilished(Context context, File f) {
						FileManager fileManager = CLMApplication.clmApplication
								.getFileManager();
						// The path is built from the userInfo field rather than the ui parameter;
						// they are the same object when called from queryUserInfo.
						fileName = fileManager
								.getExternalStoragePerCenterUserPhoto()
								.getAbsolutePath()
								+ "/"
								+ userInfo.getHeadPhotoBigIco();
						b = PhotoUtils.createScaleBitmapHighQuality(fileName,
								80, 80);

						if (b != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									touxiangImageView.setImageBitmap(PhotoUtils.toRoundBitmap(b));
								}
							});
						}
					}

					@Override
					public void bufferReady(Context context, File f) {

					}

					@Override
					public void error(int event) {

					}
				});

	}

	/**
	 * 捕捉返回事件按钮
	 *
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK，同时没有重复
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent i = new Intent();
			setResult(5, i);
			finish();
			overridePendingTransition(R.anim.miku_slide_in_right,
					R.anim.miku_slide_out_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates a new score-exchange dialog on every call and sets the custom layout on its window
	 * after show(). The seek bar runs from 0 to 100 and starts at 30, and the exchange amount is a
	 * percentage of the points shown on screen.
	 */
	private void showExchangeScore() {
		alertDialogScore = new AlertDialog.Builder(this).create();
		alertDialogScore.show();
		Window window = alertDialogScore.getWindow();
		window.setContentView(R.layout.miku_exchange_score);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final TextView allScore = (TextView) window
				.findViewById(R.id.per_all_score);
		final TextView excScore = (TextView) window
				.findViewById(R.id.per_exchance_score);// 兑换分数

		Button sure = (Button) window.findViewById(R.id.per_ex_score_btn);
		Button cancel = (Button) window.findViewById(R.id.close_score);
		SeekBar sb = (SeekBar) window.findViewById(R.id.per_score_seekbar);

		// The total comes from the displayed point text, so it reflects any earlier exchange that
		// updated jifenTextview.
		final String integralCounts = jifenTextview.getText().toString().trim();
		allScore.setText(integralCounts);
		sb.setMax(100);
		sb.setProgress(30);
		// Integer arithmetic drops fractions: 250 points at 30% gives 250*30/100 = 75.
		excScoreStr = Integer.valueOf(integralCounts) * sb.getProgress() / 100
				+ "";
		excScore.setText("兑换积分 " + excScoreStr);

		SeekBar.OnSeekBarChangeListener osbc = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Recomputed on every progress change with the same formula: 250 points at 47
				// gives 11750/100 = 117.
				excScoreStr = Integer.valueOf(integralCounts)
						* seekBar.getProgress() / 100 + "";
				excScore.setText("兑换积分：" + excScoreStr);
			}
		};

		sb.setOnSeekBarChangeListener(osbc);
		// Both dialog buttons route to this activity's onClick, through the per_ex_score_btn and
		// close_score branches.
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Clicks that CommonUtils judges to be fast repeats on the same view within 1500 ms are
		// dropped before any branch runs.
		if (CommonUtils.isViewFastDoubelClicked(v, 1500L)) {
			return;
		}
		int id = v.getId();
		if (id == R.id.per_center_user_chongzhi) {
			if (TaltaToUtil.isNetworkAvailable(context) == false) {
				CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
			} else {
				Intent i = new Intent();
				// Top-up and VIP open the same voucher screen; only the "chongzhi_kubi" extra
				// tells them apart, "1" here and "2" in the VIP branch.
				i.putExtra("chongzhi_kubi", "1");
                i.putExtra("kubi", kubiCounts);
				i.setClass(context, VoucherCenterActivity.class);
				startActivity(i);
				this.overridePendingTransition(R.anim.miku_slide_in_left,
						R.anim.miku_slide_out_right);
			}
		} else if (id == R.id.close) {
			alertDialog.cancel();
			// Only when roomNum is "1" does closing this dialog also end the activity, with
			// RESULT_OK.
			if ("1".equals(roomNum)) {
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.miku_slide_in_right,
						R.anim.miku_slide_out_left);
			}
		} else if (id == R.id.per_center_user_vip) {
			if (TaltaToUtil.isNetworkAvailable(context) == false) {
				CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
			} else {
				Intent i = new Intent();
				i.putExtra("chongzhi_kubi", "2");
				i.putExtra("kubi", kubiCounts);
				i.setClass(context, VoucherCenterActivity.class);
				startActivity(i);
				this.overridePendingTransition(R.anim.miku_slide_in_left,
						R.anim.miku_slide_out_right);
			}
		} else if (id == R.id.trans_record_btn) {
			intTransRecordActivity();
		}else if (id == R.id.update_pwd) {// 修改密码
			if(isClick){
				Intent intent = new Intent();
				intent.setClass(context, UpdateUserPwdActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("USERINFO", userInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.miku_slide_in_left ,R.anim.miku_slide_out_right);
			}
		}else if (id == R.id.per_center_user_exchange_score) {
			String integralCounts = jifenTextview.getText().toString().trim();
			if (TaltaToUtil.isNetworkAvailable(context) == false) {
				CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
			} else {
				// Only the exact text "0" is rejected here; any other total opens the exchange
				// dialog.
				if (integralCounts.equals("0")) {
					CustomToast.showToast(context, "积分太少，不能兑换~", 1000);
				} else {
					showExchangeScore();
				}
			}

		} else if (id == R.id.close_score) {
			alertDialogScore.cancel();
		} else if (id == R.id.per_ex_score_btn) {
			if (TaltaToUtil.isNetworkAvailable(context) == false) {
				CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
			} else {
				// 兑换积分至少为10，按整十向下取整
				if (Integer.valueOf(excScoreStr) > 9) {
					String fanalScore = excScoreStr.substring(0, excScoreStr.length() - 1) + "0";// 个位数置0

					int jifen = Integer.valueOf(fanalScore);

					exchangeScore(jifen);
				} else {
					CustomToast.showToast(context, "积分兑换不少于10分！", 1000);
				}
			}
		}
	}

	// 转换积分
	private void exchangeScore(int jifen) {
		// Sends the user id and the whole-ten amount. A missing parse result dismisses the dialog
		// and shows a failure toast directly from the callback. Otherwise the main thread shows
		// the result; only iExchangeResult 1 counts as success and refreshes the coin and point
		// totals.
		progressDialog = ProgressDialog
				.show(context, null, getString(R.string.miku_query_exchange_score_waiting), true,
						true);

		exchangeScoreActionQuery = new ExchangeScoreActionQuery();
		exchangeScoreActionQuery.addParam("userid="
				+ spManager.getCurrentLoginInfo().getAccountid());
		exchangeScoreActionQuery.addParam("scoreNumber=" + jifen);
		CLMApplication.clmApplication.getNetworkService().commonRequest(
				context, exchangeScoreActionQuery, new RespCallBack() {
					@Override
					public void receiveData(byte[] data) {
						exchangeScoreActionQuery = new ExchangeScoreActionQuery(
								data);

						exchangeScoreAction = exchangeScoreActionQuery
								.getExchangeScoreAction();
						if (exchangeScoreAction == null) {
							progressDialog.dismiss();
							CustomToast.showToast(context, "兑换失败！", 1000);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									if (exchangeScoreAction
											.getiExchangeResult() == 1) {
										CustomToast.showToast(context, "成功兑换"
												+ exchangeScoreAction
														.getCuMoney() + "酷币!",
												1000);
										kubiTextview
												.setText(exchangeScoreAction
														.getTotalcuMoney() + "");
										jifenTextview
												.setText(exchangeScoreAction
														.getLeftScore() + "");
									} else {
										CustomToast.showToast(context, "兑换失败！",
												1000);
									}
								}
							});

						}

						// The dialog is closed whatever the outcome, possibly before the posted
						// Runnable runs. The error path closes it too.
						alertDialogScore.cancel();
					}

					@Override
					public void error(int errorNo) {
						alertDialogScore.cancel();
						progressDialog.dismiss();
					}
				});

	}

	/**
	 * Opens the transaction records only once a profile has loaded.
	 */
	private void intTransRecordActivity() {
		if(isClick){
			Intent intent = new Intent();
			intent.setClass(context, TransRecordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.miku_slide_in_left ,R.anim.miku_slide_out_right);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 9, from the edit screen, triggers a reload. The result code is ignored, and
		// the reload is skipped when there is no current login info.
		switch (requestCode) {
		case 9:
			if (spManager.getCurrentLoginInfo() != null) {
				queryUserInfo();
			}
			break;

		default:
			break;
		}
	}
	
}
