/*
 * Rejects new tasks through the task screen's rejection button and checks both the server and the
 * phone. A rejection sends 0102019 with the task id and a reason built from the spinner's choice
 * and the typed text. On success the server row goes to state 29, the phone's stored row is no
 * longer found, and the new-task tab screen starts with FLAG_ACTIVITY_CLEAR_TOP. When the server
 * row is already in another state the rejection is refused and the phone keeps its row. The server
 * row is reset to state 1 in finally.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.draberia.msurvey.assinfo.AssInfoTabActivity;
import com.draberia.msurvey.assinfo.RejectionActivity;
import com.draberia.msurvey.data.SimpleAssInfo;

import org.junit.Test;

import java.util.Map;

/** Job 3: rejecting a new task with a reason; the server drops it and the phone's rows go. */
public class TaskRejectTest extends TaskTestBase {

	@Test
	public void aRejectedTaskLeavesTheServerAndThePhone() throws Exception {
		AssignmentListActivity list = newTasks(0);
		AssInfoTabActivity info = openTask(list, "RDAA202443010100001236", "0102007");
		RejectionActivity reject = open(tab(info), R.id.btn_rejection);
		((Spinner) reject.findViewById(R.id.rejection_sp)).setSelection(3);
		((EditText) reject.findViewById(R.id.rejection_edit)).setText("电话关机");
		// The live server row, so the changes the request makes can be read from it.
		Map<String, String> task = task("100103");
		try {
			clickAndWait(reject, R.id.btn_ok, "0102019");
			assertEquals("29", task.get("taskState"));
			// The reason joins the spinner's choice and the typed text: choice 3 gives 联系不上,
			// followed by ：电话关机.
			assertEquals("联系不上：电话关机", task.get("backRsn"));
		} finally {
			// Reset even if the assertions above fail, because later tests reuse this row.
			task.put("taskState", "1");
		}
		assertEquals("100103", lastRequest("0102019").get("taskId"));
		assertTrue(toasts().contains("任务已拒绝"));
		// query returns false because the task's row is gone from the phone.
		assertFalse(new SimpleAssInfo().query(app.getDBHelper().getReadableDatabase(), 100103, 1));
		Intent back = shadowOf(reject).getNextStartedActivity();
		assertEquals(AssignmentNewTabActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aTaskHandledMeanwhileCannotBeRejected() throws Exception {
		AssignmentListActivity list = newTasks(0);
		AssInfoTabActivity info = openTask(list, "RDAA202443010100001235", "0102007");
		RejectionActivity reject = open(tab(info), R.id.btn_rejection);
		Map<String, String> task = task("100102");
		task.put("taskState", "5"); // finished on another device
		try {
			clickAndWait(reject, R.id.btn_ok, "0102019");
		} finally {
			task.put("taskState", "1");
		}
		assertEquals("另约时间地点", lastRequest("0102019").get("backRsn")); // the first reason unless another is chosen
		assertTrue(toasts().contains("该任务已处理，不能拒绝"));
		// The refused rejection leaves the phone's row for task 100102 in place.
		assertTrue(new SimpleAssInfo().query(app.getDBHelper().getReadableDatabase(), 100102, 1));
		assertNull(shadowOf(reject).getNextStartedActivity());
	}

	/**
	 * Finds the live server row of a task by id.
	 */
	private static Map<String, String> task(String id) {
		for (Map<String, String> t : server.table("tasks")) {
			if (t.get("taskId").equals(id)) {
				return t;
			}
		}
		// Fails with the missing id when the seed has no such task.
		throw new AssertionError(id);
	}
}
