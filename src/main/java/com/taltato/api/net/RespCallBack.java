/*
 * Callback for a raw response body or an integer error code.
 */
package com.taltato.api.net;

/**
 * 
 * 回调接口
 * 
 */
public interface RespCallBack {

	public void receiveData(byte[] responseObj);

	public void error(int erroNo);

}
