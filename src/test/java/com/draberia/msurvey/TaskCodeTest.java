/*
 * Checks the 一码通 flow. fetch opens the code screen, sends 0102066 with the auth code and plate,
 * and follows to the list of the case's tasks; tap lays the list out and clicks a row. The tests
 * take checked tasks (0102066 with a taskId), start tasks (0102068) and check the server's
 * codeTasks rows and the refreshed task list, then the refusals. Request counts are taken before
 * each click so that waitForRequests can wait for one more.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Job 5: 一码通 — fetch a case's set-loss tasks by auth code and plate, take the checked ones, start a property task. */
public class TaskCodeTest extends TaskTestBase {

	@Test
	public void checkedTasksAndANewPropertyTaskBecomeTheUsersTasks() throws Exception {
		AssignmentListActivity list = newTasks(1);
		AssignmengtCodeActivity code = fetch(list, "866012", "湘a5n321");
		// The plate is typed in lower case and sent upper-cased.
		assertEquals("湘A5N321", lastRequest("0102066").get("licenseNo"));
		ListView l = (ListView) code.findViewById(R.id.list_id_input);
		assertEquals(4, l.getAdapter().getCount());
		tap(l, 0); // 可接收处理
		tap(l, 1); // 未发起
		// Both counts are taken before 获取, so each wait below detects exactly one new request.
		int took = sent("0102066"), started = sent("0102068");
		code.findViewById(R.id.btn_input_input).performClick(); // 获取
		waitForRequests("0102068", started + 1);
		waitForRequests("0102066", took + 1);
		// Row 0 can be taken, so it goes out with 0102066; row 1 has not been started, so it goes
		// out with 0102068.
		assertEquals("400401", lastRequest("0102066").get("taskId"));
		assertEquals("400402", lastRequest("0102068").get("taskId"));
		assertEquals("2", codeTask("400401").get("taskState")); // 正在处理, by this user
		assertEquals("test01", codeTask("400402").get("userCode"));
		// After taking the tasks, the screen opens the new-task tabs at index 1.
		Intent back = shadowOf(code).getNextStartedActivity();
		assertEquals(AssignmentNewTabActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("index", -1));

		code.findViewById(R.id.btn_input_money).performClick(); // 新增财损任务
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.accountEditText_input_money)).setText("路边护栏");
		started = sent("0102068");
		dialogOk();
		waitForRequests("0102068", started + 1);
		// The new property task's request carries taskType 2.
		assertEquals("2", lastRequest("0102068").get("taskType"));
		assertTrue(toasts().contains("财产定损任务发起成功"));

		clickAndWait(list, R.id.btn_refresh, "0102047");
		ListView tasks = listView(list);
		assertTrue(row(tasks, rowOf(tasks, "湘A5N321")).contains("RDAA202443010100001260"));
		// These two rows are looked up only so that the lookup runs; their positions are not used.
		rowOf(tasks, "湘A8H660");
		rowOf(tasks, "路边护栏");
	}

	@Test
	public void wrongCodeLockedTasksAndEmptyChoicesAreRefused() throws Exception {
		AssignmentListActivity list = newTasks(1);
		InPutPassCodeActivity input = open(list, R.id.btn_code); // the title-bar 一码通
		// An empty auth code is refused before anything is sent.
		input.findViewById(R.id.btn_input).performClick();
		assertTrue(toasts().contains("认证码不能为空！"));
		((EditText) input.findViewById(R.id.input_code)).setText("866013");
		((EditText) input.findViewById(R.id.input_num)).setText("湘A5N321");
		// Code 866013 does not match the plate, so the server refuses it and no screen starts.
		clickAndWait(input, R.id.btn_input, "0102066");
		assertTrue(toasts().contains("认证码或标的车车牌号不正确"));
		assertNull(shadowOf(input).getNextStartedActivity());

		AssignmengtCodeActivity code = fetch(list, "866012", "湘A5N321");
		ListView l = (ListView) code.findViewById(R.id.list_id_input);
		int taken = sent("0102066");
		// Pressing 获取 with nothing checked is refused.
		code.findViewById(R.id.btn_input_input).performClick();
		assertTrue(toasts().contains("请勾选一项！"));
		// A locked row is not checked; it shows the holder's name and phone instead.
		tap(l, 2); // 已锁定
		assertTrue(((String) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("王强，电话：13907310001"));
		dialogOk();
		code.findViewById(R.id.btn_input_money).performClick();
		dialogOk(); // no property name
		assertTrue(toasts().contains("请输入财产名称！"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// No 0102066 request was sent during any of these refusals.
		assertEquals(taken, sent("0102066"));
	}

	/** 其他 → 一码通: code and plate → 获取 → the case's tasks. */
	private AssignmengtCodeActivity fetch(AssignmentListActivity list, String authCode, String plate) throws Exception {
		InPutPassCodeActivity input = open(list, R.id.btn_other);
		((EditText) input.findViewById(R.id.input_code)).setText(authCode);
		((EditText) input.findViewById(R.id.input_num)).setText(plate);
		clickAndWait(input, R.id.btn_input, "0102066");
		return follow(input);
	}

	/** Taps a row as shown on screen (the list is laid out first). */
	private static void tap(ListView l, int position) {
		// Measuring and laying out at 480x800 creates the row views; getChildAt(position) matches
		// the list position only while the first visible row is row 0.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 800);
		View row = l.getChildAt(position);
		l.performItemClick(row, position, l.getAdapter().getItemId(position));
	}

	/**
	 * A missing id fails the test with an AssertionError carrying that id.
	 */
	private static Map<String, String> codeTask(String id) {
		for (Map<String, String> t : server.table("codeTasks")) {
			if (t.get("taskId").equals(id)) {
				return t;
			}
		}
		throw new AssertionError(id);
	}
}
