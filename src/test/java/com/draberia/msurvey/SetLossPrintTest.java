package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.widget.ExpandableListView;

import com.draberia.msurvey.setloss.PrinterActivity;
import com.draberia.msurvey.setloss.PrinterTabActivity;
import com.draberia.msurvey.setloss.SetLossCarActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/** Job 5: a 核报 task: its loss sheet loaded read-only, the accident form shown, printed over Bluetooth and submitted. */
@Config(qualifiers = "w480dp-h4000dp")
public class SetLossPrintTest extends SetLossBaseTest {

	@Test
	public void auditIsLoadedPrintedAndSubmitted() throws Exception {
		SetLossCarActivity car = audit("RDAA202443010100001238"); // 300301, 湘A7M818
		((ExpandableListView) car.findViewById(R.id.exlist)).expandGroup(3);
		idle();
		assertEquals("2680.0", text(car, R.id.setlosscar_tv_count_all)); // 1800 + 300 + 520 + 60
		assertTrue(!car.findViewById(R.id.setlosscar_autotext_setlossaddress).isEnabled()); // read-only

		PrinterActivity print = open(car, R.id.btn_print); // 事故处理单
		String form = text(print, R.id.tv_txt);
		assertTrue(form, form.contains("报案号：RDAA202443010100001238"));
		assertTrue(form, form.contains("左前门壳"));
		assertTrue(form, form.contains("2680.0元"));
		assertTrue(form, form.contains("商业险责任类型：主责")); // the case's, with its policy

		// 打印 to the paired printer
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(bt).setBondedDevices(Collections.singleton(printer));
		InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.getOutputStreamSink();
		print.findViewById(R.id.btn_print).performClick();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		for (int b; (b = sink.read()) != -1;) {
			got.write(b);
		}
		idle();
		assertEquals(form, new String(got.toByteArray(), "GBK"));
		assertTrue(toasts(), !toasts().contains("打印发生错误"));

		// 提交: the form's flags, the verification document photos, the insured's details, then the task
		docPhoto(300301, "hesun");
		print.findViewById(R.id.btn_print_submit).performClick();
		dialogOk(); // 确定要提交此任务？
		waitForRequests("0102049", 1);
		assertEquals("0", lastRequest("0102050").get("docCollectFlag"));
		java.util.List<Map<String, String>> photos = server.table("photos");
		assertEquals("91", photos.get(photos.size() - 1).get("photoType")); // 核损单证收集-单方事故
		assertTrue(lastRequest("0102025").get("insuredVoList").contains("吴涛"));
		assertTrue(toasts(), toasts().contains("任务提交成功"));
		assertEquals("5", task("300301").get("taskState")); // the task left the 核报 list
		assertEquals(AssignmentNewTabActivity.class, nextStarted(print));
	}

	@Test
	public void aPhotoOfAnUnknownKindIsSkippedAndTheTaskIsStillSubmitted() throws Exception {
		SetLossCarActivity car = audit("RDAA202443010100001238");
		PrinterActivity print = open(car, R.id.btn_print);
		// a verification photo in type folder 03, which has no photo type to upload as
		File f = new File(Environment.getExternalStorageDirectory(), "msurvey/RDAA202443010100001238/300301/hesun/03/1/pic-1-picc.jpg");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		print.findViewById(R.id.btn_print_submit).performClick();
		dialogOk();
		waitForRequests("0102049", 1);
		task("300301").put("taskState", "1"); // back in the 核报 list, for the other case that submits it
		assertTrue(toasts(), toasts().contains("任务提交成功"));
	}

	@Test
	public void withoutAPrinterOrWhileBeingModifiedTheFormIsRefused() throws Exception {
		SetLossCarActivity car = audit("RDAA202443010100001239"); // 300302, 湘F55Q20
		PrinterActivity print = open(car, R.id.btn_print);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
		print.findViewById(R.id.btn_print).performClick();
		waitFor(() -> toasts().contains("打印发生错误，请检查蓝牙是否正确连接打印机"));

		// 修改定损 goes back to the set-loss tabs; until it is submitted the form stays closed
		car.findViewById(R.id.btn_modify_setloss).performClick();
		assertEquals(PrinterTabActivity.class, nextStarted(car));
		car.findViewById(R.id.btn_print).performClick();
		assertTrue(toasts().contains("请先提交任务，通过后才能点击事故处理单"));
		assertEquals(null, nextStarted(car));

		print.findViewById(R.id.btn_photo).performClick(); // 拍照: the verification photos
		assertEquals(PicCollectCheckActivity.class, nextStarted(print));
	}
}
