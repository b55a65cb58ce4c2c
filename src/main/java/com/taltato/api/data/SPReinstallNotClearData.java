/*
 * Wraps one private SharedPreferences file named "mmikuliveSP" as a key-value store for login
 * records, list refresh timestamps and sound-platform settings. init must run first, because every
 * other method goes through the preferences object it opens. The current login and each of four
 * providers (QQ, Tencent Weibo, Sina Weibo, Miku) keep their own group of keys, written together
 * by a save method and rebuilt into a LoginInfo by the matching getter, which returns null when
 * that group's account ID key is absent. Every login save also writes the single IS_THREE_LOGIN
 * flag, so whichever save ran last decides its value. Each write uses its own Editor and ends with
 * commit, which writes synchronously on the calling thread and whose boolean result is ignored
 * here.
 */
package com.taltato.api.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.taltato.api.data.model.LoginInfo;
import com.taltato.api.dialog.Result;

/**
 * 保存的是卸载后数据不会被清空的sharedPreference
 */
public class SPReinstallNotClearData {
	/**
	 * 帐号ID
	 */
	public static final String ACCOUNT_ID = "accountid";

	/**
	 * openid
	 */
	public static final String OPEN_ID = "openid";

	/**
	 * AccessToken
	 */
	public static final String ACCESS_TOKEN = "accesstoken";

	/**
	 * SessionID
	 */
	public static final String SESSION_ID = "sessionid";

	/**
	 * 昵称
	 */
	public static final String PHOTO = "photo";

	/**
	 * 版本号
	 */
	public static final String VERSION_CODE = "version_code";

	/**
	 * 当前用户的密码
	 */
	public static final String PWD = "pwd";

	/**
	 * 登录授权到期时间
	 */
	public static final String EXPIRE_TIME = "expiretime";

	/**
	 * 当前归属空间时间
	 */
	public static final String CURRENT_ADDRESS = "current_address";

	/**
	 * 新歌最后一次刷新的时间
	 */
	public static final String XIN_GE_REFRESH_TIME = "xin_ge_refresh_time";

	/**
	 * 当前用户的OEMID
	 */
	public static final String OEM_ID = "oemid";

	/**
	 * OEM是否第一次登录
	 */
	public static final String OEM_FIRST_LOGIN = "oem_first_login";

	/**
	 * 人气最后一次刷新的时间
	 */
	public static final String REN_QI_REFRESH_TIME = "ren_qi_refresh_time";

	/**
	 * 个人中心发布列表最后一次刷新的时间
	 */
	public static final String PER_CENTER_OPUS_REFRESH_TIME = "per_center_opus_refresh_time";

	/**
	 * 个人中心粉丝列表最后一次刷新的时间
	 */
	public static final String PER_CENTER_FANS_REFRESH_TIME = "per_center_fans_refresh_time";

	/**
	 * 个人中心关注列表最后一次刷新的时间
	 */
	public static final String PER_CENTER_ATTENT_REFRESH_TIME = "per_center_attent_refresh_time";

	/**
	 * 个人中心专辑列表最后一次刷新的时间
	 */
	public static final String PER_CENTER_ALBUMS_REFRESH_TIME = "per_center_albums_refresh_time";

	/**
	 * 他人中心发布列表最后一次刷新的时间
	 */
	public static final String OTHER_PER_CENTER_OPUS_REFRESH_TIME = "other_per_center_opus_refresh_time";

	/**
	 * 他人中心粉丝列表最后一次刷新的时间
	 */
	public static final String OTHER_PER_CENTER_FANS_REFRESH_TIME = "other_per_center_fans_refresh_time";

	/**
	 * 他人中心关注列表最后一次刷新的时间
	 */
	public static final String OTHER_PER_CENTER_ATTENT_REFRESH_TIME = "other_per_center_attent_refresh_time";

	/**
	 * 他人中心专辑列表最后一次刷新的时间
	 */
	public static final String OTHER_PER_CENTER_ALBUMS_REFRESH_TIME = "other_per_center_albums_refresh_time";

	/**
	 * 是否是第三方登录
	 */
	public static final String IS_THREE_LOGIN = "is_three_login";

	// ---------------------------- 腾讯qq登录 --------------------

	/**
	 * 腾讯qq帐号ID
	 */
	public static final String TX_QQ_ACCOUNT_ID = "tx_qq_accountid";

