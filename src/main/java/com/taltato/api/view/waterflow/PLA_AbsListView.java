package com.taltato.api.view.waterflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Base of the waterfall lists: a ListView whose item clicks go to a
 * {@link PLA_AdapterView.OnItemClickListener}.
 */
public abstract class PLA_AbsListView extends ListView implements PLA_AdapterView<ListAdapter> {

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(final PLA_AdapterView.OnItemClickListener listener) {
		if (listener == null) {
			setOnItemClickListener((AdapterView.OnItemClickListener) null);
			return;
		}
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(PLA_AbsListView.this, view, position, id);
			}
		});
	}

	/** Layout params of list rows and headers. */
	public static class LayoutParams extends android.widget.AbsListView.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
