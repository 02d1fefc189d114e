/*
 * Drives the survey screens under Robolectric to check their validation rules and error paths.
 * Each test opens a survey task with openSurvey, moves between its tabs, fills fields and presses
 * buttons. It then asserts on the toasts shown, on whether the screen finishes, on the data left
 * in the app's global check info, and on the requests and table rows held by the inherited server
 * object. thirdCar is the shared setup that adds a second car on the case tab and opens its edit
 * screen. task and MapServerRow read and build rows of the server's tables.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.check.CheckCarEditActivity;
import com.draberia.msurvey.check.CheckDetailActivity;
import com.draberia.msurvey.check.CheckLossActivity;
import com.draberia.msurvey.check.CheckPropEditActivity;
import com.draberia.msurvey.check.CheckRemarkActivity;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.doc.DocActivity;
import com.draberia.msurvey.doc.DocmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

/** The rules and error paths the survey jobs rest on: the form checks, the submission's required parts, the
 *  searches' empty answers, OCR that recognises nothing, collected documents. */
public class SurveyRulesTest extends SurveyBaseTest {
	/**
	 * Every test uses this case except the submission test, which opens case ...1236 (task 100103)
	 * and moves that task's state.
	 */
	private static final String CASE = "RDAA202443010100001234"; // task 100101

	@Test
	public void carEditRefusesAnEmptyPlateARateOver100AndAGroupLessHandOver() throws Exception {
		CheckCarEditActivity car = thirdCar(openSurvey(CASE));
		field(car, "估损金额：").setText("3000");
		field(car, "车牌号码").setText("");
		click(car, R.id.btn_ok);
		// Each refusal is shown by its toast and by the screen staying open (isFinishing is
		// false).
		assertTrue(toasts().contains("车牌号不能为空！"));
		assertFalse(car.isFinishing());

		field(car, "车牌号码").setText("湘A77777");
		EditText rate = (EditText) field(car, "事故责任比例：");
		// The rate field is enabled by hand so that 120 can be typed whatever its starting state;
		// the range check then rejects it.
		rate.setEnabled(true);
		rate.setText("120");
		click(car, R.id.btn_ok);
		assertTrue(toasts().contains("事故责任比例范围为 0% ~ 100% "));
		assertFalse(car.isFinishing());

		rate.setText("100");
		select(spinner(car, Dic.submitType.getTitle()).getSpinner(), 2); // 提交到组
		click(car, R.id.btn_ok);
		assertTrue(toasts().contains("选择提交到组必须选择提交的组ID!"));
		// The click that opens the group picker is what sends 0102023, and that request must carry
		// nextNode LossAsseCar.
		request("0102023", () -> field(car, "提交目标组：").performClick());
		assertEquals("LossAsseCar", lastRequest("0102023").get("nextNode"));
		ShadowAlertDialog groups = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The count comes from the shadow's items or, when getItems is null because the dialog was
		// built from an adapter, from its list view's adapter; both paths expect two groups.
		assertEquals(2, groups.getItems() == null ? ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getAdapter().getCount() : groups.getItems().length);
		// Item 1 is the second group: its name fills the field, and after OK its id G430102 is
		// stored on checkCarList entry 1, the added car.
		groups.clickOnItem(1);
		idle();
		assertEquals("长沙车辆定损二组", field(car, "提交目标组：").getText().toString());
		click(car, R.id.btn_ok);
		assertTrue(car.isFinishing());
		assertEquals("G430102", app.getGlobalCheckInfo().checkCarList.get(1).submitGroupId);
	}

	@Test
	public void carEditTakesADecimalRateForAMinorDuty() throws Exception {
		CheckCarEditActivity car = thirdCar(openSurvey(CASE));
		field(car, "估损金额：").setText("3000");
		select(spinner(car, Dic.dutyCode.getTitle()).getSpinner(), Dic.dutyCode.getPosByCode("3")); // 次责
		EditText rate = (EditText) field(car, "事故责任比例：");
		// 0.5 is below the 1% floor that applies to a minor duty, so it is refused; 2.5 passes and
		// is kept as the typed string "2.5".
		rate.setText("0.5");
		click(car, R.id.btn_ok);
		assertTrue(toasts().contains("事故责任选择次责时，事故责任比例的范围在1%-99%之间！"));
		rate.setText("2.5");
		click(car, R.id.btn_ok);
		assertTrue(car.isFinishing());
		assertEquals("2.5", app.getGlobalCheckInfo().checkCarList.get(1).indemnityDutyRate);
	}

