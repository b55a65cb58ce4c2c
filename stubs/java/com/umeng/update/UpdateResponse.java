// Stand-in for the Umeng update SDK's UpdateResponse: the answer of an update check.
package com.umeng.update;

public class UpdateResponse {

	/** Whether a newer version exists; the stand-in never finds one. */
	public final boolean hasUpdate;

	public UpdateResponse(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}
