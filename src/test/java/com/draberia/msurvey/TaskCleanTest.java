/*
 * Checks that cleaning removes saved tasks and files dated on or before a chosen day.
 * savedTaskAndFiles saves task 100101, records its OCR plate and creates files under external
 * storage's msurvey folder with chosen modified times, setting the fields the tests read. clean
 * opens the clean screen, picks the date, confirms and waits for the completion toast. The tests
 * then check which database rows, config values and files remain.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.DatePicker;

import com.draberia.msurvey.assinfo.AssInfoTabActivity;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.SimpleAssInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

/** Job 7: cleaning the saved tasks, photo folders and recordings older than a date. */
public class TaskCleanTest extends TaskTestBase {
	/**
	 * Parsed once when the class loads, in the default time zone.
	 */
	private static final long JUNE_3 = time("2024-06-03 12:00");
	/**
	 * These are set by savedTaskAndFiles on each test's run.
	 */
	private File sd, photos, recent, db, oldAudio, newAudio;

	@Test
	public void savedTasksFoldersAndRecordingsBeforeTheDateGo() throws Exception {
		MainActivity main = savedTaskAndFiles();
		// Month 5 is June, so the cut-off is June 10, after the June 3 task and files.
		clean(main, 2024, 5, 10);
		SQLiteDatabase d = app.getDBHelper().getReadableDatabase();
		assertFalse(new SimpleAssInfo().query(d, 100101, 1));
		assertFalse(new CheckInfo().query(d, 100101));
		assertTrue(new SimpleAssInfo().query(d, 100102, 1)); // not saved: stays in the new list
		assertEquals("", app.getConfig().getOcrRegNo("100101"));
		assertFalse(photos.exists());
		assertFalse(oldAudio.exists());
		// The recent folder carries the current time; the db folder is kept although it is dated
		// June 3.
		assertTrue(recent.exists() && db.exists() && newAudio.exists());
	}

	@Test
	public void nothingNewerThanTheDateIsCleaned() throws Exception {
		MainActivity main = savedTaskAndFiles();
		clean(main, 2024, 5, 2); // the day before the task and the files
		SQLiteDatabase d = app.getDBHelper().getReadableDatabase();
		assertTrue(new SimpleAssInfo().query(d, 100101, 1));
		assertTrue(new CheckInfo().query(d, 100101));
		assertEquals("湘A12345", app.getConfig().getOcrRegNo("100101"));
		assertTrue(photos.exists() && oldAudio.exists());
	}

	/** The survey task 100101 opened and saved (暂存), its plate read, photos and a recording of June 3rd, a recent folder. */
	private MainActivity savedTaskAndFiles() throws Exception {
		AssInfoTabActivity info = openTask(newTasks(0), "RDAA202443010100001234", "0102007");
		((BaseActivity) tab(info)).store(0);
		app.getConfig().setOcrRegNo("100101", "湘A12345");
		sd = new File(Environment.getExternalStorageDirectory(), "msurvey");
		// photos is the case folder two levels above the file; file() dates only the file and its
		// parent, so this folder's time is set here.
		photos = file("RDAA202443010100001234/100101/a.jpg", JUNE_3).getParentFile().getParentFile();
		photos.setLastModified(JUNE_3);
		recent = file("RDAA202443010100001237/200203/b.jpg", System.currentTimeMillis()).getParentFile().getParentFile();
		db = file("db/vehicle.db", JUNE_3).getParentFile();
		db.setLastModified(JUNE_3);
		oldAudio = file("audio/100101.3gp", JUNE_3);
		newAudio = file("audio/200203.3gp", System.currentTimeMillis());
		// Intents started so far are drained so that later open and follow calls see only new
		// screens.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the screens opened so far
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get(); // back to the menu
	}

	/** 清理 → the date → 确定, until the screen says it is done. */
	private void clean(MainActivity main, int year, int month, int day) throws Exception {
		AssignmentCleanActivity clean = open(main, R.id.main_clean);
		((DatePicker) clean.findViewById(R.id.assclean_date)).updateDate(year, month, day);
		clickToolbar(clean, 0);
		// Waiting for the completion toast makes the assertions run only after cleaning has ended.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toasts().contains("日及之前的任务及图片已删除完成");
			}
		});
	}

	/**
	 * Creates the parent folders and an empty file, then gives both the file and its parent the
	 * given modified time; an existing file is left in place and only re-dated.
	 */
	private File file(String path, long modified) throws Exception {
		File f = new File(sd, path);
		f.getParentFile().mkdirs();
		f.createNewFile();
		f.setLastModified(modified);
		f.getParentFile().setLastModified(modified);
		return f;
	}

	/**
	 * ParseException is wrapped so that time can be used in a static field initialiser.
	 */
	private static long time(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
