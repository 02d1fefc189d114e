package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draberia.msurvey.setloss.SearchRepairShopActivity;
import com.draberia.msurvey.setloss.SetLossCarActivity;
import com.draberia.msurvey.setloss.SetLossStartActivity;
import com.draberia.msurvey.setloss.VehicleInfoActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Opens a task of the new-task list's 定损 (tab 1) or 核报 (tab 2) tab the way the user does. */
public abstract class SetLossBaseTest extends TaskTestBase {
	/** The set-loss tabs startSetLoss opened. */
	protected TabActivity setLossTabs;

	/** The new-task list of a tab (1 定损, 2 核报), refreshed from the server. */
	protected AssignmentListActivity newTasks(int tab) throws Exception {
		TabActivity tabs = open(menu(), R.id.assignment_new);
		tabs.getTabHost().setCurrentTab(tab);
		AssignmentListActivity list = (AssignmentListActivity) tab(tabs);
		clickAndWait(list, R.id.btn_refresh, tab == 1 ? "0102047" : "0102048");
		return list;
	}

	/** Clicks the row whose texts hold all of texts (the screens it opens load over the network). */
	protected static void clickRowWith(AssignmentListActivity list, String... texts) {
		ListView l = listView(list);
		rows: for (int i = 0; i < l.getAdapter().getCount(); i++) {
			for (String t : texts) {
				if (!row(l, i).contains(t)) {
					continue rows;
				}
			}
			clickRow(l, i);
			return;
		}
		throw new AssertionError("no row with " + java.util.Arrays.toString(texts));
	}

	/** A 定损 task from the task list: its information tabs, then 定损 (btn_setloss_next); returns the start screen. */
	protected SetLossStartActivity startSetLoss(String... row) throws Exception {
		AssignmentListActivity list = newTasks(1);
		clickRowWith(list, row);
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		TabActivity info = follow(list);
		TabActivity setloss = setLossTabs = open(tab(info), R.id.btn_setloss_next);
		idle();
		return (SetLossStartActivity) tab(setloss);
	}

	/** A 核报 task opened from the 核报 list: its car loss sheet, read-only (its dataType, "01" an opinion-only task, comes with the list). */
	protected SetLossCarActivity audit(String registNo) throws Exception {
		carLibrary();
		AssignmentListActivity list = newTasks(2);
		int before = sent("0102091");
		clickRowWith(list, registNo);
		waitForRequests("0102091", before + 1);
		return follow(list);
	}

	/** A document photo of the set-loss task (dingsun, or hesun for 核报), as the document screens keep them. */
	protected void docPhoto(long taskId, String group) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + app.getGlobalCheckInfo().registNo + "/" + taskId + "/" + group
				+ "/01/1/pic-1-picc.jpg");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		out.close();
	}

	/** The car library (vehicle, hourAssist, brand databases) as the app unpacks it from the server under msurvey/. */
	protected void carLibrary() throws Exception {
		installCarLibrary();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "msurvey/db/hourAssist.db").exists());
	}

	/** 车型: the car form's search hands its choice to the model screen, whose 选择 writes it into the loss car. */
	protected static void chooseModel(Activity car) {
		car.findViewById(R.id.setlosscar_btn_choosecar).performClick();
		Intent search = shadowOf(car).getNextStartedActivityForResult().intent;
		VehicleInfoActivity v = buildWith(VehicleInfoActivity.class, new Intent(car, VehicleInfoActivity.class).putExtras(search)
				.putExtra("typeId", "T0001").putExtra("brandId", "B01").putExtra("brandcode", "DZA2").putExtra("brandName", "大众")
				.putExtra("modelCode", "FV7146ATG").putExtra("vehicleName", "速腾FV7146ATG轿车").putExtra("Vehgroupid", "DZ0031")
				.putExtra("brandType", "1"));
		v.findViewById(R.id.btn_choose).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		shadowOf(car).receiveResult(search, Activity.RESULT_OK, null);
	}

	/** 修理厂: the shop search finds the name on the server; the first shop goes into the loss car. */
	protected void chooseShop(Activity car, String name) throws Exception {
		car.findViewById(R.id.setlosscar_btn_chooserepairshop).performClick();
		Intent i = shadowOf(car).getNextStartedActivityForResult().intent;
		SearchRepairShopActivity shop = buildWith(SearchRepairShopActivity.class, i);
		((EditText) shop.findViewById(R.id.searchrepairshop_edt_inquiry)).setText(name);
		clickAndWait(shop, R.id.searchrepairshop_btn_inquiry, "0102027");
		clickRow((ListView) shop.findViewById(R.id.search_list), 0);
		shadowOf(car).receiveResult(i, Activity.RESULT_OK, null);
	}

	/** Starts a screen with the intent its caller made. */
	protected static <T extends Activity> T buildWith(Class<T> screen, Intent i) {
		T a = Robolectric.buildActivity(screen, i).setup().get();
		idle();
		return a;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The field of a form row (a label, then the field) whose label starts with label. */
	protected static TextView field(Activity a, String label) {
		return (TextView) row(a, label);
	}

	/** The view after the label of a form row (a text field, a spinner...). */
	protected static View row(Activity a, String label) {
		View v = field(a.getWindow().getDecorView(), label);
		if (v == null) {
			throw new AssertionError("no field " + label);
		}
		return v;
	}

	private static View field(View v, String label) {
		if (!(v instanceof ViewGroup) || v instanceof android.widget.AdapterView && !(v instanceof android.widget.ExpandableListView)) {
			return null;
		}
		ViewGroup g = (ViewGroup) v;
		if (g.getChildCount() > 1 && g.getChildAt(0) instanceof TextView && !(g.getChildAt(0) instanceof EditText)
				&& ((TextView) g.getChildAt(0)).getText().toString().trim().startsWith(label)) {
			return g.getChildAt(1);
		}
		for (int i = 0; i < g.getChildCount(); i++) {
			View f = field(g.getChildAt(i), label);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The toolbar item with this text (some have no id). */
	protected static void tool(Activity a, String text) {
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.layout_toolbar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (text.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
				bar.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in's row of the task. */
	protected static Map<String, String> task(String id) {
		for (Map<String, String> t : server.table("tasks")) {
			if (t.get("taskId").equals(id)) {
				return t;
			}
		}
		return null;
	}
}
