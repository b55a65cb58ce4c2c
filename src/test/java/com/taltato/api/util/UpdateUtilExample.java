package com.taltato.api.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import com.live.clm.AppTest;
import com.live.clm.activity.SetAboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * An example of the self-hosted updater UpdateUtil, which no screen calls: it fetches
 * /img/clmappUpdate/android_live_update_info.xml from the server, compares its versionCode with the
 * app's (both 1 here), and tells the user. Run it alone: mvn -B test -Dtest=UpdateUtilExample
 */
public class UpdateUtilExample extends AppTest {
	@Test
	public void checkAgainstServerXml() {
		Activity a = Robolectric.buildActivity(SetAboutActivity.class).setup().get();
		int result = UpdateUtil.checkVersion(a); // 0/1 newer version (optional/forced), 2 up to date, 3 offline, 4 failed
		assertEquals(2, result);
		UpdateUtil.updateVersion(a, result);
		ShadowLooper.idleMainLooper();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前使用的已是最新版本.", org.robolectric.Shadows.shadowOf(d).getMessage().toString());
	}

	/** The XML names miku_live.apk, which this server does not have: the download fails (3), no installer starts. */
	@Test
	public void apkMissingOnServerIsAFailedDownload() {
		Activity a = Robolectric.buildActivity(SetAboutActivity.class).setup().get();
		UpdateUtil.checkVersion(a);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(3, UpdateUtil.downloadApk(a));
	}
}
