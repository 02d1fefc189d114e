/*
 * Follows one survey task through its screens: the four tabs of CheckTabActivity, place searches,
 * saving 案情 on the phone, cars and properties on 损失, submission through CheckRemarkActivity, the
 * 单证 checklist, and photos taken, uploaded and downloaded again. Each test begins with openSurvey,
 * which logs in and goes from the new-task list into the survey tabs. tab() and follow() then
 * build every later screen from the intent the app asked for. Server traffic is matched by method
 * id through request and waitForRequests, whose targets are running totals of received requests.
 * The Config installs PhotoBaseTest.FocusingCamera for the camera screens.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.check.CheckCarEditActivity;
import com.draberia.msurvey.check.CheckDetailActivity;
import com.draberia.msurvey.check.CheckLossActivity;
import com.draberia.msurvey.check.CheckPropEditActivity;
import com.draberia.msurvey.check.CheckRemarkActivity;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.doc.DocSpanelActivity;
import com.draberia.msurvey.doc.DocmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** One test a job: the survey tabs and searches, saving, the loss list, submission, the document
 *  checklist and document photos. */
@Config(shadows = PhotoBaseTest.FocusingCamera.class)
public class SurveyJobsTest extends SurveyBaseTest {
	private static final String CASE = "RDAA202443010100001234"; // task 100101, 湘A12345, two policies
	private static final String OTHER_CASE = "RDAA202443010100001236"; // task 100103

	@Test
	public void surveyTabsShowTheCaseAndTheSearchesFillTheSurveyPlace() throws Exception {
		CheckTabActivity tabs = openSurvey(CASE);
		// tab() finds a tab's screen by its tag, so all four tags must be present.
		for (String t : new String[] { "拍照", "案情", "损失", "单证" }) {
			assertNotNull(t, shadowOf(tabs.getTabHost()).getSpecByTag(t));
		}
		PicCollectMainActivity photos = tab(tabs, "拍照");
		assertEquals(View.VISIBLE, photos.findViewById(R.id.piccollect_main_maincar).getVisibility()); // the report's car
		CheckDetailActivity detail = tab(tabs, "案情");
		// allText collects every TextView on the screen, so both policy numbers just need to
		// appear somewhere in brackets.
		String shown = allText(detail.findViewById(android.R.id.content));
		assertTrue(shown, shown.contains("(PDAA202443010000002222)") && shown.contains("(PDZA202443010000001111)"));

		select(spinner(detail, Dic.checkType.getTitle()).getSpinner(), 1); // 修理厂查勘
		// Choosing 修理厂查勘 relabels the name field; the search button then sends 0102027 with the
		// typed text as factoryName.
		assertEquals("修理厂名称：", ((TextView) detail.findViewById(R.id.tv_check_name)).getText().toString());
		EditText name = (EditText) detail.findViewById(R.id.et_search_check_name);
		name.setText("星沙");
		request("0102027", () -> click(detail, R.id.search_cxmc));
		assertEquals("星沙", lastRequest("0102027").get("factoryName"));
		// Picking a result writes the place's full name back into the same field.
		pickFirst();
		assertEquals("长沙星沙汽车修理厂", name.getText().toString());

		select(spinner(detail, Dic.checkType.getTitle()).getSpinner(), 2); // 快速处理点查勘
		name.setText("芙蓉");
		// With 快速处理点查勘 the same button sends 0102097 instead.
		request("0102097", () -> click(detail, R.id.search_cxmc));
		pickFirst();
		assertEquals("芙蓉区交通事故快速处理点", name.getText().toString());
		// Storing fills the app's global CheckInfo: spinner position 2 is stored as type 03, and
		// the picked point supplies its code.
		click(detail, R.id.btn_store);
		CheckInfo info = app.getGlobalCheckInfo();
		assertEquals("03", info.checkType);
		assertEquals("KP43010101", info.checkAddCode);
	}

