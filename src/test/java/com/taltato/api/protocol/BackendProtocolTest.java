/*
 * Drives the app's protocol packet classes through NetworkService against the server inherited
 * from AppTest, then checks the server's state directly through userInfo, events, billStatus and
 * isFollowing. send passes a packet to commonRequest or queryListRequest, waits on a latch for
 * either callback and returns the reply bytes, or null after an error; each packet class then
 * parses those bytes through its byte[] constructor. Within a test method the requests run in
 * sequence and later checks depend on earlier ones: a repeated nickname, a second check-in or
 * claim, a balance built up by earlier steps.
 */
package com.taltato.api.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.live.clm.AppTest;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.DomXml;
import com.taltato.api.data.model.ClientTask;
import com.taltato.api.data.model.MobileActivity;
import com.taltato.api.data.model.VersionInfo;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.NetworkService;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.util.PassWordUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The replacement backend (stubs/server) as the app's own protocol classes and NetworkService
 * reach it: one request per domain, a refused one where the server refuses, and its state after.
 */
public class BackendProtocolTest extends AppTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final NetworkService net = new NetworkService();

	/**
	 * Adds each name=value string as a parameter and returns the same packet with its own type, so
	 * it can be passed straight to send and the parsing constructors.
	 */
	private static <T extends INetworkPacket> T with(T p, String... params) {
		for (String s : params)
			p.addParam(s);
		return p;
	}

	/** commonRequest, or queryListRequest for a list: the reply forwarded to the caller, null if none. */
	private byte[] send(INetworkPacket p, boolean list) throws InterruptedException {
		// A one-slot array lets the anonymous callback hand back the reply; countDown after the
		// write and await before the read make it visible to this thread.
		final byte[][] got = new byte[1][];
		final CountDownLatch done = new CountDownLatch(1);
		RespCallBack cb = new RespCallBack() {
			public void receiveData(byte[] data) {
				got[0] = data;
				done.countDown();
			}

			// On error the slot stays null, so the caller gets null for its parse.
			public void error(int errorNo) {
				done.countDown();
			}
		};
		// List requests take a Query; any other packet fails the cast.
		if (list)
			net.queryListRequest(ctx, (Query) p, cb);
		else
			net.commonRequest(ctx, p, cb);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return got[0];
	}

	private byte[] send(INetworkPacket p) throws InterruptedException {
		return send(p, false);
	}

	private static String code(byte[] reply) {
		return new INetworkPacket(reply).getResultCode();
	}

	/**
	 * Reads the server's stored user record directly, bypassing the protocol, to confirm what a
	 * request changed.
	 */
	private Object info(int id, String key) {
		return server.userInfo(id).get(key);
	}

	@Test
	public void accountsAndProfile() throws Exception {
		// The MAC text is Base64-encoded and then URL-encoded, since Base64 output can contain + /
		// = and DEFAULT appends a newline.
		String mac = "mac=" + URLEncoder.encode(Base64.encodeToString("aa:bb".getBytes(), Base64.DEFAULT), "UTF-8");
		byte[] reg = send(with(new RegisterMikuId(), "nicknm=" + URLEncoder.encode("新粉丝", "UTF-8"), "userpwd=secret99",
				"deviceSource=3", "usersource=0", mac, "oemId=1"));
		// The new user id comes from the raw JSON reply, as the string field userid inside
		// resultObjec.
		int id = Integer.parseInt(new JSONObject(new String(reg, "UTF-8")).getJSONObject("resultObjec").getString("userid"));
		assertEquals("新粉丝", info(id, "nickName"));
		// A new account starts with 2000 in kcurrency.
		assertEquals("2000", info(id, "kcurrency"));
		// The same nickname with another password is refused with failure and a message.
		byte[] again = send(with(new RegisterMikuId(), "nicknm=" + URLEncoder.encode("新粉丝", "UTF-8"), "userpwd=other99"));
		assertEquals("failure", code(again));
		assertEquals("昵称已存在", new RegisterMikuId(again).getResultMsg());

		// Login sends the MD5 hash of the password, and the reply echoes that hash back as pwd.
		String hash = PassWordUtil.MD5Encrypt("secret99");
		UserQQLogin login = new UserQQLogin(send(with(new UserQQLogin(), "userid=" + id, "userpwd=" + hash, "deviceSource=3", "loginway=1")));
		assertEquals(String.valueOf(id), login.getLoginInfo().getAccountid());
		assertEquals(hash, login.getLoginInfo().getPwd());
		UserQQLogin wrong = new UserQQLogin(send(with(new UserQQLogin(), "userid=" + id, "userpwd=" + PassWordUtil.MD5Encrypt("secret98"),
				"deviceSource=3", "loginway=1")));
		assertEquals("failure", wrong.getResultCode());
		// A refused login still parses to a login info object, only with no account id.
		assertNull(wrong.getLoginInfo().getAccountid());

		// The tourist query needs no parameters; the id it returns belongs to a user whose uuid is
		// temp_tourist.
		int tourist = new TouristNumberQuery(send(new TouristNumberQuery())).gettouristNumber().getAccountid();
		assertEquals("temp_tourist", info(tourist, "uuid"));

		assertEquals("新粉丝", new UserInfoQuery(send(with(new UserInfoQuery(), "accountid=" + id))).getUserInfo().getNickName());
		// The update authenticates with the MD5 hash; the birth date goes out unpadded as 2000-1-2
		// and is stored as 2000-01-02.
		assertEquals("success", code(send(with(new UserinfoUpdate(), "account=" + id, "password=" + hash,
				"nickName=" + URLEncoder.encode("改名了", "UTF-8"), "userBirth=2000-1-2", "userCiryCode=" + URLEncoder.encode("苏州", "UTF-8"), "way=1"))));
		// A wrong hash is refused and changes nothing: the nickname checked below is still the one
		// from the successful update.
		assertEquals("failure", code(send(with(new UserinfoUpdate(), "account=" + id, "password=" + PassWordUtil.MD5Encrypt("x"),
				"nickName=bad", "way=1"))));
		assertEquals("改名了", info(id, "nickName"));
		assertEquals("2000-01-02", info(id, "userBirth"));
		assertEquals("苏州", info(id, "userCiryCode"));
	}

	@Test
	public void roomsAndRoomServer() throws Exception {
		// District 13 lists 3 rooms with 8001 first; the teachColumn district lists 2.
		RoomInfoQuery home = new RoomInfoQuery(send(with(new RoomInfoQuery(), "roomDistrictID=13", "isMobileAndroid=1"), true));
		assertEquals(3, home.getRoomInfoList().size());
		assertEquals("8001", home.getRoomInfoList().get(0).getRoomCode());
		assertEquals(2, new RoomInfoQuery(send(with(new RoomInfoQuery(), "roomDistrictID=teachColumn"), true)).getRoomInfoList().size());

		final byte[][] got = new byte[2][];
		for (final String room : new String[] {"8001", "7777"}) {
			RoomIpAndPortQuery q = new RoomIpAndPortQuery();
			q.addParam("roomCode=" + room);
			// There is no latch here and got is read right after the loop, so this test needs
			// commonRequestNew to deliver its reply before returning.
			net.commonRequestNew(ctx, q, new RespCallBack() {
				public void receiveData(byte[] data) {
					// The room code picks the slot: 8001 fills 0, the other code fills 1.
					got[room.equals("8001") ? 0 : 1] = data;
				}

				public void error(int errorNo) {
				}
			});
		}
		// Room 8001 resolves to the local address and port; the unknown room 7777 gives success
		// code FAILE and no address object.
		RoomIpAndPortQuery found = new RoomIpAndPortQuery(got[0]), missing = new RoomIpAndPortQuery(got[1]);
		assertEquals("127.0.0.1:8118", found.getRoomIpAndPort().getIp() + ":" + found.getRoomIpAndPort().getPort());
		assertEquals("FAILE", missing.getSuccessCode());
		assertNull(missing.getRoomIpAndPort());
	}

	@Test
	public void checkInAndTaskReward() throws Exception {
		// Account 10000 starts with today's status 1; the first check-in succeeds, a second the
		// same day is refused, and the status turns 0 with one log entry.
		assertEquals("1", new QueryRegister(send(with(new QueryRegister(), "accountId=10000", "systemMark=5"))).getRegister().getToDayStaus());
		assertEquals("success", code(send(with(new DayRegister(), "accountId=10000", "systemMark=5"))));
		assertEquals("failure", code(send(with(new DayRegister(), "accountId=10000", "systemMark=5"))));
		QueryRegister after = new QueryRegister(send(with(new QueryRegister(), "accountId=10000", "systemMark=5")));
		assertEquals("0", after.getRegister().getToDayStaus());
		assertEquals(1, after.getRegister().getRegisterLogList().size());
		// Claiming reg_day1 brings kcurrency to 1005; claiming it again is refused.
		assertEquals("success", code(send(with(new ReceiveRegisterSub(), "accountId=10000", "systemMark=5", "configId=reg_day1"))));
		assertEquals("1005", info(10000, "kcurrency"));
		assertEquals("failure", code(send(with(new ReceiveRegisterSub(), "accountId=10000", "systemMark=5", "configId=reg_day1"))));

		// Keeps the last task coded mobileSignTask; if none matches, sign stays null and the next
		// line throws.
		ClientTask sign = null;
		for (ClientTask t : new ClientTaskQuery(send(with(new ClientTaskQuery(), "accountid=10000"))).getClientTaskList())
			if (t.getTaskCode().equals("mobileSignTask"))
				sign = t;
		// After the check-in the sign task has status 3 and its reward can be taken once, raising
		// the balance from 1005 by its resCount.
		assertEquals("3", sign.getAccountTaskStaus());
		assertEquals("success", code(send(with(new TaskReward(), "accountid=10000", "taskuuid=" + sign.getTaskUuid()))));
		assertEquals("failure", code(send(with(new TaskReward(), "accountid=10000", "taskuuid=" + sign.getTaskUuid()))));
		assertEquals(String.valueOf(1005 + sign.getResCount()), info(10000, "kcurrency"));
	}

	@Test
	public void coinsBillsAndRecords() throws Exception {
		// Exchanging 100 points succeeds with result 1 and a coin total of 1010; 500 gets result 0
		// and leaves the coins at 1010 and the points at 100.
		ExchangeScoreActionQuery ok = new ExchangeScoreActionQuery(send(with(new ExchangeScoreActionQuery(), "userid=10000", "scoreNumber=100")));
		assertEquals(1, ok.getExchangeScoreAction().getiExchangeResult());
		assertEquals(1010, ok.getExchangeScoreAction().getTotalcuMoney());
		ExchangeScoreActionQuery over = new ExchangeScoreActionQuery(send(with(new ExchangeScoreActionQuery(), "userid=10000", "scoreNumber=500")));
		assertEquals(0, over.getExchangeScoreAction().getiExchangeResult());
		assertEquals("1010", info(10000, "kcurrency"));
		assertEquals("100", info(10000, "integral"));

		// kubi_30 is priced 30; an unknown goods code gives failure and no price object.
		assertEquals(30, new GoodsPriceQuery(send(with(new GoodsPriceQuery(), "goodsCode=kubi_30"))).getGoodsPrice().getPrice());
		GoodsPriceQuery unknown = new GoodsPriceQuery(send(with(new GoodsPriceQuery(), "goodsCode=kubi_31")));
		assertEquals("failure", unknown.getResultCode());
		assertNull(unknown.getGoodsPrice());
		// A new bill starts in status 0 on the server.
		String billno = new BillInsertSubmit(send(with(new BillInsertSubmit(), "accountid=10000", "goodsCode=kubi_30"))).getBillInsert().getBillno();
		assertEquals("0", server.billStatus(billno));

		assertNull(new TransRecordQuery(send(with(new TransRecordQuery(), "suserid=10000", "tuserid=10000"))).getTransRecordList()); // no records: no list
		// Records between two different users are refused.
		assertEquals("failure", code(send(with(new TransRecordQuery(), "suserid=10000", "tuserid=10001"))));
	}

	@Test
	public void shareFollowFeedbackAndReport() throws Exception {
		// The first share text contains the literal #yqm# marker.
		assertTrue(new RoomShareQuery(send(with(new RoomShareQuery(), "systemType=1"), true)).getRoomSharesList().get(0).getShareContent()
				.contains("#yqm#"));
		assertTrue(Integer.valueOf(new UserInvitationCode(send(with(new UserInvitationCode(), "accountid=10000"))).getInvitationCode()
				.getInvitationCode()) > 0);
		// Share type 4 is accepted and 9 refused; only the accepted one is logged as a share
		// event.
		assertEquals("success", code(send(with(new AddShareStatisic(), "accountid=10000", "shareType=4"))));
		assertEquals("failure", code(send(with(new AddShareStatisic(), "accountid=10000", "shareType=9"))));
		assertEquals(1, server.events("share").size());

		// Following yourself is refused; following 10001 is stored, reported with state 1 in the
		// attention list and raises 10001's fansCounts to 1.
		assertEquals("success", code(send(with(new AttentionAddOrCancelQuery(), "attentionId=10000", "beAttentionId=10001"))));
		assertEquals("failure", code(send(with(new AttentionAddOrCancelQuery(), "attentionId=10000", "beAttentionId=10000"))));
		assertTrue(server.isFollowing(10000, 10001));
		assertEquals(1, new AttentionQuery(send(with(new AttentionQuery(), "attentionId=10000", "beAttentionId=10001"), true))
				.getAttentionlList().get(0).getMyAttentionState());
		assertEquals("1", info(10001, "fansCounts"));

		// Feedback and report both land in the question events, in order; a feedback with only a
		// title is refused and not logged.
		assertEquals("success", code(send(with(new Feedback(), "questionTitle=意见标题", "questionContent=声音有点小", "contactWay=qq"))));
		assertEquals("success", code(send(with(new Report(), "questionTitle=举报", "questionContent=举报", "qUserid=10000"))));
		assertEquals("failure", code(send(with(new Feedback(), "questionTitle=意见标题"))));
		List<java.util.Map<String, String>> questions = server.events("question");
		assertEquals(2, questions.size());
		assertEquals("声音有点小", questions.get(0).get("questionContent"));
		assertEquals("10000", questions.get(1).get("qUserid"));
	}

	@Test
	public void statisticsSessionsActivitiesAndApps() throws Exception {
		// The official OEM code maps to id 1, which the click below reports.
		assertEquals(1, new OEMIdQuery(send(with(new OEMIdQuery(), "oemCode=official"), true)).getOemid());
		assertEquals("success", code(send(with(new OEMClick(), "oemid=1"))));
		// loginType 1 opens a session and returns its out-login id; loginType 2 closes it, and
		// closing it again is refused. Two appSession events remain.
		String out = new InAndOut(send(with(new InAndOut(), "oemid=1", "loginType=1", "mac=aa:bb"))).getOutLoginId();
		assertEquals("success", code(send(with(new InAndOut(), "loginType=2", "loginid=" + out))));
		assertEquals("failure", code(send(with(new InAndOut(), "loginType=2", "loginid=" + out))));
		// This packet's values are sent Base64 and then URL-encoded, yet the server logs them
		// decoded, as the inRoomTimes of 42 shows.
		assertEquals("success", code(send(with(new StayInRoom30sec(), "oemid=" + b64("1"), "mac=" + b64("aa:bb"), "inRoomTimes=" + b64("42")))));
		assertEquals("success", code(send(with(new LoginAndStayInApp30sec(), "accountid=10000", "onlinesecond=30", "way=1"))));
		assertEquals("1", server.events("oemClick").get(0).get("oemid"));
		assertEquals(2, server.events("appSession").size());
		assertEquals("42", server.events("roomStay").get(0).get("inRoomTimes"));
		assertEquals("30", server.events("online").get(0).get("onlinesecond"));

		assertEquals("WebCode", new MobileActivityQuery(send(with(new MobileActivityQuery(), "appType=1"), true)).getMobileActivityList().get(0)
				.getActioncode());
		assertEquals("com.android.settings", new ProductSpreadConfigQuery(send(with(new ProductSpreadConfigQuery(), "type=2"), true))
				.getProductSpreadConfigList().get(0).getPackageName());
		// The result code sits inside the nested time activity object; account 123 gets failure.
		assertEquals("success", new TimeActivityQuery(send(with(new TimeActivityQuery(), "accountid=10000"))).getQueryTimeActivity().getResultCode());
		assertEquals("failure", new TimeActivityQuery(send(with(new TimeActivityQuery(), "accountid=123"))).getQueryTimeActivity().getResultCode());
	}

	/**
	 * The same encoding as the mac parameter: Base64 with its trailing newline, then URL-encoded.
	 */
	private static String b64(String s) throws Exception {
		return URLEncoder.encode(Base64.encodeToString(s.getBytes(), Base64.DEFAULT), "UTF-8");
	}

	/** The error code the last download reported, 0 if none. */
	private int downloadError;

	/** HttpDownLoad into dir/name, resuming after the bytes already there; true when it finished. */
	private boolean download(File dir, String name, String url) {
		// Reset so a code left by an earlier download can't satisfy a later check.
		downloadError = 0;
		final boolean[] done = {false};
		// run executes on the test thread and done is read right after it, so the download has to
		// report before run returns.
		new HttpDownLoad(ctx, name, dir.getPath(), url, new HttpDownLoad.HttpRespProgressCallBack() {
			public void downRefresh(Context c, File f, int pro) {
			}

			public void bufferReady(Context c, File f) {
			}

			public void downFilished(Context c, File f) {
				done[0] = true;
			}

			public void error(int errorNo) {
				downloadError = errorNo;
			}
		}).run();
		return done[0];
	}

	/** DataManager's own requests: the activity list into the local table (an empty one too) and a photo the server lacks. */
	@Test
	public void dataManagerActivitiesAndPhotos() {
		// Copy-on-write so the callback can add lists from another thread while waitFor polls the
		// size.
		final List<List<MobileActivity>> lists = new CopyOnWriteArrayList<List<MobileActivity>>();
		DataManager.QueryCallback<List<MobileActivity>> cb = new DataManager.QueryCallback<List<MobileActivity>>() {
			public void error(int errorNo) {
			}

			public void receiveObject(List<MobileActivity> list) {
				lists.add(list);
			}
		};
		DataManager dm = CLMApplication.clmApplication.getDataManager();
		// appType 1 yields 5 activities; appType 9 yields an empty list that still arrives through
		// receiveObject, not as an error.
		dm.queryMobileActivityFormNet(ctx, "mobile_activity_table", with(new MobileActivityQuery(), "appType=1"), cb);
		waitFor(() -> lists.size() == 1);
		assertEquals(5, lists.get(0).size());
		dm.queryMobileActivityFormNet(ctx, "mobile_activity_table", with(new MobileActivityQuery(), "appType=9"), cb);
		waitFor(() -> lists.size() == 2);
		assertEquals(0, lists.get(1).size());

		final int[] failed = {0};
		// The server has no such photo, so the download must reach error.
		dm.getUserPhoto(ctx, "nobody.jpg", new HttpDownLoad.HttpRespProgressCallBack() {
			public void downRefresh(Context c, File f, int pro) {
			}

			public void bufferReady(Context c, File f) {
			}

			public void downFilished(Context c, File f) {
			}

			public void error(int errorNo) {
				failed[0] = errorNo;
			}
		});
		waitFor(() -> failed[0] == 2); // NetworkService reports every failure as 2
	}

	@Test
	public void staticFilesDatabaseZipAndUpdateXml() throws Exception {
		final DBInfoQuery[] db = new DBInfoQuery[2];
		final CountDownLatch both = new CountDownLatch(2);
		// Both requests are in flight at once; each callback fills the slot for its file code and
		// the latch waits for both.
		for (final String file : new String[] {"sqliteClmFile", "other"})
			net.commonRequestDB(ctx, with(new DBInfoQuery(), "FileVersion.fileCode=" + file), new RespCallBack() {
				public void receiveData(byte[] data) {
					db[file.equals("other") ? 1 : 0] = new DBInfoQuery(data);
					both.countDown();
				}

				public void error(int errorNo) {
				}
			});
		assertTrue(both.await(10, TimeUnit.SECONDS));
		// The unknown file code parses to no db info; the known one names the zip fetched below.
		assertNull(db[1].getdbInfo());
		String zipName = db[0].getdbInfo().getFileVersionFileName();

		// The packaged asset is read relative to the working directory the tests run in.
		byte[] asset = Files.readAllBytes(new File("src/main/assets/miku_live/miku_live.zip").toPath());
		File dir = ctx.getCacheDir();
		try (FileOutputStream head = new FileOutputStream(new File(dir, zipName))) {
			head.write(asset, 0, 1000); // an interrupted earlier download: HttpDownLoad asks for the rest with a Range
		}
		// The resumed download must leave the file equal to the asset byte for byte: the first
		// 1000 bytes plus the rest.
		assertTrue(download(dir, zipName, DataManager.DBINFOSITE + "/" + zipName));
		assertArrayEquals(asset, Files.readAllBytes(new File(dir, zipName).toPath()));
		server.honourRanges(false); // a server that answers the Range with the whole file (200)
		try (FileOutputStream head = new FileOutputStream(new File(dir, zipName))) {
			head.write(asset, 0, 1000);
		}
		// When the server ignores the Range and sends the whole file, the result must still equal
		// the asset rather than 1000 bytes followed by a full copy.
		assertTrue(download(dir, zipName, DataManager.DBINFOSITE + "/" + zipName));
		assertArrayEquals(asset, Files.readAllBytes(new File(dir, zipName).toPath()));
		assertFalse(download(dir, "gone.zip", DataManager.DBINFOSITE + "/gone.zip"));
		assertEquals(-1, downloadError); // 404: reported as file not found
		// The failed download leaves an empty file behind.
		assertEquals(0, new File(dir, "gone.zip").length());
		new HttpDownLoad(ctx, "gone.zip", dir.getPath(), DataManager.DBINFOSITE + "/gone.zip", null).run(); // the face and gift tasks pass no callback
		// A missing XML file parses to an empty list rather than failing.
		assertTrue(new DomXml().getVersionInfosFromXml(dir.getPath(), "absent.xml", ctx).isEmpty());

		assertTrue(download(dir, "android_live_update_info.xml", DataManager.VERSIONINFOSITE + "/android_live_update_info.xml"));
		// The first entry of the downloaded update XML.
		VersionInfo v = new DomXml().getVersionInfosFromXml(dir.getPath(), "android_live_update_info.xml", ctx).get(0);
		assertEquals(Arrays.asList("1", "0", "miku_live.apk"), Arrays.asList(v.getVersionCode(), v.getReleaseType(), v.getUpdateUrl()));
		// The server logs requests it cannot match, and the first such request is the missing zip.
		assertTrue(server.events("unknown").get(0).get("request").endsWith("gone.zip"));
	}
}
