package com.draberia.msurvey;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draberia.msurvey.util.FloatingFunc;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Helpers for the task screens: follow the screens the app starts, read the task lists. */
public abstract class TaskTestBase extends AppTestBase {

	/** Logs in and opens the main menu. */
	protected MainActivity menu() throws Exception {
		login("test01", "123456");
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the screens login asked for
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The floating task window is static: one left by an earlier test names a window of a host that is gone. */
	@Before
	public void noFloatingWindowLeft() throws Exception {
		Field f = FloatingFunc.class.getDeclaredField("sView");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Main menu → 新任务 → the tab (0 查勘, 1 定损, 2 核报) → 刷新: the list with the user's new tasks. */
	protected AssignmentListActivity newTasks(int tab) throws Exception {
		TabActivity tabs = open(menu(), R.id.assignment_new);
		tabs.getTabHost().setCurrentTab(tab);
		AssignmentListActivity list = list(tabs);
		clickAndWait(list, R.id.btn_suaxin, tab == 0 ? "0102046" : tab == 1 ? "0102047" : "0102048");
		return list;
	}

	/** The position of the list row that shows this text. */
	protected static int rowOf(ListView l, String text) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (row(l, i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** Opens the task of the row showing this text, waiting for the task-detail request. */
	protected <T extends Activity> T openTask(AssignmentListActivity list, String text, String methodId) throws Exception {
		int before = sent(methodId);
		clickRow(listView(list), rowOf(listView(list), text));
		waitForRequests(methodId, before + 1);
		return follow(list);
	}

	/** Requests of this methodId the server has had so far (the server lives for the whole test class). */
	protected static int sent(String methodId) {
		return server.received(methodId).size();
	}

	/** Clicks the view with this id and waits for the one request it sends. */
	protected void clickAndWait(Activity a, int id, String methodId) throws Exception {
		int before = sent(methodId);
		a.findViewById(id).performClick();
		waitForRequests(methodId, before + 1);
	}

	/** Starts the screen that a has just asked for (with its intent) and returns it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity a) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen started", i);
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/** Clicks the view with this id (toolbar items included) and starts the screen it opens. */
	protected static <T extends Activity> T open(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return follow(a);
	}

	/** The task list of a tab screen's current tab. */
	protected static AssignmentListActivity list(TabActivity tabs) throws Exception {
		return (AssignmentListActivity) tab(tabs);
	}

	/** Runs the screen of a tab screen's current tab (the host shows no embedded screens: its TabHost keeps the tabs' intents). */
	protected static Activity tab(TabActivity tabs) throws Exception {
		return tabScreen(tabs).get();
	}

	/** As tab, keeping the screen's controller (to pause and resume it). */
	@SuppressWarnings("unchecked")
	protected static ActivityController<Activity> tabScreen(TabActivity tabs) throws Exception {
		Intent i = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
	}

	protected static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.assignmentlist_list);
	}

	/** The texts of a list row, joined by '|'. */
	protected static String row(ListView l, int position) {
		return texts(l.getAdapter().getView(position, null, l));
	}

	protected static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	protected static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (t.length() > 0) {
					sb.append(sb.length() > 0 ? "|" : "").append(t);
				}
			}
		}
		return sb.toString();
	}

	protected static void clickRow(ListView l, int position) {
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
	}

	/** Taps a button of the dialog now on screen (posted clicks run). */
	protected static void dialogButton(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void dialogOk() {
		dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** Taps a date field and sets the date in the picker that opens. */
	protected static void pickDate(Activity a, int id, int year, int month, int day) {
		a.findViewById(id).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	protected static Activity clickToolbar(Activity a, int index) {
		((ViewGroup) a.findViewById(R.id.layout_toolbar)).getChildAt(index).performClick();
		return a;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
