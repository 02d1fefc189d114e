/*
 * Tests of the payee rows on PicCollectTabActivity. On opening, the tab sends 0103013 with the
 * case and task ids and builds one row per payee in the reply. A row's branch list comes from
 * bankArea.db, chosen by bank and area. onPause saves the rows into the case's peopleRegistList as
 * codes. With app.saved set, the tab reopens from the stored rows without a request, and 刷新
 * fetches and replaces them. insured and the tab set-up are also used by PhotoOcrTest.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.PeopleRegistInfo;
import com.draberia.msurvey.data.PolicyInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PhotoPayeeTest extends PhotoBaseTest {
	static final String CASE = "RDAA202443010100001234";

	@Test
	public void payeesComeFromTheServerAreFilledWithABranchFromTheBankDbSavedAndReloaded() throws Exception {
		login("test01", "123456");
		insured(task(100101, CASE, 1));
		PicCollectTabActivity tab = openTab();
		waitForRequests("0103013", 1);
		assertEquals(CASE, lastRequest("0103013").get("registNo"));
		assertEquals("100101", lastRequest("0103013").get("taskId"));
		ViewGroup rows = (ViewGroup) tab.findViewById(R.id.people_info);
		// The server's reply gives one payee row, and its bank, area and branch are already filled
		// in.
		assertEquals(1, rows.getChildCount());
		assertEquals("中国工商银行", text(rows.getChildAt(0), R.id.spinner_bank_name));
		assertEquals("北京市_北京市", text(rows.getChildAt(0), R.id.edittext_big_province_name));
		assertEquals("中国工商银行北京市分行营业部", branch(rows.getChildAt(0)).getSelectedItem());

		// a second payee: 其他, by name; the branch list comes from bankArea.db for the bank and the area
		tap(tab, R.id.piccollect_peopleinfo_add);
		View row = rows.getChildAt(1);
		((Spinner) row.findViewById(R.id.spinner_people_type)).setSelection(2);
		idle();
		set(row, R.id.textview_people_name, "李四");
		set(row, R.id.spinner_bank_name, "中国工商银行");
		set(row, R.id.edittext_big_province_name, "北京市_北京市");
		assertEquals(2, branch(row).getCount()); // ICBC's two 1100 branches
		assertEquals("中国工商银行北京市分行营业部", branch(row).getItemAtPosition(0));
		set(row, R.id.textview_bank_number, "6222020000009999");
		set(row, R.id.textview_people_idnumber, "430102199001011111");
		set(row, R.id.textview_people_phonenumber, "13900000001");

		// leaving the tab saves the rows into the case
		tab.onPause();
		CheckInfo info = app.getGlobalCheckInfo();
		assertEquals(2, info.peopleRegistList.size());
		PeopleRegistInfo p = info.peopleRegistList.get(1);
		// The names shown become codes when saved: 中国工商银行 becomes ICBC, the area becomes 1100 and
		// the branch becomes its number.
		assertEquals("李四|09|ICBC|1100|102100099996|6222020000009999", p.peopleName + "|" + p.peopleType + "|" + p.bankName + "|"
				+ p.provance + "|" + p.branchBankName + "|" + p.bankNumber);
		// The server's payee keeps its type 01 and its id P1.
		assertEquals("王建国|01|P1", info.peopleRegistList.get(0).peopleName + "|" + info.peopleRegistList.get(0).peopleType + "|"
				+ info.peopleRegistList.get(0).id);

		// a stored task opens with its saved rows; 刷新 brings the server's list back
		app.saved = 1;
		PicCollectTabActivity again = openTab();
		rows = (ViewGroup) again.findViewById(R.id.people_info);
		assertEquals(2, rows.getChildCount());
		assertEquals("李四", text(rows.getChildAt(1), R.id.textview_people_name));
		assertEquals("中国工商银行北京市分行营业部", branch(rows.getChildAt(1)).getSelectedItem());
		// The count stays at one request, so the reopened tab did not ask again.
		assertEquals(1, server.received("0103013").size());
		toolbar(again, "刷新").performClick();
		waitForRequests("0103013", 2);
		// The server's list replaces the local rows, so the hand-added 李四 disappears both from the
		// screen and from the case.
		assertEquals(1, rows.getChildCount());
		assertEquals(1, info.peopleRegistList.size());
	}

	/** The insured of the case's policy, as the task's details bring it. */
	static void insured(CheckInfo info) {
		PolicyInfo p = new PolicyInfo();
		p.insuredName = "王建国";
		p.insurancePhone = "13974851234";
		p.insurancePeopleIdType = "01";
		p.insurancePeopleId = "430104198001011234";
		info.policyInfoList.add(p);
	}

	private PicCollectTabActivity openTab() {
		// The dingsun extra 2 is the same one the OCR and view tests pass for this tab.
		Intent i = extras(new Intent(app, PicCollectTabActivity.class), 100101, 1).putExtra("dingsun", 2);
		return Robolectric.buildActivity(PicCollectTabActivity.class, i).setup().get();
	}

	private static Spinner branch(View row) {
		return (Spinner) row.findViewById(R.id.spinner_bankbranck_name);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text, then runs idle() so that work queued by the change is done before the next
	 * field is read.
	 */
	private static void set(View row, int id, String s) {
		((EditText) row.findViewById(id)).setText(s);
		idle();
	}
}
