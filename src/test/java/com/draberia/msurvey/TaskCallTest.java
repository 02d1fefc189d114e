/*
 * Checks dialling the claimant from a task and recording the appointment. Before each test,
 * CallLogStandIn is registered under CallLog.AUTHORITY with an empty static list, so the app's
 * call-log queries reach it. called() adds a row, notifies CallLog.Calls.CONTENT_URI and idles the
 * main looper so the app reacts to the new call, while dialled() drains started intents and
 * collects the tel: URIs. The tests then assert on the appointment screen, on the stored CheckInfo
 * and SimpleAssInfo, and on the dial screen when it is opened again.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;

import com.draberia.msurvey.assinfo.AssInfoTabActivity;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.SimpleAssInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 9: calling the claimant (ACTION_CALL, the call log read back) and recording the appointment time. */
public class TaskCallTest extends TaskTestBase {

	@Before
	public void emptyCallLog() {
		// The list is static and outlives each test, so it is cleared; otherwise earlier calls
		// would be seen as calls already made.
		CallLogStandIn.calls.clear();
		Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
	}

	@Test
	public void aCallOfTenSecondsOrMoreLeadsToTheAppointment() throws Exception {
		AssInfoTabActivity info = openTask(newTasks(0), "RDAA202443010100001234", "0102007");
		TelePhoneActivity phone = open(tab(info), R.id.btn_dial);
		String shown = texts(phone);
		// Before any call, the screen shows the not-called state, the number, the name and 0
		// seconds.
		assertTrue(shown, shown.contains("未呼叫") && shown.contains("13974851234") && shown.contains("王建国") && shown.contains("0秒"));

		// Intents started so far are drained so that only the dial below is counted.
		dialled(phone);
		clickToolbar(phone, 0); // 拨打
		assertEquals(Arrays.asList("tel:13974851234"), dialled(phone));
		// 35 seconds passes the ten-second minimum, so the appointment screen opens and phoneTime
		// becomes 35.
		called("13974851234", System.currentTimeMillis(), 35); // the phone logs the call
		AppointTimeActivity appoint = follow(phone);
		assertEquals(35, app.getGlobalCheckInfo().phoneTime);
		assertTrue(texts(appoint).contains("35秒"));

		appoint.findViewById(R.id.appoint_time).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 5, 4);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 30);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2024-06-04 14:30", text(appoint, R.id.appoint_time));
		clickToolbar(appoint, 0); // 确定
		assertTrue(appoint.isFinishing());
		CheckInfo stored = new CheckInfo();
		// Task 100101 is read back from the database to prove that the appointment time and the
		// called state were saved on confirm.
		stored.query(app.getDBHelper().getReadableDatabase(), 100101);
		assertEquals("2024-06-04 14:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(stored.pointTime));
		SimpleAssInfo ass = new SimpleAssInfo();
		ass.query(app.getDBHelper().getReadableDatabase(), 100101, 1);
		assertEquals(SimpleAssInfo.CALLSTATE_CALLED, ass._callState);
		shown = texts((TelePhoneActivity) open(tab(info), R.id.btn_dial));
		assertTrue(shown, shown.contains("已呼叫") && shown.contains("35秒"));
	}

	@Test
	public void shortCallsEarlierCallsAndRepeatCallsAreChecked() throws Exception {
		AssInfoTabActivity info = openTask(newTasks(0), "RDAA202443010100001236", "0102007");
		TelePhoneActivity phone = open(tab(info), R.id.btn_dial);
		clickToolbar(phone, 0);
		// A 5-second call is under the ten-second minimum: the toast shows and no appointment
		// screen starts.
		called("15874120001", System.currentTimeMillis(), 5); // no answer to speak of
		assertTrue(toasts().contains("呼叫应超过十秒！"));
		// Every intent started here must be a call; an appointment intent would fail the loop.
		for (Intent i; (i = shadowOf(phone).getNextStartedActivity()) != null;) {
			assertEquals(Intent.ACTION_CALL, i.getAction()); // no appointment
		}

		// the call log holds that call: asked whether to call again; 否 goes to the appointment
		clickToolbar(phone, 0);
		// The earlier call is still in the log, so dialling again first asks whether to continue.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("此号码已呼出，是否继续拨打", shadowOf(ask).getMessage());
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		AppointTimeActivity appoint = follow(phone);
		clickToolbar(appoint, 0);

		// called minutes ago (within the login's callBlankTime of 30): a repeat call is confirmed first
		phone = open(tab(info), R.id.btn_dial);
		dialled(phone);
		clickToolbar(phone, 0);
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("两次呼叫时间小于30分钟，是否拨打？", shadowOf(ask).getMessage());
		// Nothing is dialled until the repeat call is confirmed.
		assertTrue(dialled(phone).isEmpty());
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("tel:15874120001"), dialled(phone));
	}

	/** The numbers dialled (ACTION_CALL) since the last look. */
	private static List<String> dialled(Activity a) {
		// Results are taken from the ForResult queue, which consumes them; intents that are not
		// ACTION_CALL are dropped from it unrecorded.
		List<String> l = new ArrayList<String>();
		for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null;) {
			if (Intent.ACTION_CALL.equals(r.intent.getAction())) {
				l.add(r.intent.getDataString());
			}
		}
		return l;
	}

	/** An outgoing call the phone logs, and the change it reports. */
	private void called(String number, long date, long seconds) {
		// Values follow the order of COLUMNS; type 2 is CallLog.Calls.OUTGOING_TYPE and the name
		// is empty.
		CallLogStandIn.calls.add(new Object[] { number, "", 2, date, seconds });
		app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's call log (the host has none): rows of number, name, type, date, duration; DATE >= ? newest first. */
	public static class CallLogStandIn extends ContentProvider {
		/**
		 * The list is static so that the test and the provider instance Robolectric creates share
		 * the same rows.
		 */
		static final List<Object[]> calls = new ArrayList<Object[]>();
		/**
		 * A column's index here is its position in each call row, which is how query maps
		 * projection names to values.
		 */
		static final List<String> COLUMNS = java.util.Arrays.asList(CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
				CallLog.Calls.DATE, CallLog.Calls.DURATION);

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Rows are walked from the newest and kept when their date is at least args[0]: with
			// calls at 100 and 200 and args[0] "150", only the call at 200 is returned. The
			// selection text and sort are ignored, and a projected column not in COLUMNS gives
			// index -1, which throws.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = calls.size() - 1; i >= 0; i--) {
				Object[] call = calls.get(i);
				if ((Long) call[3] >= Long.parseLong(args[0])) {
					Object[] row = new Object[projection.length];
					for (int j = 0; j < projection.length; j++) {
						row[j] = call[COLUMNS.indexOf(projection[j])];
					}
					c.addRow(row);
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report no rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