	/**
	 * 腾讯qq openid
	 */
	public static final String TX_QQ_OPEN_ID = "tx_qq_openid";

	/**
	 * 腾讯qq AccessToken
	 */
	public static final String TX_QQ_ACCESS_TOKEN = "tx_qq_accesstoken";

	/**
	 * 腾讯qq SessionID
	 */
	public static final String TX_QQ_SESSION_ID = "tx_qq_sessionid";

	/**
	 * 腾讯qq 昵称
	 */
	public static final String TX_QQ_PHOTO = "tx_qq_photo";

	/**
	 * 腾讯qq 登录授权到期时间
	 */
	public static final String TX_QQ_EXPIRE_TIME = "tx_qq_expiretime";

	/**
	 * 腾讯qq 当前用户的密码
	 */
	public static final String TX_QQ_PWD = "tx_qq_pwd";

	// ------------------------------- 腾讯微薄登录 --------------------------

	/**
	 * 腾讯微薄帐号ID
	 */
	public static final String TX_WEIBO_ACCOUNT_ID = "tx_weibo_accountid";

	/**
	 * 腾讯微薄 openid
	 */
	public static final String TX_WEIBO_OPEN_ID = "tx_weibo_openid";

	/**
	 * 腾讯微薄 AccessToken
	 */
	public static final String TX_WEIBO_ACCESS_TOKEN = "tx_weibo_accesstoken";

	/**
	 * 腾讯微薄 SessionID
	 */
	public static final String TX_WEIBO_SESSION_ID = "tx_weibo_sessionid";

	/**
	 * 腾讯微薄 昵称
	 */
	public static final String TX_WEIBO_PHOTO = "tx_weibo_photo";

	/**
	 * 腾讯微薄 登录授权到期时间
	 */
	public static final String TX_WEIBO_EXPIRE_TIME = "tx_weibo_expiretime";

	/**
	 * 腾讯微薄 当前用户的密码
	 */
	public static final String TX_WEIBO_PWD = "tx_weibo_pwd";

	// ---------------------------- 新浪微薄登录信息 ---------------------------

	/**
	 * 新浪微薄帐号ID
	 */
	public static final String SINA_WEIBO_ACCOUNT_ID = "sina_weibo_accountid";

	/**
	 * 新浪微薄 openid
	 */
	public static final String SINA_WEIBO_OPEN_ID = "sina_weibo_openid";

	/**
	 * 新浪微薄 AccessToken
	 */
	public static final String SINA_WEIBO_ACCESS_TOKEN = "sina_weibo_accesstoken";

	/**
	 * 新浪微薄 SessionID
	 */
	public static final String SINA_WEIBO_SESSION_ID = "sina_weibo_sessionid";

	/**
	 * 新浪微薄 昵称
	 */
	public static final String SINA_WEIBO_PHOTO = "sina_weibo_photo";

	/**
	 * 新浪微薄 登录授权到期时间
	 */
	public static final String SINA_WEIBO_EXPIRE_TIME = "sina_weibo_expiretime";

	/**
	 * 新浪微薄 当前用户的密码
	 */
	public static final String SINA_WEIBO_PWD = "sina_weibo_pwd";

	// ---------------------------- Miku登录信息 ------------------------------

	/**
	 * Miku帐号ID
	 */
	public static final String MIKU_ACCOUNT_ID = "miku_accountid";

	/**
	 * Miku openid
	 */
	public static final String MIKU_OPEN_ID = "miku_openid";

	/**
	 * Miku AccessToken
	 */
	public static final String MIKU_ACCESS_TOKEN = "miku_accesstoken";

	/**
	 * Miku SessionID
	 */
	public static final String MIKU_SESSION_ID = "miku_sessionid";

	/**
	 * Miku 昵称
	 */
	public static final String MIKU_PHOTO = "miku_photo";

	/**
	 * Miku 登录授权到期时间
	 */
	public static final String MIKU_EXPIRE_TIME = "miku_expiretime";

	/**
	 * Miku 当前用户的密码
	 */
	public static final String MIKU_PWD = "miku_pwd";

	/**
	 * 流行刷新时间
	 */
	public static final String LIU_XING_REFRESH_TIME = "liu_xing_refresh_time";

	/*------------------------------ 声音平台相关 ------------------------------*/

