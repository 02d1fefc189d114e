/*
 * Tests 系统设置, reached from the login screen or the main menu. They cover parameter settings and
 * their refusals, relevance options, the phone number, and the bank update that merges the
 * server's newer rows into the app's bank database. The static helpers open, ok, text and tab are
 * shared with SettingsScreensTest. Bank tests count rows in the bank SQLite database and wait for
 * isUpdateBankDBNow to turn false, because the merge finishes after the 0102081 reply arrives.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.draberia.msurvey.data.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.Callable;

/** 系统设置: server settings, relevance options and phone number, bank data update. */
public class SettingsTest extends AppTestBase {

	/**
	 * Settings saved before any session are the ones the next login uses. The port starts at 1, so
	 * the later login can only reach the fake server through the port entered here.
	 */
	@Test
	public void serverSettingsFromTheLoginScreenAreWhereLoginThenGoes() throws Exception {
		app.getConfig().setPortNumber(1); // nothing listens there
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.picc_name_id).performClick();
		SettingAct menu = open(login, SettingAct.class);
		assertEquals(View.GONE, menu.findViewById(R.id.lin_setting_update).getVisibility()); // no session: only 参数设置
		menu.findViewById(R.id.lin_setting).performClick();
		SettingActivity s = open(menu, SettingActivity.class);
		// Tab 1 turns 自动保存 on, which makes the auto-save time subject to the range check and to
		// storage.
		tab(s, R.id.self_tab_openclose, 1).performClick(); // 自动保存 开
		text(s, R.id.carnumber, "湘B");
		text(s, R.id.localnumber, "0732");
		text(s, R.id.pagenumber, "20");
		text(s, R.id.mainaddress, "127.0.0.1");
		// The fake server's own port, so login in this test goes to it.
		text(s, R.id.portnumber, String.valueOf(server.getPort()));
		text(s, R.id.auto_save_time, "45");
		ok(s).performClick();
		assertTrue(toasts().contains("设置已保存"));
		assertTrue(s.isFinishing());
		Config c = app.getConfig();
		assertEquals("湘B|0732|20|127.0.0.1|45", c.getCarNumber() + "|" + c.getLocalNumber() + "|" + c.getListCapacity() + "|"
				+ c.getMainAddress() + "|" + c.getAutoSaveTime());

