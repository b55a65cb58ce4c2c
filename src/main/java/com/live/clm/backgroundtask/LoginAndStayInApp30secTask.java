/*
 * Waits 30 seconds on the calling thread, then sends a LoginAndStayInApp30sec request with the
 * stored account id, onlinesecond=30 and way=1, passing no response callback.
 */
package com.live.clm.backgroundtask;

import com.taltato.api.application.CLMApplication;
import com.taltato.api.application.Task;
import com.taltato.api.constants.IntentConstants;
import com.taltato.api.protocol.LoginAndStayInApp30sec;

public class LoginAndStayInApp30secTask extends Task {

	@Override
	public void doInBackground() {
		try {
			// If the sleep is interrupted the trace is printed and the request is still sent, only
			// earlier.
			Thread.sleep(30000);	//30秒后执行
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		LoginAndStayInApp30sec stayInRoom30Sec =  new LoginAndStayInApp30sec();
		stayInRoom30Sec.addParam(IntentConstants.ACCOUNTID + "="
				+ CLMApplication.clmApplication.getSpReinstallNotClearData()
				.getStringValue(IntentConstants.ACCOUNTID));
		stayInRoom30Sec.addParam("onlinesecond=30");
		stayInRoom30Sec.addParam("way=1");
		CLMApplication.clmApplication.getNetworkService().commonRequest(
				CLMApplication.clmApplication.applicationContext, stayInRoom30Sec, null);
	}

}