	public static final String SOUND_PLATFORM_DELAY = "SOUND_PLATFORM_DELAY";

	/**
	 * Together with SOUND_PLATFORM_DELAY and SOUND_PLATFORM_EFFECT, this key holds an int written
	 * by saveSoundPlatformParams and removed by clearSoundPlatformParams; read these keys back
	 * with getIntValue, which gives -1 once they are cleared.
	 */
	public static final String SOUND_PLATFORM_VOICE_VOLUMN = "SOUND_PLATFORM_VOICE_VOLUMN";

	/**
	 * Also overwritten on its own by saveAeStatus, so whichever of saveAeStatus and
	 * saveSoundPlatformParams ran last decides the stored effect.
	 */
	public static final String SOUND_PLATFORM_EFFECT = "SOUND_PLATFORM_EFFECT";

	public static final String SOUND_PLATFORM_TUNE = "SOUND_PLATFORM_TUNE";

	private Context context;
	/**
	 * Null until init runs; every method below dereferences it, so calling any of them before init
	 * throws NullPointerException.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Keeps the context and opens the named file in MODE_PRIVATE, so the file belongs to this app
	 * only; calling init again reopens the same named file.
	 */
	public void init(Context context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("mmikuliveSP",
				Context.MODE_PRIVATE);
	}

	public void deleteSp() {
		Editor editor = sharedPreferences.edit();
		// clear empties the whole file, not only the login keys: refresh times, sound settings and
		// any name written through the generic setters are removed as well.
		editor.clear();
		editor.commit();
	}

	/**
	 * 保存当前登录的ID，openid等
	 */
	public void saveCurrentLoginInfo(LoginInfo qqLoginInfo) {
		// Unlike the provider saves, this stores no expiry and copies the third-party flag from
		// the LoginInfo instead of fixing it. Passing null to putString removes that key, so
		// saving a LoginInfo with a null account ID makes getCurrentLoginInfo return null
		// afterwards.
		Editor editor = sharedPreferences.edit();
		editor.putString(ACCOUNT_ID, qqLoginInfo.getAccountid());
		editor.putString(OPEN_ID, qqLoginInfo.getOpenid());
		editor.putString(ACCESS_TOKEN, qqLoginInfo.getAccesstoken());
		editor.putString(SESSION_ID, qqLoginInfo.getSessionid());
		editor.putString(PHOTO, qqLoginInfo.getQqPhoto());
		editor.putBoolean(IS_THREE_LOGIN, qqLoginInfo.isThreeLogin());
		editor.putString(PWD, qqLoginInfo.getPwd());
		editor.commit();
	}

	/**
	 * 获取当前登录的ID，openid等
	 */
	public LoginInfo getCurrentLoginInfo() {
		// Only the presence of the account ID decides whether a record exists; the other keys are
		// read with null defaults and IS_THREE_LOGIN with false, so a partial record yields a
		// LoginInfo with null fields rather than null.
		if (sharedPreferences.contains(ACCOUNT_ID)) {
			LoginInfo qqLoginInfo = new LoginInfo();
			qqLoginInfo.setAccountid(sharedPreferences.getString(ACCOUNT_ID,
					null));
			qqLoginInfo.setOpenid(sharedPreferences.getString(OPEN_ID, null));
			qqLoginInfo.setAccesstoken(sharedPreferences.getString(
					ACCESS_TOKEN, null));
			qqLoginInfo.setQqPhoto(sharedPreferences.getString(PHOTO, null));
			qqLoginInfo.setSessionid(sharedPreferences.getString(SESSION_ID,
					null));
			qqLoginInfo.setThreeLogin(sharedPreferences.getBoolean(
					IS_THREE_LOGIN, false));
			qqLoginInfo.setPwd(sharedPreferences.getString(PWD, null));
			return qqLoginInfo;
		}
		return null;
	}

