/*
 * Fills list rows with a room's photo, name, code and online user count from a RoomInfo list. Rows
 * reuse a ViewHolder kept in the view tag. getView hands the photo's width and height to the
 * ScaleImageView and then starts an async fetch through MainCLMActivity.mImageFetcher.
 * setRoomInfoList only replaces the list, so the caller must call notifyDataSetChanged for the
 * rows to change.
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
import com.live.clm.activity.MainCLMActivity;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.RoomInfo;
import com.taltato.api.view.waterflow.ScaleImageView;
import com.taltato.api.view.waterflow.XListView;

import java.util.ArrayList;
import java.util.List;

public class RoomInfoAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private XListView listView = null;

	private List<RoomInfo> roomInfoList = null;

	public final class ViewHolder {
		public ScaleImageView img0;
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
		public TextView textView4;
	}

	/**
	 * Starts with an empty list, so getCount is 0 until setRoomInfoList is called; this form does
	 * not store context.
	 */
	public RoomInfoAdapter(Context context, XListView listView) {
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.roomInfoList = new ArrayList<RoomInfo>();
	}

	/**
	 * The given list must be non-null, since getCount and getView use it without a check.
	 */
	public RoomInfoAdapter(Context context, XListView listView,
			List<RoomInfo> roomInfoList) {
		this.context = context;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		this.roomInfoList = roomInfoList;
	}

	public int getCount() {
		return roomInfoList.size();
	}

	public Object getItem(int arg0) {
		return roomInfoList.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RoomInfo roomInfo = roomInfoList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.miku_activity_home_list, null);

			holder.img0 = (ScaleImageView) convertView
					.findViewById(R.id.room_photo);
			holder.textView1 = (TextView) convertView
					.findViewById(R.id.room_name);
			holder.textView2 = (TextView) convertView.findViewById(R.id.room_no);
			holder.textView3 = (TextView) convertView.findViewById(R.id.room_people_num);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Sizes from RoomInfo are given to the view before the image fetch starts.
		holder.img0.setImageWidth(roomInfo.getRoomPhotoWidth());
		holder.img0.setImageHeight(roomInfo.getRoomPhotoHeight());

		// 异步加载房间图片
		loadImageAsync(roomInfo, holder.img0);
		
		// The "" + concatenation turns a null name into the text "null" instead of failing.
		holder.textView1.setText(""+roomInfo.getRoomName());
		// Wraps the code in parentheses before the word for room, e.g. code 123 shows "(123)房间".
		holder.textView2.setText("("+roomInfo.getRoomCode()+")房间");
		holder.textView3.setText(""+roomInfo.getOnlineUserCount());
		
		return convertView;
	}
	
	
	/**
	 * 异步加载房间图片
	 * 
	 * @param roomInfo
	 * @param typeImage_item
	 */
	private void loadImageAsync(RoomInfo roomInfo, ImageView typeImage_item) {
		// The URL is ROOMINFOSITE plus "/" plus the room's photo path.
		String action = DataManager.ROOMINFOSITE + "/"
				+ roomInfo.getRoomPhotoPath();
		MainCLMActivity.mImageFetcher.loadImage(action, typeImage_item);
	}

	public void setRoomInfoList(List<RoomInfo> roomInfoList) {
		this.roomInfoList = roomInfoList;
	}
}
