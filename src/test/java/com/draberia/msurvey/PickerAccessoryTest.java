/*
 * Drives the two accessory pickers of the set-loss flow under Robolectric and checks what each one
 * writes into the car that lossCar returns. startList opens the labour library's list and waits
 * for its two rows before any test reads them. The listed test ticks a row and saves. The custom
 * test goes from the list's 自定义辅料 to AddAccessoryCustomActivity, fills it and feeds its result
 * back, so the list moves on to SetLossEditActivity. The checks test walks the custom form through
 * each refusal in turn and asserts that the car still holds its one accessory.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.draberia.msurvey.data.SetLossAccInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.setloss.AddAccessoryCustomActivity;
import com.draberia.msurvey.setloss.AddAccessoryFeeActivity;
import com.draberia.msurvey.setloss.SetLossEditActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Accessories from the labour library's list, and custom ones. */
public class PickerAccessoryTest extends PickerTest {

	private AddAccessoryFeeActivity startList() throws Exception {
		// the set-loss editor starts it by class, without extras
		AddAccessoryFeeActivity a = start(AddAccessoryFeeActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddAccessoryFeeActivity.class));
		// The rows are filled after start returns, so the test waits for both children; reading
		// getChildAt before they arrive would find nothing.
		waitChildren((ViewGroup) a.findViewById(R.id.addaccessory_item_parent), 2);
		return a;
	}

	@Test
	public void listedAccessoriesAtTheGradesLocalPriceAreAdded() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		// An accessory already on the car whose assistId is 101, which the first listed row has to
		// show as ticked and locked.
		SetLossAccInfo had = new SetLossAccInfo();
		had.assistId = "101";
		car.addAcc(had);
		AddAccessoryFeeActivity a = startList();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.addaccessory_item_parent);
		View antifreeze = list.getChildAt(0), refrigerant = list.getChildAt(1);
		assertEquals("防冻液", text(antifreeze, R.id.add_accessory_name));
		assertEquals("35.00", text(antifreeze, R.id.add_accessory_price));
		CheckBox had1 = (CheckBox) antifreeze.findViewById(R.id.add_accessroy_operate);
		assertTrue(had1.isChecked() && !had1.isEnabled()); // already on the car
		assertEquals("42.00", text(refrigerant, R.id.add_accessory_price));

		// Saving with nothing newly ticked is refused, because the antifreeze already on the car
		// does not count as a new choice.
		tool(a, R.id.btn_ok);
		assertTrue(toasts().contains("未添加任何辅料信息！"));
		((CheckBox) refrigerant.findViewById(R.id.add_accessroy_operate)).performClick();
		tool(a, R.id.btn_ok);
		// Index 1, because the accessory added before the list opened sits at index 0.
		SetLossAccInfo acc = car.accList.get(1);
		assertEquals("制冷剂", acc.name);
		assertEquals("ZLJ01", acc.assistCode);
		// One unit at the listed 42.00 gives a lossFee of 42, and sumMaterialFee equals that
		// single new fee.
		assertEquals(42.0, acc.lossFee, 0);
		assertEquals(1, acc.assistCount);
		assertEquals(42.0, car.sumMaterialFee, 0);
		assertEquals(SetLossEditActivity.class, nextStarted(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void customAccessoryIsAddedAndTheListReturnsToTheEditor() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		AddAccessoryFeeActivity a = startList();
		tool(a, R.id.btn_addpart); // 自定义辅料
		// The list starts the custom form for a result; replaying that same intent gives the form
		// the extras the list sent.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		AddAccessoryCustomActivity c = start(AddAccessoryCustomActivity.class, i);
		((EditText) c.findViewById(R.id.accessory_custom_name)).setText("玻璃胶");
		((EditText) c.findViewById(R.id.accessory_custom_price)).setText("12.5");
		((EditText) c.findViewById(R.id.accessory_custom_amount)).setText("3");
		tool(c, R.id.btn_ok);
		SetLossAccInfo acc = car.accList.get(0);
		assertEquals("玻璃胶", acc.name);
		// sumFitItem is price times amount: 12.5 × 3 = 37.5.
		assertEquals(37.5, acc.sumFitItem, 0);
		assertEquals("0", acc.selfConfigFlag);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Delivering RESULT_OK back to the list is what sends it on to the editor and finishes it.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		assertEquals(SetLossEditActivity.class, nextStarted(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void customAccessoryChecks() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		SetLossAccInfo had = new SetLossAccInfo();
		had.name = "玻璃胶";
		car.addAcc(had);
		// The custom form is opened alone with only the task extras, so its checks run without the
		// list.
		AddAccessoryCustomActivity c = start(AddAccessoryCustomActivity.class, task(AddAccessoryCustomActivity.class));
		EditText name = (EditText) c.findViewById(R.id.accessory_custom_name), price = (EditText) c.findViewById(R.id.accessory_custom_price),
				count = (EditText) c.findViewById(R.id.accessory_custom_amount);
		name.setText("玻璃胶");
		// Only the name is filled, and it matches the accessory already on the car, so the
		// duplicate refusal comes first.
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("此辅料已添加！"));
		name.setText("密封条");
		price.setText("0");
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("辅料的定损价不能为0，请调整！"));
		price.setText("1000");
		count.setText("0");
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("辅料的数量不能为0，请调整！"));
		// 1000 alone passed the zero checks, but 1000 × 4 = 4000 is over the 3000.0 ceiling.
		count.setText("4");
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("辅料定损不能大于3000.0"));
		// None of the refusals adds to the car, and the form stays open.
		assertEquals(1, car.accList.size());
		assertFalse(c.isFinishing());
	}
}