	/**
	 * 保存腾讯的登录信息
	 */
	public void saveTxQQLoginInfo(LoginInfo qqLoginInfo) {
		Editor editor = sharedPreferences.edit();
		editor.putString(TX_QQ_ACCOUNT_ID, qqLoginInfo.getAccountid());
		editor.putString(TX_QQ_OPEN_ID, qqLoginInfo.getOpenid());
		editor.putString(TX_QQ_ACCESS_TOKEN, qqLoginInfo.getAccesstoken());
		editor.putString(TX_QQ_SESSION_ID, qqLoginInfo.getSessionid());
		editor.putString(TX_QQ_PHOTO, qqLoginInfo.getQqPhoto());
		// Sets the shared flag to true, overwriting whatever the current-login save or another
		// provider's save stored there before.
		editor.putBoolean(IS_THREE_LOGIN, true);
		long currentMillis = System.currentTimeMillis();
		// The lifetime from getExpiredTime is taken as seconds and turned into an absolute
		// millisecond deadline: saving at 1,000,000 ms with a lifetime of 7200 stores 1,000,000 +
		// 7,200,000 = 8,200,000. If Long.valueOf throws here, commit is never reached and none of
		// the puts above take effect.
		long expireTime = currentMillis + Long.valueOf(qqLoginInfo.getExpiredTime()) * 1000L;
		editor.putLong(TX_QQ_EXPIRE_TIME, expireTime);
		editor.putString(TX_QQ_PWD, qqLoginInfo.getPwd());
		editor.commit();
	}

	/**
	 * 获取腾讯qq登录信息
	 */
	public LoginInfo getTxQQLoginInfo() {
		if (sharedPreferences.contains(TX_QQ_ACCOUNT_ID)) {
			// A missing expiry key falls back to -1, which is below any current time, so a record
			// without a deadline counts as expired. With 8,200,000 stored, a call at 8,200,000 ms
			// still returns the record and one at 8,200,001 returns null; the expired keys stay in
			// the file.
			long expiredTime = sharedPreferences.getLong(TX_QQ_EXPIRE_TIME, -1);
			if (expiredTime < System.currentTimeMillis()) {
				// 过期了
				return null;
			}
			LoginInfo qqLoginInfo = new LoginInfo();
			qqLoginInfo.setAccountid(sharedPreferences.getString(
					TX_QQ_ACCOUNT_ID, null));
			qqLoginInfo.setOpenid(sharedPreferences.getString(TX_QQ_OPEN_ID,
					null));
			qqLoginInfo.setAccesstoken(sharedPreferences.getString(
					TX_QQ_ACCESS_TOKEN, null));
			qqLoginInfo.setQqPhoto(sharedPreferences.getString(TX_QQ_PHOTO,
					null));
			qqLoginInfo.setSessionid(sharedPreferences.getString(
					TX_QQ_SESSION_ID, null));
			// A saved QQ login is always third-party. IS_THREE_LOGIN is one key shared by every
			// provider and by the current login, so it is not read here.
			qqLoginInfo.setThreeLogin(true);
			qqLoginInfo.setPwd(sharedPreferences.getString(TX_QQ_PWD, null));
			return qqLoginInfo;
		}
		return null;
	}

	/**
	 * 保存腾讯微博的登录信息
	 */
	public void saveTxWeiBoLoginInfo(LoginInfo qqLoginInfo) {
		Editor editor = sharedPreferences.edit();
		editor.putString(TX_WEIBO_ACCOUNT_ID, qqLoginInfo.getAccountid());
		editor.putString(TX_WEIBO_OPEN_ID, qqLoginInfo.getOpenid());
		editor.putString(TX_WEIBO_ACCESS_TOKEN, qqLoginInfo.getAccesstoken());
		editor.putString(TX_WEIBO_SESSION_ID, qqLoginInfo.getSessionid());
		editor.putString(TX_WEIBO_PHOTO, qqLoginInfo.getQqPhoto());
		// Sets the shared flag to true, as the QQ save does.
		editor.putBoolean(IS_THREE_LOGIN, true);
		long currentMillis = System.currentTimeMillis();
		// Same deadline rule as the QQ save: lifetime seconds times 1000 added to the save moment,
		// stored under the Tencent Weibo expiry key only.
		long expireTime = currentMillis + Long.valueOf(qqLoginInfo.getExpiredTime()) * 1000L;
		editor.putLong(TX_WEIBO_EXPIRE_TIME, expireTime);
		editor.putString(TX_WEIBO_PWD, qqLoginInfo.getPwd());
		editor.commit();
	}

