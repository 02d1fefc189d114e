/*
 * Tests the start screen of a 定损 task. They cover the tab host's tabs and their extras, the start
 * button's form intent and its payee checks, the 无需定损 reason dialog with its estimate validation,
 * and the 新增定损 request. Each test begins with startSetLoss from the base class. It reads started
 * intents through Robolectric shadows and reads refusals from the toasts.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.draberia.msurvey.data.PeopleRegistInfo;
import com.draberia.msurvey.setloss.LossAssessmentActivity;
import com.draberia.msurvey.setloss.SetLossCarActivity;
import com.draberia.msurvey.setloss.SetLossStartActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the set-loss tabs of a 定损 task, the start screen's action choice, and the estimate / no-set-loss reason. */
public class SetLossStartTest extends SetLossBaseTest {

	/**
	 * The 单证 tab opens the document screen for the same assignment, 200201, with dingsun set to 1.
	 * The start button opens the car form for group 2.
	 */
	@Test
	public void aTaskOpensItsTabsAndTheStartScreenLeadsToTheForm() throws Exception {
		SetLossStartActivity start = startSetLoss("RDAA202443010100001234", "湘A12345");
		assertEquals(SetLossStartActivity.class.getName(), tabIntent("开始定损").getComponent().getClassName());
		Intent docs = tabIntent("单证"); // the documents of the same task
		assertEquals(PicCollectTabActivity.class.getName(), docs.getComponent().getClassName());
		assertEquals(200201L, docs.getLongExtra("ASS_ID", -1));
		assertEquals(1, docs.getIntExtra("dingsun", 0));

		String text = ((TextView) start.findViewById(R.id.groupView1)).getText().toString();
		assertTrue(text, text.contains("车牌号码:  湘A12345"));
		assertEquals("车损信息", ((TextView) start.findViewById(R.id.group1).findViewById(R.id.groupText)).getText().toString());
		start.findViewById(R.id.setlossstaart_cancel).performClick();
		assertTrue(toasts().contains("此功能暂未开放！"));
		start.findViewById(R.id.setlossstaart_start).performClick();
		Intent form = shadowOf(start).getNextStartedActivity();
		assertEquals(SetLossCarActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(2, form.getIntExtra("ASS_GROUP", 0));
		assertTrue(app.getConfig().getLocationFlag()); // the form locates the loss address once
	}

	/**
	 * 无需定损 starts the estimate screen with request code 1 and opens the reason dialog. Choosing
	 * item 3 enables a free-text field. 新增定损 uses request code 2 and does not set the noSetloss
	 * flag.
	 */
	@Test
	public void noSetLossAsksTheReasonAndTheEstimateIsChecked() throws Exception {
		SetLossStartActivity start = startSetLoss("RDAA202443010100001234", "湘A12345");
		start.findViewById(R.id.setlossstaart_no).performClick(); // 无需定损
		IntentForResult r = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		LossAssessmentActivity a = buildWith(LossAssessmentActivity.class, r.intent);
		assertEquals(a.getString(R.string.lossassessment_text), text(a, R.id.lossassessment_title));
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(reason).clickOnItem(3); // 其他原因: its text is typed
		EditText other = (EditText) reason.findViewById(R.id.nosetloss_edit);
		assertTrue(other.isEnabled());
		other.setText("等待配件报价");
		dialogButton(DialogInterface.BUTTON_POSITIVE);

		// Each 保存 reports only the first missing field: money, then stay time. The fields are
		// therefore filled one at a time to reach each message, and the last message comes once
		// both are present.
		tool(a, "保存");
		assertTrue(toasts().contains("估计定损金额不能为空！"));
		((EditText) a.findViewById(R.id.lossassessment_money)).setText("3000");
		tool(a, "保存");
		assertTrue(toasts().contains("估计定损地停留时间不能为空！"));
		((EditText) a.findViewById(R.id.lossassessment_time)).setText("2");
		tool(a, "保存");
		assertTrue(toasts().contains("此接口需要连接杭流,暂时无法使用"));

		start.findViewById(R.id.setlossstaart_add).performClick(); // 新增定损: the estimate without a reason
		r = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(2, r.requestCode);
		assertFalse(r.intent.getBooleanExtra("noSetloss", false));
	}

	/**
	 * The start button checks every payee before opening the form. An invalid id, and then a bank
	 * account used twice, each stop it with a toast, and no activity is started.
	 */
	@Test
	public void payeesAreCheckedBeforeTheFormOpens() throws Exception {
		SetLossStartActivity start = startSetLoss("RDAA202443010100001234", "湘A12345");
		PeopleRegistInfo p = payee("430104198001011235", "6222020000001234"); // the check digit is wrong
		app.getGlobalCheckInfo().peopleRegistList.add(p);
		start.findViewById(R.id.setlossstaart_start).performClick();
		assertTrue(toasts().contains("领款人身份证号不合法！"));
		assertNull(shadowOf(start).getNextStartedActivity());

		// Correcting only the last digit lets the id pass; the second payee added next shares the
		// account and triggers the duplicate check.
		p.peopleId = "430104198001011234";
		app.getGlobalCheckInfo().peopleRegistList.add(payee("430102199002023456", "6222020000001234"));
		start.findViewById(R.id.setlossstaart_start).performClick();
		assertTrue(toasts().contains("银行账号6222020000001234重复！"));
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/**
	 * Returns the intent that a named tab of the inherited setLossTabs host launches, read from
	 * the tab spec's shadow.
	 */
	private Intent tabIntent(String tag) {
		return shadowOf(shadowOf(setLossTabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** A payee as the document screen's payee form keeps it. */
	private static PeopleRegistInfo payee(String id, String account) {
		// Every field except id and account is fixed, so callers vary only what the id and
		// duplicate-account checks read.
		PeopleRegistInfo p = new PeopleRegistInfo();
		p.peopleType = "02";
		p.peopleCharacter = "1";
		p.peopleName = "王建国";
		p.bankName = "102";
		p.provance = "1100";
		p.branchBankName = "102100099996";
		p.bankNumber = account;
		p.peopleId = id;
		p.peopleIdType = "01";
		p.telephoneNumber = "13974851234";
		return p;
	}
}
