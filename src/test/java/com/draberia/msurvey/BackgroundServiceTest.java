/*
 * Runs MSurveyService against the local server after a real login. The first test checks that the
 * service fetches tasks into SimpleAssInfo, posts the new-task notification, and leaves nothing
 * registered or running once destroyed. The second test checks that a service that was created but
 * never started handles a resume broadcast.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.base.MSurveyService;
import com.draberia.msurvey.data.SimpleAssInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

public class BackgroundServiceTest extends AppTestBase {

	@Test
	public void serviceFetchesNewTasksAndTheAppNotifiesThem() throws Exception {
		login("test01", "123456");
		server.table("losses").clear(); // no loss messages in this run
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// startCommand with flags 0 and start id 1 starts the service as if by startService.
		ServiceController<MSurveyService> service = Robolectric.buildService(MSurveyService.class).create().startCommand(0, 1);
		try {
			// Waits for at least one 0102048 request on the server and for the notification under
			// id notification_newtask; waitFor fails after 15 s.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return server.received("0102048").size() > 0 && shadowOf(nm).getNotification(R.id.notification_newtask) != null;
				}
			});
			// The extra 500 ms lets the service finish work that follows the notification before
			// destroy runs.
			Thread.sleep(500);
		} finally {
			service.destroy();
		}
		// a destroyed service leaves no receiver, alarm or poller behind
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(MSurvey.ACTION_BROADCAST_REFRESH)).isEmpty());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_CHANGED)).isEmpty());
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					// The poller is found by the class name of the nested MainThread. The wait
					// ends only when no such thread is alive, and fails after 15 s.
					if (t.getClass().getName().equals(MSurveyService.class.getName() + "$MainThread")) {
						return false;
					}
				}
				return true;
			}
		});
		SQLiteDatabase db = app.getDBHelper().getReadableDatabase();
		// Counts test01's tasks with _state 1 per _group. Each group is written as group:count
		// followed by a space, so "1:3 2:3 3:3 " means three groups of three tasks each, trailing
		// space included.
		Cursor c = db.rawQuery("SELECT _group, count(*) FROM SimpleAssInfo WHERE _userId=? AND _state=1 GROUP BY _group ORDER BY _group",
				new String[] { "test01" });
		StringBuilder groups = new StringBuilder();
		while (c.moveToNext()) {
			groups.append(c.getInt(0)).append(':').append(c.getInt(1)).append(' ');
		}
		c.close();
		assertEquals("1:3 2:3 3:3 ", groups.toString());
		SimpleAssInfo task = new SimpleAssInfo();
		// Loads the row for 100101 with the second argument 1 and expects it found, with the plate
		// stored from the fetched data.
		assertTrue(task.query(db, 100101, 1));
		assertEquals("湘A12345", task._licenseNo);
		// the tasks not yet called count as unread: two surveys and two set-loss tasks
		assertEquals(2, SimpleAssInfo.getNewCount(db, "test01", 1));
		Notification n = shadowOf(nm).getNotification(R.id.notification_newtask);
		assertEquals("新任务下发", n.tickerText);
	}

	@Test
	public void aServiceNotYetStartedTakesAResumeAndARefreshWithoutItsPoller() throws Exception {
		// lastReqTime is static and so survives between tests in the same JVM; zeroing it keeps an
		// earlier run's time from affecting this one.
		MSurveyService.lastReqTime = 0;
		// Only create runs, never startCommand, so the poller is not started.
		MSurveyService service = Robolectric.buildService(MSurveyService.class).create().get();
		app.sendBroadcast(new Intent(MSurvey.ACTION_BROADCAST_RESUME));
		shadowOf(Looper.getMainLooper()).idle();
		// The resume broadcast is handled without the poller, and the binder's reqList answers
		// false.
		assertFalse(((MSurveyService.MSurveyBinder) service.onBind(new Intent())).reqList());
	}
}