	/**
	 * 获取腾讯微薄登录信息
	 */
	public LoginInfo getTxWeiBoLoginInfo() {
		// Same expiry rule as getTxQQLoginInfo: null when the stored deadline is missing or
		// earlier than the current time.
		if (sharedPreferences.contains(TX_WEIBO_ACCOUNT_ID)) {
			long expiredTime = sharedPreferences.getLong(TX_WEIBO_EXPIRE_TIME,
					-1);
			if (expiredTime < System.currentTimeMillis()) {
				// 过期了
				return null;
			}
			LoginInfo qqLoginInfo = new LoginInfo();
			qqLoginInfo.setAccountid(sharedPreferences.getString(
					TX_WEIBO_ACCOUNT_ID, null));
			qqLoginInfo.setOpenid(sharedPreferences.getString(TX_WEIBO_OPEN_ID,
					null));
			qqLoginInfo.setAccesstoken(sharedPreferences.getString(
					TX_WEIBO_ACCESS_TOKEN, null));
			qqLoginInfo.setQqPhoto(sharedPreferences.getString(TX_WEIBO_PHOTO,
					null));
			qqLoginInfo.setSessionid(sharedPreferences.getString(
					TX_WEIBO_SESSION_ID, null));
			// Fixed to true rather than read from the shared flag, as in the QQ getter.
			qqLoginInfo.setThreeLogin(true);
			qqLoginInfo.setPwd(sharedPreferences.getString(TX_WEIBO_PWD, null));
			return qqLoginInfo;
		}
		return null;
	}

	/**
	 * 保存新浪微博的登录信息
	 */
	public void saveSinaWeiBoLoginInfo(LoginInfo qqLoginInfo) {
		Editor editor = sharedPreferences.edit();
		editor.putString(SINA_WEIBO_ACCOUNT_ID, qqLoginInfo.getAccountid());
		editor.putString(SINA_WEIBO_OPEN_ID, qqLoginInfo.getOpenid());
		editor.putString(SINA_WEIBO_ACCESS_TOKEN, qqLoginInfo.getAccesstoken());
		editor.putString(SINA_WEIBO_SESSION_ID, qqLoginInfo.getSessionid());
		editor.putString(SINA_WEIBO_PHOTO, qqLoginInfo.getQqPhoto());
		editor.putBoolean(IS_THREE_LOGIN, true);
		long currentMillis = System.currentTimeMillis();
		// Same deadline computation as the other provider saves, stored under the Sina Weibo
		// expiry key.
		long expireTime = currentMillis + Long.valueOf(qqLoginInfo.getExpiredTime()) * 1000L;
		editor.putLong(SINA_WEIBO_EXPIRE_TIME, expireTime);
		editor.putString(SINA_WEIBO_PWD, qqLoginInfo.getPwd());
		editor.commit();
	}

	/**
	 * 获取新浪微博登录信息
	 */
	public LoginInfo getSinaBoLoginInfo() {
		// Same presence and expiry checks as the two Tencent getters, applied to the Sina Weibo
		// keys.
		if (sharedPreferences.contains(SINA_WEIBO_ACCOUNT_ID)) {
			long expiredTime = sharedPreferences.getLong(SINA_WEIBO_EXPIRE_TIME,
					-1);
			if (expiredTime < System.currentTimeMillis()) {
				// 过期了
				return null;
			}
			LoginInfo qqLoginInfo = new LoginInfo();
			qqLoginInfo.setAccountid(sharedPreferences.getString(
					SINA_WEIBO_ACCOUNT_ID, null));
			qqLoginInfo.setOpenid(sharedPreferences.getString(SINA_WEIBO_OPEN_ID,
					null));
			qqLoginInfo.setAccesstoken(sharedPreferences.getString(
					SINA_WEIBO_ACCESS_TOKEN, null));
			qqLoginInfo.setQqPhoto(sharedPreferences.getString(SINA_WEIBO_PHOTO,
					null));
			qqLoginInfo.setSessionid(sharedPreferences.getString(
					SINA_WEIBO_SESSION_ID, null));
			qqLoginInfo.setThreeLogin(true);
			qqLoginInfo.setPwd(sharedPreferences.getString(SINA_WEIBO_PWD, null));
			return qqLoginInfo;
		}
		return null;
	}

