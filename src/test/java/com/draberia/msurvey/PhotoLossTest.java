/*
 * Tests of the set-loss camera PicCollectLossActivity and the verification camera
 * PicCollectCheckActivity. Each shot is saved as a numbered file under the task's loss or check
 * folder. In the movies_ll strip, item 0 of a thumbnail selects it and item 1 deletes it. After a
 * selection, 重拍 followed by take overwrites the chosen file. lossCamera prepares task 200201 with
 * a given number of shots. A finished task instead gets its photos from the server and hides the
 * take button.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.draberia.msurvey.data.ImageInfo;

import org.junit.Test;

/** Set-loss (定损) and verification (核损) photos: PicCollectLossActivity, as SetLossStartActivity's 拍照 opens it, and PicCollectCheckActivity. */
public class PhotoLossTest extends PhotoBaseTest {
	private static final String NO = "RDAA202443010100001234";

	/** Task 200201's set-loss camera after the given number of shots. */
	private PicCollectLossActivity lossCamera(int shots) throws Exception {
		task(200201, NO, 1);
		// Screen type 2 is the set-loss stage, and its shots go under NO/200201/loss.
		PicCollectLossActivity loss = open(PicCollectLossActivity.class, 200201, 2);
		// The preview surface is brought up before any shot, as in every shooting test here.
		surfaceUp(loss, R.id.preview_camera);
		for (int i = 0; i < shots; i++) {
			tap(loss, R.id.bt_takepicture);
		}
		return loss;
	}

	@Test
	public void setLossPhotosAreTakenRetakenAndDeleted() throws Exception {
		PicCollectLossActivity loss = lossCamera(2);
		assertArrayEquals(new String[] { "pic-1-picc.jpg", "pic-2-picc.jpg" }, files(NO + "/200201/loss"));
		// Thumbnail 0 (pic-1) is chosen, so the retake below overwrites it.
		strip(loss, R.id.movies_ll, 0, 0).performClick();
		tap(loss, R.id.bt_retakepicture);
		tap(loss, R.id.bt_takepicture);
		// After the retake the names are unchanged, so pic-1 was overwritten in place.
		assertArrayEquals(new String[] { "pic-1-picc.jpg", "pic-2-picc.jpg" }, files(NO + "/200201/loss"));
		strip(loss, R.id.movies_ll, 0, 1).performClick(); // no shot record in set-loss: it may go
		assertArrayEquals(new String[] { "pic-2-picc.jpg" }, files(NO + "/200201/loss"));
		assertEquals(1, ((ViewGroup) loss.findViewById(R.id.movies_ll)).getChildCount());
		Cursor c = ImageInfo.search(app.getDBHelper().getReadableDatabase(), 200201);
		// The set-loss task has no ImageInfo rows, which matches the deletion being allowed.
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void aPlaceholderTappedAfterAThumbnailTakesANewPhoto() throws Exception {
		PicCollectLossActivity loss = lossCamera(2);
		strip(loss, R.id.movies_ll, 0, 0).performClick(); // pic-1 chosen, no retake pressed
		tap(loss, R.id.loss_image3);
		tap(loss, R.id.bt_takepicture);
		assertArrayEquals(new String[] { "pic-1-picc.jpg", "pic-2-picc.jpg", "pic-3-picc.jpg" }, files(NO + "/200201/loss"));
		// The new shot adds a third thumbnail and does not replace the chosen one.
		assertEquals(3, ((ViewGroup) loss.findViewById(R.id.movies_ll)).getChildCount());
	}

	@Test
	public void aRetakeAfterAnEarlierPhotoIsDeletedReplacesTheChosenOne() throws Exception {
		PicCollectLossActivity loss = lossCamera(3);
		strip(loss, R.id.movies_ll, 2, 0).performClick(); // pic-3 chosen
		strip(loss, R.id.movies_ll, 0, 1).performClick(); // pic-1 deleted
		tap(loss, R.id.bt_retakepicture);
		tap(loss, R.id.bt_takepicture);
		// After pic-1 is deleted, pic-3 sits at strip index 1. The retake still rewrites pic-3,
		// leaves pic-2 alone and adds no file.
		assertArrayEquals(new String[] { "pic-2-picc.jpg", "pic-3-picc.jpg" }, files(NO + "/200201/loss"));
		assertEquals(2, ((ViewGroup) loss.findViewById(R.id.movies_ll)).getChildCount());
	}

	@Test
	public void aFinishedSetLossBringsItsPhotosFromTheServer() throws Exception {
		String no = "RDAA202443010100001230";
		login("test01", "123456");
		// Task 200204 is created with state 3, so the loss screen opens read-only.
		task(200204, no, 3);
		PicCollectLossActivity loss = open(PicCollectLossActivity.class, 200204, 2);
		// By the first 0103014 request, 0103007 has already been sent with lossPhoto "1", and the
		// server's one photo is on disk.
		waitForRequests("0103014", 1);
		assertEquals("1", lastRequest("0103007").get("lossPhoto"));
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(no + "/200204/loss"));
		// A finished set-loss task hides the take button.
		assertEquals(View.GONE, loss.findViewById(R.id.bt_takepicture).getVisibility());
	}

	@Test
	public void verificationPhotosGoUnderTheTasksCheckFolder() throws Exception {
		String no = "RDAA202443010100001238";
		task(300301, no, 1);
		// Screen type 3 is verification, and its shots go under the task's check folder.
		PicCollectCheckActivity check = open(PicCollectCheckActivity.class, 300301, 3);
		surfaceUp(check, R.id.preview_camera);
		tap(check, R.id.bt_takepicture);
		tap(check, R.id.bt_takepicture);
		assertArrayEquals(new String[] { "pic-1-picc.jpg", "pic-2-picc.jpg" }, files(no + "/300301/check"));
		// Delete control (item 1) of the second thumbnail removes pic-2.
		strip(check, R.id.movies_ll, 1, 1).performClick();
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(no + "/300301/check"));
	}
}
