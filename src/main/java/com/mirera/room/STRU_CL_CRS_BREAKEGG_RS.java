package com.mirera.room;

/**
 * Delivered as msg.obj of ROOM_EVENT_ROOM_BREAK_EGG_RS and passed to breakEggRs().
 */
public class STRU_CL_CRS_BREAKEGG_RS {
	public int miResult; //是否成功0:成功,1:失败， 2:参数错误， 3:非法金砖，4:非管理员，5:管理员
	public int miCountEggs; //砸金砖的数量
	public long miUserCumoney; //玩家剩余金砖数量
	public long miGotCumoney; //获得到的金币
	public long mdwTickTime; //(保留)
	public long mlUserId; //用户编号
	public int mlRoomId; //房间号码
}
