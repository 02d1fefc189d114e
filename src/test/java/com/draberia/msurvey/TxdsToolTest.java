/*
 * Drives SetLossTool through whole jobs: reopening a car priced before, tapping panels,
 * negotiating paint, adding custom items, saving, and reopening without the network. Each test
 * prepares the loss car with lossCar and opens the tool as the car loss form does. It then reads
 * the screen back through the base class's text, background, rows and order helpers. ok is the
 * shared save step and is also used by TxdsRulesTest. Tests that open the tool twice call lossCar
 * once, so the second tool reads what the first one saved into the same car object.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.txds.AddAutoPartActivity;
import com.draberia.msurvey.txds.SetLossTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.Callable;

/** The graphic loss tool (图形定损), one test a job, started as the car loss form's 快速定损编辑 starts it. */
public class TxdsToolTest extends TxdsTestBase {

	/** 确定 → 退出前保留: the tool checks, saves into the car and closes. */
	static void ok(SetLossTool tool) {
		// 确定 opens the keep-or-leave dialog; only its store button runs the checks and writes into
		// the car, and idle runs what that click posted.
		click(tool, R.id.btn_ok);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_store).performClick();
		idle();
	}

	@Test
	public void openingACarPricedBeforeShowsItsPanelsColoursAndTotals() throws Exception {
		lossCar("FV7146ATG");
		// The first session prices the car: two labour levels on the front bumper plus a new
		// bumper skin, then saves.
		SetLossTool first = openTool(); // 上次：前保险杠两级（喷漆、钣金）并换前保险杠皮
		tap(first, R.id.btn5, 2);
		click(first, R.id.check_multiple_radiobutton);
		swipe(partPopup(first, R.id.btn5), R.id.layout_repair_and, 0);
		ok(first);

		// The count is taken before reopening, so the next assertion proves that opening sends
		// exactly one price request.
		int asked = server.received("0102078").size();
		SetLossTool tool = openTool();
		Map<String, String> req = lastRequest("0102078"); // 先为已有零件取本地化价格
		assertEquals(asked + 1, server.received("0102078").size());
		// That request names the stored part's original id, the same one that ok writes into the
		// car's part list.
		assertTrue(req.get("requestComponent").contains("1K0807221"));
		assertEquals("2205.0", text(tool, R.id.btn5));
		assertEquals("qbxg_y", background(tool, R.id.btn5));
		// A panel with no items has no text and keeps its plain drawable.
		assertEquals("", text(tool, R.id.btn6));
		assertEquals("fdjz", background(tool, R.id.btn6));
		assertEquals("2205.0", text(tool, R.id.et_gongshi));
		assertEquals("1280.0", text(tool, R.id.tv_huanjian));
		// The grand total is labour plus parts: 2205 + 1280 = 3485.
		assertEquals("3485.0", text(tool, R.id.btn_all_count));
		click(tool, R.id.check_multiple_radiobutton);
		// In 换件 mode the panel shows its part total and turns blue.
		assertEquals("1280.0", text(tool, R.id.btn5));
		assertEquals("qbxg_b", background(tool, R.id.btn5));
		// The order rows are compared without their 删除 and 更多 action texts.
		assertEquals("喷漆|前保险杠喷漆|441.0\n钣金|前保险杠整形|一般|1764.0", order(tool, R.id.ll_repair_order).replace("|删除", "").replace("|更多", ""));
	}

	@Test
	public void tappingAPanelAddsItsLabourAndPartsAndLongPressClearsIt() throws Exception {
		lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		click(tool, R.id.btn5); // 绿：喷漆
		assertEquals("441.0", text(tool, R.id.btn5));
		assertEquals("qbxg_g", background(tool, R.id.btn5));
		click(tool, R.id.btn5); // 黄：加钣金
		assertEquals("2205.0", text(tool, R.id.btn5));
		assertEquals("qbxg_y", background(tool, R.id.btn5));
		// The third tap raises sheet metal to 较重 (2548) and adds 拆装 (588): 441 + 2548 + 588 =
		// 3577.
		click(tool, R.id.btn5); // 红：钣金较重，加拆装，并弹出已选项目
		assertEquals("qbxg_r", background(tool, R.id.btn5));
		assertEquals("3577.0", text(tool, R.id.et_gongshi));
		assertEquals("前保险杠喷漆|441.0\n前保险杠整形|2548.0\n前保险杠拆装|588.0", rows(popup(tool), R.id.layout_repair));

		click(tool, R.id.check_multiple_radiobutton); // 换件：查本部位零件及参考价，划入已选
		PopupWindow parts = partPopup(tool, R.id.btn5);
		Map<String, String> req = lastRequest("0102078");
		assertEquals("T0001", req.get("VehCertainId"));
		assertEquals("31K080722143010100P001", req.get("requestComponent")); // ChgCompSet, Ycljh, PriceSource, LjbzbId
		assertTrue(rows(parts, R.id.layout_repair_and).startsWith("前保险杠皮|1280.0"));
		swipe(parts, R.id.layout_repair_and, 0);
		assertEquals("1280.0", text(tool, R.id.btn5));
		assertEquals("qbxg_b", background(tool, R.id.btn5));
		assertEquals("1280.0", text(tool, R.id.tv_huanjian));
		// 3577 labour + 1280 parts = 4857.
		assertEquals("4857.0", text(tool, R.id.btn_all_count));

		// In 换件 mode a long press clears only the panel's parts, so the labour is still shown once
		// the tool is back in single mode.
		tool.findViewById(R.id.btn5).performLongClick(); // 长按清掉本部位的零件
		idle();
		assertEquals("", text(tool, R.id.btn5));
		assertEquals("qbxg", background(tool, R.id.btn5));
		assertEquals("0.0", text(tool, R.id.tv_huanjian));
		click(tool, R.id.check_single_radiobutton);
		assertEquals("3577.0", text(tool, R.id.btn5));
		tool.findViewById(R.id.btn5).performLongClick(); // 再清工时
		idle();
		assertEquals("", text(tool, R.id.btn5));
		assertEquals("qbxg", background(tool, R.id.btn5));
		// After both clears the grand total is back to 0.0.
		assertEquals("0.0", text(tool, R.id.btn_all_count));
	}

	@Test
	public void negotiatedPaintPriceIsSpreadOverThePaintItems() throws Exception {
		lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		click(tool, R.id.btn5); // 前保险杠喷漆 441
		click(tool, R.id.btn1); // 前翼子板喷漆 392
		click(tool, R.id.btn_auto_repair_main); // 协商
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("833.0", ((EditText) d.findViewById(R.id.edt_setloss_penqi_count)).getText().toString());
		((CheckBox) d.findViewById(R.id.cbox_setloss_penqi)).setChecked(true);
		((EditText) d.findViewById(R.id.edt_setloss_penqi_count)).setText("700");
		// Each item's share is 700 × its local price / 833, so 441 gets 370.59 after rounding to
		// two decimals, and the last item takes the remainder: 700 − 370.59 = 329.41.
		d.findViewById(R.id.btn_setloss_all).performClick(); // 分摊：按本地价占比，余数归最后一项
		idle();
		// 分摊 also writes the negotiated sum into the labour-total field.
		assertEquals("700.0", ((EditText) d.findViewById(R.id.edt_setloss_count)).getText().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("370.59", text(tool, R.id.btn5));
		assertEquals("329.41", text(tool, R.id.btn1));
		assertEquals("700.0", text(tool, R.id.et_gongshi));
	}

	@Test
	public void customLabourPartAndAccessoryJoinTheOrder() throws Exception {
		lossCar("FV7146ATG");
		SetLossTool tool = openTool();

		click(tool, R.id.btn_toolbar_auto_add); // 自定义项目 → 工时：机修“更换机油”200
		answer(DialogInterface.BUTTON_POSITIVE);
		Activity repair = forResult(tool, R.id.btn_add_repair);
		((Spinner) repair.findViewById(R.id.spn_group)).setSelection(3);
		idle();
		type(repair, R.id.edt_name, "更换机油");
		type(repair, R.id.edt_fee, "200");
		click(repair, R.id.btn_ok);
		giveBack(repair, tool);

		click(tool, R.id.btn_toolbar_auto_add); // 换件：选前大灯总成，取参考价
		answer(DialogInterface.BUTTON_NEUTRAL);
		AddAutoPartActivity part = forResult(tool, R.id.btn_add_part);
		// Lets the part screen's background tasks finish before the name is typed.
		background();
		int times = server.received("0102078").size();
		pick(part, "前大灯总成", null);
		waitForRequests("0102078", times + 1);
		// The price and remark are filled from the reference-price reply that the pick triggered.
		assertEquals("2350.0", text(part, R.id.edt_price));
		assertEquals("氙气", text(part, R.id.edt_remark));
		click(part, R.id.btn_ok);
		giveBack(part, tool);

		click(tool, R.id.btn_toolbar_auto_add); // 辅料：玻璃水 20×2
		answer(DialogInterface.BUTTON_NEGATIVE);
		Activity acc = forResult(tool, R.id.btn_add_acc);
		((EditText) acc.findViewById(R.id.accessory_custom_name)).setText("玻璃水");
		((EditText) acc.findViewById(R.id.accessory_custom_price)).setText("20");
		((EditText) acc.findViewById(R.id.accessory_custom_amount)).setText("2");
		click(acc, R.id.btn_ok);
		giveBack(acc, tool);

		assertEquals("200.0", text(tool, R.id.et_gongshi));
		assertEquals("2350.0", text(tool, R.id.tv_huanjian));
		// 20 × 2 = 40.
		assertEquals("40.0", text(tool, R.id.et_fuliao));
		// 200 + 2350 + 40 = 2590.
		assertEquals("2590.0", text(tool, R.id.btn_all_count));
		assertEquals("机修|更换机油|200.0", order(tool, R.id.ll_repair_order).replace("|删除", ""));
		assertTrue(order(tool, R.id.ll_repair_order_part).startsWith("前大灯总成|1|2350.0"));
	}

	@Test
	public void okWritesTheItemsBackIntoTheCar() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		SetLossTool tool = openTool();
		tap(tool, R.id.btn5, 2);
		click(tool, R.id.check_multiple_radiobutton);
		swipe(partPopup(tool, R.id.btn5), R.id.layout_repair_and, 0);
		ok(tool);

		assertTrue(tool.isFinishing());
		// A kept save finishes the tool with RESULT_OK and sets toolFlag to "1".
		assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
		assertEquals("1", car.toolFlag);
		assertEquals(2, car.repairList.size());
		// The repair list keeps the order in which the items were added: paint from the first tap,
		// then sheet metal.
		SetLossRepairInfo paint = car.repairList.get(0), sheet = car.repairList.get(1);
		assertEquals("前保险杠喷漆", paint.repairName);
		assertEquals("402880851362666c0113626aafaf0003", paint.repairGroupId);
		assertEquals(441.0, paint.repairFee, 0.001);
		assertEquals("前保险杠整形", sheet.repairName);
		assertEquals("40288019136194dc011361e4cba70001", sheet.repairGroupId);
		assertEquals("2", sheet.levelCode);
		assertEquals("1,120.00,2,180.00,3,260.00", sheet.repairGrade);
		assertEquals(1764.0, sheet.repairFee, 0.001);
		assertEquals(101L, sheet.setLossId);
		assertEquals(1, sheet.toolFlag);
		SetLossPartInfo p = car.partList.get(0);
		assertEquals(1, car.partList.size());
		assertEquals("前保险杠皮", p.partName);
		assertEquals("1K0807221", p.originalId);
		assertEquals("D001", p.systemCompCode);
		assertEquals(1280.0, p.lossFee, 0.001);
		assertEquals(1280.0, p.localPrice, 0.001);
		assertEquals(42, car.colorState.length()); // 各部位工时、换件状态及柱轮玻灯低碳全车漆
	}

	@Test
	public void aFailedPriceRequestStillShowsAndKeepsTheStoredItems() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		SetLossTool first = openTool(); // 前保险杠两级并换前保险杠皮
		tap(first, R.id.btn5, 2);
		click(first, R.id.check_multiple_radiobutton);
		swipe(partPopup(first, R.id.btn5), R.id.layout_repair_and, 0);
		ok(first);
		// With the port changed, the price request on opening fails.
		app.getConfig().setPortNumber(1); // 网络不通：本地化价格取不到
		Intent i = new Intent(app, SetLossTool.class).putExtra("first", 0).putExtra("reflag", false)
				.putExtra("gongRefreshFlag", false).putExtra("ASS_ID", 101L).putExtra("ASS_GROUP", 2)
				.putExtra("ASS_TYPE", "1");
		// The tool is built directly, not through openTool, because openTool waits for a new price
		// or time request, and that wait is not met here.
		SetLossTool tool = Robolectric.buildActivity(SetLossTool.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait is only for the progress tasks to end.
				return app.mProgressTaskList.isEmpty();
			}
		});
		background();
		// The stored labour is still shown, even though the price request failed.
		assertEquals("2205.0", text(tool, R.id.et_gongshi));
		// Back also offers 退出前保留; storing keeps both repairs and the part in the car.
		tool.onBackPressed(); // 退出前保留
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_store).performClick();
		idle();
		assertTrue(tool.isFinishing());
		assertEquals(2, car.repairList.size());
		assertEquals(1, car.partList.size());
	}
}
