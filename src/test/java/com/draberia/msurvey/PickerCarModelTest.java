/*
 * Checks the car-model pickers: SeachCarTab in loss mode, the code and name search of SearchCarAct
 * with its paging, the brand grid and series/group dialogs of SearchCarSmartAct, the
 * imported-brand tab, the survey-side SearchCarActivity, and the message shown when the vehicle
 * library file is gone. Results arrive asynchronously, so results() polls the ListView until its
 * adapter holds the expected count before rows are read or tapped. A tapped row opens
 * VehicleInfoActivity for a result. choose() presses its 选择 and hands RESULT_OK back to the
 * search, after which the tests read the model fields from the loss car.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.seachcar.SeachCarTab;
import com.draberia.msurvey.seachcar.SearchCarAct;
import com.draberia.msurvey.seachcar.SearchCarBrandAct;
import com.draberia.msurvey.seachcar.SearchCarInBrandAct;
import com.draberia.msurvey.seachcar.SearchCarSmartAct;
import com.draberia.msurvey.seachcar.SearchSmartTab;
import com.draberia.msurvey.setloss.SearchCarActivity;
import com.draberia.msurvey.setloss.VehicleInfoActivity;
import com.draberia.msurvey.widget.MultiSelList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

/** Car model search by name/pinyin/code and by brand grid; the chosen model goes back to the form. */
public class PickerCarModelTest extends PickerTest {

	/** The car loss form's 车型 button: SeachCarTab in loss mode with the task extras. */
	private SeachCarTab tabs() {
		// The losscheck value loss is carried on to the tab intents, as the smart tab's extra
		// shows.
		return start(SeachCarTab.class, task(SeachCarTab.class).putExtra("losscheck", "loss"));
	}

