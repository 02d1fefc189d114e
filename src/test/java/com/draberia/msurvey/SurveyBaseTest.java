package com.draberia.msurvey;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draberia.msurvey.assinfo.AssInfoTabActivity;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.widget.SpinnerItem;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Helpers for the survey (查勘) screens: a new survey task opened from the task list, its tabs and form rows. */
public abstract class SurveyBaseTest extends AppTestBase {
	protected AssignmentListActivity newList;
	private final Map<String, ActivityController<Activity>> tabScreens = new HashMap<String, ActivityController<Activity>>();
	private String current;

	/** Spinners select as on the phone: the listener hears of a change once the spinner is laid out (the host's
	 *  default calls it at once, on every setSelection, which loops between the form's linked duty spinners). */
	@Before
	public void realSpinners() throws Exception {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// each test is a new start of the app: no floating window is left from the last one
		java.lang.reflect.Field f = com.draberia.msurvey.util.FloatingFunc.class.getDeclaredField("sView");
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void hostSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Logs in, lists the new survey tasks, opens the one of this case and taps 查勘 on its summary. */
	protected CheckTabActivity openSurvey(String registNo) throws Exception {
		login("test01", "123456");
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the screens login asked for
		}
		Intent i = new Intent().putExtra("ASS_STATE", 1).putExtra("ASS_GROUP", 1).putExtra("ASS_SAVED", 0);
		newList = Robolectric.buildActivity(AssignmentListActivity.class, i).setup().get();
		request("0102046", () -> newList.findViewById(R.id.btn_refresh).performClick());
		int row = 0;
		while (!registNo.equals(newList.getSimpleInfo(row)._regNo)) {
			row++;
		}
		final int r = row;
		request("0102007", () -> clickRow(newList, r));
		return startSurvey(newList);
	}

	/** Does what sends a request with this methodId and waits until the app has handled the reply (the stand-in
	 *  keeps what it received across the tests of a class). */
	protected void request(String methodId, Runnable action) throws Exception {
		int before = server.received(methodId).size();
		action.run();
		idle();
		waitForRequests(methodId, before + 1);
	}

	/** Follows the task list into the task it opened and taps 查勘 on the summary tab. */
	protected CheckTabActivity startSurvey(Activity list) throws Exception {
		current = null;
		tabScreens.clear();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		AssInfoTabActivity info = follow(list);
		Activity summary = tab(info, info.getTabHost().getCurrentTabTag());
		summary.findViewById(R.id.btn_check).performClick();
		current = null;
		tabScreens.clear();
		return follow(summary);
	}

	/** Switches a tab screen to the tab with this tag and returns that tab's screen, started from the tab's own
	 *  intent (the host runs no embedded activities); the tab left is paused, as on the phone. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tab(TabActivity tabs, String tag) throws Exception {
		if (current != null && !current.equals(tag)) {
			tabScreens.get(current).pause();
		}
		tabs.getTabHost().setCurrentTabByTag(tag);
		idle();
		ActivityController<Activity> c = tabScreens.get(tag);
		if (c == null) {
			Intent i = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
			tabScreens.put(tag, c = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup());
		} else if (!tag.equals(current)) {
			c.resume();
		}
		current = tag;
		idle();
		return (T) c.get();
	}

	/** Starts the screen that a has just asked for, with its intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity a) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) { // started with the application's context
			i = shadowOf(a.getApplication()).getNextStartedActivity();
		}
		assertNotNull("no screen started", i);
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	protected static void clickRow(Activity list, int position) {
		ListView l = (ListView) list.findViewById(R.id.assignmentlist_list);
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
	}

	protected static int rows(Activity list) {
		return ((ListView) list.findViewById(R.id.assignmentlist_list)).getAdapter().getCount();
	}

	/** The spinner row registered under this title. */
	protected static SpinnerItem spinner(Activity a, CharSequence title) {
		return ((BaseActivity) a).mSpnMap.get(title);
	}

	/** Selects a spinner item the way a tap does (its listener runs). */
	protected static void select(Spinner s, int position) {
		s.setSelection(position);
		idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Taps a button of the dialog now on screen (posted clicks run). */
	protected static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under root whose text is text. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The input after the label text in a form row. */
	protected static TextView field(Activity a, String label) {
		ViewGroup row = (ViewGroup) withText(a.findViewById(android.R.id.content), label).getParent();
		return (TextView) row.getChildAt(1);
	}
}
