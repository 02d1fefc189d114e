/*
 * Drives the photo screens under the base class's camera, which focuses at once and returns a
 * JPEG. The tests check the files written under msurvey/CASE/100101 on the SD card and the
 * ImageInfo records. They cover numbering, retaking, the delete rule for recorded photos, the
 * ten-photo limit, one folder per photo kind, and removing a property's folder.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.view.ViewGroup;

import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.CheckPropInfo;
import com.draberia.msurvey.data.ImageInfo;

import org.junit.Test;

import java.io.File;

public class PhotoCollectTest extends PhotoBaseTest {
	/**
	 * Set as the task's registNo, it is also the first folder under msurvey where every photo
	 * lands.
	 */
	static final String CASE = "RDAA202443010100001234";

	@Test
	public void surveyPhotosAreTakenListedRetakenAndRecorded() throws Exception {
		task(100101, CASE, 1);
		// Starts at 1; the first shot on site sets it to 0.
		app.setIsArrivaled(1);
		PicCollectMainActivity main = open(PicCollectMainActivity.class, 100101, 1);
		tap(main, R.id.piccollect_main_accident);
		PicCollectAccidentActivity acc = follow(main, PicCollectAccidentActivity.class);
		// Surface callbacks make the screen open the camera, so this must come before any shot.
		surfaceUp(acc, R.id.collectpic_preview_camera_accident);
		tap(acc, R.id.collect_bt_takepicture_accident);
		tap(acc, R.id.collect_bt_takepicture_accident);
		// Two shots give pic-1 and pic-2 in the distant folder under accident.
		assertArrayEquals(new String[] { "pic-1-picc.jpg", "pic-2-picc.jpg" }, files(CASE + "/100101/accident/distant"));
		assertEquals(2, ((ViewGroup) acc.findViewById(R.id.collect_movies_ll_accident)).getChildCount());
		assertEquals("1,2", recorded(100101)); // each shot's time and place kept for the survey's upload
		assertEquals(0, app.getIsArrivaled()); // the first shot on site marks the arrival
		// The first record's time is kept so the retake can be shown to store a later one.
		long taken = imageTime(100101, 1);

		// retake the first: same name, same record with the new time
		Thread.sleep(5);
		// Child 0 of the first thumbnail selects that photo; retake followed by take then replaces
		// it.
		strip(acc, R.id.collect_movies_ll_accident, 0, 0).performClick();
		tap(acc, R.id.collect_bt_retakepicture_accident);
		tap(acc, R.id.collect_bt_takepicture_accident);
		idle();
		assertArrayEquals(new String[] { "pic-1-picc.jpg", "pic-2-picc.jpg" }, files(CASE + "/100101/accident/distant"));
		assertEquals("1,2", recorded(100101));
		assertTrue(imageTime(100101, 1) > taken);

		// a recorded photo is kept: retake it instead
		strip(acc, R.id.collect_movies_ll_accident, 1, 1).performClick();
		assertTrue(toasts().contains("该照片已记录拍摄信息，不能删除，请重拍！"));
		assertEquals(2, files(CASE + "/100101/accident/distant").length);
	}

	/** The image_ids ImageInfo holds for the task. */
	private String recorded(long taskId) {
		// Idles first so database writes posted to the main looper are done before reading.
		idle();
		// Joins the image_id of each row for the task with commas, in cursor order; "1,2" means
		// records 1 and 2.
		Cursor c = ImageInfo.search(app.getDBHelper().getReadableDatabase(), taskId);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex("image_id")));
		}
		c.close();
		return sb.toString();
	}

	private long imageTime(long taskId, int imageId) {
		Cursor c = ImageInfo.search(app.getDBHelper().getReadableDatabase(), taskId);
		// Stays -1 when no row has this id; if several do, the last one read wins.
		long t = -1;
		while (c.moveToNext()) {
			if (c.getString(c.getColumnIndex("image_id")).equals(String.valueOf(imageId))) {
				t = c.getLong(c.getColumnIndex("image_time"));
			}
		}
		c.close();
		return t;
	}

	@Test
	public void photosPastTheRecordedFiveCanBeDeletedAndAPointHoldsTen() throws Exception {
		task(100101, CASE, 1);
		PicCollectAccidentActivity acc = open(PicCollectAccidentActivity.class, 100101, 1);
		surfaceUp(acc, R.id.collectpic_preview_camera_accident);
		for (int i = 0; i < 6; i++) {
			tap(acc, R.id.collect_bt_takepicture_accident);
		}
		// Of six shots only the first five get a record.
		assertEquals("1,2,3,4,5", recorded(100101));
		strip(acc, R.id.collect_movies_ll_accident, 5, 1).performClick(); // pic-6: no record, may go
		assertEquals(5, files(CASE + "/100101/accident/distant").length);
		assertEquals(5, ((ViewGroup) acc.findViewById(R.id.collect_movies_ll_accident)).getChildCount());
		for (int i = 0; i < 5; i++) {
			tap(acc, R.id.collect_bt_takepicture_accident); // numbering goes on from the highest: pic-6 .. pic-10
		}
		// The eleventh attempt finds ten photos present, so it is refused with a toast and the
		// count stays 10.
		tap(acc, R.id.collect_bt_takepicture_accident);
		assertTrue(toasts().contains("此处最多拍摄10张照片！"));
		String[] names = files(CASE + "/100101/accident/distant");
		assertEquals(10, names.length);
		assertEquals("pic-9-picc.jpg", names[9]); // sorted as text: pic-1, pic-10, pic-2 ...
		assertEquals("pic-10-picc.jpg", names[1]);
	}

	@Test
	public void eachKindOfSurveyPhotoHasItsFolder() throws Exception {
		// One task that both people flags, two cars and one property are set on, so that each
		// screen opened below has something to file under.
		CheckInfo info = task(100101, CASE, 1);
		info.mainCarPeopleHurt = "1";
		info.otherPeopleHurt = "0";
		info.checkCarList.add(car(0, "050", "湘A12345"));
		info.checkCarList.add(car(1, "010", "湘A9F021"));
		CheckPropInfo prop = new CheckPropInfo();
		prop._id = 1;
		prop.propId = "1";
		prop.lossItemName = "护栏";
		info.chkPropList.add(prop);
		app.getConfig().CHECKPROP_INFO_VERSION++;
		PicCollectMainActivity main = open(PicCollectMainActivity.class, 100101, 1);

		tap(main, R.id.piccollect_main_maincar);
		shoot(follow(main, PicCollectMaincarActivity.class), R.id.collectpic_preview_camera_maincar, R.id.collect_bt_takepicture_maincar);
		tap(main, R.id.piccollect_main_people);
		shoot(follow(main, PicCollectPeopleActivity.class), R.id.preview_camera, R.id.bt_takepicture);
		tap(main, R.id.piccollect_main_money_2);
		shoot(follow(main, PicCollectMoneyTwoActivity.class), R.id.collectpic_preview_camera_money, R.id.collect_bt_takepicture_money);
		tap(main, R.id.piccollect_main_othercar);
		OtherCarDemageActivity cars = follow(main, OtherCarDemageActivity.class);
		// The row is found by position: the first child of the first child of layout_othercar.
		ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) cars.findViewById(R.id.layout_othercar)).getChildAt(0)).getChildAt(0);
		row.getChildAt(1).performClick(); // the plate button
		shoot(follow(cars, PicCollectActivity.class), R.id.collectpic_preview_camera, R.id.collect_bt_takepicture);

		// Each kind of photo wrote exactly one pic-1 into a folder of its own.
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(CASE + "/100101/maincar/45degree"));
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(CASE + "/100101/people"));
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(CASE + "/100101/moneyprop/1"));
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(CASE + "/100101/othercar/1/45degree"));

		// the older property screen (nothing in the app opens it) files by car: money/maincar
		shoot(open(PicCollectMoneyActivity.class, 100101, 1), R.id.collectpic_preview_camera_money, R.id.collect_bt_takepicture_money);
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(CASE + "/100101/money/maincar"));
	}

	@Test
	public void aDeletedPropertyTakesItsPhotosAlong() throws Exception {
		CheckInfo info = task(100101, CASE, 1);
		CheckPropInfo prop = new CheckPropInfo();
		prop._id = 1;
		prop.taskId = 100101;
		prop.propId = "1";
		prop.lossItemName = "护栏";
		info.chkPropList.add(prop);
		app.getConfig().CHECKPROP_INFO_VERSION++;
		PicCollectMoneyTwoActivity money = open(PicCollectMoneyTwoActivity.class, 100101, 1);
		shoot(money, R.id.collectpic_preview_camera_money, R.id.collect_bt_takepicture_money);
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(CASE + "/100101/moneyprop/1"));

		ViewGroup item = (ViewGroup) ((ViewGroup) money.findViewById(R.id.layout_add_othercar)).getChildAt(0);
		// Removing the property through the long-press menu empties chkPropList and deletes
		// moneyprop/1 together with its photo.
		menu(item.getChildAt(1), 1); // 删除
		assertEquals(0, info.chkPropList.size());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "msurvey/" + CASE + "/100101/moneyprop/1").exists());
	}

	/**
	 * Builds a car record of task 100101 with the given id, loss type and plate.
	 */
	private static CheckCarInfo car(long id, String type, String plate) {
		CheckCarInfo c = new CheckCarInfo();
		c._id = id;
		c.taskId = 100101;
		c.lossItemType = type;
		c.licenseNo = plate;
		return c;
	}

	/**
	 * Raises the preview surface and then taps once, so each call writes exactly one photo.
	 */
	private static void shoot(Activity a, int surfaceId, int takeId) {
		surfaceUp(a, surfaceId);
		tap(a, takeId);
	}
}
