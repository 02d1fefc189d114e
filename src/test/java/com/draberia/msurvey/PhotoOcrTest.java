/*
 * Tests of the two OCR capture routes. A payee row's ID-card photo goes from PicCollectTabActivity
 * through PotoOcrAct, and a plate photo goes from AssSummaryActivity through CameraOcrActivity.
 * Each test takes one shot and checks that the result intent carries the path of a non-empty file
 * under msurvey/ocr. It then feeds that result back to the calling screen by hand. There,
 * recognition does not succeed, and the screen shows a toast asking for manual entry.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.draberia.msurvey.assinfo.AssSummaryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class PhotoOcrTest extends PhotoBaseTest {

	@Test
	public void theIdCardPhotoGoesBackToThePayeeTab() throws Exception {
		login("test01", "123456");
		// Giving the task a policy insured makes the tab's first row the insured. The add button
		// then creates row 1.
		PhotoPayeeTest.insured(task(100101, "RDAA202443010100001234", 1));
		Intent i = extras(new Intent(app, PicCollectTabActivity.class), 100101, 1).putExtra("dingsun", 2);
		PicCollectTabActivity tab = Robolectric.buildActivity(PicCollectTabActivity.class, i).setup().get();
		waitForRequests("0103013", 1);
		tap(tab, R.id.piccollect_peopleinfo_add);
		View row = ((ViewGroup) tab.findViewById(R.id.people_info)).getChildAt(1);
		View ocr = row.findViewById(R.id.piccollect_button_wentong);
		assertEquals(View.VISIBLE, ocr.getVisibility()); // the user may use OCR (login's ocrFlag 1) and the row is an ID card
		ocr.performClick();
		Intent shot = shadowOf(tab).peekNextStartedActivity();
		PotoOcrAct poto = follow(tab, PotoOcrAct.class);
		// The identity option is preselected when PotoOcrAct is opened from a payee row.
		assertTrue(((RadioButton) poto.findViewById(R.id.ocr_identity)).isChecked());
		surfaceUp(poto, R.id.preview_camera_ocr);
		tap(poto, R.id.bt_takepicture_ocr);
		// A single tap both saves the photo and finishes with RESULT_OK. Unlike the plate camera,
		// there is no confirm step.
		assertTrue(poto.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(poto).getResultCode());
		String path = shadowOf(poto).getResultIntent().getStringExtra("ocr");
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/msurvey/ocr/"));
		assertTrue(new File(path).length() > 0);

		// no recognition engine on board: the tab asks for the number by hand
		shadowOf(tab).receiveResult(shot, shadowOf(poto).getResultCode(), shadowOf(poto).getResultIntent());
		assertTrue(toasts().contains("未能识别，请手动录入"));
	}

	@Test
	public void thePlatePhotoGoesBackToTheTaskSummary() throws Exception {
		login("test01", "123456");
		task(100101, "RDAA202443010100001234", 1);
		AssSummaryActivity summary = open(AssSummaryActivity.class, 100101, 1);
		tap(summary, R.id.btn_car_lin_num);
		Intent shot = shadowOf(summary).peekNextStartedActivity();
		CameraOcrActivity cam = follow(summary, CameraOcrActivity.class);
		surfaceUp(cam, R.id.surfaceViwe);
		tap(cam, R.id.takepic_btn);
		// The confirm button appears only after a shot is taken.
		assertEquals(View.VISIBLE, cam.findViewById(R.id.confirm_btn).getVisibility());
		tap(cam, R.id.confirm_btn);
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		String path = shadowOf(cam).getResultIntent().getStringExtra("path");
		// The plate photo always goes to the fixed name camera_snap.jpg, so each shot overwrites
		// the one before.
		assertTrue(path.endsWith("/msurvey/ocr/camera_snap.jpg"));
		assertTrue(new File(path).length() > 0);

		shadowOf(summary).receiveResult(shot, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		assertTrue(toasts().contains("未能识别，请手动录入"));
	}
}
