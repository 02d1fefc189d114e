/*
 * Tests of the third-party car list in OtherCarDemageActivity. A new row's plate is checked and,
 * when its field loses focus, saved into CheckInfo.checkCarList and the database. The row's button
 * opens PicCollectActivity, which files photos under that car's folder. A long press offers
 * editing, and deletion removes the row, the car and its folder. The row, blur and rows helpers
 * reach the row views, trigger the save and count stored cars.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;

import org.junit.Test;

public class PhotoOtherCarTest extends PhotoBaseTest {
	static final String CASE = "RDAA202443010100001234";

	@Test
	public void thirdPartyCarsAreAddedCheckedEditedAndDeleted() throws Exception {
		CheckInfo info = task(100101, CASE, 1);
		PicCollectMainActivity main = open(PicCollectMainActivity.class, 100101, 1);
		tap(main, R.id.piccollect_main_othercar);
		OtherCarDemageActivity cars = follow(main, OtherCarDemageActivity.class);

		// a new row starts with the default prefix, which is no plate
		tap(cars, R.id.othercar_layot_add);
		EditText plate = (EditText) row(cars, 0).getChildAt(0);
		// A new row starts with only the area prefix 湘A. next refuses it, and blur stores nothing.
		assertEquals("湘A", plate.getText().toString());
		tap(cars, R.id.othercar_imagebutton_next);
		assertTrue(toasts().contains("请输入正确三者车车牌号！"));
		blur(plate);
		assertTrue(info.checkCarList.isEmpty());

		plate.setText("湘a9f021");
		// Lower-case input is turned to upper case as it is typed.
		assertEquals("湘A9F021", plate.getText().toString());
		blur(plate);
		assertEquals(1, info.checkCarList.size());
		CheckCarInfo car = info.checkCarList.get(0);
		assertEquals("010", car.lossItemType);
		assertEquals("湘A9F021", car.licenseNo);
		// carId joins the task id and the car's index, for example 100101 and 0 give 100101_0.
		assertEquals("100101_0", car.carId);
		// The car is also written to the database as one row for task 100101.
		assertEquals(1, rows(100101));
		Button button = (Button) row(cars, 0).getChildAt(1);
		assertEquals("湘A9F021", button.getText().toString());

		// its photos go under the car's _id
		button.performClick();
		PicCollectActivity shots = follow(cars, PicCollectActivity.class);
		surfaceUp(shots, R.id.collectpic_preview_camera);
		tap(shots, R.id.collect_bt_takepicture);
		// The car's photos go under othercar/0, in the 45degree group.
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(CASE + "/100101/othercar/0/45degree"));

		// 编辑 from the long-press menu
		menu(button, 0);
		EditText edit = (EditText) row(cars, 0).getChildAt(0);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("湘A9F022");
		blur(edit);
		assertEquals("湘A9F022", car.licenseNo);
		tap(cars, R.id.othercar_imagebutton_next);
		// next puts the edited plate on the row's button.
		assertEquals("湘A9F022", button.getText().toString());

		// 删除: the row, the car and its photos go
		menu(button, 1);
		assertTrue(toasts().contains("三者车湘A9F022已删除！"));
		assertEquals(0, ((ViewGroup) cars.findViewById(R.id.layout_othercar)).getChildCount());
		assertTrue(info.checkCarList.isEmpty());
		// Deleting the car also removes its photo folder.
		assertFalse(sd(CASE + "/100101/othercar/0").exists());
	}

	/**
	 * Returns the inner group of the n-th car row. Its child 0 is the plate EditText and child 1
	 * the plate Button.
	 */
	private static ViewGroup row(OtherCarDemageActivity a, int n) {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.layout_othercar)).getChildAt(n)).getChildAt(0);
	}

	/**
	 * Calls the focus listener directly with hasFocus false, which is the path by which the screen
	 * saves a plate. idle() then lets queued work finish.
	 */
	private static void blur(EditText e) {
		e.getOnFocusChangeListener().onFocusChange(e, false);
		idle();
	}

	/**
	 * Counts the task's cars stored in the database and closes the cursor before returning.
	 */
	private int rows(long taskId) {
		Cursor c = CheckCarInfo.fetchList(app.getDBHelper().getReadableDatabase(), taskId);
		int n = c.getCount();
		c.close();
		return n;
	}
}