	private static ListView results(Activity a, final int n) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.search_list);
		// The null check lets the poll run before the search has set any adapter; the wait ends
		// only on exactly n rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
		return list;
	}

	private static String item(ListView list, int i) {
		// The row is built from the adapter, so its text is read whether or not the list has laid
		// out its children.
		return ((android.widget.TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	private static void tap(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
		// Idling the main looper runs the work the click posted, such as starting
		// VehicleInfoActivity, before the next step reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the first row of the open 选择 dialog. */
	private static void pickFirst() {
		// The newest dialog's view is a MultiSelList; checking row 0 and pressing the positive
		// button picks that row.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((MultiSelList) shadowOf(d).getView()).setItemChecked(0, true);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** VehicleInfoActivity as the search started it: 选择 writes the model into the loss car. */
	private VehicleInfoActivity choose(Activity search) {
		Intent i = shadowOf(search).getNextStartedActivityForResult().intent;
		// Guards that the row tap opened VehicleInfoActivity and not some other screen.
		assertEquals(VehicleInfoActivity.class.getName(), i.getComponent().getClassName());
		VehicleInfoActivity v = start(VehicleInfoActivity.class, i);
		tool(v, R.id.btn_choose);
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		// Only after the search gets RESULT_OK does it finish with RESULT_OK itself, which the
		// tests assert next.
		shadowOf(search).receiveResult(i, Activity.RESULT_OK, null);
		return v;
	}

	@Test
	public void searchByModelCodeAndTheChosenModelGoesToTheLossCar() throws Exception {
		SetlossCarInfo car = lossCar("GTM7200E");
		SeachCarTab t = tabs();
		// The 信息 tag holds SearchCarAct, the code and name search, and the 保单 tag holds
		// SearchCarSmartAct, the brand search.
		Intent codeTab = tab(t, "信息"), smartTab = tab(t, "保单");
		assertEquals(SearchCarAct.class.getName(), codeTab.getComponent().getClassName());
		assertEquals(SearchCarSmartAct.class.getName(), smartTab.getComponent().getClassName());
		assertEquals("loss", smartTab.getStringExtra("losscheck"));

		SearchCarAct s = start(SearchCarAct.class, codeTab);
		((EditText) s.findViewById(R.id.searchcar_edt_inquiry_code)).setText("fv71");
		// A lower-case prefix fv71 returns two models, with FV7146ATG first, all on one page.
		s.findViewById(R.id.search_cxdm).performClick();
		ListView list = results(s, 2);
		assertEquals("速腾FV7146ATG轿车", item(list, 0));
		assertEquals("第1页/共1页", text(s, R.id.tv_bottom_page));
		tap(list, 0);
		choose(s);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The chosen model's code, type, brand, name and grade replace the GTM7200E set up by
		// lossCar.
		assertEquals("FV7146ATG", car.modelCode);
		assertEquals("T0001", car.typeId);
		assertEquals("DZA2", car.brandCode);
		assertEquals("速腾FV7146ATG轿车", car.modelName);
		assertEquals("2", car.gradeId);
	}

	@Test
	public void searchByNameOrPinyinPagesTheResults() throws Exception {
		lossCar("GTM7200E");
		// A page capacity of 3 splits the four 轿车 models into a first page of 3 and a second page
		// of 1.
		app.getConfig().setListCapacity(3);
		final SearchCarAct s = start(SearchCarAct.class, tab(tabs(), "信息"));
		EditText name = (EditText) s.findViewById(R.id.searchcar_edt_inquiry);
		s.findViewById(R.id.search_cxmc).performClick();
		// An empty name is refused before any query is made.
		assertTrue(toasts().contains("车型名称不能为空！"));
		name.setText("su%");
		s.findViewById(R.id.search_cxmc).performClick();
		assertTrue(toasts().contains("关键字不能输入百分号！"));
		name.setText("suteng 66"); // pinyin, words in order
		s.findViewById(R.id.search_cxmc).performClick();
		// Only FV7166MAG matches, because FV7146ATG has no 66 after its name.
		ListView list = results(s, 1);
		assertEquals("速腾FV7166MAG轿车", item(list, 0));
		name.setText("轿车");
		s.findViewById(R.id.search_cxmc).performClick();
		results(s, 3);
		assertEquals("第1页/共2页", text(s, R.id.tv_bottom_page));
		assertEquals("凯美瑞GTM7200E轿车", item(list, 0));
		s.findViewById(R.id.btn_bottom_nextPage).performClick();
		results(s, 1);
		assertEquals("第2页/共2页", text(s, R.id.tv_bottom_page));
		assertEquals("速腾FV7166MAG轿车", item(list, 0));
		// On the last page the next button is hidden with INVISIBLE and the previous button is
		// shown.
		assertEquals(View.INVISIBLE, s.findViewById(R.id.btn_bottom_nextPage).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.btn_bottom_prePage).getVisibility());
	}

	@Test
	public void brandGridThenSeriesAndGroupListTheModels() throws Exception {
		SetlossCarInfo car = lossCar("GTM7200E");
		SearchCarSmartAct s = start(SearchCarSmartAct.class, tab(tabs(), "保单"));
		// The group row (flcz) stays hidden until a brand of type 1 is chosen.
		assertEquals(View.GONE, s.findViewById(R.id.flcz).getVisibility());
		s.findViewById(R.id.btn_z_p).performClick(); // 品牌选择
		Intent brands = shadowOf(s).getNextStartedActivityForResult().intent;
		SearchSmartTab grid = start(SearchSmartTab.class, brands);
		assertEquals(SearchCarInBrandAct.class.getName(), tab(grid, "保单").getComponent().getClassName());
		SearchCarBrandAct home = start(SearchCarBrandAct.class, tab(grid, "信息"));
		GridView g = (GridView) home.findViewById(R.id.gridView_brand);
		assertEquals(3, g.getAdapter().getCount()); // 国产品牌 by pinyin: 大众, 丰田, 福田
		assertEquals("大众", ((android.widget.TextView) g.getAdapter().getView(0, null, g)).getText().toString());
		g.performItemClick(null, 0, 0);
		// The brand grid finishes with result code 1 rather than RESULT_OK, and the test forwards
		// exactly that code and the grid's result intent.
		assertEquals(1, shadowOf(home).getResultCode());
		shadowOf(s).receiveResult(brands, 1, shadowOf(home).getResultIntent());
		assertEquals("大众", ((EditText) s.findViewById(R.id.searchcar_edt_z_p)).getText().toString());
		assertEquals(View.VISIBLE, s.findViewById(R.id.flcz).getVisibility()); // brand type 1 picks by group

		s.findViewById(R.id.search_cx).performClick(); // all series of the brand
		pickFirst();
		assertEquals("速腾", ((EditText) s.findViewById(R.id.searchcar_edt_z_x)).getText().toString());
		s.findViewById(R.id.btn_add_searchcar).performClick();
		// Adding before a group has been queried is refused.
		assertTrue(toasts().contains("请先查询车组！"));
		((EditText) s.findViewById(R.id.searchcar_edt_z_z)).setText("16");
		// With 16 typed as the group filter, the first match of the group search becomes 速腾1.6L.
		s.findViewById(R.id.search_cz).performClick();
		pickFirst();
		assertEquals("速腾1.6L", ((EditText) s.findViewById(R.id.searchcar_edt_z_z)).getText().toString());
		s.findViewById(R.id.btn_add_searchcar).performClick();
		ListView list = results(s, 1);
		assertEquals("速腾FV7166MAG轿车", item(list, 0));
		tap(list, 0);
		choose(s);
		assertEquals("FV7166MAG", car.modelCode);
		assertEquals("T0002", car.typeId);
		assertTrue(s.isFinishing());
	}

	@Test
	public void importedBrandsAreTheOtherTab() throws Exception {
		lossCar("GTM7200E");
		// Started without the task extras, since only the grid's result intent is checked.
		SearchCarInBrandAct in = start(SearchCarInBrandAct.class, new Intent(app, SearchCarInBrandAct.class));
		GridView g = (GridView) in.findViewById(R.id.gridView_brand);
		assertEquals(1, g.getAdapter().getCount());
		g.performItemClick(null, 0, 0);
		Intent r = shadowOf(in).getResultIntent();
		assertEquals("宝马", r.getStringExtra("name"));
		// The imported brand comes back with brandtype 0, unlike the type 1 brand that showed the
		// group row.
		assertEquals("0", r.getStringExtra("brandtype"));
	}

	@Test
	public void surveyCarSearchReturnsNameAndCode() throws Exception {
		lossCar("GTM7200E");
		// CheckCarEditActivity's 车型 for the subject car: its model name, no code, a survey task
		Intent i = new Intent(app, SearchCarActivity.class).putExtra("losscheck", "check").putExtra("modelName", "凯美瑞")
				.putExtra("modelCode", "").putExtra("ASS_ID", 7L).putExtra("ASS_GROUP", 1).putExtra("ASS_TYPE", "1");
		// Check mode with a model name and an empty code makes the screen search on opening.
		SearchCarActivity s = start(SearchCarActivity.class, i);
		ListView list = results(s, 1); // searched at once
		tap(list, 0);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// In check mode the choice comes back as the vehicleName and modelCode extras of the
		// result.
		assertEquals("凯美瑞GTM7200E轿车", shadowOf(s).getResultIntent().getStringExtra("vehicleName"));
		assertEquals("GTM7200E", shadowOf(s).getResultIntent().getStringExtra("modelCode"));
	}

	@Test
	public void withoutTheCarLibraryTheSearchSaysSo() throws Exception {
		lossCar("GTM7200E");
		// Deleting the library file under the SD path makes the search toast msg_no_vehicledb
		// while the activity stays open.
		new File(com.draberia.msurvey.util.Util.getSDPath() + "/msurvey/db/vehicle.db").delete();
		SearchCarAct s = start(SearchCarAct.class, tab(tabs(), "信息"));
		assertTrue(toasts().contains(app.getString(R.string.msg_no_vehicledb)));
		assertFalse(s.isFinishing());
	}
}
