/*
 * Robolectric tests for screens reached from the main menu and for background parts of the app.
 * They cover reporting a point of interest with a located address, turning fetched loss messages
 * into a notification, the MDM binder service, the boot receiver starting the poller, and the
 * plain list and help screens. Screens open through MainActivity clicks and SettingsTest.open, and
 * their effects are read from the fake server's tables and received requests. Location and
 * notifications go through the LocationManager and NotificationManager shadows, with the main
 * looper idled so that posted work runs.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draberia.msurvey.aidl.MdmAidl;
import com.draberia.msurvey.aidl.MdmService;
import com.draberia.msurvey.base.MSurveyService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

/** The main menu's other screens: point of interest, loss messages, MDM status and boot, the plain menu screens. */
public class SettingsScreensTest extends AppTestBase {

	/**
	 * 定位 fills the address with a simulated GPS fix as longitude,latitude. OK then sends 0102024,
	 * finishes the screen and stores the user, the name, type 2 for spinner index 1, the address,
	 * the contact and both coordinates separately.
	 */
	@Test
	public void pointOfInterestIsReportedWithTheLocatedAddress() throws Exception {
		InterestActivity in = fromMainMenu(R.id.interest_report, InterestActivity.class);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		in.findViewById(R.id.insterest_b_setlossaddress).performClick(); // 定位
		// Idling runs the work posted by the 定位 click before the fix is simulated.
		shadowOf(Looper.getMainLooper()).idle();
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLongitude(112.98);
		loc.setLatitude(28.19);
		shadowOf(lm).simulateLocation(loc);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("112.98,28.19", ((EditText) in.findViewById(R.id.interest_edittext_address)).getText().toString());

		SettingsTest.text(in, R.id.interest_edittext_name, "长沙通达汽修");
		((Spinner) in.findViewById(R.id.interest_spinner_type)).setSelection(1); // 4s店
		SettingsTest.text(in, R.id.interest_edittext_peoplename, "王工");
		SettingsTest.text(in, R.id.interest_edittext_telephonenumber, "0731-88880000");
		SettingsTest.ok(in).performClick();
		waitForRequests("0102024", 1);
		assertTrue(toasts().contains("兴趣点上报成功"));
		assertTrue(in.isFinishing());
		Map<String, String> stored = server.table("interests").get(0);
		assertEquals("test01 长沙通达汽修 2 112.98,28.19 王工 112.98 28.19", stored.get("userId") + " " + stored.get("name") + " "
				+ stored.get("type") + " " + stored.get("address") + " " + stored.get("contactPerson") + " "
				+ stored.get("longitude") + " " + stored.get("latitude"));
	}

	/**
	 * OK is refused without a name. It is refused again while a locate is still waiting for a fix.
	 * No 0102024 request reaches the server and the screen stays open.
	 */
	@Test
	public void pointOfInterestWithoutNameOrWhileLocatingIsNotSent() throws Exception {
		// The token is set directly because the screen is built on its own, without the login and
		// main menu that fromMainMenu goes through.
		app.setTokenId("t");
		InterestActivity in = Robolectric.buildActivity(InterestActivity.class).setup().get();
		SettingsTest.ok(in).performClick();
		// endsWith checks only the newest toast, since toasts() ends every toast with a newline.
		assertTrue(toasts().endsWith("名称不能为空\n"));
		SettingsTest.text(in, R.id.interest_edittext_name, "长沙通达汽修");
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		in.findViewById(R.id.insterest_b_setlossaddress).performClick(); // no fix yet
		shadowOf(Looper.getMainLooper()).idle();
		SettingsTest.ok(in).performClick();
		assertTrue(toasts().endsWith("地点正在定位中，请稍后！\n"));
		assertEquals(0, server.received("0102024").size());
		assertFalse(in.isFinishing());
	}