	@Test
	public void caseDetailsAreStoredOnThePhoneAndComeBackOnReopen() throws Exception {
		CheckTabActivity tabs = openSurvey(CASE);
		CheckDetailActivity detail = tab(tabs, "案情");
		select(spinner(detail, Dic.reply.getTitle()).getSpinner(), 3); // 待拆检
		((EditText) detail.findViewById(R.id.checkdetail_edt_othercarcount)).setText("2");
		click(detail, R.id.btn_store);
		assertTrue(toasts().contains("保存成功"));
		CheckInfo stored = new CheckInfo();
		// queryAll reads task 100101's row back from the app's own database and returns true when
		// it is found.
		assertTrue(stored.queryAll(app.getDBHelper().getReadableDatabase(), 100101));
		// Reply position 3, 待拆检, is stored as code 4.
		assertEquals("4", stored.surveyReply);

		// ASS_SAVED 1 lists the tasks saved on the phone; only this one was stored, so it is the
		// single row.
		Intent i = new Intent().putExtra("ASS_STATE", 1).putExtra("ASS_GROUP", 1).putExtra("ASS_SAVED", 1);
		int asked = server.received("0102007").size();
		AssignmentListActivity saved = Robolectric.buildActivity(AssignmentListActivity.class, i).setup().get();
		assertEquals(1, rows(saved));
		clickRow(saved, 0);
		// startSurvey resets the tab bookkeeping and goes through the summary's 查勘 again, so 案情 is
		// rebuilt from the stored data.
		CheckDetailActivity again = tab(startSurvey(saved), "案情");
		assertEquals("4", spinner(again, Dic.reply.getTitle()).getCode());
		assertEquals("2", ((EditText) again.findViewById(R.id.checkdetail_edt_othercarcount)).getText().toString());
		assertEquals(asked, server.received("0102007").size()); // reopened from the phone
	}

