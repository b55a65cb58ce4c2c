package com.taltato.api.view.waterflow;

import android.view.View;
import android.widget.Adapter;

/**
 * What item-click listeners of the waterfall lists see of the list: the item lookup.
 * {@link PLA_AbsListView} implements it.
 */
public interface PLA_AdapterView<T extends Adapter> {

	/**
	 * The adapter's item at a list position; header and footer positions give null (or their
	 * data object).
	 */
	Object getItemAtPosition(int position);

	interface OnItemClickListener {
		/**
		 * @param parent the list that was clicked
		 * @param view the clicked row
		 * @param position the row's list position, headers included
		 * @param id the row id
		 */
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}
}
