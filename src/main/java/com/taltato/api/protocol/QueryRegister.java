/*
 * Wraps the queryRegister.do request. The no-argument constructor only sets the endpoint path
 * under DataManager.CURRENT_ADDRESS. The byte-array constructor decodes a UTF-8 JSON reply into a
 * Register with its list of RegisterLog entries, which getRegister returns.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.Register;
import com.taltato.api.data.model.RegisterLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryRegister extends  Query{

	/**
	 * Stays null if the text is not UTF-8 JSON or resultObjec is absent; if only the registerLog
	 * array is missing, it keeps the two day fields but gets no log list.
	 */
	Register register;
	public Register getRegister() {
		return register;
	}

	public QueryRegister(){
		setAction(DataManager.CURRENT_ADDRESS+"/webClient/client/queryRegister.do");
	}
	public QueryRegister(byte[] data) {
		super();
		try {
            String jsonData = new String(data, "UTF-8");
            JSONObject jb = new JSONObject(jsonData).getJSONObject("resultObjec");
            register = new Register();
            register.setToDayTime(jb.optString("toDayTime"));
            register.setToDayStaus(jb.optString("toDayStaus"));

            JSONArray result = jb.getJSONArray("registerLog");
            List<RegisterLog> registerLogList = new ArrayList<RegisterLog>(result.length());
            // Entries are appended in array order, and a key missing from an entry becomes an
            // empty string through optString.
            for (int i = 0; i < result.length(); i++) {
                JSONObject jsonObject = result.getJSONObject(i);

                RegisterLog registerLog = new RegisterLog();
                registerLog.setRegisterDate(jsonObject.optString("registerDate"));
                registerLog.setRegisterId(jsonObject.optString("registerId"));

                registerLogList.add(registerLog);
            }
            register.setRegisterLogList(registerLogList);
        }catch (Exception e) {
			e.printStackTrace();
		}

	}
}
