/*
 * Drives the settings menu reached after login: the 变更明细 list with its filters and document
 * downloads, and the update button that fetches either a newer client or the car library. Every
 * download runs through DownloadFileService, which the tests start by hand in runDownload.
 * DetailChangeActivity.downTaskList is the static queue shared by the screen and that service, so
 * it is emptied before each test. runDownload expects exactly one task in it. The tests that raise
 * the server's version settings set them back at their end, so later tests see client version 1
 * and no minimum.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draberia.msurvey.base.DownloadFileService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

/** Change details with their downloads, and the client / car-library update. */
public class SettingsUpdateTest extends AppTestBase {

	@Before
	public void noDownloadPending() {
		// The list is static and would keep a task queued by an earlier test, which would break
		// runDownload's check that exactly one task is queued.
		DetailChangeActivity.downTaskList.clear();
	}

	@Test
	public void changeDetailsListDownloadOntoTheSdCardAndOpen() throws Exception {
		SettingAct menu = settingsMenu();
		menu.findViewById(R.id.lin_change_detail).performClick();
		DetailChangeActivity d = SettingsTest.open(menu, DetailChangeActivity.class);
		// The first 0102086 request is sent when the screen opens, with all notices; the counts
		// are running totals, so each filter click below raises the target by one.
		waitForRequests("0102086", 1);
		assertEquals("定损工时标准调整,查勘照片上传规范", titles(d));
		d.findViewById(R.id.ids_button_fen).performClick(); // 分公司: the notices of the user's branch
		waitForRequests("0102086", 2);
		// The branch filter sends code 2 in its list request.
		assertEquals("2", lastRequest("0102086").get("code"));
		assertEquals("长沙分公司一码通上线", titles(d));
		d.findViewById(R.id.ids_button_all).performClick();
		// Going back to all notices puts the full list in the adapter again, so row 0 is 定损工时标准调整.
		waitForRequests("0102086", 3);

		View row = row(d, 0);
		row.findViewById(R.id.check).performClick();
		// Tapping 查看 before the file is on the card only shows a toast asking for the download.
		assertTrue(toasts().contains("请下载该文档"));
		row.findViewById(R.id.download).performClick();
		runDownload();
		File f = new File(Environment.getExternalStorageDirectory(), "msurvey/工时标准调整说明.xml");
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("<title>定损工时标准调整</title>"));
		// The finished download posts notification 1, whose tap intent opens the file.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(Intent.ACTION_VIEW, shadowOf(n.contentIntent).getSavedIntent().getAction()); // 下载成功，点击打开

