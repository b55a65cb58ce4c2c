/*
 * Makes one blocking HTTP GET or POST to a URL on the thread that calls run, and reports through
 * RespCallBack. On status 200 the caller gets the whole body as bytes; any other status is passed
 * as the status code itself, a protocol error as -1 and any other I/O failure as -2. Each run
 * builds its own client and shuts it down afterwards.
 */
package com.taltato.api.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Get , Post 方式通讯
 * 
 *
 */
public class HttpRunnable implements Runnable {
	private String request;
	private boolean isGet;
	private RespCallBack respCallBack;

	public HttpRunnable(boolean isGet, String request,
			RespCallBack respCallBack) {
		this.isGet = isGet;
		this.request = request;
		this.respCallBack = respCallBack;
	}

	@Override
	public void run() {
		byte[] mBuffer = null;
		HttpUriRequest httpRequest = null;
		if (isGet) {
			httpRequest = new HttpGet(request);
		} else {
			// The POST carries no entity, so any parameters travel in the URL.
			httpRequest = new HttpPost(request);
		}

		BasicHttpParams params = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(
				params);

		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int retCode = httpResponse.getStatusLine().getStatusCode();
			if (retCode == HttpStatus.SC_OK) {
				mBuffer = EntityUtils.toByteArray(httpResponse.getEntity());
				respCallBack.receiveData(mBuffer);
			} else {
				// Any non-200 status goes to error unchanged, for example 404 or even 204.
				respCallBack.error(retCode);
			}

		} catch (ClientProtocolException e) {
			respCallBack.error(-1);
		} catch (IOException e) {
			respCallBack.error(-2);
		} catch (IllegalStateException e) {
			// An IllegalStateException reaches neither callback method, so the caller hears
			// nothing for that request.
			e.printStackTrace();
		} finally {
			// One client per call: its connections are released here.
			httpClient.getConnectionManager().shutdown();
		}
	}

}
