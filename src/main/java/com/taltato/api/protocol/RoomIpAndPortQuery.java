/*
 * Asks getRoomIpAndPortByRoomCode.do for a room's address and turns the reply's top-level roomIP
 * and port values into a RoomIpAndPort. It logs both the raw reply and the result.
 */
package com.taltato.api.protocol;

import android.util.Log;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.RoomIpAndPort;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class RoomIpAndPortQuery extends INetworkPacketNew {

    private RoomIpAndPort roomIpAndPort;

    public RoomIpAndPort getRoomIpAndPort() {
        return roomIpAndPort;
    }

    public RoomIpAndPortQuery() {
        setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/getRoomIpAndPortByRoomCode.do");
    }

    public RoomIpAndPortQuery(byte[] data) {
        super(data);
        try {
            String jsonData = new String(data, "UTF-8");
            Log.i("RoomIpAndPortQuery.class",jsonData);
            // get throws when a key is absent, so both keys are required. toString turns a numeric
            // port such as 8080 into the string "8080", and any failure leaves roomIpAndPort null.
            String roomIP = new JSONObject(jsonData).get("roomIP").toString();
            String port = new JSONObject(jsonData).get("port").toString();

            roomIpAndPort = new RoomIpAndPort();
            roomIpAndPort.setIp(roomIP);
            roomIpAndPort.setPort(port);

            Log.i("RoomIpAndPortQuery.class","roomIpAndPort-->"+roomIpAndPort.getIp()+":"+roomIpAndPort.getPort());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
