/*
 * Builds the roomInfoQuery.do request and decodes its reply into a list of RoomInfo objects, which
 * getRoomInfoList returns. The reply is a JSON object whose result array holds one entry per room.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class RoomInfoQuery extends Query {
    /**
     * Null if decoding fails before the list is created. If a later entry fails, the list keeps
     * the rooms parsed before it, because any exception ends the loop.
     */
    List<RoomInfo> roomInfoList;

    public List<RoomInfo> getRoomInfoList() {
        return roomInfoList;
    }

    public RoomInfoQuery() {
        setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/roomInfoQuery.do");
    }

    public RoomInfoQuery(byte[] data) {
		super();
		try {
            String jsonData = new String(data, "UTF-8");
            JSONArray result = new JSONObject(jsonData).getJSONArray("result");
            roomInfoList = new ArrayList<RoomInfo>(result.length());
			for (int i = 0; i < result.length(); i++) {
				JSONObject jsonObject = result.getJSONObject(i);

                RoomInfo roomInfo = new RoomInfo();
                roomInfo.setRoomPhotoPath(jsonObject.optString("roomPhotoPath"));
                roomInfo.setUuid(jsonObject.optString("uuid"));
                roomInfo.setIp(jsonObject.optString("ip"));
                roomInfo.setRoomName(jsonObject.optString("roomName"));
                roomInfo.setRoomCode(jsonObject.optString("roomCode"));
                roomInfo.setWelcomeStr(jsonObject.optString("welcomeStr"));
                // Counts and port use optInt, so an absent or non-numeric value becomes 0 instead
                // of failing the entry.
                roomInfo.setOnlineUserCount(jsonObject.optInt("onlineUserCount"));
                roomInfo.setMaxUserCount(jsonObject.optInt("maxUserCount"));
                roomInfo.setPort(jsonObject.optInt("port"));

                roomInfoList.add(roomInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
