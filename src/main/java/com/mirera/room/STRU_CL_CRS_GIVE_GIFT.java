package com.mirera.room;

/**
 * Delivered as msg.obj of ROOM_EVENT_GIVE_GIFT and passed to OnGiftMessage(), never null-checked.
 */
public class STRU_CL_CRS_GIVE_GIFT {
	public int miResult;//0:接收礼物成功，0-100:机器人不接收， 101接收成功,102超过上限值， 103用户本身接收到的用户，自己不能接收自己的礼物.
	public long mlUserId;//赠送者ID
	public long mlDestUserId;//接收者ID
	public byte[] macGiftID;//	礼物ID
	public int mlRoomId;//房间ID
	public long mlLeftGolden;//接收人的金币数目
	public long mlLeftPoints;// 赠送人的积分数目
	public int miCount;//积分 赠送数量
	public boolean mbIsHide;// 是否隐身
}