		assertEquals(MainActivity.class, nextStarted(login("test01", "123456")));
		assertEquals("test01", lastRequest("0102022").get("userId"));
	}

	/**
	 * Each row holds page size, address, auto-save time and the expected message. Each click must
	 * show that message as its newest toast and leave the screen open.
	 */
	@Test
	public void settingsRefuseEmptyZeroOrLargePageSizeBadAddressAndAutoSaveTimeOutOfRange() throws Exception {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tab(s, R.id.self_tab_openclose, 1).performClick();
		String[][] refused = { { "", "127.0.0.1", "45", "每页记录数不能设置为空，请重新设置" },
				{ "0", "127.0.0.1", "45", "每页记录数不能设置为0，请重新设置" },
				{ "101", "127.0.0.1", "45", "每页记录数不能超过100" },
				{ "30", "300.1.1.1", "45", "主服务器地址格式不正确" }, // the input filter drops it, leaving the field empty
				{ "30", "127.0.0.1", "29", "自动保存时长须在30到90分钟之间" },
				{ "30", "127.0.0.1", "91", "自动保存时长须在30到90分钟之间" } };
		for (String[] r : refused) {
			text(s, R.id.pagenumber, r[0]);
			text(s, R.id.mainaddress, r[1]);
			text(s, R.id.auto_save_time, r[2]);
			ok(s).performClick();
			// toasts() joins all toasts with newlines, so the last element is the one this click
			// produced.
			String[] shown = toasts().split("\n");
			assertEquals(r[3], shown[shown.length - 1]);
			assertFalse(s.isFinishing());
		}
		// The last three rows carry a valid page size of 30 but fail on other fields. The config
		// not holding 30 shows that a refused save stores nothing.
		assertTrue(app.getConfig().getListCapacity() != 30); // nothing stored

		tab(s, R.id.self_tab_openclose, 2).performClick(); // 自动保存 关: its time is neither checked nor stored
		int kept = app.getConfig().getAutoSaveTime();
		// The last row's values are still in the fields: page size 30 and the address pass, and
		// with auto-save off the out-of-range time 91 is ignored.
		ok(s).performClick();
		assertTrue(s.isFinishing());
		assertEquals(30, app.getConfig().getListCapacity());
		assertEquals(kept, app.getConfig().getAutoSaveTime());
	}

	/**
	 * Unchecking cb_replace_pq and cb_repair_cz stores false for relevanceReplacePQ and
	 * relevanceRepairCZ, while the other two stay true. The phone number is saved from its own
	 * screen.
	 */
	@Test
	public void relevanceOptionsAndPhoneNumberAreStoredFromTheSettingsMenu() throws Exception {
		SettingAct menu = settingsMenu();
		menu.findViewById(R.id.lin_setting_relevance).performClick();
		RelevanceSettingActivity r = open(menu, RelevanceSettingActivity.class);
		// Opening the relevance screen finishes the menu, so the phone number step logs in and
		// opens a fresh one.
		assertTrue(menu.isFinishing());
		((CheckBox) r.findViewById(R.id.cb_replace_pq)).setChecked(false);
		((CheckBox) r.findViewById(R.id.cb_repair_cz)).setChecked(false);
		ok(r).performClick();
		Config c = app.getConfig();
		assertEquals("true false false true", c.getRelevanceReplaceCZ() + " " + c.getRelevanceReplacePQ() + " "
				+ c.getRelevanceRepairCZ() + " " + c.getRelevanceRepairPQ());

		menu = settingsMenu();
		menu.findViewById(R.id.lin_setting_phonenumber).performClick();
		PhoneNumberActivity p = open(menu, PhoneNumberActivity.class);
		((EditText) p.findViewById(R.id.phonenumber)).setText("13912345678");
		ok(p).performClick();
		assertEquals("13912345678", app.getConfig().getPhoneNumber());
	}

	@Test
	public void bankUpdateUpsertsNewerRowsThenSaysItIsCurrent() throws Exception {
		SettingAct menu = settingsMenu();
		// Counts are taken relative to the shipped data, so only the rows the update adds are
		// asserted.
		int areas = count("ts_bankarea", null);
		// The first update sends the shipped version. It stores the server's newer version and
		// adds two areas and three accounts for area 5510. The second update sends the current
		// area count and is told nothing is newer.
		bankUpdate(menu, 1);
		assertEquals(1717200000000L, app.getConfig().getBankDBVersion());
		assertTrue(toasts().contains("银行信息更新成功！"));
		assertEquals(areas + 2, count("ts_bankarea", null)); // 长沙, 株洲
		assertEquals(3, count("ts_bankaccount", "5510"));
		assertEquals("1395217533551", lastRequest("0102081").get("bankDBVersion")); // the version the app ships with

		bankUpdate(menu, 2);
		assertEquals(String.valueOf(areas + 2), lastRequest("0102081").get("tsBankarea_account"));
		assertTrue(toasts().contains("您系统中的银行信息已经是最新版本，无需再次更新！"));
		assertEquals(areas + 2, count("ts_bankarea", null));
	}

	/**
	 * A changed row with a newer ver replaces area 1100 in place instead of adding a row. Once the
	 * phone's version is set above the server's, an update changes no row and keeps that version.
	 */
	@Test
	public void aChangedBankRowIsUpdatedNotAddedAndAnOlderServerVersionChangesNothing() throws Exception {
		SettingAct menu = settingsMenu();
		int areas = count("ts_bankarea", null);
		for (Map<String, String> r : server.table("bankAreas")) {
			if (r.get("areaCode").equals("1100")) {
				r.put("areaName", "北京市_北京城区");
				r.put("ver", "1717300000000");
			}
		}
		bankUpdate(menu, 1);
		assertEquals(areas + 2, count("ts_bankarea", null));
		assertEquals("北京市_北京城区", area("1100"));

		app.getConfig().setBankDBVersion(1800000000000L); // the server's data is older than what the phone holds
		server.table("bankAreas").get(0).put("areaName", "北京市_旧名");
		bankUpdate(menu, 2);
		assertTrue(toasts().contains("您系统中的银行信息已经是最新版本，无需再次更新！"));
		assertEquals("北京市_北京城区", area("1100"));
		assertEquals(1800000000000L, app.getConfig().getBankDBVersion());
	}

	@Test
	public void loginWithAutoUpdateFlagRunsTheBankUpdate() throws Exception {
		// With the server's autoUpdateBankDBFlag set to 1, login runs the bank update by itself.
		// The wait ends when the merge is done and the new version is stored.
		server.setSetting("autoUpdateBankDBFlag", "1");
		login("test01", "123456");
		waitForRequests("0102081", 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !app.isUpdateBankDBNow() && app.getConfig().getBankDBVersion() == 1717200000000L;
			}
		});
		assertEquals("湖南省_长沙市", area("5510"));
		// Setting the flag back to 0 keeps later logins against this server from starting an
		// update.
		server.setSetting("autoUpdateBankDBFlag", "0");
	}

	// ---- helpers

	/** Logs in, opens the main menu and taps 系统设置. */
	private SettingAct settingsMenu() throws Exception {
		LoginActivity login = login("test01", "123456");
		MainActivity main = open(login, MainActivity.class);
		main.findViewById(R.id.setting_system).performClick();
		return open(main, SettingAct.class);
	}

	/** Taps 更新银行信息, confirms, and waits until the reply has been merged. */
	private void bankUpdate(SettingAct menu, int n) throws Exception {
		menu.findViewById(R.id.lin_change_bankdb).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the confirmation's work, which sends the request. n is the running total of
		// 0102081 requests expected so far, not the count for this call.
		shadowOf(Looper.getMainLooper()).idle();
		waitForRequests("0102081", n);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !app.isUpdateBankDBNow();
			}
		});
	}

	/**
	 * Counts every row of table, or only the rows whose areacode equals the given code. table is
	 * concatenated into the SQL, while the code is bound as a parameter.
	 */
	private int count(String table, String areacode) {
		SQLiteDatabase db = app.getBankDb();
		Cursor c = areacode == null ? db.rawQuery("SELECT count(*) FROM " + table, null)
				: db.rawQuery("SELECT count(*) FROM " + table + " WHERE areacode=?", new String[] { areacode });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private String area(String code) {
		Cursor c = app.getBankDb().rawQuery("SELECT areaname FROM ts_bankarea WHERE areacode=?", new String[] { code });
		// Each area code must have exactly one row, so a merge that added a duplicate instead of
		// updating fails here.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	/**
	 * Asserts that the next activity started from from targets cls, then builds cls from that same
	 * intent so its extras reach the new screen. If nothing was started, getComponent throws a
	 * NullPointerException.
	 */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * The OK action is the first child of the screen's layout_toolbar.
	 */
	static View ok(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.layout_toolbar)).getChildAt(0);
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The tappable button of tab 1 or 2 of a DragTab. */
	static View tab(Activity a, int id, int n) {
		// n is 1-based, so tab 1 is child 0; within each tab, the clickable view is at child index
		// 1.
		return ((ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(n - 1)).getChildAt(1);
	}
}
