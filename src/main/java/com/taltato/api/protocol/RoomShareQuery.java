/*
 * Requests roomShareAction.do and converts the reply's result array into RoomShare items, each
 * pairing a room URL with its share text; getRoomSharesList returns them.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.RoomShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class RoomShareQuery extends Query {
    /**
     * Null when the bytes or the top-level result array cannot be read. Otherwise it holds one
     * entry per array element in order, with missing keys stored as empty strings.
     */
    List<RoomShare> roomSharesList;

    public List<RoomShare> getRoomSharesList() {
        return roomSharesList;
    }

    public RoomShareQuery() {
        setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/roomShareAction.do");
    }

    public RoomShareQuery(byte[] data) {
		super();
        try {
            String jsonData = new String(data, "UTF-8");
            // Prints the raw reply to standard output before parsing.
            System.out.println(jsonData);
            JSONArray result = new JSONObject(jsonData).getJSONArray("result");
            roomSharesList = new ArrayList<RoomShare>(result.length());
            for (int i = 0; i < result.length(); i++) {
                JSONObject jsonObject = result.getJSONObject(i);
                RoomShare roomShare = new RoomShare();
                roomShare.setRoomUrl(jsonObject.optString("roomUrl"));
                roomShare.setShareContent(jsonObject.optString("shareContent"));
                roomSharesList.add(roomShare);
            }
        }catch (Exception e) {
			e.printStackTrace();
		}
	}

}
