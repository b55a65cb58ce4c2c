/*
 * Binds NewTask objects to rows of the miku_newbie_task_panel_adapter layout: the task name and a
 * platform checkbox drawable that is on for a finished task. Recycled rows keep their two views in
 * a ViewHolder stored in the row's tag, so they are looked up only once. A null list counts as
 * empty.
 */
package com.live.clm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.clm.R;
import com.live.clm.pojo.NewTask;

import java.util.List;

/**
 * The newbie task panel's list: each task's name with a done / not done mark.
 */
public class NewbieTaskAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NewTask> data;

	public NewbieTaskAdapter(Context context, List<NewTask> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never asked to read from it.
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
			convertView = inflater.inflate(R.layout.miku_newbie_task_panel_adapter, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.newbie_is_finish_text);
			holder.mark = (ImageView) convertView.findViewById(R.id.newbie_is_finish_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewTask task = data.get(position);
		holder.name.setText(task.getTaskName());
		// The mark is set on both branches, so a recycled row never keeps the previous task's
		// checked state.
		holder.mark.setImageResource(task.isTaskIsFinnish()
				? android.R.drawable.checkbox_on_background
				: android.R.drawable.checkbox_off_background);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView mark;
	}
}
