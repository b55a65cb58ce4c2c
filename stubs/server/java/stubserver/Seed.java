package stubserver;

/**
 * Seed data of the replacement backend (see BackendServer): every row the server starts with, in
 * one place. "{server}" in a URL is replaced by the server's own address when served.
 */
final class Seed {
	private Seed() {
	}

	/** Account types (AccountType uuid = typeCode in src/main/db/miku_live.sql). */
	static final String TOURIST = "temp_tourist", MEMBER = "member_tourist", ANCHOR = "anchor";

	/** Coins given at registration (the room says "2000酷币已送给您"). */
	static final long REG_COINS = 2000;
	/** Coins credited to both sides when an invitation code is used. */
	static final long INVITE_COINS = 200;
	/** Score (积分) credited by each daily sign-in. */
	static final long SIGN_SCORE = 10;
	/** Score points per coin in exchangeScoreAction (the client sends multiples of 10). */
	static final int EXCHANGE_RATE = 10;
	/** First ids handed out to registered users and to tourists. */
	static final int FIRST_USER_ID = 100001, FIRST_TOURIST_ID = 900001, FIRST_INVITATION_CODE = 880001;

	/** Users: id, nickname, plain password, account type, sex (1 male, 2 female), birth, city, coins, score. */
	static final String[][] USERS = {
			{"10000", "体验用户", "123456", MEMBER, "1", "1995-05-20", "杭州", "1000", "200"},
			{"10001", "主播小雪", "host10001", ANCHOR, "2", "1996-02-14", "上海", "0", "0"},
			{"10002", "主播阿杰", "host10002", ANCHOR, "1", "1993-08-08", "北京", "0", "0"},
			{"10003", "主播夜空", "host10003", ANCHOR, "2", "1998-11-30", "广州", "0", "0"},
			{"10004", "吉他老师", "host10004", ANCHOR, "1", "1988-03-12", "成都", "0", "0"},
			{"10005", "声乐老师", "host10005", ANCHOR, "2", "1990-07-01", "武汉", "0", "0"},
	};

	/** Head photos: user id, file under stubs/server/img/HeadPhotoInfo/ (until the user uploads one). */
	static final String[][] HEAD_PHOTOS = {{"10000", "hp10000.png"}};

	/** Rooms: roomCode, name, photo, district, room-server ip, port, welcome text, max users, online users, host id. */
	static final String[][] ROOMS = {
			{"8001", "小雪的音乐间", "room_8001.png", "13", "127.0.0.1", "8118", "欢迎来到小雪的音乐间！", "500", "36", "10001"},
			{"8002", "阿杰脱口秀", "room_8002.png", "13", "127.0.0.1", "8118", "笑一笑，十年少。", "500", "21", "10002"},
			{"8003", "夜空电台", "room_8003.png", "13", "127.0.0.1", "8118", "深夜电台陪你入眠。", "300", "12", "10003"},
			{"9001", "吉他入门课堂", "room_9001.png", "teachColumn", "127.0.0.1", "8118", "今天学C和弦。", "200", "8", "10004"},
			{"9002", "声乐公开课", "room_9002.png", "teachColumn", "127.0.0.1", "8118", "先从气息练起。", "200", "5", "10005"},
	};

	/** Carousel activities: actioncode, imageUrl, openWay (1 web page, 2 in-app), url, appType. */
	static final String[][] ACTIVITIES = {
			{"WebCode", "activity_web.png", "1", "{server}/img/KlmActivityConfig/notice.html", "1"},
			{"VoucherCode", "activity_voucher.png", "2", "", "1"},
			{"EduColumnCode", "activity_edu.png", "2", "", "1"},
			{"ShareInfoCode", "activity_share.png", "2", "", "1"},
			{"FeedbackCode", "activity_feedback.png", "2", "", "1"},
	};

	/** Recommended apps: productCode, name, description, image, download url, package, type. */
	static final String[][] APPS = {
			{"settings", "系统设置", "管理网络与声音", "app_settings.png", "{server}/img/ProductSpreadConfig/download.html?app=settings", "com.android.settings", "2"},
			{"musicbox", "音乐盒", "随时随地听歌", "app_musicbox.png", "{server}/img/ProductSpreadConfig/download.html?app=musicbox", "com.example.musicbox", "2"},
	};

	/** Tasks: taskuuid, taskCode, name, description, coin reward. NewTask is the newbie reward. */
	static final String[][] TASKS = {
			{"task-newbie", "NewTask", "新手任务", "完成六项新手任务领取奖励", "500"},
			{"task-login", "mobileLoginTask", "每日登录", "每天登录一次", "20"},
			{"task-sign", "mobileSignTask", "每日签到", "在每日任务里签到一次", "30"},
			{"task-share", "mobileShareTask", "每日分享", "把直播间分享给好友", "50"},
	};

	/** Share templates: systemType, roomUrl, shareContent (#yqm# becomes the invitation code). */
	static final String[][] SHARES = {
			{"1", "{server}/img/KlmActivityConfig/notice.html", "我在e秀看直播，填写我的邀请码#yqm#注册送酷币！"},
	};

	/** Sign-in rewards, a copy of RegisterConfig in src/main/db/miku_live.sql: registerConfiguuid, configTime, coins. */
	static final String[][] REGISTER_CONFIG = {
			{"reg_day1", "1", "5"}, {"reg_day2", "2", "10"}, {"reg_day3", "3", "15"}, {"reg_day4", "4", "20"},
			{"reg_day5", "5", "25"}, {"reg_day6", "6", "30"}, {"reg_day7", "7", "50"},
	};

	/**
	 * Priced goods: goodsCode, price in yuan, description, coins credited, record type (0 coins, 1/2 VIP),
	 * account type granted. VIP codes and prices match the database's buy_site_alipay_vip rules.
	 */
	static final String[][] GOODS = {
			{"kubi_5", "5", "500酷币", "500", "0", ""}, {"kubi_10", "10", "1000酷币", "1000", "0", ""},
			{"kubi_30", "30", "3000酷币", "3000", "0", ""}, {"kubi_50", "50", "5000酷币", "5000", "0", ""},
			{"kubi_100", "100", "10000酷币", "10000", "0", ""}, {"kubi_200", "200", "20000酷币", "20000", "0", ""},
			{"kubi_300", "300", "30000酷币", "30000", "0", ""}, {"kubi_500", "500", "50000酷币", "50000", "0", ""},
			{"kubi_1000", "1000", "100000酷币", "100000", "0", ""},
			{"vip_one_year", "100", "VIP会员一年", "0", "1", "vip_member"},
			{"vip_all_year", "300", "金钻VIP一年", "0", "2", "vip_gold"},
	};

	/** Time-limited promotion (first recharge): name, first day, last day. */
	static final String[] PROMOTION = {"首充优惠", "2020-01-01", "2099-12-31"};

	/** OEM channels: oemCode, oemid. Unknown codes get the next id. */
	static final String[][] OEMS = {{"official", "1"}};

	/** The update XML: versionName, versionCode, releaseType, releaseDate, updateContent, updateUrl, updateChannal. */
	static final String[] UPDATE = {"1.0", "1", "0", "2024-01-01", "当前已是最新版本", "miku_live.apk", "official"};
}
