package com.live.clm.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.android.app.MobileSecurePayer;
import com.live.clm.R;
import com.live.clm.alipay.AlixId;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.BillInsert;
import com.taltato.api.data.model.GoodsPrice;
import com.taltato.api.data.model.LoginInfo;
import com.taltato.api.data.model.TransactionRule;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.BillInsertSubmit;
import com.taltato.api.protocol.GoodsPriceQuery;
import com.taltato.api.view.dialog.CustomToast;

/**
 * Voucher centre: buys a coin package or VIP with Alipay. The extra "chongzhi_kubi" picks the coin
 * packages ("1", also when missing) or the VIP choices ("2"); "kubi" is the coin balance to show.
 * A choice is priced by the server (goodsPriceQueryAction); confirming creates the bill
 * (billInsertAction) and hands it to Alipay. Only Alipay's paid answer shows the success panel;
 * the server credits the purchase when Alipay notifies it of the paid bill.
 */
public class VoucherCenterActivity extends BaseActivity implements View.OnClickListener {

	/** Purchase types, the same codes as in the purchase records: coins, VIP one, VIP all. */
	static final String TYPE_KUBI = "0";
	static final String TYPE_VIP_ONE = "1";
	static final String TYPE_VIP_ALL = "2";
	/** Goods codes of the VIP choices (TransactionRule.transactionGoodsuuid). */
	static final String VIP_ONE_CODE = "vip_one_year";
	static final String VIP_ALL_CODE = "vip_all_year";
	/** Coin packages by price in yuan; goods code "kubi_" + price. */
	private static final int[] KUBI_MONEY = { 5, 10, 30, 50, 100, 200, 300, 500, 1000 };
	private static final int[] KUBI_BUTTONS = { R.id.voucher_by_5_btn, R.id.voucher_by_10_btn,
			R.id.voucher_by_30_btn, R.id.voucher_by_50_btn, R.id.voucher_by_100_btn,
			R.id.voucher_by_200_btn, R.id.voucher_by_300_btn, R.id.voucher_by_500_btn,
			R.id.voucher_by_1000_btn };
	/** Where Alipay notifies the server of a paid bill. */
	static final String NOTIFY_PATH = "/KlmClient/client/alipayNotifyAction.do";
	private static final String ALIPAY_PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String ALIPAY_SELLER = "YOUR_ALIPAY_SELLER";

	private Context context = this;
	private TextView priceTextView;
	private Button confirmButton;
	private View selectedButton;
	private ProgressDialog progressDialog;
	private Dialog resultPanel;

	/** The choice: its type and goods code, and the server's price once it has answered. */
	private String type;
	private String goodsCode;
	private GoodsPrice goodsPrice;
	/** Number of the last bill created, the one handed to Alipay. */
	private String billno;

