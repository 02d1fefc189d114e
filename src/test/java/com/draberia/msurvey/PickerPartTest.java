/*
 * Covers each way the part pickers add parts to the loss car: common parts, the three tabs of
 * AddPartTabActivity (structure group, collision area and degree, code/name/keyword), custom parts
 * with their checks, and the local price request 0102078. car() fixes a part discount of 0.85
 * before any screen opens, so each listed part's lossFee here is its local price times 0.85.
 * Prices arrive after the rows, so row() polls until the named row shows a price other than 0.0,
 * and the asserts then read from that row. waitFor also covers the repair items that ticking a
 * part adds on its own.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.setloss.AddCustomPartActivity;
import com.draberia.msurvey.setloss.AddPartByCollsionActivity;
import com.draberia.msurvey.setloss.AddPartByGroupActivity;
import com.draberia.msurvey.setloss.AddPartByKeywordActivity;
import com.draberia.msurvey.setloss.AddPartTabActivity;
import com.draberia.msurvey.setloss.CommonPartAct;
import com.draberia.msurvey.setloss.SetLossEditActivity;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

/** Parts by group, collision area, code/name/keyword; common parts; custom parts; local prices (0102078). */
public class PickerPartTest extends PickerTest {

	/** The car with a part discount of 85%, as its repair shop's brand gives it. */
	private SetlossCarInfo car() throws Exception {
		SetlossCarInfo car = lossCar("FV7146ATG");
		// 0.85 is the rate that the lossFee assertions multiply by; the app's brand type is set
		// from the car's brandType.
		car.chgDisCountRate = 0.85;
		app.setBrankType(car.brandType);
		return car;
	}

