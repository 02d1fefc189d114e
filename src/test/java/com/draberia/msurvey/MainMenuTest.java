/*
 * Checks MainActivity's menu in three tests. Each of the twelve items opens its own screen, an
 * empty token sends the user to login, and the on-duty tab goes through a confirm dialog and
 * request 0102065 before the stored flag flips.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainMenuTest extends AppTestBase {

	@Test
	public void eachOfTheTwelveItemsOpensItsScreen() throws Exception {
		// Any non-empty token keeps the menu open; an empty one sends the user to login, as the
		// next test shows.
		app.setTokenId("token");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// ids and screens are parallel arrays: item i must open screens[i], so an item is added or
		// moved in both arrays at the same index.
		int[] ids = { R.id.assignment_new, R.id.assignment_finished, R.id.assignment_returned, R.id.assignment_store,
				R.id.process_queries, R.id.interest_report, R.id.main_tool, R.id.password_modify, R.id.main_update,
				R.id.setting_system, R.id.main_clean, R.id.main_relogin };
		Class<?>[] screens = { AssignmentNewTabActivity.class, AssignmentFinshActivity.class, AssignmentBackActivity.class,
				AssSavedTabActivity.class, ProcessSqueriActivity.class, InterestActivity.class, BillActivity.class,
				CompensationPolicyAct.class, CaseAnalysisAct.class, SettingAct.class, AssignmentCleanActivity.class,
				LoginActivity.class };
		for (int i = 0; i < ids.length; i++) {
			View item = main.findViewById(ids[i]);
			assertEquals(View.VISIBLE, item.getVisibility());
			item.performClick();
			// getNextStartedActivity removes the intent it returns, so each check sees only the
			// screen started by the click just made.
			assertEquals(screens[i], nextStarted(main));
		}
		assertEquals("", app.getTokenId()); // 重新登录 clears the session
		// The help button is not one of the twelve items and is checked after the loop.
		main.findViewById(R.id.help).performClick();
		assertEquals(HelpActivity.class, nextStarted(main));
	}

	@Test
	public void withoutSessionTheMenuSendsTheUserToLogin() {
		app.setTokenId("");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class, nextStarted(main));
		// Besides starting login, the menu finishes itself.
		assertTrue(main.isFinishing());
	}

	@Test
	public void onDutyTabAsksTheServerAndFlipsTheStoredFlag() throws Exception {
		login("test01", "123456");
		// Starting off duty means only a confirmed tap can turn the flag true.
		app.getConfig().setWorkFlag(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tab = (ViewGroup) main.findViewById(R.id.self_tab_flag);
		// Found by position, the second child of the tab's second child, so a change in the tab
		// layout moves it.
		View onDuty = ((ViewGroup) tab.getChildAt(1)).getChildAt(1);

		onDuty.performClick(); // cancel: nothing is sent and the tab goes back
		// The negative button sends nothing; the flag stays false and the view stays visible.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.getConfig().getWorkFlag());
		assertEquals(View.VISIBLE, onDuty.getVisibility());

		int before = server.received("0102065").size();
		onDuty.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForRequests("0102065", before + 1);
		// The request carried workFlag 1, the server's record for test01 took it, and the app's
		// stored flag is now true.
		assertEquals("1", lastRequest("0102065").get("workFlag"));
		assertEquals("1", server.user("test01").get("workFlag"));
		assertTrue(app.getConfig().getWorkFlag());
	}
}
