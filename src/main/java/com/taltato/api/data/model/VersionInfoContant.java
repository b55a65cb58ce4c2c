package com.taltato.api.data.model;

/**
 * 版本更新信息Contant
 * 
 */
public class VersionInfoContant {
	/** 外层对应key **/
	public static String VERSIONINFO = "versionInfo";

	/** 版本名称 **/
	public static String VERSIONNAME = "versionName";

	/** 版本号 **/
	public static String VERSIONCODE = "versionCode";

	/** 发布类型 **/
	public static String RELEASETYPE = "releaseType";

	/** 发布时间 **/
	public static String RELEASEDATE = "releaseDate";

	/** 升级地址 **/
	public static String UPDATEURL = "updateUrl";

	/** 版本更新数据 **/
	public static String UPDATECONTENT = "updateContent";
	
	/** 版本更新渠道 **/
	public static String UPDATECHANNAL = "updateChannal";
}
