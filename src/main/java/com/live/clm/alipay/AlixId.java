/*
 * Integer request codes counted up from BASE_ID 0, giving values 1 to 4.
 */
package com.live.clm.alipay;

public final class AlixId {

	public static final int BASE_ID        = 0;  			 // Base Value
	public static final int RQF_PAY                 = BASE_ID + 1;
	
	public static final int RQF_INSTALL_CHECK   = BASE_ID + 2;
	public static final int RQF_DOWNLOAD_FAILED     = BASE_ID + 3;
	
	public static final int RQF_INSTALL_WITHOUT_DOWNLOAD = BASE_ID + 4;
}