	@Test
	public void lossListAddsEditsAndDeletesACarAndAProperty() throws Exception {
		CheckTabActivity tabs = openSurvey(CASE);
		CheckDetailActivity detail = tab(tabs, "案情");
		// The added third-party car's plate field is filled here; 损失 then lists that car after the
		// report's car.
		click(detail, R.id.checkdetail_basic_addcar);
		((EditText) detail.findViewById(R.id.othercar_edt_licenseNo)).setText("湘A77777");

		CheckLossActivity loss = tab(tabs, "损失");
		LinearLayout cars = (LinearLayout) loss.findViewById(R.id.checkloss_layout_cars);
		assertEquals("(标的车)湘A12345", ((Button) cars.getChildAt(0)).getText().toString()); // the report's car
		assertEquals("(三者车)湘A77777", ((Button) cars.getChildAt(1)).getText().toString());
		cars.getChildAt(1).performClick();
		// The car button starts CheckCarEditActivity, built from its intent by follow.
		CheckCarEditActivity car = follow(loss);
		field(car, "估损金额：").setText("3000");
		click(car, R.id.btn_ok);
		assertTrue(car.isFinishing());
		CheckCarInfo third = app.getGlobalCheckInfo().checkCarList.get(1);
		assertEquals("3000", third.lossCost);
		// Index 1 of the global car list is the added car; its port is B followed by its own row
		// id.
		assertEquals("B" + third._id, third.port);

		click(loss, R.id.checkloss_addprop);
		CheckPropEditActivity prop = follow(loss);
		field(prop, "估损金额：").setText("500");
		field(prop, "损失物名称：").setText("路边护栏");
		click(prop, R.id.btn_ok);
		assertTrue(prop.isFinishing());
		// Switching to 案情 and back resumes 损失, so its property buttons show the new entry.
		tab(tabs, "案情");
		loss = tab(tabs, "损失");
		LinearLayout props = (LinearLayout) loss.findViewById(R.id.checkloss_layout_props);
		assertEquals("路边护栏", ((Button) props.getChildAt(0)).getText().toString());
		props.getChildAt(0).performLongClick(); // 删除 in the context menu
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		// Deleting removes both the button and the entry in the global CheckInfo.
		assertEquals(0, props.getChildCount());
		assertEquals(0, app.getGlobalCheckInfo().chkPropList.size());

		detail = tab(tabs, "案情");
		click(detail, R.id.othercar_btn_delete);
		// Deleting the third-party car on 案情 leaves only the report's car in the list and no rows
		// under otherCars.
		assertEquals(1, app.getGlobalCheckInfo().checkCarList.size());
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.checkdetail_basic_otherCars)).getChildCount());
	}

	@Test
	public void surveyRecordAndSecondSurveyorAreSubmittedAndTheTaskLeavesTheNewList() throws Exception {
		CheckTabActivity tabs = openSurvey(CASE);
		// Rows in the new-task list before submitting, to show the task gone after the refresh.
		int before = rows(newList);
		CheckDetailActivity detail = tab(tabs, "案情");
		click(detail, R.id.btn_check_submit);
		CheckRemarkActivity remark = follow(detail);
		String text = ((EditText) remark.findViewById(R.id.edt_remark)).getText().toString();
		// The remark screen pre-fills a narrative that starts with the driver and the report's
		// car.
		assertTrue(text, text.startsWith("王建国 驾驶标的车[湘A12345]"));
		((EditText) remark.findViewById(R.id.edt_oprater2)).setText("test02");
		click(remark, R.id.btn_ok);
		// OK on the remark screen brings up a confirm dialog; its positive button sends 0102099.
		request("0102099", () -> dialogButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(toasts().contains("查勘信息提交成功"));
		assertEquals(AssignmentNewTabActivity.class, nextStarted(remark));

		Map<String, String> survey = null;
		for (Map<String, String> r : server.table("surveys")) {
			// Keeps the last surveys row whose taskId is 100101.
			survey = "100101".equals(r.get("taskId")) ? r : survey;
		}
		assertEquals("test02", survey.get("checker2code"));
		assertEquals(text.trim(), survey.get("context")); // the 双方事故 narrative ends with its duty line
		request("0102046", () -> newList.findViewById(R.id.btn_refresh).performClick());
		assertEquals(before - 1, rows(newList));
	}

	@Test
	public void documentChecklistTakesTheCaseTypesAndAddsOtherDocumentsOnce() throws Exception {
		CheckTabActivity tabs = openSurvey(CASE);
		BaseActivity loss = tab(tabs, "损失");
		request("0102020", () -> click(loss, R.id.ids_sliding_doc)); // 单证
		assertEquals("02", lastRequest("0102020").get("damageCaseCode")); // the case's type (双方事故), before 案情 is saved
		DocSpanelActivity docs = follow(loss);
		ListView list = (ListView) docs.findViewById(R.id.sliding_list_frame);
		assertTrue(((TextView) docs.findViewById(R.id.text_sliding)).getText().toString().endsWith("基本单证"));
		assertEquals(3, list.getAdapter().getCount()); // 驾驶证, 行驶证, 被保险人身份证
		assertEquals("驾驶证", docRow(list, 0));
		// Checking row 0 writes state 1 for document 0101 of task 100101 at once, before anything
		// is confirmed.
		CheckBox box = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.che_box);
		box.setChecked(true);
		assertEquals("1", docState("0101"));

		// The add dialog keeps its own list; the same name entered twice leaves one entry and a
		// toast.
		click(docs, R.id.button_add);
		View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((EditText) dialog.findViewById(R.id.username_edit)).setText("修理发票");
		dialog.findViewById(R.id.ids_add).performClick();
		((EditText) dialog.findViewById(R.id.username_edit)).setText("修理发票");
		dialog.findViewById(R.id.ids_add).performClick();
		assertTrue(toasts().contains("不能添加重复名称单证！"));
		assertEquals(1, ((ListView) dialog.findViewById(R.id.doc_list)).getAdapter().getCount());
		click(docs, R.id.button_q);
		// Confirming with button_q puts the added document first in the checklist.
		assertEquals("修理发票", docRow(list, 0));
	}

	@Test
	public void documentPhotosAreTakenListedUploadedAndDownloaded() throws Exception {
		CheckTabActivity tabs = openSurvey(OTHER_CASE);
		BaseActivity loss = tab(tabs, "损失");
		request("0102020", () -> click(loss, R.id.ids_sliding_doc)); // 单证
		DocSpanelActivity docs = follow(loss);
		ListView list = (ListView) docs.findViewById(R.id.sliding_list_frame);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.che_box)).setChecked(true); // 驾驶证
		click(docs, R.id.ids_sliding_carmear);
		// peek leaves the intent in place for follow and keeps a copy, so the same camera screen
		// can be built again later.
		Intent cameraIntent = shadowOf(docs).peekNextStartedActivity();
		int downloads = server.received("0102020").size();
		DocmentActivity camera = follow(docs);
		waitForRequests("0102020", downloads + 1); // the photos the server has of 驾驶证: none yet
		assertEquals("0101", lastRequest("0102020").get("fileTypeCode"));
		assertEquals("驾驶证", ((TextView) camera.findViewById(R.id.cameraactivity_type)).getText().toString());

		take(camera);
		LinearLayout shots = (LinearLayout) camera.findViewById(R.id.movies_ll);
		assertEquals(1, shots.getChildCount());
		// The shot is filed under the case number, task 100103, chakan and document type 0101,
		// numbered 1.
		File photo = new File(Environment.getExternalStorageDirectory(), "msurvey/" + OTHER_CASE + "/100103/chakan/0/-1/0101/pic-1-picc.jpg");
		assertTrue(photo.exists());

		// a property on 损失
		click(loss, R.id.checkloss_addprop);
		CheckPropEditActivity prop = follow(loss);
		field(prop, "估损金额：").setText("500");
		field(prop, "损失物名称：").setText("路边护栏");
		click(prop, R.id.btn_ok);
		// The property's id names the folder its photos are written to.
		String propId = app.getGlobalCheckInfo().chkPropList.get(0).propId;

		// two shots of the accident's 碰撞部位, one of a new third-party car and one of the property
		PicCollectMainActivity main = tab(tabs, "拍照");
		click(main, R.id.piccollect_main_accident);
		PicCollectAccidentActivity accident = follow(main);
		// The preview surface must be up before the shutter button takes a picture.
		PhotoBaseTest.surfaceUp(accident, R.id.collectpic_preview_camera_accident);
		click(accident, R.id.collectpic_crash_accident);
		click(accident, R.id.collect_bt_takepicture_accident);
		// Two shutter taps give two crash photos, uploaded as numbers 1 and 2.
		click(accident, R.id.collect_bt_takepicture_accident);
		click(main, R.id.piccollect_main_othercar);
		OtherCarDemageActivity cars = follow(main);
		click(cars, R.id.othercar_layot_add);
		ViewGroup rows = (ViewGroup) cars.findViewById(R.id.layout_othercar);
		EditText plate = (EditText) ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getChildAt(0);
		plate.setText("湘A9F021");
		plate.getOnFocusChangeListener().onFocusChange(plate, false); // the row is built again with the car
		((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
		PicCollectActivity other = follow(cars);
		PhotoBaseTest.surfaceUp(other, R.id.collectpic_preview_camera);
		click(other, R.id.collect_bt_takepicture);
		click(main, R.id.piccollect_main_money_2);
		PicCollectMoneyTwoActivity money = follow(main);
		PhotoBaseTest.surfaceUp(money, R.id.collectpic_preview_camera_money);
		click(money, R.id.collect_bt_takepicture_money);
		File propPhoto = new File(Environment.getExternalStorageDirectory(), "msurvey/" + OTHER_CASE + "/100103/moneyprop/" + propId + "/pic-1-picc.jpg");
		assertTrue(propPhoto.exists());

		// the survey's submission uploads them all into the case's album
		CheckDetailActivity detail = tab(tabs, "案情");
		spinner(detail, CheckDetailActivity.MAIN_PEOPLE_HURT).setCode("1"); // 是
		submit(detail);
		// Five uploads in all: two crash shots, the third-party car, the property and the 驾驶证
		// document.
		waitForRequests("0103001", 5);
		List<String> up = new ArrayList<String>();
		for (Map<String, String> p : server.table("photos")) {
			up.add(p.get("photoType") + " " + p.get("photoNum") + " " + p.get("licenseNo") + " " + p.get("propId"));
		}
		Collections.sort(up);
		// Each entry is type, number, plate and propId, sorted as strings, so 12 comes before 31
		// and 4; only the property shot carries a propId.
		assertEquals("[12 1 湘AD12345 null, 12 2 湘AD12345 null, 31 1 湘A9F021 null, 4 1 湘AD12345 " + propId + ", 61 1 null null]", up.toString());
		// The fifth upload in arrival order carries document type 0101.
		assertEquals("0101", server.table("photos").get(4).get("filetypecode"));

		// on another phone the photo comes down from the server
		photo.delete();
		downloads = server.received("0102020").size();
		camera = Robolectric.buildActivity(DocmentActivity.class, cameraIntent).setup().get();
		waitForRequests("0102020", downloads + 1);
		// Downloaded photos go under a down folder, with r in the path before the type.
		File down = new File(Environment.getExternalStorageDirectory(), "msurvey/" + OTHER_CASE + "/down/100103/chakan/0/-1/r/0101/pic-5-picc.jpg");
		assertTrue(down.exists()); // named by its id on the server
		assertEquals(1, ((LinearLayout) camera.findViewById(R.id.movies_ll)).getChildCount());

		// and the finished task's 事故现场照片 brings the accident photos down
		File crash = new File(Environment.getExternalStorageDirectory(), "msurvey/" + OTHER_CASE + "/100103/accident/crash");
		// The crash folder is emptied so that only downloaded files can be there afterwards.
		for (File f : crash.listFiles()) {
			f.delete();
		}
		AssignmentFinshActivity query = Robolectric.buildActivity(AssignmentFinshActivity.class).setup().get(); // 已办结任务
		((EditText) query.findViewById(R.id.finish_car_number)).setText("湘AD12345");
		((ViewGroup) query.findViewById(R.id.layout_toolbar)).getChildAt(0).performClick(); // 查询
		AssignmentFinshTabAct finished = follow(query);
		AssignmentListActivity done = tab(finished, finished.getTabHost().getCurrentTabTag()); // 查勘
		// The finished-task list fills asynchronously, so the test polls until a row appears.
		waitFor(() -> rows(done) > 0);
		request("0102007", () -> clickRow(done, 0));
		main = tab(startSurvey(done), "拍照");
		downloads = server.received("0103014").size();
		click(main, R.id.piccollect_main_accident);
		follow(main);
		// Opening 事故现场照片 sends one 0103014 per stored crash photo, two here.
		waitForRequests("0103014", downloads + 2);
		idle();
		String[] names = crash.list();
		Arrays.sort(names);
		// The downloaded names match the numbers the photos were taken with.
		assertEquals("[pic-1-picc.jpg, pic-2-picc.jpg]", Arrays.toString(names));

		// its 财产损失照片 lists the submitted property and brings its photo down under it
		propPhoto.delete();
		downloads = server.received("0103014").size();
		click(main, R.id.piccollect_main_money_2);
		money = follow(main);
		TextView propRow = (TextView) money.findViewById(R.id.other_textview_item);
		assertEquals("路边护栏", propRow.getText().toString());
		((View) propRow.getParent()).performClick(); // the property's row
		// Tapping the property row fetches its one photo back into the propId folder.
		waitForRequests("0103014", downloads + 1);
		assertTrue(propPhoto.exists());
		assertEquals(1, ((LinearLayout) money.findViewById(R.id.collect_movies_ll_money)).getChildCount());
		click(main, R.id.piccollect_main_people); // 人员证件照片, as the survey said 本车人伤 是
		// Only the started screen's class is checked; that screen is not built.
		assertEquals(PicCollectPeopleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The preview comes up and 拍照 is tapped (the camera delivers a JPEG). */
	private void take(DocmentActivity camera) throws Exception {
		PhotoBaseTest.surfaceUp(camera, R.id.preview_camera);
		click(camera, R.id.bt_takepicture);
	}

	private void submit(CheckDetailActivity detail) throws Exception {
		// Same path as the submission test, with the pre-filled remark left unchanged.
		click(detail, R.id.btn_check_submit);
		CheckRemarkActivity remark = follow(detail);
		click(remark, R.id.btn_ok);
		request("0102099", () -> dialogButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static String allText(View v) {
		if (v instanceof TextView) {
			// A TextView gives its text and a newline; a group gives its children's text in order;
			// any other view gives nothing.
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(allText(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static String docRow(ListView l, int position) {
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(R.id.text_sliding)).getText().toString();
	}

	private String docState(String documentId) {
		// The task id is fixed to the CASE task, 100101.
		Cursor c = app.getDBHelper().getReadableDatabase().rawQuery("SELECT state FROM DocImprove WHERE documentId=? AND taskId=?",
				new String[] { documentId, "100101" });
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	/** Picks the first place in the search result dialog and confirms. */
	private static void pickFirst() {
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The result dialog's first RadioButton is the first place found, and it is checked before
		// confirming.
		firstRadio(d.getView()).setChecked(true);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	private static RadioButton firstRadio(View v) {
		// Searches depth first in child order and returns null when the tree holds no RadioButton.
		if (v instanceof RadioButton) {
			return (RadioButton) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				RadioButton r = firstRadio(((ViewGroup) v).getChildAt(i));
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}
}
