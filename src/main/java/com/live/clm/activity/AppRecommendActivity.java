/*
 * Shows a grid of recommended apps fetched from the server and, on tap, a dialog that either
 * launches the app or opens its product URL. onCreate sets up the title bar and the shared static
 * image fetcher, then queryProductSpreadConfig sends the request. Its callback parses the response
 * and, on the UI thread, either binds the grid through showApp or shows a toast. A tap runs
 * appIntroducePanle, which calls openApp to decide the button label. openApp also stores the
 * packageManager field, which the button's click handler later reads. The dialog field is shared
 * with onClick so the cancel button can close it.
 */
package com.live.clm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.bitmap.ImageFetcher;
import com.taltato.api.data.model.ProductSpreadConfig;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.ProductSpreadConfigQuery;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.view.dialog.CustomToast;

import java.util.List;

/**
 * 应用推荐
 */
public class AppRecommendActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Alias for this activity, used by the network call, the adapter and the toasts.
	 */
	private Context context = this;
	/** 返回 */
	private ImageButton leftButton;
	/** 标题 */
	private TextView topTitleTextview;
	/** 右侧按钮（隐藏） */
	private ImageButton rightButton;
	private GridView gridView;
	private AlertDialog appIntroduceDialog;
	private ProductSpreadConfig productSpreadConfig;
	private List<ProductSpreadConfig> productSpreadConfigList;
	private ProductSpreadConfigQuery productSpreadConfigQuery;
	private PackageManager packageManager;

	/**
	 * Static, and replaced on every onCreate; loadImage reads it, so it must be set before the
	 * grid or the dialog load any image.
	 */
	public static ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_app_recommend);
		leftButton = (ImageButton) findViewById(R.id.title_left_btn);
		topTitleTextview = (TextView) findViewById(R.id.top_title_textview);
		topTitleTextview.setText("应用推荐");
		rightButton = (ImageButton) findViewById(R.id.title_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setBackgroundResource(R.drawable.miku_selector_paylist_btn);
		leftButton.setOnClickListener(this);
		/** 初始化GridView */
		gridView = (GridView) findViewById(R.id.app_display);

		/** 除掉 GridView 选中状态时默认的颜色 */
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Created before the query starts, so it already exists when the adapter's getView first
		// calls loadImage.
		mImageFetcher = new ImageFetcher(this, 96);
		mImageFetcher.setLoadingImage(R.drawable.miku_appbg);
		mImageFetcher.setExitTasksEarly(false);
		// 服务器端获取推荐应用列表
		queryProductSpreadConfig(gridView);
	}

	/**
	 * 服务器端获取推荐应用列表
	 * 
	 * @param gridView
	 */
	private void queryProductSpreadConfig(GridView gridView) {
		// A fresh query per call; the callback overwrites this field with one parsed from the
		// response bytes.
		productSpreadConfigQuery = new ProductSpreadConfigQuery();
		productSpreadConfigQuery.addParam("type=2");
		CLMApplication.clmApplication.getNetworkService().queryListRequest(context, productSpreadConfigQuery,
				new RespCallBack() {
					@Override
					public void receiveData(byte[] data) {

						// View updates below go through runOnUiThread so they run on the main
						// thread whichever thread delivers this callback.
						productSpreadConfigQuery = new ProductSpreadConfigQuery(data);

						productSpreadConfigList = productSpreadConfigQuery.getProductSpreadConfigList();

						// A null list and an empty list are handled alike: for example, a response
						// with zero items shows only the toast and leaves the grid without an
						// adapter.
						if (productSpreadConfigList != null && productSpreadConfigList.size() != 0) {
							runOnUiThread(new Runnable() {
								public void run() {
									showApp(gridView, productSpreadConfigList);
								}
							});
							return;
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									CustomToast.showToast(context, "暂无推荐信息！", 1000);
								}
							});
							return;
						}
					}

					@Override
					public void error(int errorNo) {
					}
				});
	}

	/**
	 * 显示推荐应用
	 * 
	 * @param gridView
	 * @param productSpreadConfigLists
	 */
	private void showApp(GridView gridView, final List<ProductSpreadConfig> productSpreadConfigLists) {
		// The adapter and the click listener share one list, and getItemId returns the position,
		// so a tapped position indexes straight into this list.
		ProductSpreadConfigGridItemAdapter gridItemAdapter = new ProductSpreadConfigGridItemAdapter(context,
				productSpreadConfigLists);

		gridView.setAdapter(gridItemAdapter);
		// 注册一个监听器
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id_) {
				// Kept in a field; the dialog method receives it as a parameter of the same name.
				productSpreadConfig = productSpreadConfigLists.get(position);
				appIntroducePanle(productSpreadConfig);
			}
		});
	}

	/**
	 * app推荐点击弹出界面
	 */
	private void appIntroducePanle(ProductSpreadConfig productSpreadConfig) {

		// show() comes before the window's content is replaced, because AlertDialog installs its
		// own layout when first shown and would overwrite the custom one.
		appIntroduceDialog = new AlertDialog.Builder(this).create();
		appIntroduceDialog.show();
		Window window = appIntroduceDialog.getWindow();
		window.setWindowAnimations(R.style.miku_mystyle);
		window.setContentView(R.layout.miku_app_recommend_introduce);

		// Full screen width, height sized to the content.
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Besides the result, openApp sets packageManager, which the download button's handler
		// reads, so it must run before that button can be clicked.
		boolean isPresence = openApp(productSpreadConfig);

		ImageView appLogoImageView = (ImageView) window.findViewById(R.id.app_logo);
		TextView appNameTextview = (TextView) window.findViewById(R.id.app_name);
		TextView appIntroduceTextview = (TextView) window.findViewById(R.id.app_introduce);
		loadImage(productSpreadConfig, appLogoImageView);

		appNameTextview.setText(productSpreadConfig.getProductName());
		appIntroduceTextview.setText(getString(R.string.miku_text_app_introduce, productSpreadConfig.getProductDesc()));

		Button exitYes = (Button) window.findViewById(R.id.app_download);

		// An installed package without a launch intent counts as absent here and gets the download
		// label.
		if (isPresence) {
			exitYes.setText("打开应用");
		} else {
			exitYes.setText("进入下载");
		}
		exitYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;

				// Both branches close the dialog before starting the target activity.
				if (isPresence) {
					appIntroduceDialog.cancel();
					// Trimmed the same way as in openApp, so the name that matched there is the
					// one launched.
					intent = packageManager.getLaunchIntentForPackage(productSpreadConfig.getPackageName().trim());
				} else {
					appIntroduceDialog.cancel();
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(productSpreadConfig.getProductUrl().trim()));
				}
				startActivity(intent);
			}
		});
		Button exitCancel = (Button) window.findViewById(R.id.app_cancel);
		exitCancel.setOnClickListener(this);
	}

	/**
	 * 判断是否安装
	 */
	private boolean openApp(ProductSpreadConfig productSpreadConfig) {
		// Walks every installed package in turn; returns false when none matches the trimmed name.
		packageManager = context.getPackageManager();
		List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
		boolean isPresence = false;
		for (int i = 0; i < packageInfoList.size(); i++) {
			PackageInfo pak = packageInfoList.get(i);
			// The configured name is trimmed before comparing: " com.a.b " matches an installed
			// "com.a.b".
			if (pak.applicationInfo.packageName.equals(productSpreadConfig.getPackageName().trim())) {
				// Only a package with a launcher entry can be opened; one without is offered for download.
				isPresence = packageManager.getLaunchIntentForPackage(pak.applicationInfo.packageName) != null;
				break;
			}
		}
		return isPresence;
	}

	/**
	 * Binds each recommended app to one grid cell with its image and name.
	 */
	class ProductSpreadConfigGridItemAdapter extends BaseAdapter {
		private List<ProductSpreadConfig> gridItemList;
		private LayoutInflater inflater;
		private Context context;
		private int selectItem = -1;

		public ProductSpreadConfigGridItemAdapter(Context context, List<ProductSpreadConfig> iTypeGridItemList) {
			super();
			this.context = context;
			this.gridItemList = iTypeGridItemList;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list yields an empty grid instead of a failure.
			return gridItemList != null ? gridItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return gridItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates only when no recycled view is offered; the holder stored as the tag lets
			// later binds skip the view lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.miku_app_recommend_ad, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.app_pic);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.app_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Image and name are set on every bind, since a recycled cell may still show a
			// previous item.
			viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loadImage(gridItemList.get(position), viewHolder.image);

			viewHolder.nameTextView.setText(gridItemList.get(position).getProductName());

			return convertView;
		}

		private class ViewHolder {
			public ImageView image;
			public TextView nameTextView;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
	}

	private void loadImage(ProductSpreadConfig productSpreadConfig, ImageView imageView) {
		// Joins the base path, a slash and the item's image name: an image "a.png" gives a URL
		// ending in "/a.png".
		String IMAGE_URL = DataManager.PRODUCTSPREADCONFIG + "/" + productSpreadConfig.getProductImage();
		Log.i("WelcomeActivity.class", IMAGE_URL);
		mImageFetcher.loadImage(IMAGE_URL, imageView);
	}

	@Override
	public void onClick(View v) {
		// A too-fast repeat click returns before any id check, for both the back and cancel
		// buttons.
		if (CommonUtils.isViewFastDoubelClicked(v))
			/* 防多次点击 */
			return;

		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finish();
			overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
		} else if (id == R.id.app_cancel) {
			// The cancel button exists only inside the dialog, so appIntroduceDialog has already
			// been set when this runs.
			appIntroduceDialog.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Only the first back event closes the screen; held-key repeats and other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