	@Test
	public void aThirdCarInsuredWithPiccSearchesItsInstitution() throws Exception {
		CheckCarEditActivity car = thirdCar(openSurvey(CASE));
		click(car, R.id.layout_base_checkcar_c_tops); // 承保信息 opens
		TextView institution = field(car, "商业险承保机构");
		// The search button is the third child (index 2) of the row that holds the institution
		// field.
		View search = ((ViewGroup) institution.getParent()).getChildAt(2);
		Spinner company = spinner(car, Dic.insureComCode.getTitle()).getSpinner();
		select(company, Dic.insureComCode.getPosByCode("PICC")); // 中国人民财产保险: its institution is searched for
		// For this insurer the field cannot be typed into and the search button shows; selecting
		// another insurer (below) reverses both.
		assertFalse(institution.isEnabled());
		assertEquals(View.VISIBLE, search.getVisibility());
		search.performClick(); // 查询: a keyword, then the institutions the server finds
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.username_edit)).setText("人保");
		// The positive button sends the keyword search 0102077, and the latest dialog then lists
		// the results.
		request("0102077", () -> dialogButton(DialogInterface.BUTTON_POSITIVE));
		ListView found = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The first result is chosen and confirmed, and its name fills the institution field.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("人保财险湖南省分公司", institution.getText().toString());

		select(company, Dic.insureComCode.getPosByCode("ABIC")); // another insurer's institution is typed
		assertTrue(institution.isEnabled());
		assertEquals(View.GONE, search.getVisibility());
	}

	@Test
	public void propertyEditRefusesZeroAmountsAndAnEmptyName() throws Exception {
		CheckTabActivity tabs = openSurvey(CASE);
		CheckLossActivity loss = tab(tabs, "损失");
		click(loss, R.id.checkloss_addprop);
		CheckPropEditActivity prop = follow(loss);
		// The amount check runs before the name check: an empty item first gets the amount toast,
		// and only once an amount is given does it get the name toast.
		click(prop, R.id.btn_ok);
		assertTrue(toasts().contains("估损金额及施救金额不能全为0"));
		field(prop, "估损金额：").setText("500");
		click(prop, R.id.btn_ok);
		assertTrue(toasts().contains("损失物名称不能为空！"));
		assertFalse(prop.isFinishing());
		prop.onBackPressed(); // an item left without a name is dropped
		assertEquals(0, app.getGlobalCheckInfo().chkPropList.size());
	}

	@Test
	public void factorySearchNeedsAKeywordAndSubmitNeedsTheFactoryName() throws Exception {
		CheckDetailActivity detail = tab(openSurvey(CASE), "案情");
		select(spinner(detail, Dic.checkType.getTitle()).getSpinner(), 1); // 修理厂查勘
		// The request count before the click proves that an empty keyword sends nothing.
		int sent = server.received("0102027").size();
		click(detail, R.id.search_cxmc);
		assertTrue(toasts().contains("请输入查询关键字！"));
		assertEquals(sent, server.received("0102027").size());
		((EditText) detail.findViewById(R.id.et_search_check_name)).setText("株洲"); // another company's factory
		// This keyword finds no factory for the user's company, so the server's empty answer
		// produces the empty-result toast.
		request("0102027", () -> click(detail, R.id.search_cxmc));
		assertTrue(toasts().contains("查询结果为空！"));

		((EditText) detail.findViewById(R.id.et_search_check_name)).setText("");
		// With no factory name, submit puts an error on the field and starts no screen.
		click(detail, R.id.btn_check_submit);
		assertEquals("修理厂名称不能为空", ((TextView) detail.findViewById(R.id.et_search_check_name)).getError().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void submissionNeedsTheNarrativeAndIsTakenOnlyOnce() throws Exception { // task 100103: it leaves the new list
		CheckTabActivity tabs = openSurvey("RDAA202443010100001236");
		CheckDetailActivity detail = tab(tabs, "案情");
		click(detail, R.id.btn_check_submit);
		CheckRemarkActivity remark = follow(detail);
		((EditText) remark.findViewById(R.id.edt_remark)).setText("");
		click(remark, R.id.btn_ok);
		assertTrue(toasts().contains("出险经过不能为空！"));
		// No confirmation dialog may be showing; String.valueOf keeps the comparison working when
		// the latest message is null.
		assertFalse("确定要提交此任务？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		((EditText) remark.findViewById(R.id.edt_remark)).setText("两车追尾");
		click(remark, R.id.btn_ok);
		// Confirming sends 0102099, and the task's group-1 row in the server table moves to state
		// 5.
		request("0102099", () -> dialogButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("5", task("100103").get("taskState"));
		request("0102099", () -> { // the same task sent again, from a screen still open
			click(remark, R.id.btn_ok);
			dialogButton(DialogInterface.BUTTON_POSITIVE);
		});
		assertTrue(toasts().contains("该任务已提交，不能重复提交"));
		// Only one survey row for task 100103 may exist after the second submission is refused.
		int stored = 0;
		for (Map<String, String> s : server.table("surveys")) {
			stored += s.get("taskId").equals("100103") ? 1 : 0;
		}
		assertEquals(1, stored);
	}

	@Test
	public void recognitionThatReadsNothingLeavesTheFieldsForTyping() throws Exception {
		CheckCarEditActivity car = thirdCar(openSurvey(CASE));
		TextView frame = field(car, "    车架号    ");
		frame.setText("LSVAB4188");
		// The button is found by its label inside the activity's content view.
		withText(car.findViewById(android.R.id.content), "行驶证识别").performClick();
		Intent shot = shadowOf(car).getNextStartedActivityForResult().intent;
		assertEquals(PotoOcrAct.class.getName(), shot.getComponent().getClassName());
		// The recognition screen receives cardType 2 from this button.
		assertEquals("2", shot.getStringExtra("cardType"));
		// The test never creates a file at this path, and the toast below shows that recognition
		// read nothing; the typed frame number stays as it was.
		File image = new File(Environment.getExternalStorageDirectory(), "msurvey/ocr/1.jpg");
		shadowOf(car).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("ocr", image.getPath()));
		idle();
		assertTrue(toasts().contains("未能识别，请手动录入"));
		assertEquals("LSVAB4188", frame.getText().toString());
	}

	@Test
	public void collectedDocumentsAreShownFromTheServer() throws Exception {
		CheckTabActivity tabs = openSurvey(CASE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// An 8x8 JPEG is encoded as Base64 without line breaks and added to the photos table under
		// CASE with filetypecode 0101 and id 7.
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
		server.table("photos").add(MapServerRow.of("registNo", CASE, "filetypecode", "0101", "id", "7", "photoData",
				Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
		BaseActivity loss = tab(tabs, "损失");
		request("0102020", () -> loss.docCollect(3));
		DocActivity docs = follow(loss);
		// The add button is hidden on the collected-documents screen.
		assertEquals(android.view.View.GONE, docs.findViewById(R.id.button_add).getVisibility());
		docs.findViewById(R.id.button_j).performClick(); // 基本单证
		// The photo screen sends 0102087 by itself, so the count taken before it opens lets
		// waitForRequests wait for exactly one more.
		int asked = server.received("0102087").size();
		DocmentActivity photos = follow(docs);
		waitForRequests("0102087", asked + 1);
		assertEquals("0101", lastRequest("0102087").get("filetypecode"));
		assertEquals(1, ((LinearLayout) photos.findViewById(R.id.movies_ll)).getChildCount());
		// The downloaded photo is written under the case, task 100101 and filetype 0101, in a file
		// named with id 7.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "msurvey/" + CASE + "/down/100101/chakan/0/-1/0101/pic-7-picc.jpg").exists());
	}

	@Test
	public void repairShopSearchHandsTheChosenFactoryToTheLossCar() throws Exception {
		// This test logs in directly and opens no survey; a fresh SetlossCarInfo gives the chosen
		// factory an object to be written into.
		login("test01", "123456");
		app.setSetLossCar(new com.draberia.msurvey.data.SetlossCarInfo());
		com.draberia.msurvey.setloss.SearchRepairShopActivity shops = org.robolectric.Robolectric
				.buildActivity(com.draberia.msurvey.setloss.SearchRepairShopActivity.class).setup().get();
		((EditText) shops.findViewById(R.id.searchrepairshop_edt_inquiry)).setText("长沙");
		request("0102027", () -> click(shops, R.id.searchrepairshop_btn_inquiry));
		android.widget.ListView list = (android.widget.ListView) shops.findViewById(R.id.search_list);
		assertEquals(2, list.getAdapter().getCount()); // the user's company only
		// Choosing the second row ends the screen with RESULT_OK and copies that factory's name
		// and code into the app's loss car.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(shops).getResultCode());
		assertEquals("长沙湘江丰田4S店", app.getSetLossCar().factoryName);
		assertEquals("4301000022", app.getSetLossCar().repairFactoryCode);
	}

	/** Adds a third car on 案情 and opens it from 损失. */
	private CheckCarEditActivity thirdCar(CheckTabActivity tabs) throws Exception {
		// The plate typed for the new car is what the loss tab shows, and the car list's child 1
		// is that car because the main car is child 0.
		CheckDetailActivity detail = tab(tabs, "案情");
		click(detail, R.id.checkdetail_basic_addcar);
		((EditText) detail.findViewById(R.id.othercar_edt_licenseNo)).setText("湘A77777");
		CheckLossActivity loss = tab(tabs, "损失");
		((LinearLayout) loss.findViewById(R.id.checkloss_layout_cars)).getChildAt(1).performClick(); // after the main car
		return follow(loss);
	}

	/**
	 * Only a row whose group is "1" matches; with no match this returns null, so a caller's get
	 * fails with a NullPointerException.
	 */
	private static Map<String, String> task(String taskId) {
		for (Map<String, String> t : server.table("tasks")) {
			if (t.get("taskId").equals(taskId) && t.get("group").equals("1")) {
				return t;
			}
		}
		return null;
	}

	/** A row for a stand-in table. */
	private static class MapServerRow {
		/**
		 * Arguments alternate key and value: of("a","1","b","2") gives {a=1, b=2}, kept in
		 * insertion order by the LinkedHashMap; an odd count throws ArrayIndexOutOfBoundsException
		 * at the last key.
		 */
		static Map<String, String> of(String... kv) {
			Map<String, String> m = new java.util.LinkedHashMap<String, String>();
			for (int i = 0; i < kv.length; i += 2) {
				m.put(kv[i], kv[i + 1]);
			}
			return m;
		}
	}
}
