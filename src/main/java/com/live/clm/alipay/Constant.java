/*
 * Holds a single static HTTPS server address string.
 */
package com.live.clm.alipay;

public class Constant {

	public static final String server_url = "https://msp.alipay.com/x.htm";
}
