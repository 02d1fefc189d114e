/*
 * Reaches the case's message board through the task, survey and loss tabs, then checks paging and
 * posting. Messages come from method 0102073 in pages of five, newest first. Tapping the list's
 * last child asks for the next page and sends the inputTime of the oldest row on view. A post
 * sends 0102073 with taskType add and then reads the first page again, so one post costs two
 * requests. Messages added to the shared server, and any posted one, are removed in finally.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.draberia.msurvey.assinfo.AssInfoTabActivity;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.pulltorefresh.PullToRefreshList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 8: the case's message board — read it page by page, post a message. */
public class TaskMessageTest extends TaskTestBase {

	@Test
	public void messagesAreReadByPagesAndAMessageIsPosted() throws Exception {
		List<Map<String, String>> earlier = new ArrayList<Map<String, String>>();
		// Copies of the first seeded message, timed 12:00 to 12:04, which makes seven messages in
		// all.
		for (int i = 0; i < 5; i++) { // five more of the dispatcher's, after the seed's two
			Map<String, String> m = new java.util.LinkedHashMap<String, String>(server.table("messages").get(0));
			m.put("context", "催办" + i);
			m.put("inputTime", "2024-06-03 12:0" + i + ":00.000");
			server.table("messages").add(m);
			earlier.add(m);
		}
		try {
			MessageboardActivity board = board();
			ListView l = ((PullToRefreshList) board.findViewById(R.id.list_id_messageboard)).getRefreshableView();
			assertEquals(5, l.getAdapter().getCount()); // a page of five, newest first
			assertTrue(row(l, 0), row(l, 0).contains("催办4"));
			more(board, "0102073");
			assertEquals(7, l.getAdapter().getCount());
			assertTrue(row(l, 6), row(l, 6).contains("客户要求下午两点后查勘"));
			// The second page was asked for from the oldest row on view: i = 0 gives 催办0 at
			// 2024-06-03 12:00:00.000.
			assertEquals("2024-06-03 12:00:00.000", lastRequest("0102073").get("inputTime"));

			((EditText) board.findViewById(R.id.edit_text_liuyan)).setText("已到现场，正在查勘");
			int before = sent("0102073");
			board.findViewById(R.id.ids_message_board_button_sumbit).performClick();
			waitForRequests("0102073", before + 2); // the post, then the first page again
			// get(before) is the first request after the count, which is the post; the re-read of
			// the first page comes after it.
			Map<String, String> posted = server.received("0102073").get(before);
			assertEquals("add", posted.get("taskType"));
			assertEquals("标的车(湘A12345)", posted.get("nameType"));
			assertTrue(toasts().contains("留言成功"));
			// The re-read shows a fresh first page of five, with the new message on top.
			assertEquals(5, l.getAdapter().getCount());
			assertTrue(row(l, 0), row(l, 0).contains("已到现场，正在查勘"));
			assertEquals("", ((EditText) board.findViewById(R.id.edit_text_liuyan)).getText().toString());
		} finally {
			server.table("messages").removeAll(earlier);
			// Loops over a copy so the table itself can be changed inside the loop.
			for (Map<String, String> m : new ArrayList<Map<String, String>>(server.table("messages"))) {
				if (m.get("context").equals("已到现场，正在查勘")) {
					server.table("messages").remove(m);
				}
			}
		}
	}

	@Test
	public void anEmptyMessageIsNotPostedAndTheLastPageSaysSo() throws Exception {
		MessageboardActivity board = board();
		int before = sent("0102073");
		board.findViewById(R.id.ids_message_board_button_sumbit).performClick();
		assertTrue(toasts().contains("留言板信息不能为空！"));
		((EditText) board.findViewById(R.id.edit_text_liuyan)).setText("草稿");
		board.findViewById(R.id.ids_message_board_button_clear).performClick(); // 清空信息
		assertEquals("", ((EditText) board.findViewById(R.id.edit_text_liuyan)).getText().toString());
		// Neither the empty submit nor the clear sent a request.
		assertEquals(before, sent("0102073"));
		more(board, "0102073");
		assertTrue(toasts().contains("暂无更多留言"));
		// Only the two seeded messages exist, so the first page held both and the next page adds
		// none.
		assertEquals(2, ((PullToRefreshList) board.findViewById(R.id.list_id_messageboard)).getRefreshableView().getAdapter().getCount());
	}

	/** New task 湘A12345 → 查勘 → 损失 → 留言板, with its first page read. */
	private MessageboardActivity board() throws Exception {
		AssInfoTabActivity info = openTask(newTasks(0), "RDAA202443010100001234", "0102007");
		CheckTabActivity check = open(tab(info), R.id.btn_check);
		// Tab 2 is the loss tab, which holds the button that opens the board.
		check.getTabHost().setCurrentTab(2);
		int before = sent("0102073");
		MessageboardActivity board = open(tab(check), R.id.btn_input_message);
		// The board reads its first page by itself as it opens.
		waitForRequests("0102073", before + 1);
		return board;
	}

	/** Taps the list's 加载更多 bar. */
	private void more(MessageboardActivity board, String methodId) throws Exception {
		int before = sent(methodId);
		ViewGroup list = (ViewGroup) board.findViewById(R.id.list_id_messageboard);
		// The last child of the pull-to-refresh view is taken as the load-more bar.
		list.getChildAt(list.getChildCount() - 1).performClick();
		waitForRequests(methodId, before + 1);
	}
}
