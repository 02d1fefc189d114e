/*
 * Robolectric tests for the set-loss steps that follow the loss sheet: submitting an audit
 * opinion, downloading a case's survey photos, fetching one part's photo, confirming a model whose
 * brand has no parts data, and showing the survey text. Each test builds real activities through
 * helpers inherited from SetLossBaseTest, such as audit, open, follow and buildWith. It then
 * checks the requests the fake server recorded, its stored tables, the toasts shown and the
 * activity started next.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.setloss.CheckContextActivity;
import com.draberia.msurvey.setloss.PrinterActivity;
import com.draberia.msurvey.setloss.SetLossCarActivity;
import com.draberia.msurvey.setloss.SetLossCarPotoActivity;
import com.draberia.msurvey.setloss.SetLossDownCheckPoto;
import com.draberia.msurvey.setloss.SetLossEditActivity;
import com.draberia.msurvey.setloss.SetLossOpinion;
import com.draberia.msurvey.setloss.SetLossStartActivity;
import com.draberia.msurvey.setloss.VehicleInfoActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

/** Job 6: the set-loss opinion, survey photos downloaded, a part's photo, a chosen model confirmed, the survey text. */
@Config(qualifiers = "w480dp-h4000dp")
public class SetLossOpinionTest extends SetLossBaseTest {