	/**
	 * 保存Miku的登录信息
	 */
	public void saveMikuLoginInfo(LoginInfo qqLoginInfo) {
		Editor editor = sharedPreferences.edit();
		editor.putString(MIKU_ACCOUNT_ID, qqLoginInfo.getAccountid());
		editor.putString(MIKU_OPEN_ID, qqLoginInfo.getOpenid());
		editor.putString(MIKU_ACCESS_TOKEN, qqLoginInfo.getAccesstoken());
		editor.putString(MIKU_SESSION_ID, qqLoginInfo.getSessionid());
		editor.putString(MIKU_PHOTO, qqLoginInfo.getQqPhoto());
		// Resets the shared flag, which getCurrentLoginInfo reads.
		editor.putBoolean(IS_THREE_LOGIN, false);
		long currentMillis = System.currentTimeMillis();
		// The lifetime here is zero, so the stored deadline equals the save moment;
		// getMikuLoginInfo never reads this key, so it has no effect on what that getter returns.
		long expireTime = currentMillis + 0 * 1000;
		editor.putLong(MIKU_EXPIRE_TIME, expireTime);
		editor.putString(MIKU_PWD, qqLoginInfo.getPwd());
		editor.commit();
	}

	/**
	 * 获取Miku登录信息
	 */
	public LoginInfo getMikuLoginInfo() {
		// Unlike the other provider getters there is no expiry check: the record is returned
		// whenever the Miku account ID key is present.
		if (sharedPreferences.contains(MIKU_ACCOUNT_ID)) {
			LoginInfo qqLoginInfo = new LoginInfo();
			qqLoginInfo.setAccountid(sharedPreferences.getString(
					MIKU_ACCOUNT_ID, null));
			qqLoginInfo.setOpenid(sharedPreferences.getString(MIKU_OPEN_ID,
					null));
			qqLoginInfo.setAccesstoken(sharedPreferences.getString(
					MIKU_ACCESS_TOKEN, null));
			qqLoginInfo.setQqPhoto(sharedPreferences.getString(MIKU_PHOTO,
					null));
			qqLoginInfo.setSessionid(sharedPreferences.getString(
					MIKU_SESSION_ID, null));
			// A saved Miku login is never third-party, whatever the shared flag holds.
			qqLoginInfo.setThreeLogin(false);
			qqLoginInfo.setPwd(sharedPreferences.getString(MIKU_PWD, null));
			return qqLoginInfo;
		}
		return null;
	}

	/**
	 * 清除所有的登录信息
	 */
	public void clearAllLoginInfo() {
		// Removes the current-login group and all four provider groups, leaving refresh times and
		// sound settings in place; the removals are buffered and applied together when commit
		// runs.
		Editor editor = sharedPreferences.edit();
		editor.remove(ACCOUNT_ID);
		editor.remove(OPEN_ID);
		editor.remove(ACCESS_TOKEN);
		editor.remove(SESSION_ID);
		editor.remove(PHOTO);
		editor.remove(EXPIRE_TIME);
		editor.remove(PWD);
		editor.remove(TX_QQ_ACCOUNT_ID);
		editor.remove(TX_QQ_OPEN_ID);
		editor.remove(TX_QQ_ACCESS_TOKEN);
		editor.remove(TX_QQ_SESSION_ID);
		editor.remove(TX_QQ_PHOTO);
		editor.remove(TX_QQ_EXPIRE_TIME);
		editor.remove(TX_QQ_PWD);
		editor.remove(TX_WEIBO_ACCOUNT_ID);
		editor.remove(TX_WEIBO_OPEN_ID);
		editor.remove(TX_WEIBO_ACCESS_TOKEN);
		editor.remove(TX_WEIBO_SESSION_ID);
		editor.remove(TX_WEIBO_PHOTO);
		editor.remove(TX_WEIBO_EXPIRE_TIME);
		editor.remove(TX_WEIBO_PWD);
		editor.remove(SINA_WEIBO_ACCOUNT_ID);
		editor.remove(SINA_WEIBO_OPEN_ID);
		editor.remove(SINA_WEIBO_ACCESS_TOKEN);
		editor.remove(SINA_WEIBO_SESSION_ID);
		editor.remove(SINA_WEIBO_PHOTO);
		editor.remove(SINA_WEIBO_EXPIRE_TIME);
		editor.remove(SINA_WEIBO_PWD);
		editor.remove(MIKU_ACCOUNT_ID);
		editor.remove(MIKU_OPEN_ID);
		editor.remove(MIKU_ACCESS_TOKEN);
		editor.remove(MIKU_SESSION_ID);
		editor.remove(MIKU_PHOTO);
		editor.remove(MIKU_EXPIRE_TIME);
		editor.remove(MIKU_PWD);
		// Removing the shared flag resets getCurrentLoginInfo to its false default.
		editor.remove(IS_THREE_LOGIN);
		editor.commit();
	}

