package com.live.clm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.live.clm.AppTest;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.view.waterflow.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The start as a user meets it, and the start-up path's test: the replacement server runs on
 * 127.0.0.1 (AppTest saves its address as "current_address"), the manifest's Application is up,
 * and the launcher activity WelcomeActivity syncs the data and opens the home screen with the
 * server's rooms. Prints the screen reached and its rooms and writes target/start-screen.png.
 * Run it: mvn -B test -Dtest=StartAppTest
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class StartAppTest extends AppTest {

	@Test
	public void firstStartSyncsDataAndShowsRoomList() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// first start: the guide pages; reaching the last one starts the data sync
		ViewPager guide = welcome.findViewById(R.id.gift_view_pager);
		guide.setCurrentItem(1);
		guide.setCurrentItem(2);
		MainCLMActivity home = openHome(welcome);

		String dbName = CLMApplication.clmApplication.getSpReinstallClearData().getStringValue("fileVersionFileName_DB");
		assertTrue(dbName, dbName.endsWith(".zip"));
		assertTrue(CLMApplication.dataManager.queryLocalMobileActivity("mobile_activity_table").size() > 0);
		List<String> rooms = roomsShown(home);
		XListView list = home.findViewById(R.id.room_list);
		assertEquals(list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(), rooms.size());
		System.out.println("START: screen reached: " + home.getClass().getSimpleName());
		System.out.println("START: rooms shown (" + rooms.size() + "):");
		for (String room : rooms)
			System.out.println("START:   " + room);
		System.out.println("START: picture: " + snapshot(home, "start-screen.png"));

		// every later start skips the guide: the sync runs at once (the database is current now)
		home.finish();
		assertTrue(roomsShown(openHome(Robolectric.buildActivity(WelcomeActivity.class).setup().get())).size() > 0);
	}

	@Test
	public void startWithoutNetworkOffersNetworkSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		TextView toSettings = popup.getContentView().findViewById(R.id.net_id_ok);
		assertEquals(welcome.getString(R.string.miku_btn_network_setting), toSettings.getText().toString());
		toSettings.performClick();
		Intent settings = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
		// back from the settings with the network on: the sync runs and the home screen opens
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(welcome).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertTrue(roomsShown(openHome(welcome)).size() > 0);
	}

	@Test
	public void laterStartOpensHomeWhenTheSyncFails() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("clm.preferences", Context.MODE_PRIVATE).edit()
				.putBoolean("FIRST_START", false).commit();
		// the server fails the version query, then the database download, then (database in) the device-activity query
		for (String step : new String[] {"queryFileName.do", "/img/sqliteDir/", "mobileActivity.do"}) {
			server.drop(step);
			openHome(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).finish();
		}
		String installed = installedDb();
		assertTrue(installed, installed.endsWith(".zip"));
		// a database zip that does not unzip is not recorded as installed
		server.drop(null);
		server.dbZip(cutShortDbZip());
		openHome(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).finish();
		assertEquals(installed, installedDb());
	}

	/** RoomListActivity's database check and the device-activity refresh tell their listener of a failed step. */
	@Test
	public void dataUpdatesReportAFailedStep() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (String step : new String[] {"queryFileName.do", "/img/sqliteDir/"}) {
			server.drop(step);
			assertEquals("failed", outcome(l -> new UpdateData(app, l).update()));
		}
		server.drop("mobileActivity.do");
		assertEquals("failed", outcome(l -> new UpdateMobileActivityData(app, l).update()));
		server.drop(null);
		server.dbZip(cutShortDbZip());
		assertEquals("failed", outcome(l -> new UpdateData(app, l).update()));
		assertEquals("", installedDb());
	}

	static class Outcome implements UpdateData.UpdateListener, UpdateMobileActivityData.UpdateMobileActivityListener {
		volatile String word;

		public void updateSuccess() {
			word = "success";
		}

		public void updateFailed() {
			word = "failed";
		}
	}

	/** Runs one update and waits for its listener's word: "success" or "failed". */
	static String outcome(Consumer<Outcome> update) {
		Outcome o = new Outcome();
		update.accept(o);
		waitFor(() -> o.word != null);
		return o.word;
	}

	static String installedDb() {
		return CLMApplication.clmApplication.getSpReinstallClearData().getStringValue("fileVersionFileName_DB");
	}

	/** A corrupt database archive: the app's zip cut to half its length. */
	static File cutShortDbZip() throws IOException {
		byte[] zip = Files.readAllBytes(new File("src/main/assets/miku_live/miku_live.zip").toPath());
		File cut = new File("target", "miku_live_cut.zip");
		Files.write(cut.toPath(), Arrays.copyOf(zip, zip.length / 2));
		return cut;
	}

	/** Waits for WelcomeActivity to open the home screen, runs it and waits for its rooms. */
	static MainCLMActivity openHome(WelcomeActivity welcome) {
		// the sync's listener runs on UpdateAllData's own thread: it starts the home screen, then finishes
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null && welcome.isFinishing());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainCLMActivity.class.getName(), next.getComponent().getClassName());
		MainCLMActivity home = Robolectric.buildActivity(MainCLMActivity.class, next).setup().get();
		XListView list = home.findViewById(R.id.room_list);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return home;
	}

	/** The room rows the list shows, laid out at a phone's size: name, number, people online. */
	static List<String> roomsShown(Activity a) {
		layOut(a);
		List<String> rooms = new ArrayList<String>();
		XListView list = a.findViewById(R.id.room_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = row.findViewById(R.id.room_name);
			if (name != null)
				rooms.add(name.getText() + " " + ((TextView) row.findViewById(R.id.room_no)).getText() + ", "
						+ ((TextView) row.findViewById(R.id.room_people_num)).getText() + " online");
		}
		return rooms;
	}

	/** Lays the screen out at the display's size (480 x 800 px, hdpi). */
	static View layOut(Activity a) {
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		return root;
	}

	static String snapshot(Activity a, String name) throws Exception {
		View root = layOut(a);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
