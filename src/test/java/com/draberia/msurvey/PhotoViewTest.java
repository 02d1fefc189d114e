/*
 * Tests of viewing photos the server already holds. Opening a photo screen for such a task sends
 * 0103007 or 0103012 and then 0103014, and the photos end up under the task's stage folders.
 * Finished tasks hide the take button, and a set-loss task sees the survey's document photos
 * read-only. Each document photo is filed by case type and document code. The camera screen opened
 * for one type shows only that type's folder.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PhotoViewTest extends PhotoBaseTest {

	@Test
	public void aFinishedSurveyShowsThePhotosTheServerHolds() throws Exception {
		String no = "RDAA202443010100001230";
		login("test01", "123456");
		// State 3 makes task 100104 a finished survey.
		task(100104, no, 3);
		PicCollectMainActivity main = open(PicCollectMainActivity.class, 100104, 1);

		tap(main, R.id.piccollect_main_accident);
		PicCollectAccidentActivity acc = follow(main, PicCollectAccidentActivity.class);
		waitForRequests("0103014", 1);
		assertEquals("100104", lastRequest("0103007").get("taskId"));
		// The accident photo is filed under accident/distant.
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(no + "/100104/accident/distant"));
		assertEquals(1, ((ViewGroup) acc.findViewById(R.id.collect_movies_ll_accident)).getChildCount());
		assertEquals(View.GONE, acc.findViewById(R.id.collect_bt_takepicture_accident).getVisibility());

		tap(main, R.id.piccollect_doc);
		waitForRequests("0102020", 1);
		DefaultPicActivity doc = follow(main, DefaultPicActivity.class);
		// The wait is for the third 0103014, since two more requests follow for the two document
		// photos.
		waitForRequests("0103014", 3);
		// For the survey's document list, 0103012 is sent with an empty taskId.
		assertEquals("", lastRequest("0103012").get("taskId"));
		ExpandableListView list = (ExpandableListView) doc.findViewById(R.id.layoutExListView);
		assertEquals("基本单证: 驾驶证; 事故证明单证类型: 交通事故认定书", listed(list));
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(no + "/100104/chakan/01/101"));
		// The two photos land in different folders by case type and code: 01/101 and 02/401.
		assertArrayEquals(new String[] { "pic-2-picc.jpg" }, files(no + "/100104/chakan/02/401"));
		assertEquals(View.VISIBLE, child(list, 0, 0).findViewById(R.id.camera_img).getVisibility()); // the case type 01 folder
	}

	@Test
	public void setLossSeesTheSurveysDocumentPhotos() throws Exception {
		String no = "RDAA202443010100001232";
		login("test01", "123456");
		// Set-loss task 200205 is in state 1 and still sees the survey's document photos.
		task(200205, no, 1);
		Intent i = extras(new Intent(app, PicCollectTabActivity.class), 200205, 2).putExtra("dingsun", 2);
		PicCollectTabActivity tab = Robolectric.buildActivity(PicCollectTabActivity.class, i).setup().get();
		waitForRequests("0103013", 1);
		toolbar(tab, "单证照片").performClick();
		waitForRequests("0102020", 1);
		DefaultPicLossActivity doc = follow(tab, DefaultPicLossActivity.class);
		waitForRequests("0103014", 1);
		// Here 0103012 is keyed by the case's registNo.
		assertEquals(no, lastRequest("0103012").get("registNo"));
		ExpandableListView list = (ExpandableListView) doc.findViewById(R.id.layoutExListView);
		assertEquals("基本单证: 行驶证", listed(list));
		// The survey's photo is stored under this set-loss task's chakan folder.
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files(no + "/200205/chakan/01/102"));

		// the photo opens in the camera screen for viewing only
		tapChild(list, 0, 0);
		CameraActivity cam = follow(doc, CameraActivity.class);
		assertEquals(1, ((ViewGroup) cam.findViewById(R.id.movies_ll)).getChildCount());
		// The take button is invisible and the thumbnail's delete control is gone, so the photo
		// can only be viewed.
		assertEquals(View.INVISIBLE, cam.findViewById(R.id.bt_takepicture).getVisibility());
		assertEquals(View.GONE, strip(cam, R.id.movies_ll, 0, 1).getVisibility());
	}

	@Test
	public void setLossOpensEachDocumentsOwnTypeFolder() throws Exception {
		String no = "RDAA202443010100001230";
		login("test01", "123456");
		task(200204, no, 1);
		Intent i = extras(new Intent(app, PicCollectTabActivity.class), 200204, 2).putExtra("dingsun", 2);
		PicCollectTabActivity tab = Robolectric.buildActivity(PicCollectTabActivity.class, i).setup().get();
		waitForRequests("0103013", 1);
		toolbar(tab, "单证照片").performClick();
		waitForRequests("0102020", 1);
		DefaultPicLossActivity doc = follow(tab, DefaultPicLossActivity.class);
		// Two photos mean two 0103014 requests.
		waitForRequests("0103014", 2);
		ExpandableListView list = (ExpandableListView) doc.findViewById(R.id.layoutExListView);
		assertEquals("基本单证: 驾驶证; 事故证明单证类型: 交通事故认定书", listed(list));
		tapChild(list, 0, 0); // 驾驶证, a type 01 document listed before the type 02 one
		CameraActivity cam = follow(doc, CameraActivity.class);
		// Only the 01/101 photo appears, and the 02/401 photo is not shown with it.
		assertEquals(1, ((ViewGroup) cam.findViewById(R.id.movies_ll)).getChildCount());
	}
}
