/*
 * Checks the labour pickers: AddRepairTimeFeeActivity in small-repair mode (type 2) and in normal
 * mode, the custom repair form, and the refused single-fee change. smallRepairCar() gives the car
 * a labour discount of 0.9 and stores the small-repair query that BaseActivity.setSmall builds for
 * it, and the tests call it before startSmall(). A ticked item goes into the car's repairList with
 * its fee equal to the listed fee times the lower of 1.0 and the discount. Related items follow
 * asynchronously, and the tests wait for them.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.setloss.AddRepairCustomActivity;
import com.draberia.msurvey.setloss.AddRepairFeeModifyActivity;
import com.draberia.msurvey.setloss.AddRepairTimeFeeActivity;
import com.draberia.msurvey.setloss.SetLossEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Labour items from the small-repair library, custom items, the single-fee change. */
public class PickerRepairTest extends PickerTest {

	/** The car as the set-loss editor leaves it before 添加小额工时: a brand discount and its small-repair query. */
	private SetlossCarInfo smallRepairCar() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		car.manHourDiscount = 0.9;
		// setSmall is an instance method, so a BaseActivity is only built, never created, just to
		// call it.
		app.setSqlInfo(Robolectric.buildActivity(BaseActivity.class).get().setSmall(app, car));
		return car;
	}

	private AddRepairTimeFeeActivity startSmall() {
		// Type 2 selects the small-repair library; without it the normal list is shown, which
		// normalLabourListShowsThePanelItems uses.
		return start(AddRepairTimeFeeActivity.class, task(AddRepairTimeFeeActivity.class).putExtra("type", 2));
	}

	private ViewGroup category(Activity a, int radio, int rows) throws Exception {
		((RadioButton) a.findViewById(radio)).setChecked(true);
		// Checking a category radio reloads the list, and waitChildren waits for the expected
		// number of rows.
		ViewGroup list = (ViewGroup) a.findViewById(R.id.addrepair_item_parent);
		waitChildren(list, rows);
		return list;
	}

	@Test
	public void panelItemWithGradeIsPricedAtTenPerHourTimesTheLowerRateAndBringsItsDisassembly() throws Exception {
		final SetlossCarInfo car = smallRepairCar();
		AddRepairTimeFeeActivity a = startSmall();
		// Opening in small mode sets the labour rate to 10 per hour.
		assertEquals(10.0, car.repairBrandManHour, 0);
		View row = category(a, R.id.addrepair_item_banjin, 1).getChildAt(0);
		assertEquals("前保险杠整形", text(row, R.id.add_banjin_name));
		assertEquals("[钣金]", text(row, R.id.add_banjing_name_index));
		Spinner grade = (Spinner) row.findViewById(R.id.add_banjin_status);
		assertEquals(3, grade.getCount()); // the item's three grades for car grade 2
		grade.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Grade 1 costs 180 hours, and 180 × 10 gives the 1800.0 shown before discount.
		assertEquals("180.0", text(row, R.id.change_banjin_time));
		assertEquals("1800.0", text(row, R.id.change_banjin_fee));

		((CheckBox) row.findViewById(R.id.add_banjin_operate)).performClick();
		SetLossRepairInfo r = car.repairList.get(0);
		assertEquals("5001", r.SystemCompCode);
		assertEquals("RB5001", r.repairTypeCode);
		assertEquals("2", r.levelCode);
		assertEquals(180.0, r.repairTime, 0);
		assertEquals(1620.0, r.repairFee, 0); // 180 × 10 × min(1.0, 0.9)
		assertEquals(101L, r.setLossId);
		// 关联：整形 depends on 前保险杠拆装 (60), added with the same rule
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return car.repairList.size() == 2;
			}
		});
		assertEquals("前保险杠拆装", car.repairList.get(1).repairName);
		// 60 × 10 × 0.9 = 540.
		assertEquals(540.0, car.repairList.get(1).repairFee, 0);
		assertTrue(toasts().contains("已关联添加1项维修项目"));

		tool(a, R.id.btn_back); // 保存返回
		assertEquals(SetLossEditActivity.class, nextStarted(a));
		assertTrue(a.isFinishing());
		// 1620 + 540 = 2160.
		assertEquals(2160.0, car.sumRepairFee, 0);
	}

	@Test
	public void paintItemsShowTheirFeeAndAreDiscountedUnticking() throws Exception {
		SetlossCarInfo car = smallRepairCar();
		AddRepairTimeFeeActivity a = startSmall();
		ViewGroup list = category(a, R.id.addrepair_item_penqi, 2);
		View row = list.getChildAt(0);
		assertEquals("前保险杠喷漆", text(row, R.id.add_banjin_name));
		// A paint row shows - for its time and gives only a fee.
		assertEquals("-", text(row, R.id.change_banjin_time));
		assertEquals("450.0", text(row, R.id.change_banjin_fee));
		((CheckBox) row.findViewById(R.id.add_banjin_operate)).performClick();
		assertEquals(450.0, car.repairList.get(0).localFee, 0);
		// 450 × 0.9 = 405, and the undiscounted 450 is kept as localFee.
		assertEquals(405.0, car.repairList.get(0).repairFee, 0);
		((CheckBox) row.findViewById(R.id.add_banjin_operate)).performClick(); // untick removes it
		assertEquals(0, car.repairList.size());

		a.findViewById(R.id.addrepair_item_sort).performClick(); // DESC by code: 前翼子板 first
		waitChildren(list, 2);
		// Idling lets the rebuilt rows settle before the first name is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("前翼子板喷漆", text(list.getChildAt(0), R.id.add_banjin_name));
	}

	@Test
	public void keywordSearchNeedsACategoryAndNoPercent() throws Exception {
		smallRepairCar();
		AddRepairTimeFeeActivity a = startSmall();
		EditText key = (EditText) a.findViewById(R.id.et_hour);
		a.findViewById(R.id.addrepair_item_check).performClick();
		assertTrue(toasts().contains("关键字不能为空！"));
		key.setText("喷%");
		a.findViewById(R.id.addrepair_item_check).performClick();
		assertTrue(toasts().contains("关键字不能输入百分号！"));
		a.findViewById(R.id.addrepair_item_key).performClick(); // the keyword grid
		((GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gv_repairtime_keyword)).performItemClick(null, 0, 0);
		// Picking grid item 0 adds 前 to the end of the current text, giving 喷%前.
		assertEquals("喷%前", key.getText().toString());
		key.setText("翼子板");
		a.findViewById(R.id.addrepair_item_check).performClick();
		// With no category radio checked, even a valid keyword is refused.
		assertTrue(toasts().contains("请选择一项工时！"));
		// Checking 喷漆 then lists only the one paint item that matches 翼子板.
		ViewGroup list = category(a, R.id.addrepair_item_penqi, 1);
		assertEquals(1, list.getChildCount());
		assertEquals("前翼子板喷漆", text(list.getChildAt(0), R.id.add_banjin_name));
	}

	@Test
	public void normalLabourListShowsThePanelItems() throws Exception {
		lossCar("FV7146ATG");
		AddRepairTimeFeeActivity a = start(AddRepairTimeFeeActivity.class, task(AddRepairTimeFeeActivity.class));
		ViewGroup list = category(a, R.id.addrepair_item_banjin, 1);
		assertEquals(1, list.getChildCount());
		assertEquals("[钣金]", text(list.getChildAt(0), R.id.add_banjing_name_index));
	}

	@Test
	public void customRepairItemIsAddedAndReturnsToTheEditor() throws Exception {
		SetlossCarInfo car = smallRepairCar();
		AddRepairTimeFeeActivity a = startSmall();
		tool(a, R.id.btn_addpart); // 自定义维修
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(AddRepairCustomActivity.class.getName(), i.getComponent().getClassName());
		AddRepairCustomActivity c = start(AddRepairCustomActivity.class, i);
		((EditText) c.findViewById(R.id.edt_name)).setText("后视镜调校");
		((EditText) c.findViewById(R.id.edt_fee)).setText("150");
		((Spinner) c.findViewById(R.id.spn_group)).setSelection(Dic.repairGroupId.getPosByCode(Dic.repair_groupid_jixiu));
		// The custom item goes straight into the car with a fee of 150.
		tool(c, R.id.btn_ok);
		SetLossRepairInfo r = car.repairList.get(0);
		assertEquals("后视镜调校", r.repairName);
		assertEquals(150.0, r.repairFee, 0);
		assertEquals(15.0, r.repairTime, 0); // 100 元 = 10 小时
		assertEquals("0", r.selfConfigFlag);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// The returned RESULT_OK sends the time-fee list on to the editor.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		assertEquals(SetLossEditActivity.class, nextStarted(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void customRepairChecks() throws Exception {
		SetlossCarInfo car = smallRepairCar();
		SetLossRepairInfo old = new SetLossRepairInfo();
		old.repairName = "后视镜调校";
		car.addRepair(old);
		AddRepairCustomActivity c = start(AddRepairCustomActivity.class, task(AddRepairCustomActivity.class));
		EditText name = (EditText) c.findViewById(R.id.edt_name), fee = (EditText) c.findViewById(R.id.edt_fee);
		// Every field is still empty here.
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("输入项不能为空！"));
		name.setText("后视镜调校");
		fee.setText("100");
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("此工时已添加！"));
		name.setText("门把手");
		fee.setText("0");
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("工时项目的定损价不能为0，请调整！"));
		fee.setText("1000001");
		tool(c, R.id.btn_ok);
		// 1000001 is over the 1000000.0 ceiling, and no refusal adds to the car.
		assertTrue(toasts().contains("工时项目的定损价不能大于:1000000.0"));
		assertEquals(1, car.repairList.size());
		assertFalse(c.isFinishing());
	}

	@Test
	public void singleFeeChangeIsRefusedAsBeyondTheUsersRight() throws Exception {
		// Started with only the task extras; 确定 is refused in a 调整失败 dialog and the screen stays
		// open.
		AddRepairFeeModifyActivity m = start(AddRepairFeeModifyActivity.class, task(AddRepairFeeModifyActivity.class));
		tool(m, R.id.btn_ok);
		assertEquals("调整失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("超过您调整的金额权限，请重新调整！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(m.isFinishing());
	}
}
