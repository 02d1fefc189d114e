/*
 * Tests the checks and calculations of SetLossTool and of the add screens it starts. Each test
 * starts from a fresh loss car of model FV7146ATG and an opened tool. Refusals are read back as
 * the newest toast while the screen stays open. The 协商 tests fill the dialog's check boxes and
 * fields directly and press its 分摊 button. Tests that need results in the car end with
 * TxdsToolTest.ok, which writes them into the car's lists.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.txds.SetLossTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the graphic loss tool's jobs rest on: the add screens' checks, the 协商 caps, the apportioning, the modes. */
public class TxdsRulesTest extends TxdsTestBase {

	/** Opens the add screen of one kind from 自定义项目 (which: the dialog button of 工时/换件/辅料). */
	private static Activity add(SetLossTool tool, int which, int requestCode) throws Exception {
		// The 自定义项目 button opens a three-way dialog; which picks its button, and forResult builds
		// the screen that was started, after asserting that it was started with the expected
		// request code.
		click(tool, R.id.btn_toolbar_auto_add);
		answer(which);
		return forResult(tool, requestCode);
	}

	/** Taps 添加 and returns the toast it gave (the screen stays open). */
	private static String refused(Activity a) {
		// The screen must not finish on a refused 添加, so each later check can change one field and
		// tap again on the same screen.
		click(a, R.id.btn_ok);
		assertFalse(a.isFinishing());
		return lastToast();
	}

	@Test
	public void customAccessoryChecks() throws Exception {
		lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		Activity acc = add(tool, DialogInterface.BUTTON_NEGATIVE, R.id.btn_add_acc);
		type(acc, R.id.accessory_custom_name, "玻璃水");
		type(acc, R.id.accessory_custom_price, "20");
		type(acc, R.id.accessory_custom_amount, "2");
		click(acc, R.id.btn_ok);
		// A first 玻璃水 item at 20 is added and its result handed back to the tool, so that the
		// duplicate check at the end of the test has something to match.
		giveBack(acc, tool);

		acc = add(tool, DialogInterface.BUTTON_NEGATIVE, R.id.btn_add_acc);
		type(acc, R.id.accessory_custom_price, "20");
		type(acc, R.id.accessory_custom_amount, "2");
		// The name is left empty here while price and amount are filled, so only the missing-name
		// rule can fire.
		assertEquals("请输入完整信息！", refused(acc));
		type(acc, R.id.accessory_custom_name, "雨刮片");
		type(acc, R.id.accessory_custom_amount, "0");
		assertEquals("数量不能为0！", refused(acc));
		type(acc, R.id.accessory_custom_amount, "101");
		assertEquals("数量不能超过100!", refused(acc));
		type(acc, R.id.accessory_custom_amount, "2");
		type(acc, R.id.accessory_custom_price, "0");
		assertEquals("辅料单价不能为0", refused(acc));
		type(acc, R.id.accessory_custom_price, "1600");
		// With amount 2, a unit price of 1600 gives 3200, which is over the 3000.0 cap on the
		// accessory total, while 20 × 2 passed earlier.
		assertEquals("辅料定损总值不得超过:3000.0", refused(acc));
		type(acc, R.id.accessory_custom_name, "玻璃水");
		type(acc, R.id.accessory_custom_price, "20");
		// Name and price are set back to those of the item added at the start, so the tool reports
		// it as already added.
		assertEquals("当前项目已经添加！", refused(acc));
	}

	@Test
	public void customLabourChecks() throws Exception {
		lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		// Two taps leave paint and sheet-metal labour on the front bumper, so the standard item
		// picked below is already in the order.
		tap(tool, R.id.btn5, 2); // 已有前保险杠喷漆、前保险杠整形
		Activity repair = add(tool, DialogInterface.BUTTON_POSITIVE, R.id.btn_add_repair);
		assertEquals("项目名称不能为空", refused(repair));
		type(repair, R.id.edt_name, "车门整形");
		assertEquals("维修金额不能为空", refused(repair));
		type(repair, R.id.edt_fee, "0");
		assertEquals("工时不能为0!", refused(repair));
		type(repair, R.id.edt_fee, "1000001");
		assertEquals("自定义项目工时不能超过:1000000.0", refused(repair));
		// Picking a standard suggestion with weight "1" switches the fee check from the
		// custom-item cap to the cap shown in the next refusal.
		pick(repair, "前保险杠整形", "1"); // 标准项目：不得超过本地工时
		type(repair, R.id.edt_fee, "1200");
		assertEquals("修改工时不能超过:1176.0", refused(repair));
		type(repair, R.id.edt_fee, "1000");
		// 1000 passes the fee cap, so the refusal now comes from 前保险杠整形 already being in the
		// order.
		assertEquals("当前项目已经添加！", refused(repair));
	}

