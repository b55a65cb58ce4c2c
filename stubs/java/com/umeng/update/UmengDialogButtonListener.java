// Stand-in for the Umeng update SDK's UmengDialogButtonListener.
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
