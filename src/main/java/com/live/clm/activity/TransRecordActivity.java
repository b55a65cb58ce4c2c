/*
 * Lists the logged-in account's purchase records. onCreate sets up the title bar and list, then
 * queryTransRecord shows a progress dialog and sends a TransRecordQuery for the account. The
 * response is parsed into TransRecord objects. If there is no list, a toast appears; otherwise a
 * TransRecordAdapter is built and attached to the ListView on the UI thread. The adapter formats
 * each record by its type into money, type, account/password and time text.
 */
package com.live.clm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.taltato.api.data.model.TransRecord;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.TransRecordQuery;
import com.taltato.api.view.dialog.CustomToast;

import java.util.List;

public class TransRecordActivity extends BaseActivity implements View.OnClickListener{

	private Context context = this;
	private ProgressDialog progressDialog = null;
	
	private SPReinstallNotClearData spManager;
	private TransRecordQuery transRecordQuery;
	private List<TransRecord> transRecordList;
	
	private TransRecordAdapter transRecordAdapter;
	
	private ImageButton leftBtn;
	private ImageButton rightButton;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_activity_trans_record);
		spManager = CLMApplication.clmApplication.getSpReinstallNotClearData();
		
		TextView topTilteTextView = (TextView)this.findViewById(R.id.top_title_textview);
		topTilteTextView.setText("购买记录");
		leftBtn =(ImageButton)this.findViewById(R.id.title_left_btn);
		leftBtn.setOnClickListener(this);
		
		listView = (ListView)this.findViewById(R.id.trans_record_list);
		rightButton = (ImageButton)this.findViewById(R.id.title_right_btn);
		rightButton.setBackgroundResource(R.drawable.miku_selector_paylist_btn);
		rightButton.setVisibility(View.INVISIBLE);
		// The query runs once per creation and needs stored login info, since the account id is
		// read from it without a check.
		queryTransRecord(spManager.getCurrentLoginInfo().getAccountid());
	}
	
	
	private void queryTransRecord(String accountId){
		// Indeterminate and cancelable: the user can close the dialog with back while the request
		// is pending.
		progressDialog = ProgressDialog.show(context, null,this.getString(R.string.miku_alert_trans_record_waiting), true, true);
		transRecordQuery = new TransRecordQuery();
		// The same account id goes into both suserid and tuserid.
		transRecordQuery.addParam("suserid="+accountId);
		transRecordQuery.addParam("tuserid="+accountId);
		CLMApplication.clmApplication.getNetworkService().commonRequest(context, transRecordQuery, new RespCallBack(){
			@Override
			public void receiveData(byte[] data) {
				if(data != null){
					// The response bytes replace the request object with a parsed one; a null list
					// from it is treated as having no records.
					transRecordQuery = new TransRecordQuery(data);
					if(transRecordQuery.getTransRecordList()==null){
						progressDialog.dismiss();
						Log.i("TransRecordActivity", "无购买记录");
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								CustomToast.showToast(context, "无购买记录~", 1000);
							}
						});
					}else{
						// The adapter is built here, but it is attached inside runOnUiThread,
						// where the dialog is dismissed after the list is set.
						transRecordList = transRecordQuery.getTransRecordList();
						transRecordAdapter = new TransRecordAdapter(context, transRecordList);
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								listView.setAdapter(transRecordAdapter);
								progressDialog.dismiss();
							}
						});
					}
				}
			}

			@Override
			public void error(int errorNo) {
				// On a request error, the dialog is dismissed and the list stays empty.
				progressDialog.dismiss();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.finish();
			this.overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
			break;
		}
	}
	
	/**
	 * Back behaves like the title-bar button: the screen finishes with the slide animation.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
	}
	
	/**
	 * Reads rows straight from the list given to the two-argument constructor, which is the only
	 * constructor this file uses; getItemId is just the row position.
	 */
	class TransRecordAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context = null;
	    private List<TransRecord> transRecordList = null;
	    
	    public TransRecordAdapter(Context context) {
	    	inflater = LayoutInflater.from(context);
	    }
	    
	    public TransRecordAdapter(Context context, List<TransRecord> transRecordList) {
	    	this.context = context;
	        this.transRecordList = transRecordList;
	        inflater = LayoutInflater.from(context);
	    }
	    	
		@Override
		public int getCount() {
			return transRecordList.size();
		}

		@Override
		public Object getItem(int position) {
			return transRecordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is no view to recycle; the ViewHolder stored as
			// the tag saves the four findViewById lookups on reused rows.
			if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.miku_activity_trans_record_list, null);
					holder.textView1 = (TextView) convertView.findViewById(R.id.consume_money);
					holder.textView2 = (TextView) convertView.findViewById(R.id.type);
					holder.textView3 = (TextView) convertView.findViewById(R.id.vip_name_pwd);
					holder.textView4 = (TextView) convertView.findViewById(R.id.time);
					convertView.setTag(holder);
			} else {
					holder = (ViewHolder) convertView.getTag();
			}
		
			TransRecord transRecord = transRecordList.get(position);
			
			// The money text comes from a format resource filled with getConsumeMoney().
			String recordMoney = String.format(context.getResources().getString(R.string.miku_trans_record_money_text), transRecord.getConsumeMoney());
			holder.textView1.setText(recordMoney);
			
			// The type picks the row content: the coin type hides the account line and shows the
			// goods count, while each VIP type shows its label plus the account and password.
			if(transRecord.getType().equals(VoucherCenterActivity.TYPE_KUBI)){
				// 复用的行可能仍显示上一条记录的账号密码
				holder.textView3.setVisibility(View.GONE);
				String kubi = String.format(context.getResources().getString(R.string.miku_trans_record_type_kubi_text), transRecord.getGoodsCount());
				holder.textView2.setText(kubi);
			}else if(transRecord.getType().equals(VoucherCenterActivity.TYPE_VIP_ONE)){
				// Set VISIBLE explicitly because a recycled row may have been hidden by a coin
				// record.
				holder.textView3.setVisibility(View.VISIBLE);
				holder.textView2.setText(context.getResources().getString(R.string.miku_trans_record_type_one_text));
				String namePwd = String.format(context.getResources().getString(R.string.miku_trans_record_suserid_pwd_text), transRecord.getAccount(), transRecord.getPwd());
				holder.textView3.setText(namePwd);
			}else if(transRecord.getType().equals(VoucherCenterActivity.TYPE_VIP_ALL)){
				holder.textView3.setVisibility(View.VISIBLE);
				holder.textView2.setText(context.getResources().getString(R.string.miku_trans_record_type_all_text));
				String namePwd = String.format(context.getResources().getString(R.string.miku_trans_record_suserid_pwd_text), transRecord.getAccount(), transRecord.getPwd());
				holder.textView3.setText(namePwd);
			}
			// Joining with an empty string turns the transaction date into text, whatever its
			// type.
			holder.textView4.setText(transRecord.getTransactiondate()+"");
			return convertView;
		}
		
		class ViewHolder{
				public TextView textView1;
				public TextView textView2;
				public TextView textView3;
				public TextView textView4;
		}
	}
}
