package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.txds.RepairBean;
import com.draberia.msurvey.txds.SetLossTool;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Steps of the graphic loss tool tests: log in, put the car library on the SD card, prepare the loss car the
 * way the car loss form does before its 快速定损编辑 button, start SetLossTool with that button's extras.
 */
public abstract class TxdsTestBase extends AppTestBase {
	/**
	 * Logs in as test01, fetches the car library from the login reply's car_url and unzips it under
	 * &lt;SD&gt;/msurvey/ (entries are paths there), then sets the loss car of this model (vehiclecode) on the
	 * app with the ratios SetLossCarActivity works out before it starts the tool.
	 */
	protected SetlossCarInfo lossCar(String modelCode) throws Exception {
		login("test01", "123456");
		installCarLibrary();
		SetlossCarInfo car = new SetlossCarInfo();
		app.setSetLossCar(car);
		car.setCarType(app, modelCode, "");
		SQLiteDatabase db = app.getDB(app.getString(R.string.hourassist));
		car.setManHourRatioFlag(app, db);
		car.setManHourRatio(app, db);
		car.setSmallOrgRatio(app, db);
		car.setSmallFactRatioNew4S(app, db);
		return car;
	}

	/** Starts the tool as the car loss form's 快速定损编辑 does (extras first/reflag/gongRefreshFlag and the task's). */
	protected SetLossTool openTool() throws Exception {
		Intent i = new Intent(app, SetLossTool.class).putExtra("first", 0).putExtra("reflag", false)
				.putExtra("gongRefreshFlag", false).putExtra("ASS_ID", 101L).putExtra("ASS_GROUP", 2)
				.putExtra("ASS_TYPE", "1");
		final int prices = server.received("0102078").size(), time = server.received("0102090").size();
		SetLossTool tool = Robolectric.buildActivity(SetLossTool.class, i).setup().get();
		// 已有零件先取本地化价格，未取过服务器时间先取时间，然后在后台按车型查各部位的工时项目
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (server.received("0102078").size() > prices || server.received("0102090").size() > time)
						&& app.mProgressTaskList.isEmpty();
			}
		});
		idle();
		background();
		return tool;
	}

	/** Waits for the AsyncTasks started so far (they run one after another), then runs what they posted. */
	protected static void background() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(15, TimeUnit.SECONDS);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The newest of the app's overlay toasts. */
	protected static String lastToast() {
		String[] l = toasts().trim().split("\n");
		return l[l.length - 1];
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps a panel button a few times. */
	protected static void tap(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) {
			click(a, id);
		}
	}

	/** The part popup of a panel in 换件 mode: taps it and waits for its 0102078 reference prices. */
	protected PopupWindow partPopup(SetLossTool tool, int id) throws Exception {
		int times = server.received("0102078").size();
		click(tool, id);
		waitForRequests("0102078", times + 1);
		return popup(tool);
	}

	protected static PopupWindow popup(Activity a) {
		return shadowOf(a.getApplication()).getLatestPopupWindow();
	}

	/** The rows of a popup list (已选 layout_repair, 可选 layout_repair_and), each as its texts. */
	protected static String rows(PopupWindow w, int listId) {
		ListView l = (ListView) w.getContentView().findViewById(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			sb.append(sb.length() > 0 ? "\n" : "").append(texts(l.getAdapter().getView(i, null, l)));
		}
		return sb.toString();
	}

	/** Swipes a row of a popup list sideways (moves it between the selected and the candidate list). */
	protected static void swipe(PopupWindow w, int listId, int position) {
		ListView list = (ListView) w.getContentView().findViewById(listId);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f, x = 10, to = x + list.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
		idle();
	}

	/** Opens the sliding 定损单 panel and its order list; returns the rows of one order list (texts, one a line). */
	protected static String order(Activity a, int listId) {
		ViewGroup l = (ViewGroup) a.findViewById(listId);
		if (l.getVisibility() != View.VISIBLE) {
			click(a, R.id.name);
			click(a, R.id.pay_info_txt);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) {
			sb.append(sb.length() > 0 ? "\n" : "").append(texts(l.getChildAt(i)));
		}
		return sb.toString();
	}

	/** Taps a choice of the dialog now on screen (its clicks are posted). */
	protected static void answer(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Starts the screen a has just started for a result, with its intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T forResult(Activity a, int requestCode) throws Exception {
		ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, i.requestCode);
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.intent.getComponent().getClassName()), i.intent)
				.setup().get();
	}

	/** Hands the result a screen finished with back to the screen that asked for it. */
	protected static void giveBack(Activity from, Activity to) {
		ShadowActivity s = shadowOf(from);
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(new Intent(to, from.getClass()), s.getResultCode(), s.getResultIntent());
		idle();
	}

	/** Types a name into an autocomplete name field and picks the suggestion whose name (and, if given, weight) matches. */
	protected static void pick(Activity a, final String name, final String weight) throws Exception {
		final AutoCompleteTextView t = (AutoCompleteTextView) a.findViewById(R.id.edt_name);
		final int[] at = { -1 };
		t.setText(name); // the suggestions are filtered on a worker thread
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < t.getAdapter().getCount(); i++) {
					RepairBean b = (RepairBean) t.getAdapter().getItem(i);
					if (b.name.equals(name) && (weight == null || weight.equals(b.weight))) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		t.getOnItemClickListener().onItemClick(null, null, at[0], at[0]);
		idle();
	}

	/** The drawable a view's background was made from, e.g. "qbxg_y". */
	protected static String background(Activity a, int id) {
		int res = shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
		return a.getResources().getResourceEntryName(res);
	}

	/** The texts of a row view, joined by '|' (visible views only). */
	protected static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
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
}
