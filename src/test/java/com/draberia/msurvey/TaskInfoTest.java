/*
 * Opens tasks from the new-task list and checks what the task screen shows and what it stores.
 * Opening a survey task sends 0102007 and one 0102098 request, whose reply fills the global
 * CheckInfo's insured people. A set-loss task, opened with 0102040, sends no 0102098 request. The
 * tab screen's tabs are started one at a time through tab(). The loss-history tab's first row
 * button sends 0102085 and opens the documentation screen. Server rows edited in place are put
 * back in finally blocks, because the server outlives each test.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.draberia.msurvey.assinfo.AssInfoTabActivity;
import com.draberia.msurvey.assinfo.DamageHistoryActivity;
import com.draberia.msurvey.assinfo.DamageHistoryDocumentationAct;
import com.draberia.msurvey.assinfo.PolicyInfoActivity;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.SimpleAssInfo;

import org.junit.Test;

import java.util.Map;

/** Job 2: opening a task fills its summary, policies, report and loss-history tabs from the server's reply. */
public class TaskInfoTest extends TaskTestBase {

	@Test
	public void openingASurveyTaskFillsItsFourTabs() throws Exception {
		AssignmentListActivity list = newTasks(0);
		int insured = sent("0102098");
		AssInfoTabActivity info = openTask(list, "RDAA202443010100001234", "0102007");
		// Opening a survey task sends exactly one 0102098 request alongside the 0102007 one.
		assertEquals(insured + 1, sent("0102098"));
		CheckInfo ci = app.getGlobalCheckInfo();
		assertEquals(2, ci.insuredPeopleList.size());
		assertEquals("13974851234", ci.insuredPeopleList.get(0).peoplePhoneNumber); // 139-7485-1234
		SimpleAssInfo ass = new SimpleAssInfo();
		// Reads the phone's stored row for task 100101 to see the call state that opening it
		// wrote.
		ass.query(app.getDBHelper().getReadableDatabase(), 100101, 1);
		assertEquals(SimpleAssInfo.CALLSTATE_NOTCALL, ass._callState); // opened: no longer new

		assertTrue(texts(tab(info)).contains("RDAA202443010100001234"));
		// Tab 1 lists the car's policies as groups of an expandable list.
		info.getTabHost().setCurrentTab(1);
		ExpandableListView policies = (ExpandableListView) tab(info).findViewById(R.id.exlist);
		assertEquals(2, policies.getExpandableListAdapter().getGroupCount());
		assertTrue(texts(policies.getExpandableListAdapter().getGroupView(1, false, null, policies)).contains("PDAA202443010000002222"));
		info.getTabHost().setCurrentTab(2);
		String report = texts(tab(info));
		assertTrue(report, report.contains("两车追尾，标的车前部受损") && report.contains("13974851234"));

		info.getTabHost().setCurrentTab(3);
		DamageHistoryActivity history = (DamageHistoryActivity) tab(info);
		LinearLayout rows = (LinearLayout) history.findViewById(R.id.list);
		String earlier = texts(rows);
		assertTrue(earlier, earlier.contains("RDAA202343010100000456") && earlier.contains("RDAA202443010100000188"));
		assertTrue(earlier, earlier.contains("5300.00")); // the closed case's settled amount
		int before = sent("0102085");
		// Row 0 is the earlier case, RDAA202343010100000456, as the request checked below
		// confirms.
		rows.getChildAt(0).findViewById(R.id.btn_finish).performClick();
		waitForRequests("0102085", before + 1);
		assertEquals("RDAA202343010100000456", lastRequest("0102085").get("registNo"));
		DamageHistoryDocumentationAct sheet = follow(history);
		String sheets = texts(sheet.findViewById(R.id.ids_lin_damagedoc));
		assertTrue(sheets, sheets.contains("4000.00元") && sheets.contains("1300.00元") && sheets.contains("前大灯总成"));
	}

	@Test
	public void aTaskTheServerNoLongerHoldsDoesNotOpen() throws Exception {
		AssignmentListActivity list = newTasks(0);
		Map<String, String> task = null;
		// Keeps the last row with taskId 100102. If the seed has no such row, task stays null and
		// the put below throws.
		for (Map<String, String> t : server.table("tasks")) {
			if (t.get("taskId").equals("100102")) {
				task = t;
			}
		}
		task.put("userId", "test02"); // reassigned meanwhile
		try {
			int before = sent("0102007");
			clickRow(listView(list), rowOf(listView(list), "RDAA202443010100001235"));
			waitForRequests("0102007", before + 1);
		} finally {
			// Restored even when the wait fails, since the server's tables are shared with later
			// tests.
			task.put("userId", "test01");
		}
		// The server's refusal reaches the user as a toast naming the task id, and no task screen
		// starts.
		assertTrue(toasts().contains("任务不存在：100102"));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aThirdPartyCarSetLossTaskOpensWithoutInsuredPeople() throws Exception {
		AssignmentListActivity list = newTasks(1);
		int insured = sent("0102098");
		AssInfoTabActivity info = openTask(list, "湘A9F021", "0102040");
		// The count is unchanged: a set-loss task opens without fetching insured people.
		assertEquals(insured, sent("0102098"));
		assertEquals(2, app.getGlobalCheckInfo().policyInfoList.size()); // the case's car is 湘A12345
		assertTrue(texts(tab(info)).contains("RDAA202443010100001234"));
	}
}