	@Test
	public void customPartChecks() throws Exception {
		lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		Activity part = add(tool, DialogInterface.BUTTON_NEUTRAL, R.id.btn_add_part);
		// Lets the background tasks that the part screen started finish, and runs what they
		// posted, before any field is typed.
		background();
		type(part, R.id.edt_name, "挡泥板");
		type(part, R.id.edt_price, "10001");
		type(part, R.id.edt_amount, "1");
		type(part, R.id.edt_remnant, "0");
		assertEquals("零件价格不能超出最大值:10000.0", refused(part));
		// The request count is read before the pick, so the wait below ends on the reference-price
		// reply for this part and not on an earlier one.
		int times = server.received("0102078").size();
		pick(part, "前大灯总成", null); // 有参考价的零件：不得超过参考价×上调比率
		waitForRequests("0102078", times + 1);
		type(part, R.id.edt_price, "2400");
		// The reference price is 2350.0 and the ratio is 1.0, so 2400 is over the cap; 2350
		// passes, as the next refusal comes from the amount instead.
		assertEquals("零件价格不能超出上调比率:1.0", refused(part));
		type(part, R.id.edt_price, "2350");
		type(part, R.id.edt_amount, "101");
		assertEquals("零件数量不能超出最大值:100", refused(part));
		type(part, R.id.edt_amount, "0");
		assertEquals("零件数量不能为0", refused(part));
		type(part, R.id.edt_amount, "1");
		type(part, R.id.edt_remnant, "2400");
		// A remnant of 2400 is above the accepted price of 2350, so it is refused.
		assertEquals("残值不能大于零件定损价格:2350.0", refused(part));
	}

	@Test
	public void negotiatedPricesAreCappedByTheLocalPrices() throws Exception {
		lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		// One tap each on the front bumper (paint 441) and the front wing (paint 392) gives a
		// paint total of 441 + 392 = 833, which is the cap checked below.
		click(tool, R.id.btn5);
		click(tool, R.id.btn1);
		click(tool, R.id.btn_auto_repair_main);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText paint = (EditText) d.findViewById(R.id.edt_setloss_penqi_count);
		((CheckBox) d.findViewById(R.id.cbox_setloss_penqi)).setChecked(true);
		paint.setText("900");
		d.findViewById(R.id.btn_setloss_all).performClick();
		// The tool refuses 900 and also writes the cap back into the field.
		assertEquals("喷漆协商价格不能超过:833.0", lastToast());
		assertEquals("833.0", paint.getText().toString());
		((CheckBox) d.findViewById(R.id.cbox_setloss_gszj)).setChecked(true); // 工时总价：单项类别随之取消
		// Ticking the labour total unticks the paint category, so only one way of apportioning is
		// active at a time.
		assertFalse(((CheckBox) d.findViewById(R.id.cbox_setloss_penqi)).isChecked());
		((EditText) d.findViewById(R.id.edt_setloss_count)).setText("0");
		d.findViewById(R.id.btn_setloss_all).performClick();
		assertEquals("分摊金额不能为0", lastToast());
		// Cancelling the dialog discards the negotiation, so the bumper keeps its local paint
		// price of 441.0.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("441.0", text(tool, R.id.btn5));
	}

