package com.mirera.room;

/**
 * Delivered as msg.obj of STRU_CL_CRS_KLICKROOM_RESULT and passed to klickRoom().
 */
public class STRU_CL_CRS_KLICKROOM_RS {
	public int miResult;//踢人结果， 0踢人成功，1是非法，2为错误,4普通用户，5有权一级用户，6为可以操作房间的二级用户，7为版主
	public long mlUserId;//操作人ID
	public long mlDestUserId;//被踢人ID
	public int mlRoomId;//房间ID
}
