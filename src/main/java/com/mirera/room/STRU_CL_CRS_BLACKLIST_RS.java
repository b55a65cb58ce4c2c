package com.mirera.room;

/**
 * Delivered as msg.obj of STRU_CL_CRS_BLACKLIST_RESULT and passed to blackList().
 */
public class STRU_CL_CRS_BLACKLIST_RS {
	public int miResult;//操作结果0成功，1是非法，2为错误,4普通用户，5有权一级用户，6为可以操作房间的二级用户，7为版主
	public int miOperate;//操作1机器代禁言一级用户2机器人对普通用户禁言3机器人向管理员用户操作
	public long mlUserId;//操作人
	public long mlDestUserId;//被操作人
	public int mlRoomId;//房间id
	public int mpReserved;//预留
	
}
