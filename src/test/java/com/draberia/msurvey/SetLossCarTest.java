package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.setloss.SetLossCarActivity;
import com.draberia.msurvey.setloss.SetLossEditActivity;
import com.draberia.msurvey.setloss.SetLossStartActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Job 2: the car loss form of a 定损 task, filled, checked and submitted. */
@Config(qualifiers = "w480dp-h4000dp", shadows = PhotoBaseTest.FocusingCamera.class)
public class SetLossCarTest extends SetLossBaseTest {

	@Test
	public void carFormIsFilledCheckedAndSubmitted() throws Exception {
		carLibrary();
		SetLossStartActivity start = startSetLoss("RDAA202443010100001234", "湘A12345");
		tool(start, "拍照"); // a photo of the loss car on the set-loss camera
		PicCollectLossActivity shots = follow(start);
		PhotoBaseTest.surfaceUp(shots, R.id.preview_camera);
		shots.findViewById(R.id.bt_takepicture).performClick();
		SetLossCarActivity car = open(start, R.id.setlossstaart_start);
		idle();
		SetlossCarInfo info = app.getSetLossCar();
		assertEquals("王建国", field(car, "车主").getText().toString()); // from the car's policy
		field(car, "车牌号").setText("湘A12345");
		((EditText) car.findViewById(R.id.setlosscar_autotext_setlossaddress)).setText("长沙市岳麓区桃子湖路");

		chooseModel(car); // 车型: the search's choice, confirmed on the model screen
		assertEquals("速腾FV7146ATG轿车", text(car, R.id.setlosscar_tv_choosecar));
		chooseShop(car, "星沙"); // 修理厂: searched by name on the server
		assertEquals("长沙星沙汽车修理厂", text(car, R.id.setlosscar_tv_chooserepairshop));
		assertEquals("一类修理厂", text(car, R.id.setlosscar_tv_repairshop_type));
		assertEquals("大众", info.repairBrandName); // of the shop's brands, the one of the car's make, at its rates
		assertEquals(0.85, info.chgDisCountRate, 1e-9);

		// the code's checks refuse before anything is sent: a required field, then nothing edited yet
		car.findViewById(R.id.btn_setloss_submit).performClick();
		assertTrue(toasts(), toasts().contains("初次登记日期不能为空！"));
		car.findViewById(R.id.setlosscar_date_chudate).performClick();
		dialogOk(); // the date picker's 确定
		assertTrue(text(car, R.id.setlosscar_date_chudate).matches("\\d{4}-\\d{2}-\\d{2}"));
		((Spinner) row(car, "承保情况")).setSelection(1);
		((Spinner) row(car, "损失类别")).setSelection(1);
		idle();
		car.findViewById(R.id.btn_setloss_submit).performClick();
		assertTrue(toasts(), toasts().contains("请先进行定损编辑！"));

		// 定损编辑 with a part the part pickers add; 完成 saves it and comes back
		SetLossPartInfo part = new SetLossPartInfo();
		part.partName = "前保险杠皮";
		part.selfConfigFlag = "0";
		part.originalId = part.partName; // a part entered by hand
		part.lossCount = 1;
		info.addPart(part);
		car.findViewById(R.id.setlosscar_btn_edit).performClick();
		Intent edit = shadowOf(car).getNextStartedActivityForResult().intent;
		SetLossEditActivity e = buildWith(SetLossEditActivity.class, edit);
		((EditText) e.findViewById(R.id.part_edt_price)).setText("1200");
		e.findViewById(R.id.btn_setloss_count).performClick();
		assertTrue(toasts(), toasts().contains("零件价格必须查询！")); // the shop changed the price source
		clickAndWait(e, R.id.btn_setloss_requestprice, "0102078");
		e.findViewById(R.id.btn_setloss_count).performClick();
		assertEquals(toasts(), Activity.RESULT_OK, shadowOf(e).getResultCode());
		shadowOf(car).receiveResult(edit, Activity.RESULT_OK, null);
		((ExpandableListView) car.findViewById(R.id.exlist)).expandGroup(3); // 定损合计
		idle();
		assertEquals("1200.0", text(car, R.id.setlosscar_tv_count_parts));
		assertEquals("1200.0", text(car, R.id.setlosscar_tv_count_all));

		docPhoto(200201, "dingsun");
		// the part's photo, where the part camera keeps it: it goes up with the sheet
		File shot = new File(Environment.getExternalStorageDirectory(), "msurvey/RDAA202443010100001234/" + car.getCheckId() + "/part/D/"
				+ part.systemCompCode + ".jpg");
		shot.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(shot);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		car.findViewById(R.id.btn_setloss_submit).performClick();
		dialogOk(); // 确定要提交此任务？
		waitForRequests("0102049", 1);
		assertTrue(toasts(), toasts().contains("任务提交成功"));
		Map<String, String> sheet = server.table("lossSheets").get(server.table("lossSheets").size() - 1);
		assertEquals("200201", sheet.get("taskId"));
		assertEquals("1200.00", sheet.get("sumLossFee"));
		assertEquals("湘A12345", sheet.get("licenseNo"));
		List<Map<String, String>> photos = server.table("photos");
		assertEquals("71", photos.get(photos.size() - 2).get("photoType"));
		assertEquals(part.systemCompCode, photos.get(photos.size() - 2).get("photoNum"));
		assertEquals("7 1 200201", photos.get(photos.size() - 1).get("photoType") + " " + photos.get(photos.size() - 1).get("photoNum") + " "
				+ photos.get(photos.size() - 1).get("taskId")); // the loss camera's photo, kept for the task
		assertEquals("5", task("200201").get("taskState")); // the task left the new list
		assertEquals(AssignmentNewTabActivity.class, nextStarted(car));
		assertTrue(car.isFinishing());
		assertNull(localTask(200201));
	}

	@Test
	public void requiredFieldsAndDocumentPhotosAreChecked() throws Exception {
		carLibrary();
		int albums = sent("0102011");
		SetLossCarActivity car = open(startSetLoss("RDAA202443010100001234", "湘A9F021"), R.id.setlossstaart_start);
		idle();
		SetlossCarInfo info = app.getSetLossCar();
		assertEquals("三者车", field(car, "损失方标志").getText().toString());
		info.typeId = "T0001";
		SetLossPartInfo part = new SetLossPartInfo();
		part.partName = "后保险杠";
		part.lossFee = 900;
		part.lossCount = 1;
		info.addPart(part);
		((EditText) car.findViewById(R.id.setlosscar_autotext_setlossaddress)).setText("长沙市");
		car.findViewById(R.id.btn_setloss_submit).performClick();
		assertTrue(toasts(), toasts().contains("承保情况不能为空！"));
		((Spinner) row(car, "承保情况")).setSelection(2);
		((Spinner) row(car, "损失类别")).setSelection(1);
		idle();
		field(car, "车主").setText("赵六");
		field(car, "车牌号").setText("");
		car.findViewById(R.id.btn_setloss_submit).performClick();
		assertTrue(toasts(), toasts().contains("车牌号不能为空！"));
		field(car, "车牌号").setText("湘A9F021");
		car.findViewById(R.id.btn_setloss_submit).performClick();
		assertTrue(toasts(), toasts().contains("选取单证至少拍摄一张照片！"));
		assertEquals(albums, sent("0102011")); // nothing was sent
	}

	private SimpleAssInfo localTask(long id) {
		SimpleAssInfo a = new SimpleAssInfo();
		return a.query(app.getDBHelper().getReadableDatabase(), id, 2) ? a : null;
	}
}
