/*
 * Robolectric tests of a 定损 task's property loss form, opened from the new-task list through its
 * set-loss start screen. money opens the form, optionally after clearing the survey's car list;
 * addItem appends an item and types its name, count, unit price and loss rate. One test traces
 * each item's sum and loss and the form total, then submits and reads the newest sheet from the
 * server's lossSheets table. The other presses 提交 repeatedly, clearing one refusal at a time, and
 * checks no 0102011 request went out.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draberia.msurvey.setloss.LossMoneyActivity;
import com.draberia.msurvey.setloss.SetLossStartActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Job 4: the property loss form of a 定损 task, its items and total, submitted. */
@Config(qualifiers = "w480dp-h4000dp")
public class SetLossMoneyTest extends SetLossBaseTest {

	private LossMoneyActivity money() throws Exception {
		// The default keeps the survey's car list, so the main car's plate stays on offer.
		return money(false);
	}

	/** noCar: the survey recorded no car, so there is no main car's plate to offer */
	private LossMoneyActivity money(boolean noCar) throws Exception {
		// The task row is matched by its registration number alone.
		SetLossStartActivity start = startSetLoss("RDAA202443010100001237");
		assertEquals("财损信息", ((TextView) start.findViewById(R.id.group1).findViewById(R.id.groupText)).getText().toString());
		if (noCar) {
			// Cleared before the form opens, so the form is built without a recorded car.
			app.getGlobalCheckInfo().checkCarList.clear();
		}
		return open(start, R.id.setlossstaart_start);
	}

	private static View addItem(LossMoneyActivity m, String name, String num, String price, String rate) {
		m.findViewById(R.id.loss_moneyinfo_add).performClick();
		LinearLayout items = (LinearLayout) m.findViewById(R.id.loss_info);
		// The add button appends, so the last child is the item just added.
		View item = items.getChildAt(items.getChildCount() - 1);
		((EditText) item.findViewById(R.id.lossmoney_name)).setText(name);
		((EditText) item.findViewById(R.id.lossmoney_num)).setText(num);
		((EditText) item.findViewById(R.id.lossmoney_unitprince)).setText(price);
		((EditText) item.findViewById(R.id.lossmoney_loss)).setText(rate);
		return item;
	}

	@Test
	public void propertyItemsAddUpAndTheSheetIsSubmitted() throws Exception {
		LossMoneyActivity m = money();
		View board = addItem(m, "广告牌", "2", "1500", "50");
		assertEquals("3000.0", ((EditText) board.findViewById(R.id.lossmoney_sumloss)).getText().toString()); // 2 × 1500
		((EditText) board.findViewById(R.id.lossmoney_kouloss)).setText("200");
		assertEquals("1400.0", ((EditText) board.findViewById(R.id.lossmoney_lossmoney)).getText().toString()); // (3000 − 200) × 50%
		addItem(m, "护栏", "1", "600", "100");
		// The total adds the loss of each item: 1400 from the board plus 1 × 600 × 100% from the
		// rail gives 2000.
		assertEquals("2000.0", ((EditText) m.findViewById(R.id.lossmoney_lossmoney_sum)).getText().toString());
		((Spinner) m.findViewById(R.id.lossmoney_categary)).setSelection(2); // 第三者其他财产损失: no plate
		idle();
		// Without a document photo, submitting is refused with 选取单证至少拍摄一张照片！, as the other test
		// shows.
		docPhoto(200203, "dingsun");
		tool(m, "提交");
		dialogOk(); // 确定要提交此任务？
		waitForRequests("0102049", 1);
		assertTrue(toasts(), toasts().contains("任务提交成功"));
		Map<String, String> sheet = server.table("lossSheets").get(server.table("lossSheets").size() - 1);
		assertEquals("200203", sheet.get("taskId"));
		assertEquals("04", sheet.get("taskType"));
		assertEquals("2000.00", sheet.get("sumLossFee"));
		assertEquals(AssignmentNewTabActivity.class, nextStarted(m));
	}

	@Test
	public void totalRateAndPlateAreChecked() throws Exception {
		LossMoneyActivity m = money(true);
		// Counted before any 提交, so the final assertion proves the refusals sent nothing.
		int albums = sent("0102011");
		tool(m, "提交");
		assertTrue(toasts(), toasts().contains("总损失金额必须大于0！"));
		View item = addItem(m, "围墙", "1", "800", "120");
		tool(m, "提交"); // 本车上财产损失 needs the car's plate
		assertTrue(toasts(), toasts().contains("车牌号不能为空！"));
		((Spinner) m.findViewById(R.id.lossmoney_categary)).setSelection(2); // 第三者其他财产损失: no plate
		idle();
		tool(m, "提交");
		// A loss rate of 120 is refused; 100 on the next line passes this check.
		assertTrue(toasts(), toasts().contains("损失比例填写不正确！"));
		((EditText) item.findViewById(R.id.lossmoney_loss)).setText("100");
		tool(m, "提交");
		assertTrue(toasts(), toasts().contains("选取单证至少拍摄一张照片！"));
		assertEquals(albums, sent("0102011"));
	}
}