	/**
	 * 保存刷新时间
	 * 
	 * @param time
	 *            刷新时间
	 * @param rereshName
	 *            保存的名字
	 */
	public void saveLastRefreshTime(long time, String rereshName) {
		Editor editor = sharedPreferences.edit();
		// Stores under whatever key the caller names, such as one of the *_REFRESH_TIME constants;
		// read it back with getLongValue.
		editor.putLong(rereshName, time);
		editor.commit();
	}

	/**
	 * 根据名字获取long型数据，没有时返回-1
	 */
	public long getLongValue(String name) {
		// -1 marks absence, which a caller can't tell apart from a stored -1; a key that holds
		// another type makes getLong throw ClassCastException.
		return sharedPreferences.getLong(name, -1);
	}

	/**
	 * 根据名字获取int型数据，没有时返回-1
	 */
	public int getIntValue(String name) {
		// Same -1 convention as getLongValue; after clearSoundPlatformParams the sound keys read
		// as -1.
		return sharedPreferences.getInt(name, -1);
	}

	/**
	 * 根据名字获取String型的数据，没有时返回空字符串
	 */
	public String getStringValue(String name) {
		// An absent key comes back as an empty string rather than null, so callers need no null
		// check.
		return sharedPreferences.getString(name, "");
	}

	/**
	 * 根据名字设置String型数据
	 * 
	 * @param name
	 *            设置的名字
	 * @param data
	 *            设置的数据
	 */
	public void setStringValue(String name, String data) {
		Editor editor = sharedPreferences.edit();
		// Putting null removes the key, so a later getStringValue returns the empty default.
		editor.putString(name, data);
		editor.commit();
	}
	
	/**
	 * 根据名字设置int型数据
	 * 
	 * @param name
	 *            设置的名字
	 * @param data
	 *            设置的数据
	 */
	public void setIntValue(String name, int data) {
		Editor editor = sharedPreferences.edit();
		// Overwrites any int already stored under the name; reading the same name through
		// getLongValue or getBooleanValue throws ClassCastException.
		editor.putInt(name, data);
		editor.commit();
	}

	/**
	 * 保存声音平台相关参数
	 */
	public void saveSoundPlatformParams(Result result) {
		Editor editor = sharedPreferences.edit();
		// Copies three int fields from the Result, each overwriting any earlier value, including
		// an effect set by saveAeStatus.
		editor.putInt(SOUND_PLATFORM_DELAY, result.delay);
		editor.putInt(SOUND_PLATFORM_VOICE_VOLUMN, result.voiceVolumn);
		editor.putInt(SOUND_PLATFORM_EFFECT, result.effect);
		editor.commit();
	}
	
	/**
     * 清除声音平台参数
     */
	public void clearSoundPlatformParams() {
		Editor editor = sharedPreferences.edit();
		// Removes exactly the three keys saveSoundPlatformParams writes, in one commit.
		editor.remove(SOUND_PLATFORM_DELAY);
		editor.remove(SOUND_PLATFORM_VOICE_VOLUMN);
		editor.remove(SOUND_PLATFORM_EFFECT);
		editor.commit();
	}

	/**
	 * 保存音效
	 */
	public void saveAeStatus(int effect) {
		Editor editor = sharedPreferences.edit();
		// Touches only the effect key, leaving delay and volume as they were.
		editor.putInt(SOUND_PLATFORM_EFFECT, effect);
		editor.commit();
	}

	/**
	 * 根据名字获取boolean型数据，没有时返回false
	 */
	public boolean getBooleanValue(String name) {
		// Absent keys give false, the same default getCurrentLoginInfo uses for IS_THREE_LOGIN.
		return sharedPreferences.getBoolean(name, false);
	}

	/**
	 * 根据名字设置boolean型数据
	 * 
	 * @param name
	 *            设置的名字
	 * @param data
	 *            设置的数据
	 */
	public void setBooleanValue(String name, boolean data) {
		Editor editor = sharedPreferences.edit();
		// Writing IS_THREE_LOGIN through here changes the same flag every login save sets, and
		// getCurrentLoginInfo will report it.
		editor.putBoolean(name, data);
		editor.commit();
	}

}
