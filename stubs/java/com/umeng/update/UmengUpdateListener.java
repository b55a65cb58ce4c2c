// Stand-in for the Umeng update SDK's UmengUpdateListener.
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus: 0 update, 1 no update, 2 no wifi, 3 time out, 4 downloading. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
