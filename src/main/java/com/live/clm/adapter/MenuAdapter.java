/*
 * Binds a list of maps to rows of the miku_menu_frame_list layout, and a row's two views are
 * looked up once and then kept in its tag as a ViewHolder. The list is held as given, not copied.
 * A null list counts as empty.
 */
package com.live.clm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.clm.R;

import java.util.List;
import java.util.Map;

/**
 * The home side menu: one row per map, with the icon under "img" (a Drawable) and the title
 * under "title" (a String).
 */
public class MenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, Object>> data;

	public MenuAdapter(Context context, List<Map<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never asks getItem or getView to read from
		// it.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the list view has no recycled one to hand back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.miku_menu_frame_list, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.menu_img);
			holder.title = (TextView) convertView.findViewById(R.id.menu_text_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = data.get(position);
		// Every row is bound again, recycled or not, so no icon or title from an earlier row
		// stays. A value of another type under either key throws ClassCastException.
		holder.img.setImageDrawable((Drawable) item.get("img"));
		holder.title.setText((String) item.get("title"));
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView title;
	}
}
