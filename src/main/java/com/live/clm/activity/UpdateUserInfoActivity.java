/*
 * Shows the signed-in user's profile (the UserInfo passed in the "USERINFO" intent extra) and lets
 * the user edit nickname, location and birth date, and replace the head photo. Saving validates
 * the fields, sends an update request, then re-queries the profile with refreshMode 0 to refill
 * every field. A photo goes from a bottom popup through the camera and a crop step, or a gallery
 * picker that crops, into onActivityResult. There it is decoded, saved as t2.jpg and uploaded as
 * multipart on a worker thread, and then queryUserInfo runs with refreshMode 1 to reload only the
 * photo. imageUri, refreshMode, userInfo and popupWindow are shared between these callbacks.
 */
package com.live.clm.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.UserInfo;
import com.taltato.api.net.CustomMultiPartEntity;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.HttpUploadFile;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.UserInfoQuery;
import com.taltato.api.protocol.UserinfoUpdate;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.util.PhotoUtils;
import com.taltato.api.view.date.JudgeDate;
import com.taltato.api.view.date.ScreenInfo;
import com.taltato.api.view.date.WheelMain;
import com.taltato.api.view.dialog.CustomToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class UpdateUserInfoActivity extends BaseActivity implements
		OnClickListener {
	private SPReinstallNotClearData spManager;
	private FileManager fileManager;
	private String fileName;
	private UserInfoQuery userInfoQuery;
	private UserinfoUpdate userinfoUpdate;
	private Context context = this;
	private UserInfo userInfo;
	/**
	 * Set right before each queryUserInfo call and read later on the UI thread inside its response
	 * handler, so it must be assigned first.
	 */
	private int refreshMode;// 0:刷新用户资料 1：刷新用户头像
	// 控件
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private EditText userNikeName;
	private EditText userCountry;
	private EditText userInfoBirth;
	private ImageView userHeadPhotoImageView;
	private ImageView userSexImageView;
	private ProgressDialog progressDialog = null;

	private String accoutId;
	private String userBirth;
	private int year;
	private int month;
	private int day;
	private String pwd;
	/**
	 * Shares the value 1 with TAKE_PICTURE without clashing, because one is a dialog id for
	 * onCreateDialog and the other an activity request code.
	 */
	private static final int DATE_PICKER_ID = 1;
	private PopupWindow popupWindow;
	private static final int TAKE_PICTURE = 1;
	/**
	 * Both the capture and the pick listeners point it at the same temp.jpg in the upload-photo
	 * directory, and the PHOTOUPLOAD result falls back to it when the returned intent carries no
	 * data URI.
	 */
	private Uri imageUri; // 拍照需要图片的保存路径
	private static final int PHOTOUPLOAD = 2;
	/**
	 * The t2.jpg file that is sent as the "headPhotoBigIco" multipart part.
	 */
	private File headPhotoIco;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_update_user_info);
		// 初始化
		init();
		userInfo = (UserInfo) getIntent().getSerializableExtra("USERINFO");
		getPhotoImage(userInfo.getHeadPhotoBigIco());

		spManager = CLMApplication.clmApplication.getSpReinstallNotClearData();
		fileManager = CLMApplication.clmApplication.getFileManager();
		// Expects a birth value of the form "yyyy-MM-dd hh:mm:ss". For example "1990-05-07
		// 00:00:00" gives "1990-05-07", so year 1990, month 5, day 7. month stays 1-based here,
		// and a value without three dash-separated parts throws.
		userBirth = userInfo.getUserBirth().split(" ")[0].trim();
		year = Integer.valueOf(userBirth.split("-")[0]);
		month = Integer.valueOf(userBirth.split("-")[1]);
		day = Integer.valueOf(userBirth.split("-")[2]);

		userInfoBirth.setText(userBirth);
		userNikeName.setText(userInfo.getNickName());
		userCountry.setText(userInfo.getUserCiryCode());
		// Taken from the stored login info rather than from userInfo, and sent as the password
		// parameter of every update.
		pwd = spManager.getCurrentLoginInfo().getPwd();
		// Concatenating with "" turns the numeric account id into the string form the request
		// parameters need.
		accoutId = userInfo.getAccountId() + "";

		// Code 1 selects the male icon; 2 and any other value show the female icon.
		if (userInfo.getUserSex() == 1) {
			userSexImageView.setImageResource(R.drawable.miku_space_male_icon);
		} else if (userInfo.getUserSex() == 2) {
			userSexImageView.setImageResource(R.drawable.miku_space_female_ico);
		} else {
			userSexImageView.setImageResource(R.drawable.miku_space_female_ico);
		}

		// 消除键盘弹出问题
		userInfoBirth.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Switching to TYPE_NULL for the length of one native touch lets the field take
				// focus and handle the touch without raising the soft keyboard. The old type is
				// then restored, and the caret is moved to the end.
				int inType = userInfoBirth.getInputType(); // backup the input
															// type
				userInfoBirth.setInputType(InputType.TYPE_NULL); // disable
																	// soft
																	// input
				userInfoBirth.onTouchEvent(event); // call native handler
				userInfoBirth.setInputType(inType); // restore input type
				userInfoBirth.setSelection(userInfoBirth.getText().length());
				return true; // consume touch even
			}
		});
	}

	/**
	 * Registers this activity as click listener for the back and save buttons, the birth field and
	 * the head photo, so that onClick dispatches on view id.
	 */
	private void init() {
		((TextView) findViewById(R.id.top_title_textview)).setText("修改资料");
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (ImageButton) findViewById(R.id.title_right_btn);
		rightBtn.setBackgroundResource(R.drawable.miku_selector_top_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		userInfoBirth = (EditText) findViewById(R.id.user_info_birth);
		userHeadPhotoImageView = (ImageView) findViewById(R.id.user_head_photo);
		userNikeName = (EditText) findViewById(R.id.user_nike_name);
		userCountry = (EditText) findViewById(R.id.user_country);
		userSexImageView = (ImageView) findViewById(R.id.user_sex);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		userInfoBirth.setOnClickListener(this);
		userHeadPhotoImageView.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_PICKER_ID:
			// DatePickerDialog takes a 0-based month, so the stored 1-based month is reduced by
			// one; any other id returns null.
			dialog = new DatePickerDialog(this, onDateSetListener, year,
					month - 1, day);
			break;
		}
		return dialog;
	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int year, int month,
				int day) {
			// Turns the 0-based picker month back to 1-based without zero padding, so year 1990,
			// month 4, day 7 is written as "1990-5-7".
			userInfoBirth.setText(new StringBuilder().append(year).append("-")
					.append((month + 1)).append("-").append(day));
		}
	};

	// 选择时间,以及设置回选
	WheelMain wheelMain;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Seeds the wheel picker from the field text when it is a valid yyyy-MM-dd date, and otherwise
	 * from today's date. The dialog title shows the current text, and only the confirm button
	 * writes wheelMain.getTime() back to the field.
	 */
	private void chooseBirth() {
		View timepickerview = LayoutInflater.from(context).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = userInfoBirth.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				// If parsing fails, the calendar keeps the current date it was created with.
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is 0-based, and it is passed to the wheel unchanged.
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this).setTitle(time).setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						userInfoBirth.setText(wheelMain.getTime());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		// Clicks that CommonUtils treats as a fast repeat of the same view are dropped entirely.
		if (!CommonUtils.isViewFastDoubelClicked(v)) {
			int id = v.getId();
			if (id == R.id.title_left_btn) {
				Intent i = new Intent();
				// Result code 9 with an empty intent is returned here and in onBackPressed alike.
				setResult(9, i);
				finish();
				overridePendingTransition(R.anim.miku_slide_in_right,
						R.anim.miku_slide_out_left);
			} else if (id == R.id.title_right_btn) {
				String nickName = userNikeName.getText().toString();
				String userCiryCode = userCountry.getText().toString().trim();
				String userBirth = userInfoBirth.getText().toString().trim();
				// Checks run in order and only the first failing one shows a toast. The emptiness
				// check uses the untrimmed nickname and the length bounds use the trimmed one, so
				// "ab" passes and "a" is rejected as too short.
				if ("".equals(nickName)) {
					CustomToast.showToast(context, "用户名不能为空~", 1000);
				} else if (TaltaToUtil.spaceCount(nickName) > 0) {
					CustomToast.showToast(context, "用户名不能含有空格哦~", 1000);
				} else if (nickName.trim().length() < 2) {
					CustomToast.showToast(context, "请输入至少2位用户名~", 1000);
				} else if (nickName.trim().length() > 16) {
					CustomToast.showToast(context,
							"用户名不符合规范(用户名的长度：2-16个长度，不能包含有空格)~",
							1000);
				} else if ("".equals(userCiryCode)) {
					CustomToast.showToast(context, "所在地不能为空~", 1000);
				} else {
					// Passes the trimmed location and birth text; the nickname is sent untrimmed.
					updateUserInfo(accoutId, pwd,
							nickName, userBirth, userCiryCode);
				}
			} else if (id == R.id.user_info_birth) {
				chooseBirth();
			} else if (id == R.id.user_head_photo) {
				openImage(v);
			}
		}
	}

	/**
	 * Downloads the named photo through dataManager and ignores progress, buffer and error
	 * callbacks. When the download finishes, it rebuilds the path under the user-photo directory,
	 * scales the image to 80x80, rounds it and posts it to the ImageView on the UI thread.
	 */
	private void getPhotoImage(final String headPhotoBigIco) {
		CLMApplication.dataManager.getUserPhoto(context, headPhotoBigIco,
				new HttpDownLoad.HttpRespProgressCallBack() {

					@Override
					public void downRefresh(Context context, File file,
							int downper) {

					}

					@Override
					public void downFilished(Context context, File file) {
						FileManager fileManager = CLMApplication.clmApplication
								.getFileManager();
						File photoDir = fileManager
								.getExternalStoragePerCenterUserPhoto();
						// A name that resolves outside photoDir, such as "../x.jpg", is dropped
						// here and nothing is shown.
						if (!isInsideDir(photoDir, new File(photoDir,
								headPhotoBigIco))) {
							return;
						}
						fileName = photoDir.getAbsolutePath() + "/"
								+ headPhotoBigIco;
						final Bitmap bitmap = PhotoUtils
								.createScaleBitmapHighQuality(fileName, 80, 80);
						if (bitmap != null) {
							runOnUiThread(new Runnable() {
								public void run() {
									userHeadPhotoImageView
											.setImageBitmap(PhotoUtils
													.toRoundBitmap(bitmap));
								}
							});
						}

					}

					@Override
					public void error(int event) {

					}

					@Override
					public void bufferReady(Context context, File file) {

					}
				});
	}

	/**
	 * Canonical paths resolve ".." segments before the prefix test. Adding a trailing separator
	 * keeps "/a/photo" from matching "/a/photos/x", the directory itself does not count as inside,
	 * and an IOException yields false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Shows the capture, pick and cancel choices in a full-width popup anchored to the bottom of
	 * the clicked view's window. Each choice dismisses the popup after acting.
	 */
	private void openImage(View v) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.miku_dialog_view_upload_photo, null);
		Button reRecord = (Button) view.findViewById(R.id.action_image_capture);
		Button reback = (Button) view.findViewById(R.id.action_pick);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		reRecord.setOnClickListener(new imageCaptureOnClickListener());
		reback.setOnClickListener(new pickOnClickListener());
		cancel.setOnClickListener(new cancelClickListener());
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.miku_PopupAnimation);
		popupWindow.showAtLocation(
				v,Gravity.BOTTOM, 0, 0);
	}
	class cancelClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	}
	class imageCaptureOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// EXTRA_OUTPUT makes the camera write the full image to temp.jpg. The TAKE_PICTURE
			// result then sends that same file to the crop step.
			imageUri = Uri.fromFile(new File(fileManager
					.getExternalStoragePerCenterUploadUserPhoto(), "temp.jpg"));
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, TAKE_PICTURE);
			popupWindow.dismiss();
		}
	}

	class pickOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Asks the picker for a 1:1 crop of 400x400 written as JPEG to temp.jpg. With
			// return-data false, the result is read from a URI rather than from a bitmap extra.
			imageUri = Uri.fromFile(new File(fileManager
					.getExternalStoragePerCenterUploadUserPhoto(), "temp.jpg"));
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
					null);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			 intent.putExtra("aspectX", 1);
			 intent.putExtra("aspectY", 1);
			 intent.putExtra("outputX", 400);
			 intent.putExtra("outputY", 400);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);
			startActivityForResult(intent, PHOTOUPLOAD);
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed camera, crop or picker result does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// The crop writes over the same temp.jpg, and its result arrives as PHOTOUPLOAD.
				// 400 is the output width and height.
				cropImageUri(imageUri, 2, 400);
				break;
			case PHOTOUPLOAD:
				// A PHOTOUPLOAD result without an intent skips the upload.
				if (data != null && imageUri != null) {
					// A picker that ignores the crop extras returns the picked image itself.
					Bitmap bitmap = decodeUriAsBitmap(data.getData() != null ? data.getData() : imageUri);
					// Nothing readable came back (the picker or cropper wrote no picture): nothing to upload.
					if (bitmap == null) {
						break;
					}
					// The decoded bitmap is already half-size in each dimension, and it is saved
					// as t2.jpg, the file the FileBody below reads.
					PhotoUtils.saveBitmap(
							bitmap,
							fileManager
									.getExternalStoragePerCenterUploadUserPhoto()
									.getAbsolutePath(), "t2.jpg");
					headPhotoIco = new File(
							fileManager
									.getExternalStoragePerCenterUploadUserPhoto(),
							"t2.jpg");
					final CustomMultiPartEntity multipartEntity = new CustomMultiPartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE, null,
							Charset.forName("UTF-8"));
					StringBody userid = null;
					try {
						userid = new StringBody(userInfo.getAccountId() + "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					FileBody workFile = new FileBody(headPhotoIco);
					multipartEntity.addPart("accountid", userid);
					multipartEntity.addPart("headPhotoBigIco", workFile);

					// The request goes to DataManager.CURRENT_ADDRESS plus the photo path on a new
					// thread. onUploadFinished runs off the UI thread, so refreshMode and the
					// query are posted with runOnUiThread.
					HttpUploadFile httpUploadFile = new HttpUploadFile(
							DataManager.CURRENT_ADDRESS
									+ "/KlmClient/client/photoAction.do",
							multipartEntity,
							new HttpUploadFile.UploadProgressListener() {

								@Override
								public void onProgressChanged(int persent) {

								}

								@Override
								public void onUploadFinished(byte[] data) {
									runOnUiThread(new Runnable() {
										public void run() {
											refreshMode = 1;
											queryUserInfo();
										}
									});

								}
							});
					new Thread(httpUploadFile).start();
				}
				break;
			}
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 * @param type
	 * @param lot 输出的宽和高
	 */
	private void cropImageUri(Uri uri, int type, int lot) {
		// Launches the system crop action for the given image, with the same square, scale and
		// JPEG output extras as the picker, and the result returns under PHOTOUPLOAD.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", lot);
		intent.putExtra("outputY", lot);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, PHOTOUPLOAD);
	}

	/**
	 * 得到图片
	 * 
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		// try-with-resources closes the stream. A failed open returns null, and so does a stream
		// BitmapFactory cannot decode.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 2 halves each side, so a 400x400 crop decodes to 200x200, a quarter
			// of the pixels.
			opts.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 获取用户信息
	 */
	private void queryUserInfo() {
		// Fetches the profile for the logged-in account id. A parsed response replaces the
		// userInfo field, even with null. When userInfo is null, or on error, only the progress
		// dialog is dismissed.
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
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										// Mode 0 repeats the birth-date split from onCreate and
										// refills every field, while mode 1 reloads only the head
										// photo.
										if (refreshMode == 0) {
											getPhotoImage(userInfo
													.getHeadPhotoBigIco());
											userBirth = userInfo.getUserBirth()
													.split(" ")[0].trim();
											year = Integer.valueOf(userBirth
													.split("-")[0]);
											month = Integer.valueOf(userBirth
													.split("-")[1]);
											day = Integer.valueOf(userBirth
													.split("-")[2]);

											userInfoBirth.setText(userBirth);
											userNikeName.setText(userInfo
													.getNickName());
											userCountry.setText(userInfo
													.getUserCiryCode());
										} else if (refreshMode == 1) {
											getPhotoImage(userInfo
													.getHeadPhotoBigIco());
										}
									}
								});
							}
						}
					}

					@Override
					public void error(int errorNo) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
	}

	// 修改用户信息
	private void updateUserInfo(String account, String paawd, String nickName,
			String userBirth, String userCiryCode) {
		// Shows a cancelable, indeterminate progress dialog and builds the update request. ASCII
		// double quotes in the nickname and location become the curly quote “ before URL-encoding.
		// The birth text is sent unencoded, with way=1.
		progressDialog = ProgressDialog.show(context, null,
				getString(R.string.miku_alert_update_user_info_waiting), true,
				true);
		userinfoUpdate = new UserinfoUpdate();
		try {
			nickName = nickName.replaceAll("\"", "“");
			userCiryCode = userCiryCode.replaceAll("\"", "“");
			userinfoUpdate.addParam("account=" + account);
			userinfoUpdate.addParam("password=" + paawd);
			userinfoUpdate.addParam("nickName="
					+ URLEncoder.encode(nickName, "UTF-8"));
			userinfoUpdate.addParam("userBirth=" + userBirth);
			userinfoUpdate.addParam("userCiryCode="
					+ URLEncoder.encode(userCiryCode, "UTF-8"));
			userinfoUpdate.addParam("way=" + 1);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		CLMApplication.clmApplication.getNetworkService().commonRequest(
				context, userinfoUpdate, new RespCallBack() {
					@Override
					public void receiveData(byte[] data) {
						// On success the dialog closes and the profile is re-queried with
						// refreshMode 0. On error the dialog only closes.
						progressDialog.dismiss();
						refreshMode = 0;
						queryUserInfo();
					}

					@Override
					public void error(int errorNo) {
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Same result code and slide animation as the title back button, so both exits look the
		// same to the caller.
		Intent i = new Intent();
		setResult(9, i);
		finish();
		overridePendingTransition(R.anim.miku_slide_in_right,
				R.anim.miku_slide_out_left);
	}
}
