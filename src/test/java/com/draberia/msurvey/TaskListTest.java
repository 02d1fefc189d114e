/*
 * Covers the four task lists. New tasks come from 0102046 with the list capacity set to two, so
 * the three seeded tasks make two pages. A task added on the server shows after the next refresh,
 * and the page on view stays the same. Saved tasks are listed from the phone after store(0) on an
 * opened task, and reopening one sends no new 0102007 request. The returned and finished screens
 * take a date range from date pickers and start a tab screen whose list sends 0102044 or 0102042.
 * Tests check the request fields, and the toasts that refuse empty, reversed or out-of-bound
 * dates.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.draberia.msurvey.assinfo.AssInfoTabActivity;
import com.draberia.msurvey.base.BaseActivity;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** Job 1: the new, saved, returned and finished task lists, and the date ranges the queries refuse. */
public class TaskListTest extends TaskTestBase {

	@Test
	public void newTasksAreFetchedPagedAndRefreshed() throws Exception {
		// With two rows per page, the three seeded new tasks give page 1 two rows and page 2 one
		// row.
		app.getConfig().setListCapacity(2);
		AssignmentNewTabActivity tabs = open(menu(), R.id.assignment_new);
		AssignmentListActivity list = list(tabs);
		clickAndWait(list, R.id.btn_suaxin, "0102046"); // the title-bar 刷新
		ListView l = listView(list);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("第1页/共2页", text(list, R.id.tv_bottom_page));
		// No request is awaited here; the page changes as soon as the button is clicked.
		list.findViewById(R.id.btn_bottom_nextPage).performClick();
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("第2页/共2页", text(list, R.id.tv_bottom_page));
		assertTrue(row(l, 0), row(l, 0).contains("RDAA202443010100001234"));

		// a task dispatched meanwhile comes with the next 刷新
		Map<String, String> t = new LinkedHashMap<String, String>(server.table("tasks").get(0));
		t.put("taskId", "100109");
		t.put("time", "2024-06-04 08:00");
		server.table("tasks").add(t);
		try {
			clickAndWait(list, R.id.btn_refresh, "0102046");
		} finally {
			// Removed in finally so the extra task does not reach later tests that share the
			// server.
			server.table("tasks").remove(t);
		}
		// Four tasks at two per page still make two pages, and the refresh keeps page 2 on view.
		assertEquals("第2页/共2页", text(list, R.id.tv_bottom_page));
		list.findViewById(R.id.btn_bottom_prePage).performClick();
		assertEquals(2, l.getAdapter().getCount());
		// The added task heads page 1, and its time of 2024-06-04 08:00 is shown as 2024/06/04
		// 08:00:00.
		assertTrue(row(l, 0), row(l, 0).contains("2024/06/04 08:00:00"));
	}

	@Test
	public void savedTasksAreListedFromThePhone() throws Exception {
		MainActivity main = menu();
		AssignmentListActivity list = list((AssignmentNewTabActivity) open(main, R.id.assignment_new));
		clickAndWait(list, R.id.btn_suaxin, "0102046");
		int before = sent("0102007");
		// Row 0 is task RDAA202443010100001236, which the saved list shows below.
		clickRow(listView(list), 0);
		waitForRequests("0102007", before + 1);
		AssInfoTabActivity info = follow(list);
		((BaseActivity) tab(info)).store(0); // 暂存, as the survey screen does

		AssignmentListActivity saved = list((AssSavedTabActivity) open(main, R.id.assignment_store));
		ListView l = listView(saved);
		assertEquals(1, l.getAdapter().getCount());
		assertTrue(row(l, 0), row(l, 0).contains("RDAA202443010100001236"));
		clickRow(l, 0); // a saved task opens from the phone, without asking the server
		follow(saved);
		// Still before + 1: only the first open, from the new-task list, asked the server.
		assertEquals(before + 1, sent("0102007"));
		assertEquals("RDAA202443010100001236", app.getGlobalCheckInfo().registNo);
		assertEquals(1, app.saved);
	}

