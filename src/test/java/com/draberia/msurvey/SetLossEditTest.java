package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberia.msurvey.data.SetLossAccInfo;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.setloss.SetLossCarActivity;
import com.draberia.msurvey.setloss.SetLossEditActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 3: parts, repairs and materials edited on 定损编辑, with the totals the code computes. */
@Config(qualifiers = "w480dp-h4000dp")
public class SetLossEditTest extends SetLossBaseTest {
	private SetlossCarInfo info;

	/** 定损编辑 of a 定损 task's car with model and shop chosen, holding what the pickers added. */
	private SetLossEditActivity edit() throws Exception {
		carLibrary();
		SetLossCarActivity car = open(startSetLoss("RDAA202443010100001234", "湘A12345"), R.id.setlossstaart_start);
		idle();
		chooseModel(car);
		chooseShop(car, "星沙");
		info = app.getSetLossCar();
		SetLossPartInfo part = new SetLossPartInfo();
		part.partName = "前大灯总成";
		part.selfConfigFlag = "0";
		part.originalId = part.partName; // a part entered by hand
		part.lossCount = 1;
		info.addPart(part);
		part = new SetLossPartInfo();
		part.partName = "前保险杠皮";
		part.selfConfigFlag = "0";
		part.originalId = part.partName; // a part entered by hand
		part.lossCount = 1;
		info.addPart(part);
		SetLossRepairInfo repair = new SetLossRepairInfo();
		repair.repairName = "前保险杠喷漆";
		repair.selfConfigFlag = "0";
		info.addRepair(repair);
		SetLossAccInfo acc = new SetLossAccInfo();
		acc.name = "防冻液";
		acc.selfConfigFlag = "0";
		info.addAcc(acc);
		car.findViewById(R.id.setlosscar_btn_edit).performClick();
		Intent i = shadowOf(car).getNextStartedActivityForResult().intent;
		return buildWith(SetLossEditActivity.class, i);
	}

	/** Row index of the group (parts, repairs, materials) that holds the total view group. */
	private static View row(Activity e, int group, int index) {
		View g = e.findViewById(group);
		while (g.findViewById(R.id.list) == null) {
			g = (View) g.getParent();
		}
		return ((LinearLayout) g.findViewById(R.id.list)).getChildAt(index);
	}

	private static void set(View row, int id, String text) {
		((EditText) row.findViewById(id)).setText(text);
		idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void itemsAreEditedWithTheirTotals() throws Exception {
		SetLossEditActivity e = edit();
		View lamp = row(e, R.id.tv_parttotal, 0), bumper = row(e, R.id.tv_parttotal, 1);
		View paint = row(e, R.id.tv_repairtotal, 0), coolant = row(e, R.id.materialtotal, 0);
		set(lamp, R.id.part_edt_price, "2100");
		set(bumper, R.id.part_edt_price, "600");
		set(bumper, R.id.part_edt_count, "2");
		set(bumper, R.id.edt_selfrate, "10"); // 10% paid by the insured
		assertEquals("1080.0", text(bumper, R.id.part_tv_sumpart)); // 600 × 2 × 90%
		assertEquals("3180.0", text(e, R.id.tv_parttotal));
		set(paint, R.id.repair_edt_price, "450");
		assertEquals("45.0", text(paint, R.id.repair_tv_time)); // the hours shown are the fee / 10
		assertEquals("450.0", text(e, R.id.tv_repairtotal));
		set(coolant, R.id.material_edt_price, "35");
		set(coolant, R.id.material_edt_count, "2");
		assertEquals("70.0", text(coolant, R.id.material_tv_sum));
		assertEquals("辅料总计:70.0元", text(e, R.id.materialtotal));
		assertEquals(" 3700.0元", text(e, R.id.setlossedit_tv_total));

		// a checked part is deleted, and the totals follow
		((CheckBox) lamp.findViewById(R.id.part_chx)).setChecked(true);
		e.findViewById(R.id.btn_delete).performClick();
		idle();
		assertEquals(1, info.partList.size());
		assertEquals("1080.0", text(e, R.id.tv_parttotal));
		assertEquals(" 1600.0元", text(e, R.id.setlossedit_tv_total));

		// 完成 (after the price query the shop change asks for) keeps the car in the phone's database and goes back
		clickAndWait(e, R.id.btn_setloss_requestprice, "0102078");
		e.findViewById(R.id.btn_setloss_count).performClick();
		assertEquals(toasts(), Activity.RESULT_OK, shadowOf(e).getResultCode());
		SetlossCarInfo saved = new SetlossCarInfo();
		assertTrue(saved.query(app.getDBHelper().getReadableDatabase(), info._id));
		assertEquals(1080.0, info.sumChgCompFee, 0);
	}

	@Test
	public void resetAfterANegotiatedRepairTotalBringsBackTheTypedFee() throws Exception {
		SetLossEditActivity e = edit();
		View paint = row(e, R.id.tv_repairtotal, 0);
		set(paint, R.id.repair_edt_price, "450");
		((EditText) e.findViewById(R.id.repair_total_editText)).setText("400"); // 协商价格
		e.findViewById(R.id.repair_total_button_save).performClick();
		Thread.sleep(300); // the split is posted to the main looper
		idle();
		assertEquals("400.0", text(paint, R.id.repair_edt_price));
		e.findViewById(R.id.repair_total_button_r).performClick(); // 重置
		Thread.sleep(300);
		idle();
		assertEquals("450.0", text(paint, R.id.repair_edt_price));
	}

	@Test
	public void limitsOfPricesCountsAndRatesHold() throws Exception {
		SetLossEditActivity e = edit();
		View bumper = row(e, R.id.tv_parttotal, 1), coolant = row(e, R.id.materialtotal, 0);
		set(bumper, R.id.edt_selfrate, "150");
		assertEquals("100", text(bumper, R.id.edt_selfrate));
		assertTrue(toasts().contains("自付比例不能超过100%"));
		set(bumper, R.id.part_edt_count, "150");
		assertEquals("100", text(bumper, R.id.part_edt_count));
		set(bumper, R.id.part_edt_price, "20000");
		assertEquals("10000.0", text(bumper, R.id.part_edt_price));
		set(coolant, R.id.material_edt_count, "4");
		set(coolant, R.id.material_edt_price, "800"); // 3200 is over the 3000 a material may cost
		assertTrue(toasts().contains("辅料小计不能超过3000.0元"));
		assertEquals("0.0", text(coolant, R.id.material_edt_price));

		// 完成 refuses rows without a price, and keeps the screen open
		e.findViewById(R.id.btn_setloss_count).performClick();
		assertTrue(toasts(), toasts().contains("零件项目单价不能为0"));
		assertTrue(!e.isFinishing());
	}
}