	@Test
	public void labourTotalAndResidualAreSpreadInProportion() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		// Labour total 441 + 1764 = 2205; the two parts swiped in below give a part total of 1280
		// + 860 = 2140.
		tap(tool, R.id.btn5, 2); // 喷漆 441、钣金 1764
		click(tool, R.id.check_multiple_radiobutton);
		swipe(partPopup(tool, R.id.btn5), R.id.layout_repair_and, 0); // 前保险杠皮 1280
		swipe(partPopup(tool, R.id.btn1), R.id.layout_repair_and, 0); // 前翼子板 860
		click(tool, R.id.btn_auto_repair_main);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) d.findViewById(R.id.cbox_setloss_gszj)).setChecked(true);
		((EditText) d.findViewById(R.id.edt_setloss_count)).setText("2000");
		((CheckBox) d.findViewById(R.id.cbox_setloss_canzhi)).setChecked(true);
		((EditText) d.findViewById(R.id.edt_setloss_canzhi)).setText("214");
		d.findViewById(R.id.btn_setloss_all).performClick();
		// Only the positive answer applies the shares; the residual field then shows the full 214.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("214.0", text(tool, R.id.et_canzhi));
		// The repair and part lists are only filled once the tool saves, so the shares are read
		// from the car after ok.
		TxdsToolTest.ok(tool);
		assertEquals(400.0, car.repairList.get(0).repairFee, 0.001); // 2000 × 441/2205
		// The last item gets 2000 − 400 = 1600, which matches its own share 2000 × 1764/2205 here,
		// so both rules agree.
		assertEquals(1600.0, car.repairList.get(1).repairFee, 0.001); // 余下的归最后一项
		assertEquals(128.0, car.partList.get(0).remnant, 0.001); // 214 × 1280/2140
		// 214 − 128 = 86, which also equals 214 × 860/2140.
		assertEquals(86.0, car.partList.get(1).remnant, 0.001);
		assertEquals(214.0, car.sumRemnant, 0.001);
	}

	@Test
	public void okRefusesALabourItemWorthNothing() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		click(tool, R.id.btn5);
		order(tool, R.id.ll_repair_order);
		ViewGroup row = (ViewGroup) ((ViewGroup) tool.findViewById(R.id.ll_repair_order)).getChildAt(0);
		((EditText) row.findViewById(R.id.item_money)).setText("0");
		click(tool, R.id.btn_toolbar);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_store).performClick();
		idle();
		assertEquals("工时定损金额不能为0！", lastToast());
		assertFalse(tool.isFinishing());
		// Nothing is written into the car when the save is refused.
		assertEquals(0, car.repairList.size());
	}

	@Test
	public void leavingWithoutKeepingLeavesTheCarAsItWas() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		click(tool, R.id.btn5);
		click(tool, R.id.btn_toolbar_back); // 退出 → 确认退出? → 退出前保留…? 取消
		answer(DialogInterface.BUTTON_POSITIVE);
		// In the 退出前保留 dialog, cancel leaves without keeping, so the tool closes while the car's
		// repair list stays empty.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_cancel).performClick();
		idle();
		assertTrue(tool.isFinishing());
		assertEquals(0, car.repairList.size());
		// toolFlag becomes "2" on this path, while a kept save sets "1"
		// (TxdsToolTest.okWritesTheItemsBackIntoTheCar).
		assertEquals("2", car.toolFlag);
	}

	@Test
	public void modes() throws Exception {
		lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		ToggleButton all = (ToggleButton) tool.findViewById(R.id.btn_quancheqi);
		all.performClick(); // 全车漆：除前后挡风玻璃外各部位至少一级（喷漆）
		idle();
		// The front bumper and front wing turn green, while the front windscreen keeps its plain
		// drawable.
		assertEquals("qbxg_g", background(tool, R.id.btn5));
		assertEquals("zqyzb_g", background(tool, R.id.btn1));
		assertEquals("qdfbl", background(tool, R.id.qdfbl));
		assertEquals("833.0", text(tool, R.id.et_gongshi));
		all.performClick();
		idle();
		// Turning 全车漆 off again takes the labour total back to 0.0.
		assertEquals("0.0", text(tool, R.id.et_gongshi));

		click(tool, R.id.check_multiple_radiobutton);
		all.performClick();
		idle();
		assertEquals("换件模式下不可点击！", lastToast());
		// In 换件 mode the toggle is refused, and it is left unchecked rather than switched on.
		assertFalse(all.isChecked());
		click(tool, R.id.check_acc_radiobutton);
		assertEquals("暂不支持辅料点选！", lastToast());
		// Picking 辅料 is refused, and the selection falls back to the single (工时) mode.
		assertTrue(((RadioButton) tool.findViewById(R.id.check_single_radiobutton)).isChecked());

		click(tool, R.id.btn_zhu); // 柱、轮、玻、灯、低碳直接弹出本部位的项目
		assertEquals("柱(已选项目)", text(popup(tool).getContentView(), android.R.id.text1));
	}

	@Test
	public void gradeOfASheetMetalItemIsPickedFromTheQuickAction() throws Exception {
		lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		tap(tool, R.id.btn5, 2);
		order(tool, R.id.ll_repair_order);
		View row = ((ViewGroup) tool.findViewById(R.id.ll_repair_order)).getChildAt(1);
		EditText grade = (EditText) row.findViewById(R.id.et_weight);
		// Row 1 is the sheet-metal item added by the second tap, and it starts at the 一般 grade.
		assertEquals("一般", grade.getText().toString());
		grade.performClick();
		idle();
		PopupWindow actions = popup(tool);
		ViewGroup items = (ViewGroup) actions.getContentView().findViewById(R.id.tracks);
		assertEquals("轻微|一般|较重", texts(items));
		// Child 2 is 较重, the third of the three grades listed.
		items.getChildAt(2).performClick();
		idle();
		assertEquals("较重", grade.getText().toString());
		assertEquals("2548.0", ((EditText) row.findViewById(R.id.item_money)).getText().toString());
		// The labour total follows the new grade: 441 + 2548 = 2989.
		assertEquals("2989.0", text(tool, R.id.et_gongshi));
	}

	@Test
	public void candidateTabsOfferThePanelsOtherItems() throws Exception {
		lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		click(tool, R.id.btn5); // 绿：只有喷漆
		click(tool, R.id.name); // 展开定损单，打开备选项目（常用工时、全部）
		click(tool, R.id.pay_info_txt2);
		ViewGroup other = (ViewGroup) tool.findViewById(R.id.ll_repair_order_other);
		// With paint only, the candidate list offers the bumper's other two labour items, each
		// with its own 加入 button.
		assertEquals("钣金|前保险杠整形|1764.0|加入\n拆装|前保险杠拆装|588.0|加入", order(tool, R.id.ll_repair_order_other));
		other.getChildAt(1).findViewById(R.id.btn_main_item_up).performClick(); // 加入拆装
		idle();
		assertEquals("钣金|前保险杠整形|1764.0|加入", order(tool, R.id.ll_repair_order_other));
		// The added 拆装 item leaves the candidates, and the labour total becomes 441 + 588 = 1029.
		assertEquals("1029.0", text(tool, R.id.et_gongshi));
	}
}