	@Test
	public void returnedTasksOfTheDateRangeAreListed() throws Exception {
		AssignmentBackActivity back = open(menu(), R.id.assignment_returned);
		// Month 4 is May, so the range runs from 2024-05-01 to 2024-05-31, and startTime goes out
		// as 2024-05-01.
		pickDate(back, R.id.assstart_date, 2024, 4, 1);
		pickDate(back, R.id.assback_date, 2024, 4, 31);
		AssignmentReturnTabAct tabs = follow(clickToolbar(back, 0));
		int before = sent("0102044");
		// Counted before list() starts the tab's list screen, which sends 0102044 by itself,
		// without a tap.
		AssignmentListActivity list = list(tabs);
		waitForRequests("0102044", before + 1);
		assertEquals("2024-05-01", lastRequest("0102044").get("startTime"));
		ListView l = listView(list);
		assertEquals(1, l.getAdapter().getCount());
		assertTrue(row(l, 0), row(l, 0).contains("现场照片不全，请补拍"));

		pickDate(back, R.id.assback_date, 2024, 4, 29); // before the task was returned
		list = list((AssignmentReturnTabAct) follow(clickToolbar(back, 0)));
		// The second search is request before + 2 and lists nothing.
		waitForRequests("0102044", before + 2);
		assertEquals(0, listView(list).getAdapter().getCount());
	}

	@Test
	public void finishedTasksAreQueriedByCaseAndReceiveDates() throws Exception {
		AssignmentFinshActivity finish = open(menu(), R.id.assignment_finished);
		((EditText) finish.findViewById(R.id.finish_car_number)).setText("湘A3C570");
		pickDate(finish, R.id.finish_time_receive, 2024, 4, 1);
		// Month 5 with day 30 is 2024-06-30, the acceptTimeEnd that the request carries.
		pickDate(finish, R.id.finish_time_receive_1, 2024, 5, 30);
		AssignmentFinshTabAct tabs = follow(clickToolbar(finish, 0));
		int before = sent("0102042");
		AssignmentListActivity list = list(tabs);
		waitForRequests("0102042", before + 1);
		assertEquals("湘A3C570", lastRequest("0102042").get("LicenseNo"));
		assertEquals("2024-06-30", lastRequest("0102042").get("acceptTimeEnd"));
		ListView l = listView(list);
		assertEquals(1, l.getAdapter().getCount());
		assertTrue(row(l, 0), row(l, 0).contains("RDAA202443010100001230"));
		assertEquals(1, app.getConfig().finishCheckListCount);
	}

	@Test
	public void returnedQueryRefusesBadDateRanges() throws Exception {
		AssignmentBackActivity back = open(menu(), R.id.assignment_returned);
		// Each following tap fixes one fault and meets the next check: empty start, empty end,
		// start after end, end out of bounds, start out of bounds.
		clickToolbar(back, 0);
		assertTrue(toasts().contains("起始时间不能为空"));
		pickDate(back, R.id.assstart_date, 2024, 4, 10);
		clickToolbar(back, 0);
		assertTrue(toasts().contains("结束时间不能为空"));
		pickDate(back, R.id.assback_date, 2024, 4, 1);
		clickToolbar(back, 0);
		assertTrue(toasts().contains("起始时间不能大于结束时间"));
		pickDate(back, R.id.assback_date, 2099, 0, 1);
		clickToolbar(back, 0);
		assertTrue(toasts().contains("结束时间超出界限"));
		pickDate(back, R.id.assstart_date, 2099, 0, 1);
		clickToolbar(back, 0);
		assertTrue(toasts().contains("开始时间超出界限"));
		assertNull(shadowOf(back).getNextStartedActivity());
	}

	@Test
	public void finishedQueryRefusesBadDateRanges() throws Exception {
		AssignmentFinshActivity finish = open(menu(), R.id.assignment_finished);
		int before = sent("0102042");
		clickToolbar(finish, 0);
		// The search is refused when the regist number, the plate and the dates are all empty.
		assertTrue(toasts().contains("报案号、车牌号与时间段不能同时为空！"));
		pickDate(finish, R.id.finish_time_commit, 2024, 4, 1);
		clickToolbar(finish, 0);
		// Only one of the two commit dates is set.
		assertTrue(toasts().contains("提交时间填写不完整"));
		pickDate(finish, R.id.finish_time_commit_1, 2099, 0, 1);
		clickToolbar(finish, 0);
		assertTrue(toasts().contains("提交时间超出界限"));
		clickToolbar(finish, 1); // 清空
		pickDate(finish, R.id.finish_time_receive, 2024, 5, 1);
		pickDate(finish, R.id.finish_time_receive_1, 2024, 4, 1);
		clickToolbar(finish, 0);
		// Month 5 is June and month 4 is May, so the receive range is reversed.
		assertTrue(toasts().contains("接收时间设置错误"));
		assertNull(shadowOf(finish).getNextStartedActivity());
		// None of the refused searches sent a 0102042 request.
		assertEquals(before, sent("0102042"));
	}
}
