/*
 * Robolectric tests of the document-photo (单证) flow. A task's photo menu or tab opens
 * DefaultPicActivity, which lists the document types it gets through request 0102020. Tapping a
 * type opens CameraActivity, which saves numbered shots in a folder built from case number, task
 * id, stage, case type and document code. The list can be changed in ModifyDefaultPicActivity.
 * Results from child screens are handed back by hand with receiveResult, so each test's steps must
 * run in the order shown. documentCamera gives both set-loss tests the same starting point: a
 * document camera that already holds two shots.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.draberia.msurvey.data.ImageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

public class PhotoDocumentTest extends PhotoBaseTest {

	@Test
	public void checklistTakesThePhotosOfEachServerTypeAndIsModified() throws Exception {
		login("test01", "123456");
		task(100101, "RDAA202443010100001234", 1);
		PicCollectMainActivity main = open(PicCollectMainActivity.class, 100101, 1);
		tap(main, R.id.piccollect_doc); // the document dictionary first: every type the server has
		waitForRequests("0102020", 1);
		// The first 0102020 goes out with an empty damageCaseCode, and its reply fills CRED_DIC,
		// which is keyed by document code, for example 401 → 交通事故认定书.
		assertEquals("", lastRequest("0102020").get("damageCaseCode"));
		assertEquals("交通事故认定书", app.getConfig().CRED_DIC.get(401L));
		DefaultPicActivity doc = follow(main, DefaultPicActivity.class);
		// DefaultPicActivity sends a second 0102020, this time with case type "01", and the groups
		// it lists come from that reply.
		waitForRequests("0102020", 2);
		assertEquals("01", lastRequest("0102020").get("damageCaseCode"));
		ExpandableListView list = (ExpandableListView) doc.findViewById(R.id.layoutExListView);
		assertEquals("基本单证: 驾驶证, 行驶证, 被保险人身份证; 车辆单证: 车辆损失确认书; 财产单证: 财产损失清单", listed(list));

		// 驾驶证: the camera screen takes its photo into the type's folder; back marks it as collected
		tapChild(list, 0, 0);
		// The intent is peeked before follow so it can be passed to receiveResult later. That is
		// how the camera's result gets back to the list.
		Intent shot = shadowOf(doc).peekNextStartedActivity();
		CameraActivity cam = follow(doc, CameraActivity.class);
		waitForRequests("0102020", 3);
		// The camera screen sends its own 0102020 with the chosen type's fileTypeCode, and the
		// title it shows comes from that.
		assertEquals("0101", lastRequest("0102020").get("fileTypeCode"));
		assertEquals("驾驶证", ((android.widget.TextView) cam.findViewById(R.id.cameraactivity_type)).getText().toString());
		surfaceUp(cam, R.id.preview_camera);
		tap(cam, R.id.bt_takepicture);
		// The folder is case number / task 100101 / chakan / case type 01 / document code 101, and
		// the first shot is numbered 1.
		assertArrayEquals(new String[] { "pic-1-picc.jpg" }, files("RDAA202443010100001234/100101/chakan/01/101"));
		tap(cam, R.id.bt_back);
		shadowOf(doc).receiveResult(shot, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		assertEquals(View.VISIBLE, child(list, 0, 0).findViewById(R.id.camera_img).getVisibility());
		// Only the type that was photographed shows the camera mark. Its sibling at child 1 stays
		// hidden.
		assertEquals(View.GONE, child(list, 0, 1).findViewById(R.id.camera_img).getVisibility());

		// 调整单证: drop 财产损失清单, add and keep a custom 维修发票 (an empty name is refused)
		toolbar(doc, "调整单证").performClick();
		Intent modify = shadowOf(doc).peekNextStartedActivity();
		ModifyDefaultPicActivity mod = follow(doc, ModifyDefaultPicActivity.class);
		ExpandableListView all = (ExpandableListView) mod.findViewById(R.id.modify_layoutExListView);
		// In the modify list, group 2 child 0 is 财产损失清单, and tapping it deselects it.
		tapChild(all, 2, 0);
		// Group 4 is expanded before the add button is tapped, so the custom type lands in that
		// group.
		all.expandGroup(4);
		tap(mod, R.id.modifychild_btn);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		// With the name left empty, the dialog shows a toast and stays open. That is why the same
		// dialog is used again below.
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(toasts().contains("请输入名称！"));
		((EditText) name.findViewById(R.id.username_edit)).setText("维修发票");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The custom type gets code 999991 in CRED_DIC.
		assertEquals("维修发票", app.getConfig().CRED_DIC.get(999991L));
		// Tapping the new child selects it, so 确定 returns it together with the remaining types.
		tapChild(all, 4, 0);
		toolbar(mod, "确定").performClick();
		shadowOf(doc).receiveResult(modify, shadowOf(mod).getResultCode(), shadowOf(mod).getResultIntent());
		assertEquals("基本单证: 驾驶证, 行驶证, 被保险人身份证; 车辆单证: 车辆损失确认书; 其他单证类型: 维修发票", listed(list));
		// The 驾驶证 shot taken before the change still marks its row.
		assertEquals(View.VISIBLE, child(list, 0, 0).findViewById(R.id.camera_img).getVisibility());

		// leaving keeps the chosen list as the case's collected documents
		toolbar(doc, "返回").performClick();
		assertTrue(doc.isFinishing());
		// onPause is called directly after finishing. The chosen list is checked only after that
		// call.
		doc.onPause();
		// Entry 0 of danZhengList holds the chosen codes: 101, 102 and 103 from 基本单证, 111 for
		// 车辆损失确认书, and the custom 999991.
		assertArrayEquals(new long[] { 101, 102, 103, 111, 999991 }, app.getGlobalCheckInfo().danZhengList.get(0));
		// There is one documentInfo for each of the five codes.
		assertEquals(5, app.getGlobalCheckInfo().documentInfos.size());
	}

	private static final String NO = "RDAA202443010100001234";

	/** 单证照片 of set-loss task 200201 → its first document's camera, after two shots. */
	private CameraActivity documentCamera() throws Exception {
		login("test01", "123456");
		task(200201, NO, 1);
		// Task type 2 with extras flag 1 and dingsun 1 opens the tab in set-loss mode.
		Intent i = extras(new Intent(app, PicCollectTabActivity.class), 200201, 2).putExtra("flag", 1).putExtra("dingsun", 1);
		PicCollectTabActivity tab = Robolectric.buildActivity(PicCollectTabActivity.class, i).setup().get();
		// The tab first sends 0103013, the payee request covered in PhotoPayeeTest.
		waitForRequests("0103013", 1);
		toolbar(tab, "单证照片").performClick();
		waitForRequests("0102020", 1);
		DefaultPicActivity doc = follow(tab, DefaultPicActivity.class);
		waitForRequests("0102020", 2);
		tapChild((ExpandableListView) doc.findViewById(R.id.layoutExListView), 0, 0);
		CameraActivity cam = follow(doc, CameraActivity.class);
		surfaceUp(cam, R.id.preview_camera);
		tap(cam, R.id.bt_takepicture);
		// Two taps write pic-1 and pic-2 into the document's folder.
		tap(cam, R.id.bt_takepicture);
		return cam;
	}

	@Test
	public void setLossDocumentPhotosAreRetakenAndDeletedWithoutRecords() throws Exception {
		CameraActivity cam = documentCamera();
		// Here the camera's 0102020 carries taskType "2", set by the set-loss task.
		assertEquals("2", lastRequest("0102020").get("taskType"));
		// Set-loss document shots go under dingsun instead of chakan.
		String dir = NO + "/200201/dingsun/01/101";
		assertArrayEquals(new String[] { "pic-1-picc.jpg", "pic-2-picc.jpg" }, files(dir));

		// retake pic-1: the take button first asks for 重拍
		strip(cam, R.id.movies_ll, 0, 0).performClick();
		tap(cam, R.id.bt_takepicture);
		assertEquals("请先点击重拍按钮！", ShadowToast.getTextOfLatestToast());
		tap(cam, R.id.bt_retakepicture);
		tap(cam, R.id.bt_takepicture);
		// The retake overwrites pic-1 under the same name, so no new file appears.
		assertArrayEquals(new String[] { "pic-1-picc.jpg", "pic-2-picc.jpg" }, files(dir));

		// set-loss shots keep no time/place record, so they may be deleted; numbering goes on from the highest
		strip(cam, R.id.movies_ll, 0, 1).performClick();
		assertArrayEquals(new String[] { "pic-2-picc.jpg" }, files(dir));
		assertEquals(1, ((ViewGroup) cam.findViewById(R.id.movies_ll)).getChildCount());
		tap(cam, R.id.bt_takepicture);
		// After pic-1 is deleted, the next shot is pic-3, one above the highest remaining number
		// 2, not the freed number 1.
		assertArrayEquals(new String[] { "pic-2-picc.jpg", "pic-3-picc.jpg" }, files(dir));
		Cursor c = ImageInfo.search(app.getDBHelper().getReadableDatabase(), 200201);
		// No ImageInfo rows exist for task 200201, which is why its shots could be deleted.
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void aNewShotAfterAChosenPhotoKeepsThatPhoto() throws Exception {
		CameraActivity cam = documentCamera();
		strip(cam, R.id.movies_ll, 0, 0).performClick(); // pic-1 chosen, then the free slot
		// image3 is the free slot. Tapping it after choosing a thumbnail switches from replacing
		// to adding.
		tap(cam, R.id.image3);
		tap(cam, R.id.bt_takepicture);
		// pic-1 is left untouched and the new shot is numbered 3.
		assertArrayEquals(new String[] { "pic-1-picc.jpg", "pic-2-picc.jpg", "pic-3-picc.jpg" }, files(NO + "/200201/dingsun/01/101"));
	}
}
