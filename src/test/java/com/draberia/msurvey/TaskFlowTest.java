/*
 * Drives the claim-flow query screen against the shared test server: a number type is picked on
 * the spinner, a number is typed and the first toolbar item is tapped. A registration number sends
 * method 0103006 and opens the flow screen straight away, and its tabs are then read by tag. A
 * policy number or a plate first sends 0103005 and opens a case list, and tapping one of its rows
 * sends 0103006. Each wait compares the server's running request count with a count taken before
 * the tap. Refused input is checked through toast texts and through no screen being started.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;

/** Job 6: the claim-flow query by regist number, policy number and plate. */
public class TaskFlowTest extends TaskTestBase {

	@Test
	public void aCaseIsFoundByRegistPolicyOrPlateAndItsFlowShown() throws Exception {
		ProcessSqueriActivity query = open(menu(), R.id.process_queries);
		number(query, 0, "RDAA202443010100001234");
		// Counted before the tap, so the wait below passes only once one more 0103006 request has
		// arrived.
		int flows = sent("0103006");
		clickToolbar(query, 0); // 查询
		waitForRequests("0103006", flows + 1);
		ProcesSqueriItemActivity flow = follow(query);
		// The flow screen's tabs are read through the TabHost shadow by tag: a spec's indicator
		// holds the tab title and its content view holds that step's details.
		ShadowTabHost tabs = shadowOf((TabHost) flow.findViewById(R.id.tabhost));
		assertEquals("立案", texts(shadowOf(tabs.getSpecByTag("a1234")).getIndicatorAsView()));
		assertEquals("查勘", texts(shadowOf(tabs.getSpecByTag("c1234")).getIndicatorAsView()));
		String survey = texts(shadowOf(tabs.getSpecByTag("c1234")).getContentView());
		assertTrue(survey, survey.contains("test01") && survey.contains("正在处理"));
		assertEquals("三者车湘A9F021", texts(shadowOf(tabs.getSpecByTag("s1234b")).getIndicatorAsView()));
		String damage = texts(shadowOf(tabs.getSpecByTag("s1234b")).getContentView());
		assertTrue(damage, damage.contains("车辆定损") && damage.contains("2024-06-03 13:31"));

		query = open(menu(), R.id.process_queries);
		number(query, 1, "PDAA202443010000002222"); // the policy's period holds two of the car's cases
		int cases = sent("0103005");
		clickToolbar(query, 0);
		waitForRequests("0103005", cases + 1);
		assertEquals("1", lastRequest("0103005").get("pflag"));
		ProcessQueriListActivity found = follow(query);
		ListView l = (ListView) found.findViewById(R.id.list_id);
		assertEquals(2, l.getAdapter().getCount());
		assertTrue(row(l, 1), row(l, 1).contains("RDAA202443010100000188"));
		flows = sent("0103006");
		clickRow(l, 1);
		waitForRequests("0103006", flows + 1);
		assertEquals("RDAA202443010100000188", lastRequest("0103006").get("registNo"));
		assertEquals(ProcesSqueriItemActivity.class, nextStarted(found));

		query = open(menu(), R.id.process_queries);
		number(query, 2, "湘A12345");
		// Months are zero-based, as DatePickerDialog takes them: 0 is January and 2 is March, so
		// the range runs from 2023-01-01 to 2024-03-01.
		pickDate(query, R.id.process_time_commit_begin, 2023, 0, 1);
		pickDate(query, R.id.process_time_commit_end, 2024, 2, 1);
		clickToolbar(query, 0);
		// cases was counted before the policy search, which added one request; this plate search
		// brings the count to cases + 2.
		waitForRequests("0103005", cases + 2);
		assertEquals("湘A12345", lastRequest("0103005").get("licenseNo"));
		l = (ListView) ((ProcessQueriListActivity) follow(query)).findViewById(R.id.list_id);
		assertEquals(2, l.getAdapter().getCount());
		assertTrue(row(l, 0), row(l, 0).contains("RDAA202343010100000456"));
	}

	@Test
	public void incompleteNumbersDatesAndUnknownCasesAreRefused() throws Exception {
		ProcessSqueriActivity query = open(menu(), R.id.process_queries);
		// A registration number has 22 characters, like RDAA202443010100001234 above, so this one
		// is refused by the length check.
		number(query, 0, "RDAA2024430100001234"); // 20 characters
		clickToolbar(query, 0);
		assertTrue(toasts().contains("信息输入位数不正确"));
		// A plate given without a date range is refused.
		number(query, 2, "湘A12345");
		clickToolbar(query, 0);
		assertTrue(toasts().contains("请正确输入时间"));
		// Month 5 is June and month 0 is January, so the start date falls after the end date.
		pickDate(query, R.id.process_time_commit_begin, 2024, 5, 1);
		pickDate(query, R.id.process_time_commit_end, 2024, 0, 1);
		clickToolbar(query, 0);
		assertTrue(toasts().contains("起始时间不能大于结束时间"));
		assertNull(shadowOf(query).getNextStartedActivity());

		// The policy number is valid in form, so the request goes out, but the server finds no
		// case for it.
		number(query, 1, "PDAA202443010000007777");
		int cases = sent("0103005");
		clickToolbar(query, 0);
		waitForRequests("0103005", cases + 1);
		assertTrue(toasts().contains("未查询到相关案件"));
		assertNull(shadowOf(query).getNextStartedActivity());
	}

	/** Chooses the number type (0 报案号, 1 保单号, 2 车牌号) and types the number. */
	private static void number(ProcessSqueriActivity query, int type, String no) {
		((Spinner) query.findViewById(R.id.ids_spinner_process)).setSelection(type, false);
		// Lets the selection's posted callbacks run before the number is typed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) query.findViewById(R.id.process_case_number)).setText(no);
	}
}
