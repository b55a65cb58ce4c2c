package com.taltato.api.constants;

/**
 * Shared string keys for intents, preferences and request parameters; each constant's value is the
 * literal key text, and several differ from their names, for example ORTHER_USER is "otherUser"
 * and SHARE_WORK_CODE is "share_work_user_code". ACCOUNTID serves twice:
 * LoginAndStayInApp30secTask uses it as the preference key for the stored account id and as the
 * parameter name, joined with "=" to the value. Changing it therefore changes both the key read
 * and the name the server receives. Values written through the preference store that checkVersion
 * never clears must stay unchanged.
 */
public class IntentConstants {
	/**
	 * 房间的ID
	 */
	public static final String ROOM_ID = "room_id";
	/**
	 * 房间IP地址
	 */
	public static final String ROOM_IP = "room_ip";
	/**
	 * 房间端口号
	 */
	public static final String ROOM_PORT = "room_port";
	/**
	 * 房间在线人数
	 */
	public static final String ROOM_NUM = "room_num";
	/**
	 * 在线用户列表
	 */
	public static final String USER_LIST = "user_list";
	/**
	 * 房间名称
	 */
	public static final String ROOM_NAME = "room_name";
	/**
	 * 用户ID
	 */
	public static final String USER_ID = "userId";
	/**
	 * 评论
	 */
	public static final String COMMENT = "comment";

	/**
	 * 房间图片URL
	 */
	public static final String ROOM_PHOTO_PATH = "room_photo_path";
	/**
	 * 比特率
	 */
	public static final String BITE_RATE = "bite_rate";
	/**
	 * 艾特用户列表
	 */
	public static final String ORTHER_USER = "otherUser";
	/**
	 * 艾特用户个数
	 */
	public static final String ORTHER_USER_NUM = "otherUserNum";
	/**
	 * 录音类型
	 */
	public static final String RECORD_TYPE = "record_type";
	/**
	 * 歌词名称
	 */
	public static final String LRC_NAME = "lrc_name";
	/**
	 * 房间里面使用的参数，表示歌曲的类型
	 */
	public static final String SONGTYPE = "songType";
	/**
	 * 房间里面使用的参数，表示录歌的类型
	 */
	public static final String SONGRECORD = "songRecord";
	/**
	 * 房间里面使用的参数，表示歌曲的ID
	 */
	public static final String SONG_UUID = "songUuid";
	/**
	 * 录制音频文件的存放点，转制完的临时文件。
	 */
	public static final String ECORD = "Record";
	/**
	 * 伴奏文件
	 */
	public static final String ACCOMPANY = "accompany";
	/**
	 * 原唱文件
	 */
	public static final String WORK = "work";
	/**
	 * 伴奏文件名字
	 */
	public static final String ACCOMPANY_NAME = "accompany_name";
	/**
	 * 原唱文件名字
	 */
	public static final String ROCERD = "rocerd";
	/**
	 * 录制音频文件的存放点，录制音频的时候产生的文件是
	 */
	public static final String RECORD_TEMP_FILE = "record_temp_file";
	/**
	 * 伴奏文件存放点，转制完的临时文件。
	 */
	public static final String ACCOMPANY_TEMP_FILE = "accompany_temp_file";

	/**
	 * 录制音频时间长度
	 */
	public static final String PALY_TIME = "paly_time";

	/**
	 * 酷币
	 */
	public static final String KUBI = "kubi";
	/**
	 * 积分
	 */
	public static final String CHONGZHI_KUBI = "chongzhi_kubi";
	/**
	 * VIP
	 */
	public static final String CHONGZHI_VIP = "chongzhi_vip";

	/**
	 * 服务端返回的帐号id
	 */
	public static final String ACCOUNTID = "accountid";
	/**
	 * 服务端返回的sessionid
	 */
	public static final String SESSIONID = "sessionid";
	/**
	 * 服务端返回的accountid(用户登录)
	 */
	public static final String ACCOUNTIDBYLOGIN = "accountid_login";
	/**
	 * 是否是游客
	 */
	public static final String ISTOURIST = "is_tourist";

	/**
	 * 是否有公告
	 */
	public static final String ISHASNOTICE = "is_has_notice";
	/**
	 * 是否读取公告了
	 */
	public static final String ISREADNOTICE = "is_read_notice";
	/**
	 * 公告账号
	 */
	public static final String NOTICEACCOUNT = "notice_account";

	/**
	 * 分享的内容
	 */
	public static final String SHARE_CONTENT = "content";

	/**
	 * 分享时图片的本地地址,没有网络时先使用
	 */
	public static final String SHARE_PIC_PATH_LOCAL = "share_pic_path_local";
	/**
	 * 分享时图片的URL,相当于ID
	 */
	public static final String SHARE_PIC_URL = "pic_url";
	/**
	 * 分享页面标题
	 */
	public static final String SHARE_TITLE = "share_title";
	/**
	 * 分享视频、音频文件的标题
	 */
	public static final String SHARE_MUSIC_TITLE = "share_music_title";
	/**
	 * 分享视频、音频文件的作者
	 */
	public static final String SHARE_MUSIC_AUTHOR = "share_music_author";
	/**
	 * 分享作品视频文件的地址（URL）
	 */
	public static final String SHARE_VIDIO_URL = "share_vidio_url";
	/**
	 * 分享作品视频文件的标题
	 */
	public static final String SHARE_VIDIO_NAME = "share_vidio_name";
	/**
	 * 分享作品的信息
	 */
	public static final String SHARE_WORK = "share_work";
	/**
	 * 分享作品的用户信息
	 */
	public static final String SHARE_WORK_USERID = "share_work_user_id";
	/**
	 * 分享作品的信息的code
	 */
	public static final String SHARE_WORK_CODE = "share_work_user_code";

}