	/**
	 * Searches dir and its subdirectories depth-first, in listFiles order, for the first file
	 * called name. A match inside a directory is returned before later siblings are examined. It
	 * returns null when nothing matches or when listFiles gives null for a directory it cannot
	 * list.
	 */
	private static File find(File dir, String name) {
		File[] l = dir.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			// A directory is searched recursively; a plain file matches only on its exact name,
			// otherwise f stays null and the loop goes on.
			File f = l[i].isDirectory() ? find(l[i], name) : l[i].getName().equals(name) ? l[i] : null;
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * On an opinion-only task, 提交 on the print screen leads to the opinion screen. With 不同意 chosen
	 * and no text, the opinion is refused. Once text is typed, it is sent and stored against task
	 * 300303, and the next screen is the assignment tabs.
	 */
	@Test
	public void opinionOfAnOpinionOnlyTaskSubmitsIt() throws Exception {
		SetLossCarActivity car = audit("RDAA202443010100001231"); // 300303, of dataType 01
		assertEquals(null, car.findViewById(R.id.btn_modify_setloss)); // opinion-only: no 修改定损
		PrinterActivity print = open(car, R.id.btn_print);
		print.findViewById(R.id.btn_print_submit).performClick(); // 提交 asks for the opinion
		SetLossOpinion o = follow(print);
		((RadioButton) o.findViewById(R.id.ids_radio_no)).setChecked(true);
		// The click comes before any text is typed, which is what produces the empty-opinion
		// toast.
		o.findViewById(R.id.ids_opinion).performClick();
		assertTrue(toasts().contains("定损意见不能为空！"));
		((EditText) o.findViewById(R.id.ids_edittext_opinion)).setText("配件价格偏高");
		clickAndWait(o, R.id.ids_opinion, "0102051");
		// The sent opinion puts the radio choice 不同意 before the typed text, joined by a comma, so
		// the refusal and its reason travel as one value.
		assertEquals("不同意,配件价格偏高", lastRequest("0102051").get("opinion"));
		assertTrue(toasts(), toasts().contains("定损意见提交成功"));
		// Reads index 0 of the opinions table, so this test expects to store the first opinion.
		Map<String, String> r = server.table("opinions").get(0);
		assertEquals("300303", r.get("taskId"));
		assertEquals(AssignmentNewTabActivity.class, nextStarted(o));
	}

	/**
	 * The download asks for one serial at a time until the server has none left. It saves each
	 * photo under the task's losscheckpoto folder and adds one row per photo to the screen.
	 */
	@Test
	public void surveyPhotosOfTheCaseAreDownloaded() throws Exception {
		SetLossStartActivity start = startSetLoss("RDAA202443010100001234", "湘A12345"); // its survey has left two photos
		Intent i = new Intent(start, CheckTabActivity.class);
		((BaseActivity) start).putExtra(i); // the task's photo tabs in group 2 (the part photo screen hides its 下一步 there)
		Activity main = tab(buildWith(CheckTabActivity.class, i)); // 拍照
		main.findViewById(R.id.piccollect_main_downpoto).performClick(); // 下载查勘照片, shown for a set-loss task
		SetLossDownCheckPoto down = follow(main);
		down.findViewById(R.id.setlosscheckpoto_bt_retakepicture).performClick();
		waitFor(() -> toasts().contains("照片已取完！"));
		assertEquals(3, sent("0102064")); // serials 0 and 1, then none left
		// The folder joins the report number with 200201, the same assignment id that the 单证 tab
		// carries as ASS_ID in SetLossStartTest.
		File dir = new File(Environment.getExternalStorageDirectory(), "msurvey/RDAA202443010100001234/200201/losscheckpoto");
		assertTrue(new File(dir, "pic-0-picc.jpg").exists());
		assertTrue(new File(dir, "pic-1-picc.jpg").exists());
		// One child view for each of the two downloaded photos.
		assertEquals(2, ((LinearLayout) down.findViewById(R.id.setlosscheckpoto_movies_ll)).getChildCount());
	}

	@Test
	public void partPhotoOfAnAuditIsFetched() throws Exception {
		SetLossCarActivity car = audit("RDAA202443010100001238"); // 300301: its car's model and shop come with it
		assertEquals("市场价", ((Spinner) car.findViewById(R.id.setlosscar_spn_pricesource)).getSelectedItem()); // its parts' price source, not a 4S shop's
		car.findViewById(R.id.setlosscar_btn_edit).performClick();
		// The edit screen is built from the intent the car form started for a result, so it
		// receives the same extras.
		SetLossEditActivity e = buildWith(SetLossEditActivity.class, shadowOf(car).getNextStartedActivityForResult().intent);
		SetLossPartInfo door = app.getSetLossCar().partList.get(0); // the sheet 定损编辑 shows
		assertEquals("左前门壳", door.partName);
		// Walks up two parents from remnanttotal to the container holding list, then takes its
		// first row, which belongs to the door part checked above.
		View row = ((LinearLayout) ((View) e.findViewById(R.id.remnanttotal).getParent().getParent()).findViewById(R.id.list)).getChildAt(0);
		row.findViewById(R.id.button_poto).performClick();
		Intent i = shadowOf(e).getNextStartedActivity();
		// The photo screen learns which part to show from its systemCompCode, passed in the flag
		// extra.
		assertEquals(door.systemCompCode, i.getStringExtra("flag"));
		// Counting the 0102075 requests first lets the wait below ask for exactly one more,
		// whatever earlier tests sent.
		int before = sent("0102075");
		buildWith(SetLossCarPotoActivity.class, i);
		waitForRequests("0102075", before + 1);
		assertEquals(door.systemCompCode, lastRequest("0102075").get("partId"));
		// Looks for the file, named after the part code, anywhere under the case folder; only its
		// /part/down/H/ path segment is asserted.
		File f = find(new File(Environment.getExternalStorageDirectory(), "msurvey/RDAA202443010100001238"), door.systemCompCode + ".jpg");
		assertTrue(f != null && f.getPath().contains("/part/down/H/"));
	}

	/**
	 * A model from a brand without a parts database, once the warning is confirmed, empties the
	 * part list and zeroes sumChgCompFee. The car form then shows the new model's name.
	 */
	@Test
	public void aModelOfABrandWithoutPartsDataClearsTheItems() throws Exception {
		carLibrary();
		SetLossCarActivity car = open(startSetLoss("RDAA202443010100001234", "湘A12345"), R.id.setlossstaart_start);
		idle();
		chooseModel(car);
		SetlossCarInfo info = app.getSetLossCar();
		// A part added by hand, so the model change has something to clear.
		SetLossPartInfo part = new SetLossPartInfo();
		part.partName = "前大灯总成";
		part.originalId = part.partName;
		part.lossFee = 2100;
		part.lossCount = 1;
		info.addPart(part);
		car.findViewById(R.id.setlosscar_btn_choosecar).performClick();
		Intent search = shadowOf(car).getNextStartedActivityForResult().intent;
		// The extras describe the chosen type, brand, model and group in the form the vehicle
		// screen reads them.
		VehicleInfoActivity v = buildWith(VehicleInfoActivity.class, new Intent(car, VehicleInfoActivity.class).putExtras(search)
				.putExtra("typeId", "T0005").putExtra("brandId", "B04").putExtra("brandcode", "BM01").putExtra("brandName", "宝马")
				.putExtra("modelCode", "BMW7200AL").putExtra("vehicleName", "宝马BMW7200AL轿车").putExtra("Vehgroupid", "BM0301")
				.putExtra("brandType", "1"));
		v.findViewById(R.id.btn_choose).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE); // 没有该品牌数据库，确认后将清空所有已选零件和工时！
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertEquals(0, info.partList.size());
		assertEquals(0.0, info.sumChgCompFee, 0);
		// The result is delivered to the car form by hand; that is what refreshes the model label
		// checked next.
		shadowOf(car).receiveResult(search, Activity.RESULT_OK, null);
		assertEquals("宝马BMW7200AL轿车", text(car, R.id.setlosscar_tv_choosecar));
	}

	@Test
	public void surveyTextIsShownFromTheStartScreen() throws Exception {
		SetLossStartActivity start = startSetLoss("RDAA202443010100001237"); // its survey was submitted by another surveyor
		CheckContextActivity c = open(start, R.id.ids_check_detail); // 查勘详情
		assertEquals("周敏驾驶标的车[湘A7Q352]倒车时撞坏路边广告牌，广告牌支架弯折，标的车后部轻微受损", text(c, R.id.text));
	}
}
