package com.mirera.room;

/**
 * Delivered as msg.obj of ROOM_EVENT_TEXT_MESSAGE and passed to OnTextMessage().
 */
public class STRU_CL_CRS_MESSAGE_ID {
	public int miResult;//发送结果
	public boolean mbPrivate;//私聊或是公聊信息
	public long mlUserId;//用户编号
	public long mlDestUserId;//目标用户编号
	public int mlRoomId;//房间编号
	public byte[] macText;//文本信息
	public int miCount;//文本长度
	public long mpReserved;//保留
}
