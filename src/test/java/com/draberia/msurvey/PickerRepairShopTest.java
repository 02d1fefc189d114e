/*
 * Checks how a repair shop reaches the loss car: typed in by hand through SearchRepairShopActivity
 * and AddRepairShopActivity, or picked as one brand of a listed shop in FactoryBrandActivity. The
 * hand-entry test carries the search text into the form and confirms it, then returns RESULT_OK to
 * the search so that both screens finish. The checks test confirms that the form refuses a missing
 * name, keeps the name to 32 characters and rejects a 101-character brand, all without touching
 * the car. The brand test passes parallel arrays with one entry per brand, and checks that the
 * chosen entry's percentage rates are stored as fractions.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.setloss.AddRepairShopActivity;
import com.draberia.msurvey.setloss.FactoryBrandActivity;
import com.draberia.msurvey.setloss.SearchRepairShopActivity;

import org.junit.Test;

/** A repair shop entered by hand, and a shop's brand choice, both written to the car loss form's car. */
public class PickerRepairShopTest extends PickerTest {

	private static void ok(Activity a) {
		// AddRepairShopActivity's 确定 is a toolbar item without an id: the first one
		((ViewGroup) a.findViewById(R.id.layout_toolbar)).getChildAt(0).performClick();
	}

	@Test
	public void shopEnteredByHandGoesToTheLossCar() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		// the car loss form's 修理厂 opens the shop search (request_repairshop); 手工录入 there
		SearchRepairShopActivity search = start(SearchRepairShopActivity.class, task(SearchRepairShopActivity.class));
		((EditText) search.findViewById(R.id.searchrepairshop_edt_inquiry)).setText("长沙宏达汽修");
		// The typed shop name is handed to the hand-entry form as its name.
		search.findViewById(R.id.searchrepairshop_btn_add).performClick();
		Intent i = shadowOf(search).getNextStartedActivityForResult().intent;
		AddRepairShopActivity a = start(AddRepairShopActivity.class, i);
		assertEquals("长沙宏达汽修", ((EditText) a.findViewById(R.id.addrepairshop_name)).getText().toString());
		((EditText) a.findViewById(R.id.addrepairshop_brand)).setText("大众特约");
		((EditText) a.findViewById(R.id.addrepairshop_tel)).setText("0731-88886666");
		((Spinner) a.findViewById(R.id.addrepairshop_category)).setSelection(Dic.repairInfo.getPosByCode("02"));
		// The form has no fields for rate or discount, yet after saving the car holds a labour
		// rate of 45 and a discount of 0.95.
		ok(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("长沙宏达汽修", car.factoryName);
		assertEquals("大众特约", car.repairBrandName);
		assertEquals("0731-88886666", car.factoryTelNo);
		assertEquals("02", car.factoryType);
		assertEquals("1", car.requestType); // 手工录入
		assertEquals("4301000021", car.repairFactoryCode); // the user's default plant from the login reply
		assertEquals(45.0, car.repairBrandManHour, 0);
		assertEquals(0.95, car.manHourDiscount, 0);
		// Only the returned RESULT_OK makes the search finish too.
		shadowOf(search).receiveResult(i, Activity.RESULT_OK, null);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
	}

	@Test
	public void handEntryChecksNameBrandAndLengths() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		// An empty repairshop extra leaves the name blank, so 确定 is refused for the missing name.
		AddRepairShopActivity a = start(AddRepairShopActivity.class, task(AddRepairShopActivity.class).putExtra("repairshop", ""));
		ok(a);
		assertTrue(toasts().contains(app.getString(R.string.norepairshop_name)));
		EditText name = (EditText) a.findViewById(R.id.addrepairshop_name);
		// 33 characters are typed in, but the field keeps 32 and toasts the limit.
		name.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三");
		assertEquals(32, name.getText().length());
		assertTrue(toasts().contains("最多只能输入32位"));
		StringBuilder brand = new StringBuilder();
		for (int i = 0; i < 101; i++) {
			brand.append('品');
		}
		((EditText) a.findViewById(R.id.addrepairshop_brand)).setText(brand);
		// With a valid name in place, the 101-character brand is what now fails, and the car's
		// factoryName stays null.
		ok(a);
		assertTrue(toasts().contains(app.getString(R.string.norepairshop_brand)));
		assertFalse(a.isFinishing());
		assertEquals(null, car.factoryName);
	}

	@Test
	public void brandChoiceOfAShopSetsItsRatesWithDiscountsAsFractions() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		// The arrays are parallel: index i of each describes the i-th brand, so selecting 1 picks
		// TY01 and its values 85, 80 and 48.
		Intent i = task(FactoryBrandActivity.class).putExtra("factoryCode", "4301000035").putExtra("factoryName", "湘江汽车维修中心")
				.putExtra("factoryType", "01").putExtra("factoryAddress", "长沙市岳麓区").putExtra("telNo", "0731-85550000")
				.putExtra("repairBrandCode", new String[] { "DZA2", "TY01" }).putExtra("repairBrandName", new String[] { "大众", "丰田" })
				.putExtra("repairBranddiscountRate", new double[] { 90, 85 }).putExtra("brandManDiscountRate", new double[] { 95, 80 })
				.putExtra("repairBrandManHour", new double[] { 40, 48 }).putExtra("repairBrandPaintRate", new double[] { 1.1, 1.2 })
				.putExtra("repairManHourAdjustRate", new double[] { 1.0, 1.05 }).putExtra("repairFitsAdjustRate", new double[] { 1.0, 0.98 });
		FactoryBrandActivity f = start(FactoryBrandActivity.class, i);
		assertEquals("湘江汽车维修中心", text(f, R.id.tv_factoryname));
		assertEquals("长沙市岳麓区", text(f, R.id.tv_factoryaddress));
		((Spinner) f.findViewById(R.id.spn_brand)).setSelection(1);
		tool(f, R.id.btn_ok);
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertEquals("1", car.requestType);
		assertEquals("4301000035", car.repairFactoryCode);
		assertEquals("湘江汽车维修中心", car.factoryName);
		assertEquals("TY01", car.repairBrandCode);
		// 85 and 80 are stored as 0.85 and 0.8; the 1e-9 tolerance allows for rounding in the
		// division.
		assertEquals(0.85, car.chgDisCountRate, 1e-9);
		assertEquals(0.8, car.manHourDiscount, 1e-9);
		// The man-hour rate and the two adjust rates are copied unchanged.
		assertEquals(48.0, car.repairBrandManHour, 0);
		assertEquals(1.05, car.repairManHourAdjustRate, 0);
		assertEquals(0.98, car.repairFitsAdjustRate, 0);
	}
}