	/** The row of the list whose text starts with the part name, once its local price has come. */
	private static View row(final ViewGroup list, final String name) throws Exception {
		// A one-slot array lets the anonymous Callable hand the row it found back out.
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount(); i++) {
					View v = list.getChildAt(i);
					// A child counts only if it has a tv_part, its text starts with the name and
					// its price is no longer 0.0; header rows without tv_part are skipped.
					if (v.findViewById(R.id.tv_part) != null && text(v, R.id.tv_part).startsWith(name) && !text(v, R.id.tv_part_pice).equals("0.0")) {
						found[0] = v;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	private void tick(View row) {
		((CheckBox) row.findViewById(R.id.chk_part)).performClick();
	}

	/**
	 * Returns the first repair item with that name, or null when none has been added.
	 */
	private static SetLossRepairInfo repair(SetlossCarInfo car, String name) {
		for (SetLossRepairInfo r : car.repairList) {
			if (name.equals(r.repairName)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void commonPartsAreListedAtLocalPricesAndBringTheirDisassemblyAndPaint() throws Exception {
		final SetlossCarInfo car = car();
		CommonPartAct a = start(CommonPartAct.class, task(CommonPartAct.class));
		ViewGroup list = (ViewGroup) a.findViewById(R.id.commonpart_lin);
		View bumper = row(list, "前保险杠皮");
		// The count is read only after row() has waited, so all three rows are in place.
		assertEquals(3, list.getChildCount()); // the model's three common parts, one page
		assertEquals("前保险杠皮[1K0807221]", text(bumper, R.id.tv_part));
		assertEquals("1280.0", text(bumper, R.id.tv_part_pice));
		assertEquals("【备注:氙气】", text(row(list, "前大灯总成"), R.id.tv_part_bz));
		// The latest 0102078 request carries the jy data source and the brand and type codes of
		// the FV7146ATG car.
		Map<String, String> req = lastRequest("0102078");
		assertEquals("jy", req.get("DataSourceFlag"));
		assertEquals("DZA2", req.get("VehBrandCode"));
		assertEquals("T0001", req.get("VehCertainId"));

		tick(bumper);
		tool(a, R.id.btn_ok);
		assertTrue(toasts().contains("1零件已添加"));
		SetLossPartInfo p = car.partList.get(0);
		assertEquals("D001", p.systemCompCode);
		assertEquals("P001", p.partid);
		assertEquals(1280.0, p.localPrice, 0);
		assertEquals(1088.0, p.lossFee, 0); // 1280 × min(0.85, 1.0)
		// setLossId is the same 101 that the tab intents carry as ASS_ID.
		assertEquals(101L, p.setLossId);
		// 更换关联：the bumper cover brings 前保险杠拆装 (60 h) and 前保险杠喷漆 (450)
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The related items come asynchronously, so the test waits for both before reading
				// them.
				return car.repairList.size() == 2;
			}
		});
		// The disassembly is priced at 600 for its 60 hours, and the paint item keeps its fee of
		// 450.
		assertEquals(600.0, repair(car, "前保险杠拆装").repairFee, 0);
		assertEquals(450.0, repair(car, "前保险杠喷漆").repairFee, 0);

		tool(a, R.id.ids_part_common); // 更多零件
		assertEquals(AddPartTabActivity.class, nextStarted(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void theMorePartsScreenOffersGroupCollisionAndKeywordTabs() throws Exception {
		car();
		AddPartTabActivity t = start(AddPartTabActivity.class, task(AddPartTabActivity.class));
		String[] tags = { "部位分类", "碰撞模式", "精确查询" };
		Class<?>[] screens = { AddPartByGroupActivity.class, AddPartByCollsionActivity.class, AddPartByKeywordActivity.class };
		for (int i = 0; i < tags.length; i++) {
			Intent in = tab(t, tags[i]);
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			// Each tab intent passes ASS_ID 101 and ASS_GROUP 2 on to its screen.
			assertEquals(101L, in.getLongExtra("ASS_ID", -1));
			assertEquals(2, in.getIntExtra("ASS_GROUP", -1));
		}
	}

	@Test
	public void partsByStructureGroup() throws Exception {
		SetlossCarInfo car = car();
		AddPartByGroupActivity g = start(AddPartByGroupActivity.class, task(AddPartByGroupActivity.class));
		ViewGroup levels = (ViewGroup) g.findViewById(R.id.layout);
		// The spinners sit at odd indexes: 1 holds the top level, and 3 holds the sub-level once
		// the top one is chosen.
		waitChildren(levels, 2);
		Spinner top = (Spinner) levels.getChildAt(1);
		assertEquals("车身外观件", top.getItemAtPosition(0));
		// The prompt shows as the selected item, while position 0 holds the first real group.
		assertEquals("[请选择一项分组]", top.getSelectedItem());
		top.setSelection(0);
		waitChildren(levels, 4);
		Spinner sub = (Spinner) levels.getChildAt(3);
		assertEquals("前部", sub.getItemAtPosition(0));
		assertEquals("灯具", sub.getItemAtPosition(1));
		sub.setSelection(0);
		ViewGroup parts = (ViewGroup) g.findViewById(R.id.layout_part);
		View wing = row(parts, "前翼子板");
		assertEquals(3, parts.getChildCount());
		assertEquals("860.0", text(wing, R.id.tv_part_pice));
		tick(wing);
		tool(g, R.id.btn_ok);
		assertEquals("前翼子板", car.partList.get(0).partName);
		// 860 × 0.85 = 731.
		assertEquals(731.0, car.partList.get(0).lossFee, 0);
		assertFalse(((CheckBox) wing.findViewById(R.id.chk_part)).isEnabled()); // added once only
	}

	@Test
	public void partsByCollisionAreaAndDegree() throws Exception {
		SetlossCarInfo car = car();
		AddPartByCollsionActivity c = start(AddPartByCollsionActivity.class, task(AddPartByCollsionActivity.class));
		ViewGroup form = (ViewGroup) c.findViewById(R.id.layout);
		Spinner area = (Spinner) form.getChildAt(0), degree = (Spinner) form.getChildAt(1);
		assertEquals("正前方", area.getSelectedItem());
		degree.setSelection(1); // 中度
		// Idling lets the selection listener run before the confirm button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("中度", degree.getSelectedItem());
		form.getChildAt(2).performClick(); // 确定并选择零部件
		ViewGroup parts = (ViewGroup) c.findViewById(R.id.layout_part);
		View lamp = row(parts, "前大灯总成");
		assertEquals(2, parts.getChildCount());
		assertEquals("2350.0", text(lamp, R.id.tv_part_pice));
		assertEquals("1280.0", text(row(parts, "前保险杠皮"), R.id.tv_part_pice));
		tick(lamp);
		tool(c, R.id.btn_ok);
		assertEquals("D002", car.partList.get(0).systemCompCode);
		// 2350 × 0.85 = 1997.5.
		assertEquals(1997.5, car.partList.get(0).lossFee, 0);
	}

	@Test
	public void partsByCodeByNameOrPinyinAndByKeyword() throws Exception {
		SetlossCarInfo car = car();
		AddPartByKeywordActivity k = start(AddPartByKeywordActivity.class, task(AddPartByKeywordActivity.class));
		ViewGroup result = (ViewGroup) k.findViewById(R.id.resultlist);
		((EditText) k.findViewById(R.id.edt_parts_code)).setText("QDD");
		// Searching by the typed code QDD.
		k.findViewById(R.id.iv_parts_code_search).performClick();
		View lamp = row(result, "前大灯总成");
		// Child 0 is a header that echoes the typed code, so the two children are the header and
		// one lamp row.
		assertEquals("所填零件编号：[QDD]", ((TextView) result.getChildAt(0)).getText().toString());
		assertEquals(2, result.getChildCount());
		assertEquals("2350.0", text(lamp, R.id.tv_part_pice));

		((EditText) k.findViewById(R.id.edt_parts_name)).setText("qianbao"); // pinyin
		// With a pinyin name typed, pressing iv_parts_code_clear lists the bumper by name; the
		// count of 2 again includes a header.
		k.findViewById(R.id.iv_parts_code_clear).performClick();
		View bumper = row(result, "前保险杠皮");
		assertEquals(2, result.getChildCount());

		((EditText) k.findViewById(R.id.edt_parts_name)).setText("");
		GridView keys = (GridView) k.findViewById(R.id.keywordlist);
		keys.performItemClick(null, 9, 0); // 盖
		View hood = row(result, "发动机盖");
		assertEquals(2, result.getChildCount());
		tick(hood);
		tool(k, R.id.btn_ok);
		assertEquals("发动机盖", car.partList.get(0).partName);
		// 1632 is 1920 × 0.85.
		assertEquals(1632.0, car.partList.get(0).lossFee, 0);
		assertNotNull(bumper);
	}

	@Test
	public void customPartIsAddedWithItsRemnantAndClosesThePicker() throws Exception {
		SetlossCarInfo car = car();
		AddPartByGroupActivity g = start(AddPartByGroupActivity.class, task(AddPartByGroupActivity.class));
		tool(g, R.id.btn_addpart); // 自定义零件
		Intent i = shadowOf(g).getNextStartedActivityForResult().intent;
		AddCustomPartActivity c = start(AddCustomPartActivity.class, i);
		((EditText) c.findViewById(R.id.edt_name)).setText("牌照框");
		((EditText) c.findViewById(R.id.edt_price)).setText("80");
		((EditText) c.findViewById(R.id.edt_amount)).setText("2");
		((EditText) c.findViewById(R.id.edt_remnant)).setText("5");
		tool(c, R.id.btn_ok);
		// lossFee holds the unit price of 80, while 80 × 2 = 160 goes to sumChgCompFee and the
		// remnant of 5 goes to sumRemnant.
		SetLossPartInfo p = car.partList.get(0);
		assertEquals("牌照框", p.partName);
		assertEquals(80.0, p.lossFee, 0);
		assertEquals(2, p.lossCount);
		assertEquals("N", p.priceUpdatedType);
		assertEquals(101L, p.setLossId);
		assertEquals(5.0, car.sumRemnant, 0);
		assertEquals(160.0, car.sumChgCompFee, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// The group tab finishes once the custom form has returned RESULT_OK.
		shadowOf(g).receiveResult(i, Activity.RESULT_OK, null);
		assertTrue(g.isFinishing());

		AddPartByKeywordActivity k = start(AddPartByKeywordActivity.class, task(AddPartByKeywordActivity.class));
		tool(k, R.id.btn_addpart);
		shadowOf(k).receiveResult(shadowOf(k).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(SetLossEditActivity.class, nextStarted(k)); // from the keyword tab it goes back to the editor
	}

	@Test
	public void customPartChecks() throws Exception {
		SetlossCarInfo car = car();
		SetLossPartInfo had = new SetLossPartInfo();
		had.partName = "牌照框";
		car.addPart(had);
		AddCustomPartActivity c = start(AddCustomPartActivity.class, task(AddCustomPartActivity.class));
		EditText name = (EditText) c.findViewById(R.id.edt_name), price = (EditText) c.findViewById(R.id.edt_price),
				count = (EditText) c.findViewById(R.id.edt_amount);
		name.setText("牌照框");
		// With only the name filled, the form asks for every field before it checks for a
		// duplicate.
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("请输入完整"));
		((EditText) c.findViewById(R.id.edt_remnant)).setText("0");
		// From here every field is filled, so each toast comes from one value in turn: 101 pieces,
		// then a price of 0, then 10001, then the duplicate name.
		price.setText("80");
		count.setText("101");
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("零件数量不能超过100"));
		count.setText("1");
		price.setText("0");
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("零件的单价不能为0，请调整！"));
		price.setText("10001");
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("零件价格不能超出上限：10000.0"));
		price.setText("80");
		tool(c, R.id.btn_ok);
		assertTrue(toasts().contains("此零件已添加！"));
		assertEquals(1, car.partList.size());
		assertFalse(c.isFinishing());
	}

	@Test
	public void localPriceFollowsThePricePlanAndIsZeroWithoutALocalRow() throws Exception {
		SetlossCarInfo car = car();
		car.chgCompSet = "1"; // 4S店价
		AddPartByCollsionActivity c = start(AddPartByCollsionActivity.class, task(AddPartByCollsionActivity.class));
		ViewGroup form = (ViewGroup) c.findViewById(R.id.layout);
		((Spinner) form.getChildAt(1)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		form.getChildAt(2).performClick();
		ViewGroup parts = (ViewGroup) c.findViewById(R.id.layout_part);
		// Under price plan 1 the bumper lists at 1650.0 rather than the 1280.0 the other tests
		// see.
		assertEquals("1650.0", text(row(parts, "前保险杠皮"), R.id.tv_part_pice));
		// Waiting for the one price request makes sure the lamp's 0.0 is the final answer and not
		// a price still loading.
		waitForRequests("0102078", 1);
		for (int i = 0; i < parts.getChildCount(); i++) {
			if (text(parts.getChildAt(i), R.id.tv_part).startsWith("前大灯总成")) {
				assertEquals("0.0", text(parts.getChildAt(i), R.id.tv_part_pice)); // no 4S price for the company
			}
		}
	}
}