		// With the file on the card, 查看 now starts an ACTION_VIEW activity for that same path.
		row.findViewById(R.id.check).performClick();
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(f.getPath(), view.getData().getPath());
	}

	@Test
	public void aSecondDownloadWaitsUntilTheFirstIsDone() throws Exception {
		login("test01", "123456");
		int before = server.received("0102086").size();
		// Building the activity directly skips the menu; its list request still goes out on start,
		// hence the total taken just before.
		DetailChangeActivity d = Robolectric.buildActivity(DetailChangeActivity.class).setup().get();
		waitForRequests("0102086", before + 1);
		row(d, 0).findViewById(R.id.download).performClick();
		row(d, 1).findViewById(R.id.download).performClick();
		// While the first task is still in downTaskList, a second download is refused with this
		// toast and nothing is queued.
		assertTrue(toasts().contains("有任务正在下载，稍后点击下载！"));
		runDownload();
		// The queue is empty after the first run, so the second row's download is accepted now.
		row(d, 1).findViewById(R.id.download).performClick();
		runDownload();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "msurvey/查勘照片上传规范.txt").length() > 0);
	}

	@Test
	public void carLibraryUpdateLandsWhereTheAppOpensItsDatabases() throws Exception {
		SettingAct menu = settingsMenu();
		// Before any update the second database version is 0 and no hourAssist database can be
		// opened.
		assertEquals(0, menu.get2NDBVersion());
		assertNull(menu.getDB("hourAssist"));
		menu.findViewById(R.id.lin_setting_update).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toasts().contains("车型库更新成功");
			}
		});
		// One update raises the version to 1 and fills the vehicle database, the databases named
		// by the car_vehicle and hourassist strings, and DZA2.
		assertEquals(1, menu.get2NDBVersion());
		assertEquals(4, count(menu.getVehicleDb(), "pb_carbrand"));
		assertEquals(4, count(menu.getDB(getString(R.string.car_vehicle)), "pb_carbrand"));
		assertEquals(3, count(menu.getDB(getString(R.string.hourassist)), "pb_SeriesGradeDictSmall"));
		assertTrue(count(menu.getDB("DZA2"), "pb_standardpart") > 0);

		menu.findViewById(R.id.lin_setting_update).performClick(); // now the versions match
		// toasts() returns every toast so far joined by newlines, so only the last line belongs to
		// this second click.
		String[] shown = toasts().split("\n");
		assertEquals("当前已是最新版本", shown[shown.length - 1]);
	}

	@Test
	public void newerClientIsDownloadedBeforeTheCarLibrary() throws Exception {
		// A server client version above the installed one makes the update fetch the client first.
		server.setSetting("apkVersion", "2");
		SettingAct menu = settingsMenu();
		menu.findViewById(R.id.lin_setting_update).performClick();
		runDownload();
		File apk = new File(Environment.getExternalStorageDirectory(), "msurvey/msurvey.apk");
		// Opening the apk as a zip and finding assets/version.txt shows a whole archive was
		// written.
		ZipFile z = new ZipFile(apk);
		assertNotNull(z.getEntry("assets/version.txt"));
		z.close();
		assertEquals(0, menu.get2NDBVersion()); // the car library waits for the next update
		server.setSetting("apkVersion", "1");
	}

	@Test
	public void clientBelowTheMinimumVersionMustUpdateBeforeLogin() throws Exception {
		server.setSetting("minApkVersion", "2");
		server.setSetting("apkVersion", "2");
		LoginActivity login = login("test01", "123456");
		assertNull(shadowOf(login).getNextStartedActivity()); // no main menu
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 下载最新版本
		// The button's work is posted, so the main looper is idled before looking for the started
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		runDownload();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "msurvey/msurvey.apk").length() > 0);
		server.setSetting("minApkVersion", "0");
		server.setSetting("apkVersion", "1");
	}

	// ---- helpers

	private SettingAct settingsMenu() throws Exception {
		LoginActivity login = login("test01", "123456");
		MainActivity main = SettingsTest.open(login, MainActivity.class);
		main.findViewById(R.id.setting_system).performClick();
		return SettingsTest.open(main, SettingAct.class);
	}

	/** Runs the DownloadFileService that the app started, until its queued download is done. */
	private void runDownload() throws Exception {
		Intent i;
		// getNextStartedService consumes each intent, so other services the app started are
		// skipped until the download service's intent comes up.
		do {
			i = shadowOf(app).getNextStartedService();
		} while (!i.getComponent().getClassName().equals(DownloadFileService.class.getName()));
		assertEquals(1, DetailChangeActivity.downTaskList.size());
		// The service is built from that intent and startCommand runs it with flags 0 and start id
		// 1.
		Robolectric.buildService(DownloadFileService.class, i).create().startCommand(0, 1);
		// An empty downTaskList is the sign used here that the download has finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DetailChangeActivity.downTaskList.isEmpty();
			}
		});
	}

	private static View row(DetailChangeActivity d, int pos) {
		ListView l = (ListView) d.findViewById(R.id.ids_list_compensation);
		// A null convertView makes the adapter inflate a new row for that position on each call.
		return l.getAdapter().getView(pos, null, l);
	}

	private static String titles(DetailChangeActivity d) {
		ListView l = (ListView) d.findViewById(R.id.ids_list_compensation);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Titles are joined with commas and no spaces, so two rows A and B give "A,B".
			sb.append(i > 0 ? "," : "").append(((TextView) row(d, i).findViewById(R.id.workDetailTitle)).getText());
		}
		return sb.toString();
	}

	private String getString(int id) {
		return app.getString(id);
	}

	private static int count(SQLiteDatabase db, String table) {
		// The table name is joined straight into the SQL; every call here passes a fixed name.
		Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