	private Handler payHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AlixId.RQF_PAY) {
				onPayResult((String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_voucher_center);
		((TextView) findViewById(R.id.top_title_textview))
				.setText(R.string.miku_text_top_title_menu_voucher_center);
		findViewById(R.id.title_left_btn).setOnClickListener(this);
		priceTextView = (TextView) findViewById(R.id.voucher_num_text);
		confirmButton = (Button) findViewById(R.id.voucher_confirm_pay_btn);
		confirmButton.setOnClickListener(this);
		confirmButton.setEnabled(false);

		String kubi = getIntent().getStringExtra("kubi");
		TextView kubiTextView = (TextView) findViewById(R.id.per_kubi);
		if (kubi == null) {
			kubiTextView.setVisibility(View.GONE);
		} else {
			kubiTextView.setText(getString(R.string.miku_voucher_has_kubi, kubi));
		}

		boolean vip = "2".equals(getIntent().getStringExtra("chongzhi_kubi"));
		findViewById(R.id.miku_voucher_layout).setVisibility(vip ? View.GONE : View.VISIBLE);
		findViewById(R.id.miku_voucher_vip_layout).setVisibility(vip ? View.VISIBLE : View.GONE);
		for (int i = 0; i < KUBI_BUTTONS.length; i++) {
			Button button = (Button) findViewById(KUBI_BUTTONS[i]);
			button.setText(getString(R.string.miku_voucher_money, KUBI_MONEY[i]));
			button.setOnClickListener(this);
		}
		initVipButton(R.id.zhifu_vip_one_year, R.string.miku_trans_record_type_one_text, VIP_ONE_CODE);
		initVipButton(R.id.zhifu_vip_all_year, R.string.miku_trans_record_type_all_text, VIP_ALL_CODE);
	}

	/** Labels a VIP choice with its price from the local TransactionRule table, when listed. */
	private void initVipButton(int id, int nameId, String code) {
		Button button = (Button) findViewById(id);
		TransactionRule rule = CLMApplication.clmApplication.getDbService()
				.queryTransactionRulePrice(code);
		if (rule == null) {
			button.setText(nameId);
		} else {
			button.setText(getString(R.string.miku_voucher_local_price, getString(nameId),
					rule.getPrice()));
		}
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finishThisActivity();
		} else if (id == R.id.zhifu_vip_one_year) {
			choose(v, TYPE_VIP_ONE, VIP_ONE_CODE);
		} else if (id == R.id.zhifu_vip_all_year) {
			choose(v, TYPE_VIP_ALL, VIP_ALL_CODE);
		} else if (id == R.id.voucher_confirm_pay_btn) {
			createBill();
		} else {
			for (int i = 0; i < KUBI_BUTTONS.length; i++) {
				if (id == KUBI_BUTTONS[i]) {
					choose(v, TYPE_KUBI, "kubi_" + KUBI_MONEY[i]);
				}
			}
		}
	}

	/** The logged-in account, or null after sending the user to the login gate. */
	private String accountId() {
		LoginInfo loginInfo = CLMApplication.clmApplication.getSpReinstallNotClearData()
				.getCurrentLoginInfo();
		if (loginInfo == null) {
			LoginController.login(this, 1);
			return null;
		}
		return loginInfo.getAccountid();
	}

	/** Selects a choice and asks the server for its price; confirming waits for the answer. */
	private void choose(View button, final String chosenType, final String code) {
		String accountId = accountId();
		if (accountId == null) {
			return;
		}
		if (selectedButton != null) {
			selectedButton.setSelected(false);
		}
		selectedButton = button;
		button.setSelected(true);
		type = chosenType;
		goodsCode = code;
		goodsPrice = null;
		confirmButton.setEnabled(false);
		priceTextView.setText("");

		GoodsPriceQuery goodsPriceQuery = new GoodsPriceQuery();
		goodsPriceQuery.addParam("accountid=" + accountId);
		goodsPriceQuery.addParam("type=" + chosenType);
		goodsPriceQuery.addParam("goodsCode=" + code);
		CLMApplication.clmApplication.getNetworkService().commonRequest(context, goodsPriceQuery,
				new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						final GoodsPrice price = new GoodsPriceQuery(data).getGoodsPrice();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An answer for an earlier choice is dropped.
								if (!code.equals(goodsCode)) {
									return;
								}
								if (price == null || price.getPrice() <= 0) {
									priceTextView.setText(R.string.miku_voucher_price_failed);
									return;
								}
								goodsPrice = price;
								priceTextView.setText(getString(R.string.miku_voucher_price,
										price.getDesc(), price.getPrice()));
								confirmButton.setEnabled(true);
							}
						});
					}

					@Override
					public void error(int errorNo) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								priceTextView.setText(R.string.miku_voucher_price_failed);
							}
						});
					}
				});
	}

	/** Creates the bill for the priced choice, then hands it to Alipay. */
	private void createBill() {
		if (goodsPrice == null) {
			CustomToast.showToast(context, getString(R.string.miku_voucher_choose), 1000);
			return;
		}
		String accountId = accountId();
		if (accountId == null) {
			return;
		}
		final GoodsPrice price = goodsPrice;
		progressDialog = ProgressDialog.show(context, null,
				getString(R.string.miku_query_billinsert_waiting), true, false);
		BillInsertSubmit billInsertSubmit = new BillInsertSubmit();
		billInsertSubmit.addParam("accountid=" + accountId);
		billInsertSubmit.addParam("type=" + type);
		billInsertSubmit.addParam("goodsCode=" + goodsCode);
		billInsertSubmit.addParam("price=" + price.getPrice());
		CLMApplication.clmApplication.getNetworkService().commonRequest(context, billInsertSubmit,
				new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						BillInsert billInsert = new BillInsertSubmit(data).getBillInsert();
						final String number = billInsert == null ? null : billInsert.getBillno();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (TextUtils.isEmpty(number)) {
									billFailed();
								} else {
									billno = number;
									pay(price);
								}
							}
						});
					}

					@Override
					public void error(int errorNo) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								billFailed();
							}
						});
					}
				});
	}

	private void billFailed() {
		progressDialog.dismiss();
		CustomToast.showToast(context, getString(R.string.miku_voucher_bill_failed), 1000);
	}

	/** Hands the bill to Alipay; the answer comes to payHandler. */
	private void pay(GoodsPrice price) {
		String orderInfo = "partner=\"" + ALIPAY_PARTNER + "\"&seller=\"" + ALIPAY_SELLER
				+ "\"&out_trade_no=\"" + billno + "\"&subject=\"" + price.getDesc()
				+ "\"&body=\"" + price.getDesc() + "\"&total_fee=\"" + price.getPrice()
				+ "\"&notify_url=\"" + DataManager.CURRENT_ADDRESS + NOTIFY_PATH + "\"";
		new MobileSecurePayer().pay(orderInfo, payHandler, AlixId.RQF_PAY, this);
	}

	/** result: "resultStatus={..};memo={..};result={..}"; only status 9000 means paid. */
	private void onPayResult(String result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (isFinishing()) {
			return;
		}
		String mark = "resultStatus={";
		int start = result == null ? -1 : result.indexOf(mark);
		String status = start < 0 ? null
				: result.substring(start + mark.length(), result.indexOf('}', start));
		boolean paid = MobileSecurePayer.STATUS_PAID.equals(status);
		if (paid) {
			setResult(RESULT_OK);
		}
		View panel = LayoutInflater.from(context).inflate(
				paid ? R.layout.miku_zhifu_succes_panel : R.layout.miku_zhifu_false_panel, null);
		panel.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultPanel.dismiss();
			}
		});
		if (paid) {
			panel.findViewById(R.id.look_goumai).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resultPanel.dismiss();
					startActivity(new Intent(context, TransRecordActivity.class));
				}
			});
		}
		resultPanel = new Dialog(context);
		resultPanel.setContentView(panel);
		resultPanel.show();
	}

	private void finishThisActivity() {
		finish();
		overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
	}
}