	/**
	 * searchLoss is private, so reflection calls it once on a freshly created service. The test
	 * then waits until the loss notification has been posted.
	 */
	@Test
	public void lossMessagesBecomeANotificationThatOpensTheirLines() throws Exception {
		login("test01", "123456");
		// the service's loss query on its own, so that its ordered broadcast is the only one in flight
		MSurveyService service = Robolectric.buildService(MSurveyService.class).create().get();
		Method search = MSurveyService.class.getDeclaredMethod("searchLoss");
		search.setAccessible(true);
		search.invoke(service);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(R.id.notification_loss) != null;
			}
		});
		assertEquals("test01", lastRequest("0102054").get("userCode"));
		assertTrue(toasts().contains("有新的定损反馈消息,点击通知栏查看"));
		// a screen's resume would wake the service's poller, which this test never started
		for (android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent("com.draberia.msurvey.broadcast.resume"))) {
			app.unregisterReceiver(r);
		}
		Notification n = shadowOf(nm).getNotification(R.id.notification_loss);
		// Unwraps the notification's PendingIntent to the intent it would send;
		// LossProcessActivity is built from it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		LossProcessActivity lp = Robolectric.buildActivity(LossProcessActivity.class, open).setup().get();
		// Messages are numbered from 1 with a space-colon-space separator, and every line, the
		// last included, ends with a newline.
		assertEquals("1 : 报案号RDAA202443010100001240 车辆定损已核损通过\n2 : 报案号RDAA202443010100001241 财产定损被核损退回，请补充单证\n",
				((TextView) lp.findViewById(R.id.process_loss)).getText().toString());
		assertEquals(0, server.table("losses").size()); // each message is delivered once
	}

	/**
	 * The MDM binder answers with the app's MDM flag. The typed proxy gets true while the flag is
	 * set. A raw transaction after the flag is cleared reads 0, the int a boolean is written as in
	 * a Parcel.
	 */
	@Test
	public void mdmServiceAnswersOverItsBinderAndBootStartsThePoller() throws Exception {
		IBinder binder = Robolectric.buildService(MdmService.class).create().get().onBind(new Intent());
		app.setMdm(true);
		assertTrue(MdmAidl.Stub.asInterface(binder).getInfo());
		app.setMdm(false);
		Parcel data = Parcel.obtain(), reply = Parcel.obtain(); // what another app's proxy sends
		// The token must match the descriptor the stub checks before it handles the call.
		data.writeInterfaceToken("com.draberia.msurvey.aidl.MdmAidl");
		binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
		// As with any AIDL reply, the exception header is read before the returned value.
		reply.readException();
		assertEquals(0, reply.readInt());

		// Drains services started earlier, so the next one read is the one started by the boot
		// broadcast.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MSurveyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Each plain screen opens from its menu item with its fixed content. In the policy list, the 分
	 * button switches the first row from compensation_zong to compensation_fen. The case list
	 * shows a per-branch line after 分. The FAQ opens from the settings menu.
	 */
	@Test
	public void theMenuScreensShowWhatTheyHold() throws Exception {
		BillActivity bill = fromMainMenu(R.id.main_tool, BillActivity.class);
		assertTrue(allText(bill).startsWith("理算定损"));

		CompensationPolicyAct policy = fromMainMenu(R.id.password_modify, CompensationPolicyAct.class);
		assertEquals("理赔政策", policy.getTitle().toString());
		assertEquals(app.getResources().getStringArray(R.array.compensation_zong)[0], item(policy, R.id.ids_list_compensation));
		policy.findViewById(R.id.ids_button_fen).performClick();
		assertEquals(app.getResources().getStringArray(R.array.compensation_fen)[0], item(policy, R.id.ids_list_compensation));

		CaseAnalysisAct cases = fromMainMenu(R.id.main_update, CaseAnalysisAct.class);
		assertEquals("案件分析", cases.getTitle().toString());
		assertEquals("总公司", ((TextView) cases.findViewById(R.id.ids_button_all)).getText().toString());
		cases.findViewById(R.id.ids_button_fen).performClick();
		assertEquals("上月查勘平均到场时长28分钟", item(cases, R.id.ids_list_caseanalysis));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.setting_system).performClick();
		SettingAct menu = SettingsTest.open(main, SettingAct.class);
		menu.findViewById(R.id.lin_allquestion).performClick();
		AllQuestionActivity faq = SettingsTest.open(menu, AllQuestionActivity.class);
		assertTrue(allText(faq).startsWith("常见问题"));

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get(); // MainActivity's onClickHelp; nothing wires it
		assertTrue(((TextView) help.findViewById(R.id.readme)).getText().toString().startsWith("移动查勘定损 使用说明"));
	}

	// ---- helpers

	private <T extends Activity> T fromMainMenu(int item, Class<T> cls) throws Exception {
		// Logs in only while no token is held, so several screens opened in one test share a
		// single session.
		if (app.getTokenId().length() == 0) {
			login("test01", "123456");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(item).performClick();
		return SettingsTest.open(main, cls);
	}

	private static String item(Activity a, int listId) {
		ListView l = (ListView) a.findViewById(listId);
		// Builds the adapter's row 0 view directly, without laying out the list; that row must be
		// a TextView, or the cast fails.
		return ((TextView) l.getAdapter().getView(0, null, l)).getText().toString();
	}

	/** The first text on the screen. */
	private static String allText(Activity a) {
		// Starts at the content root, so text in the window decor is never returned.
		return firstText(a.findViewById(android.R.id.content)).getText().toString();
	}

	/**
	 * Depth-first in child order, returning the first TextView, subclasses such as Button and
	 * EditText included. It returns null when the tree holds none.
	 */
	private static TextView firstText(android.view.View v) {
		if (v instanceof TextView) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextView t = firstText(((android.view.ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
