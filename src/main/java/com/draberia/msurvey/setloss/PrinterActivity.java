/*
 * Builds an accident handling slip for one loss assessment, shows it on screen, prints it to a
 * paired Bluetooth printer, and submits the task with its document photos and insured and payee
 * details. onCreate fills the slip once through initText, and getInfo inside it loads the ass and
 * car fields that onCreate then reads to configure the auto-report checkbox. Submitting asks for
 * confirmation and passes two flags to submitPrintInfo, or opens SetLossOpinion for data type
 * "01". checkAlbumId starts a chain of network requests: the album id, then one photo upload at a
 * time, then the insured and payee details when insured people exist, and finally submitPrint.
 * Photo paths and names sit in two parallel lists, and mPhontoPos walks them one index per
 * finished or skipped photo.
 */
package com.draberia.msurvey.setloss;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.PicCollectCheckActivity;
import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.BankAreaData;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.InsuredPeopleInfo;
import com.draberia.msurvey.data.PeopleRegistInfo;
import com.draberia.msurvey.data.PrintData;
import com.draberia.msurvey.data.SetLossAccInfo;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetLossPropInfo;
import com.draberia.msurvey.data.SetLossPropItemInfo;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Base64Coder;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;

public class PrinterActivity extends BaseActivity {

	/**
	 * Set only by addLossCarDetail, which runs only for assessment type 2; onCreate reads its
	 * _dBCFlag only in that same case.
	 */
	private SetlossCarInfo car;
	/**
	 * Loaded by getInfo; _setlossType 2 selects the car detail and allows the auto-report box, and
	 * any other type is treated as property loss.
	 */
	private SimpleAssInfo ass;
	private static final String SPLIT_LINE = "---------------------------------------\n";
	
	/**
	 * Index into the photo lists of the photo being uploaded; advanced in getInfoCheck after each
	 * response or skipped photo.
	 */
	private int mPhontoPos = 0;
	/**
	 * Rebuilt by getProvinceName on every call from the full area list, parallel by index to
	 * areaCodes.
	 */
	private String[] areaName;
	private String[] areaCodes;
	/**
	 * Visible only for car assessments with _dBCFlag 1; while hidden, submission always sends
	 * startDBCflag "0".
	 */
	private CheckBox chk_auto;
	/**
	 * Filled by readCheckFile; entry i of the path list and entry i of the name list always
	 * describe the same file.
	 */
	private ArrayList<String> photoPathList = new ArrayList<String>();
	private ArrayList<String> photoNameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.printer);
		this.setTitle("事故处理单");

		// Must run before the checkbox setup below, because it loads ass and, for car assessments,
		// car.
		initText();
		addToolBarItem(R.id.btn_print_submit, "提交");
		addToolBarItem(R.id.btn_print, "打印");
		addToolBarItem(R.id.btn_photo, "拍照");
		addBackToolBarItem();
		
		// Only a non-"01" data type with isAbandon "1" asks the server whether to lock the
		// document-collect box; every other case locks it at once.
		if(!((MSurvey) this.getApplication()).dataType.equals("01")){
			if(getLossCarInfo().isAbandon != null && ((getLossCarInfo().isAbandon).equals("1"))){
				getDefaultID();
			}else{
				setCheckBoxPic();
			}
		}else{
			setCheckBoxPic();
		}
		
		chk_auto = (CheckBox) this.findViewById(R.id.chk_autoReport);
		// Example: type 2 with _dBCFlag 1 keeps the box visible; type 2 with any other flag, or
		// any other type, hides it.
		if (ass._setlossType == 2) {
			if (car._dBCFlag != 1)
				chk_auto.setVisibility(View.GONE);
		} else {
			chk_auto.setVisibility(View.GONE);
		}
	}

	private CharSequence getPageTitle() {
		return "PICC中国人保财险\n机动车辆保险事故现场处理单\n";
	}

	/**
	 * Replaces ass with a fresh query for the current setloss id and group, then adds each case
	 * field only when it is non-empty, one line per policy, and the car or property loss section.
	 */
	private CharSequence getInfo() {
		
		ass = new SimpleAssInfo();
		ass.query(getDBHelper().getReadableDatabase(), getSetlossId(), mGroup);
		PrintData data = ((MSurvey) this.getApplication()).getPrintData();
		StringBuilder sb = new StringBuilder();
		sb.append(SPLIT_LINE);
		
		if (data.registNo != null && data.registNo.length() != 0) {
			sb.append("报案号：");
			sb.append(data.registNo);
			sb.append('\n');
		}
		if (data.insuredName != null && data.insuredName.length() != 0) {
			sb.append("被保险人：");
			sb.append(data.insuredName);
			sb.append('\n');
		}
		if (data.licenseNo != null && data.licenseNo.length() != 0) {
			sb.append("车牌号：");
			sb.append(data.licenseNo);
			sb.append('\n');
		}
		if (data.driversName != null && data.driversName.length() != 0) {
			sb.append("驾驶员：");
			sb.append(data.driversName);
			sb.append('\n');
		}
		// damageTime is a millisecond timestamp that SimpleDateFormat formats directly; 0 means
		// unset, so no line is printed.
		if (data.damageTime != 0) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			sb.append("出险时间：");
			sb.append(df.format(data.damageTime));
			sb.append('\n');
		}
		if (data.damageAddress != null && data.damageAddress.length() != 0) {
			sb.append("出险地点：");
			sb.append(data.damageAddress);
			sb.append('\n');
		}
		if (data.context != null && data.context.length() > 0) {
			sb.append("事故经过：");
			sb.append(data.context);
			sb.append('\n');
		}
		for (int i = 0; i < data.policyList.size(); i++) {
			PrintData.PolicyVo policy = data.policyList.get(i);
			// The policy type name comes from Dic.policyType by policyFlag and is printed directly
			// before the responsibility label.
			sb.append(Dic.policyType.get(policy.policyFlag));
			sb.append("责任类型：");
			sb.append(policy.responsType);
			sb.append('\n');
		}
		sb.append(SPLIT_LINE);
		sb.append("损失情况：");
		sb.append(ass._setlossType == 2 ? ass._lossItemName : "财产损失");
		sb.append('\n');
		if (ass._setlossType == 2) {
			addLossCarDetail(sb);
		} else {
			addLossPropDetail(sb);
		}
		sb.append(SPLIT_LINE);
		return sb;
	}

	/**
	 * Appends up to three numbered tables (parts, repairs, auxiliary materials), each only when
	 * its list is non-empty, then the total from car.sumLossFee twice: once as Util.changeToBig
	 * output and once as the plain number with the unit 元.
	 */
	private void addLossCarDetail(StringBuilder sb) {
		
		car = ((MSurvey) this.getApplication()).getAudit();
		
		if (car.partList.size() > 0) {
			sb.append("更换项目：\n");
			sb.append("  序号   |  零配件名称  |  数量  |  金额  \n");
			for (int i = 0; i < car.partList.size(); i++) {
				SetLossPartInfo part = car.partList.get(i);
				sb.append("  ");
				sb.append(i + 1);
				sb.append("  |  ");
				sb.append(part.partName);
				sb.append("  |  ");
				sb.append(part.lossCount);
				sb.append("  |  ");
				// The amount column is computed by part.sumPart() and not read from a stored
				// field.
				sb.append(part.sumPart());
				sb.append('\n');
			}
		}
		if (car.repairList.size() > 0) {
			sb.append("维修项目：\n");
			sb.append("  序号   |  项目 |  金额  \n");
			for (int i = 0; i < car.repairList.size(); i++) {
				SetLossRepairInfo repair = car.repairList.get(i);
				sb.append("  ");
				sb.append(i + 1);
				sb.append("  |  ");
				String repairGroup = Dic.repairGroupId.get(repair.repairGroupId);
				String reapriName = null;
				// Example: a repair whose group id maps to a name G prints as "[G]" plus its
				// repair name; an unmapped or empty group prints the repair name alone.
				if(repairGroup != null && repairGroup.length() > 0 ){
					reapriName = "[" + repairGroup + "]" + repair.repairName;
				}else{
					reapriName = repair.repairName;
				}
				sb.append(reapriName);
				sb.append("  |  ");
				sb.append(repair.repairFee);
				sb.append('\n');
			}
		}
		if (car.accList.size() > 0) {
			sb.append("辅料项目：\n");
			sb.append("  序号   |  项目 |  金额  \n");
			for (int i = 0; i < car.accList.size(); i++) {
				SetLossAccInfo acc = car.accList.get(i);
				sb.append("  ");
				sb.append(i + 1);
				sb.append("  |  ");
				sb.append(acc.name);
				sb.append("  |  ");
				// Writes the Util.forShort result back into acc.sumFitItem, so the shared audit
				// object keeps the changed value after the slip is built.
				acc.sumFitItem = Util.forShort(acc.sumFitItem);
				sb.append(acc.sumFitItem);
				sb.append('\n');
			}
		}
		sb.append("定损金额合计：\n");
		double sum = car.sumLossFee();
		sb.append(Util.changeToBig(sum));
		sb.append('\n');
		sb.append(sum);
		sb.append('元');
		sb.append('\n');
	}
	
	/**
	 * Lists each property item with its amount; the total is taken from the stored sum string and
	 * is not the sum of the listed items.
	 */
	private void addLossPropDetail(StringBuilder sb){
		
		SetLossPropInfo prop = ((MSurvey)this.getApplication()).getAuditProp();
		sb.append("  损失物   |  金额  \n");
		for(int i =0;i<prop.lossPropItemInfos.size();i++){
			SetLossPropItemInfo item = prop.lossPropItemInfos.get(i);
			sb.append("  ");
			sb.append(item.lossmoney_name);
			sb.append("  |  ");
			sb.append(item.lossmoney_lossmoney);
			sb.append('\n');
		}
		sb.append("\n定损金额合计：\n");
		double sum = 0;
		// Any failure here, including a null sum string failing at trim, leaves the total at 0 so
		// the slip is still built.
		try{
			sum = Double.parseDouble(prop.lossmoney_lossmoney_sum.trim());
		}catch(Exception e){}
		sb.append(Util.changeToBig(sum));
		sb.append('\n');
		sb.append(sum);
		sb.append('元');
		sb.append('\n');
	}

	private CharSequence getBankInfoTitle() {
		return "赔款支付信息：\n本人（单位）同意贵公司将赔款直接划入以下帐户:\n";
	}

	/**
	 * Builds one block per payee, with separator lines only between blocks; an empty payee list
	 * leaves an empty section under the title.
	 */
	private CharSequence getBankInfo() {
		
		CheckInfo check = this.getGlobalCheckInfo();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < check.peopleRegistList.size(); i++) {
			PeopleRegistInfo info = check.peopleRegistList.get(i);
			sb.append("领款人名称：");
			sb.append(info.peopleName);
			sb.append('\n');
			sb.append("开户行：");
			// Payee bank, branch and province are stored as codes and resolved to display names
			// through the bank database.
			sb.append(getBranchBankName(info.provance, info.bankName,
					info.branchBankName));
			sb.append('\n');
			sb.append("省市：");
			sb.append(getProvinceName(info.provance));
			sb.append('\n');
			sb.append("银行账号：");
			sb.append(info.bankNumber);
			sb.append('\n');
			sb.append("身份证号码：");
			sb.append(info.peopleId);
			sb.append('\n');
			sb.append("联系电话：");
			sb.append(info.telephoneNumber);
			sb.append('\n');
			if (i != check.peopleRegistList.size() - 1) {
				sb.append(SPLIT_LINE);
			}
		}
		return sb;
	}

	private CharSequence getDeclare() {
		return "本人声明：1、贵公司已将索赔有关事项进行了告知，本人（本单位）已获知并了解。\n"
				+ "2、本人（本单位）认可并同意本单载明的定损结果。\n"
				+ "3、本单中由本人（本单位）提供的信息均真实、完整，如有虚假、隐瞒情形，愿承担相关法律责任。\n";
	}

	/**
	 * The signature date is the device date when the slip is built, not when it is printed.
	 */
	private CharSequence getSignInfo() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(SPLIT_LINE);
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		sb.append("被保险人（委托人）签章：\n\n\n");
		sb.append(df.format(new Date()));
		return sb;
	}

	/**
	 * Joins the sections in print order; print() later sends this same TextView text to the
	 * printer.
	 */
	private void initText() {
		
		TextView tv = (TextView) this.findViewById(R.id.tv_txt);
		StringBuilder sb = new StringBuilder();
		sb.append(getPageTitle());
		sb.append(getInfo());
		sb.append(getBankInfoTitle());
		sb.append(getBankInfo());
		sb.append(getDeclare());
		sb.append(getSignInfo());
		tv.setText(sb.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 蓝牙打印：已配对的打印机（串口服务），GBK 编码 */
	private boolean print() {
		// Returns false without connecting when there is no adapter, it is switched off, or no
		// device is paired; otherwise it connects to the first device the bonded set's iterator
		// returns.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled() || adapter.getBondedDevices().isEmpty()) {
			return false;
		}
		BluetoothSocket socket = null;
		try {
			socket = adapter.getBondedDevices().iterator().next()
					.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			socket.connect();
			OutputStream out = socket.getOutputStream();
			// Sends the whole slip as GBK bytes in a single write, reading the text that initText
			// put into the TextView.
			out.write(((TextView) findViewById(R.id.tv_txt)).getText().toString().getBytes("GBK"));
			out.close();
			socket.close();
			return true;
		} catch (IOException e) {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
			return false;
		}
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		// Data type "01" skips the confirmation and submission and opens SetLossOpinion.
		case R.id.btn_print_submit:
			if(((MSurvey)this.getApplication()).dataType.equals("01")){
				startActivity(SetLossOpinion.class);
				break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setMessage("确定要提交此任务？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// flag is "1" when document collection is checked; setCheckBoxPic may
							// already have locked this box in its current state.
							CheckBox chk = (CheckBox) findViewById(R.id.chk_docCollect);
							String flag = "0";
							if (chk.isChecked()) {
								flag = "1";
							}
							// startDBCflag is "1" only when the auto-report box is both visible
							// and checked.
							String startDBCflag = "0";
							if (chk_auto.getVisibility() != View.GONE)
								if (chk_auto.isChecked())
									startDBCflag = "1";
							submitPrintInfo(flag, startDBCflag);							
						}
					});
			builder.setNegativeButton(R.string.back,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();	
			break;
		case R.id.btn_photo:
			startActivity(PicCollectCheckActivity.class);
			break;
		case R.id.btn_print:
			// Printing runs in an AsyncTask so the Bluetooth connect happens off the UI thread;
			// the progress indicator is hidden in onPostExecute whether printing worked or not.
			showProgress();
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					/* 执行打印 */
					boolean sucess = print();
					return sucess;
				}

				@Override
				protected void onPostExecute(Boolean result) {

					if (!result) {
						showToast("打印发生错误，请检查蓝牙是否正确连接打印机",
								Toast.LENGTH_SHORT);
					}
					hideProgress();
				}

			}.execute();
		}
		// Reached for every click, including after the cases above, so the base class sees each
		// one, such as the back item.
		super.onClick(v);
	}

	/**
	 * Requests album id "0102011" with the report number as caption, stores the id on the shared
	 * CheckInfo, and continues with checkCommit.
	 */
	protected void checkAlbumId() {
		
		final CheckInfo check = getGlobalCheckInfo();
		String registNo = check.registNo;
		NetTask taskAlbumId = new NetTask("0102011") {

			@Override
			protected void onResponse(NetTask task, Element result) {
				String albumId = XMLHelper.get(result, "albumId");
				check.albumId = albumId;
				checkCommit(albumId);
			}
		};
		taskAlbumId.addParameter("caption", registNo);
		sendTask(taskAlbumId);
	}

	/**
	 * Collects the photos under the hesun folder for this report and setloss id; with photos it
	 * starts the upload chain at mPhontoPos, and without them it calls submitPrint directly or,
	 * when insured people exist, commitCheckDate first.
	 */
	private void checkCommit(String albumId) {
		
		CheckInfo info = getGlobalCheckInfo();
		readCheckFile("msurvey/" + info.registNo+"/"+getSetlossId() + "/hesun");
		if (photoNameList.size()>0) {
			getInfoCheck(albumId);
		} else {
			if (getGlobalCheckInfo().insuredPeopleList.size() == 0){
				submitPrint(getSetlossId());
			} else {
				commitCheckDate(getSetlossId());
			}
		}
	}

	
	/**
	 * Uploads the photo at mPhontoPos, and the response callback calls this method again for the
	 * next index, so only one upload is in flight at a time; after the last photo it finishes like
	 * checkCommit does.
	 */
	private void getInfoCheck(final String albumId) {
		
		String pathName = photoPathList.get(mPhontoPos);
		String name = photoNameList.get(mPhontoPos);
		StringBuffer mStringBf = new StringBuffer();
		StringBuffer mStringType = new StringBuffer();
		String mCarNumber = new String();
		String picType = new String();
		// readCheckFile keeps only names with at least one dash, so index 1 exists; for a name
		// such as a-12-x the photo number is 12.
		String mPicNumber = name.split("-")[1];
		byte[] imageData = getBitmapByte(pathName);
		// Segment 5 of the path info must be hesun, segment 6 gives the case kind, and segment 7
		// gives the document type id that is parsed as a Long.
		String[] s = Util.getPathInfo(pathName.split("/"));
		if (s[5].equals("hesun")) {
			String dingsun = s[6];
			// Kind 01 maps to photo type 91, 02 to 92 and 99 to 93. Example: kind 02 with type id
			// 3 gives photo type 92, filetypecode 3 and a description ending in the CRED_DIC entry
			// for 3.
			if (dingsun.equals("01")) {
				Long mIdType = Long.valueOf(s[7]);
				String str = getConfig().CRED_DIC.get(mIdType);
				mStringBf.append("核损单证收集-单方事故-" + str);
				mStringType.append("91");
				picType = s[7];
			}
			if (dingsun.equals("02")) {
				Long mIdType = Long.valueOf(s[7]);
				String str = getConfig().CRED_DIC.get(mIdType);
				mStringBf.append("核损单证收集-多方事故-" + str);
				mStringType.append("92");
				picType = s[7];
			}
			if (dingsun.equals("99")) {
				Long mIdType = Long.valueOf(s[7]);
				String str = getConfig().CRED_DIC.get(mIdType);
				mStringBf.append("核损单证收集-其他-" + str);
				mStringType.append("93");
				picType = s[7];
			}
		}
		// An empty description means the path matched none of the three kinds, so the photo is
		// skipped below.
		if (mStringBf.length() != 0) {
			NetTask task = new NetTask("0103001") {

				@Override
				protected void onResponse(NetTask task, Element result) {
					// Upload the next photo, then submit once all are sent
					mPhontoPos++;
					if (mPhontoPos < photoNameList.size()) {
						getInfoCheck(albumId);
					} else {
						if (getGlobalCheckInfo().insuredPeopleList.size() == 0){
							submitPrint(getSetlossId());
						} else {
							commitCheckDate(getSetlossId());
						}
					}
				}

			};
			// The Photo element carries the album id, the Base64 image, the description, the type,
			// the photo number, an empty licence number and the document type id, each as a CDATA
			// section.
			Element photo = task.getDocumnet().createElement("Photo");
			Element albumIdNode = task.getDocumnet().createElement("albumId");
			albumIdNode.appendChild(task.getDocumnet().createCDATASection(
					albumId));
			photo.appendChild(albumIdNode);
			Element photoData = task.getDocumnet().createElement("photoData");
			System.out.println(Base64Coder.encode(imageData));
			photoData.appendChild(task.getDocumnet().createCDATASection(
					String.valueOf(Base64Coder.encode(imageData))));
			photo.appendChild(photoData);
			Element checkPhotoDescription = task.getDocumnet().createElement("checkPhotoDescription");
			checkPhotoDescription.appendChild(task.getDocumnet()
					.createCDATASection(String.valueOf(mStringBf)));
			photo.appendChild(checkPhotoDescription);
			Element photoType = task.getDocumnet().createElement("photoType");
			photoType.appendChild(task.getDocumnet().createCDATASection(
					String.valueOf(mStringType)));
			photo.appendChild(photoType);
			Element photoNum = task.getDocumnet().createElement("photoNum");
			photoNum.appendChild(task.getDocumnet().createCDATASection(
					mPicNumber));
			photo.appendChild(photoNum);
			Element licenseNo = task.getDocumnet().createElement("licenseNo");
			licenseNo.appendChild(task.getDocumnet().createCDATASection(
					mCarNumber));
			photo.appendChild(licenseNo);
			Element filetypecode = task.getDocumnet().createElement("filetypecode");
			filetypecode.appendChild(task.getDocumnet().createCDATASection(
					picType));
			photo.appendChild(filetypecode);
			task.addParameter(photo);
			sendTask(task);
		} else {
			// Not an expected photo type: skip it and continue with the rest
			mPhontoPos++;
			if (mPhontoPos < photoNameList.size()) {
				getInfoCheck(albumId);
			} else if (getGlobalCheckInfo().insuredPeopleList.size() == 0) {
				submitPrint(getSetlossId());
			} else {
				commitCheckDate(getSetlossId());
			}
		}
	}

	/**
	 * Recursively collects photo files below the given path on external storage.
	 */
	public void readCheckFile(String filepath) {
		// Keeps a file only if its name contains a dash and its path has at least six
		// slash-separated parts; directories are walked and recursed into. The lists are not
		// cleared here, so entries are added to any already present.
		File file = new File(Environment.getExternalStorageDirectory(), filepath);
		if (!file.isDirectory()) {
			String str = file.getPath();
			String name = file.getName();
			String[] ids = name.split("-");
			String[] paths = str.split("/");
			if (ids.length >= 2 && paths.length >= 6) {
				photoNameList.add(name);
				photoPathList.add(str);
			}
		} else if (file.isDirectory()) {
			String[] filelist = file.list();
			for (int i = 0; i < filelist.length; i++) {
				File readfile = new File(Environment.getExternalStorageDirectory(), filepath + "/" + filelist[i]);
				if (!readfile.isDirectory()) {
					String str = readfile.getPath();
					String name = readfile.getName();
					String[] ids = name.split("-");
					String[] paths = str.split("/");
					if (ids.length >= 2 && paths.length >= 6) {
						photoNameList.add(name);
						photoPathList.add(str);
					}
				} else if (readfile.isDirectory()) {
					readCheckFile(filepath + "/" + filelist[i]);
				}
			}
		}
	}

	/**
	 * Falls back to submitPrint when no insured person exists, because this method can also be
	 * reached without checkCommit's check. Otherwise it sends request "0102025" and calls
	 * submitPrint from the response.
	 */
	protected void commitCheckDate(long id) {
		
		if (getGlobalCheckInfo().insuredPeopleList.size() == 0) {
			submitPrint(getSetlossId());
		} else {
			NetTask peopleInfo = new NetTask("0102025") {

				@Override
				protected void onResponse(NetTask task, Element result) {
					submitPrint(getSetlossId());
				}
			};
			CheckInfo mInfo = getGlobalCheckInfo();
			String registNo = mInfo.registNo;
			StringBuilder policyNo = new StringBuilder();
			// Joins every insured person's policy number with '|', e.g. P1 and P2 become P1|P2,
			// although only the first insured person's other details are sent.
			for (int i = 0; i < mInfo.insuredPeopleList.size(); i++) {
				policyNo.append(mInfo.insuredPeopleList.get(i).policyNo);
				if (i != mInfo.insuredPeopleList.size() - 1) {
					policyNo.append('|');
				}
			}
			Element insuredVoList = peopleInfo.createChildElement(
					peopleInfo.getRoot(), "insuredVoList");
			Element insuredVo = peopleInfo.createChildElement(insuredVoList,
					"insuredVo");
			InsuredPeopleInfo insuredInfo = getGlobalCheckInfo().insuredPeopleList
					.get(0);
			peopleInfo.addParameter(insuredVo, "taskId", Long.valueOf(id));
			// taskType is 1, or 2 for groups 2 and 3; the same value goes into the insured record
			// and into every payee record.
			int taskType = 1;
			if (mGroup == 2 || mGroup == 3) {
				taskType = 2;
			}
			peopleInfo.addParameterIfNotNull(insuredVo, "taskType", taskType);
			peopleInfo.addParameterIfNotNull(insuredVo, "insuredName",
					insuredInfo.peopleName);
			peopleInfo.addParameter(insuredVo, "gender",
					insuredInfo.peopleGenger);
			peopleInfo.addParameterIfNotNull(insuredVo, "registNo", registNo);
			peopleInfo.addParameterIfNotNull(insuredVo, "policyNo", policyNo);
			peopleInfo.addParameterIfNotNull(insuredVo, "gender",
					insuredInfo.peopleGenger);
			peopleInfo.addParameterIfNotNull(insuredVo, "nationality",
					insuredInfo.peopleNational);
			peopleInfo.addParameterIfNotNull(insuredVo, "address",insuredInfo.peopleAddress);
			peopleInfo
					.addParameterIfNotNull(insuredVo, "identifyNumber",
							insuredInfo.peopleIdNumber);
			
			peopleInfo.addParameterIfNotNull(insuredVo, "issuingAuthority", insuredInfo.peopleGoverment);
			peopleInfo.addParameterIfNotNull(insuredVo, "startDateStr",insuredInfo.peopleStartTime);
			peopleInfo.addParameterIfNotNull(insuredVo, "endDateStr",insuredInfo.peopleEndTime);
			
			peopleInfo.addParameterIfNotNull(insuredVo, "insuredMobile",
					insuredInfo.peoplePhoneNumber);
			peopleInfo.addParameterIfNotNull(insuredVo, "policyNo",
					insuredInfo.policyNo);
			// nodeId is 4 by default; for groups 2 and 3 it becomes 5 when the assessment type is
			// 1 and 7 otherwise.
			String nodeId = "4";
			if (mGroup == 2 || mGroup == 3) {
				SimpleAssInfo info = new SimpleAssInfo();
				info.query(getDBHelper().getReadableDatabase(), id, mGroup);
				if (info._setlossType == 1) {
					nodeId = "5";
				} else {
					nodeId = "7";
				}
			}
			peopleInfo.addParameter(insuredVo, "nodeId", nodeId);
			Element payPersonVoList = peopleInfo.createChildElement(
					peopleInfo.getRoot(), "payPersonVoList");
			List<PeopleRegistInfo> mPeoPleInfoList = getGlobalCheckInfo().peopleRegistList;
			// Adds one payPersonVo per registered payee, sending bank, area and branch as codes
			// and identifyType fixed to "01".
			for (int i = 0; i < mPeoPleInfoList.size(); i++) {
				PeopleRegistInfo peopleInfoItem = mPeoPleInfoList.get(i);
				Element payPersonVo = peopleInfo.createChildElement(
						payPersonVoList, "payPersonVo");
				peopleInfo.addParameter(payPersonVo, "taskId", Long.valueOf(id));
				peopleInfo.addParameter(payPersonVo, "taskType", Integer.valueOf(taskType));
				peopleInfo.addParameter(payPersonVo, "customerTypeCode",
						peopleInfoItem.peopleType);
				peopleInfo.addParameter(payPersonVo, "isPrivate",
						peopleInfoItem.peopleCharacter);
				peopleInfo.addParameter(payPersonVo, "payeeName",
						peopleInfoItem.peopleName);
				peopleInfo.addParameter(payPersonVo, "bankCode",
						peopleInfoItem.bankName);
				peopleInfo.addParameter(payPersonVo, "recBankAreaCode",
						peopleInfoItem.provance);
				peopleInfo.addParameter(payPersonVo, "openBankCode",
						peopleInfoItem.branchBankName);
				peopleInfo.addParameter(payPersonVo, "bankAccount",
						peopleInfoItem.bankNumber);
				peopleInfo.addParameter(payPersonVo, "identifyType", "01");
				peopleInfo.addParameter(payPersonVo, "identifyNumber",
						peopleInfoItem.peopleId);
				peopleInfo.addParameter(payPersonVo, "telephone",
						peopleInfoItem.telephoneNumber);
			}
			sendTask(peopleInfo);
		}
	}

	/**
	 * Reloads the whole area list on every call and searches it linearly; an unknown code returns
	 * an empty string.
	 */
	private String getProvinceName(String strCodes) {
		
		SQLiteDatabase db = getBankDb();
		Cursor cArea = BankAreaData.fetchAreaList(db);
		areaName = new String[cArea.getCount()];
		areaCodes = new String[cArea.getCount()];
		for (int i = 0; i < cArea.getCount(); i++) {
			cArea.moveToPosition(i);
			areaName[i] = cArea.getString(cArea.getColumnIndex("areaname"));
			areaCodes[i] = cArea.getString(cArea.getColumnIndex("areacode"));
		}
		cArea.close();
		for (int i = 0; i < areaCodes.length; i++) {
			if (strCodes.equals(areaCodes[i])) {
				return areaName[i];
			}
		}
		return "";
	}

	/**
	 * Loads the branches for the given province and bank codes and returns the name whose code
	 * equals strCodes, or null when none matches, unlike getProvinceName, which returns an empty
	 * string.
	 */
	private String getBranchBankName(String provinceCodes,
			String bankNameCodes, String strCodes) {
		
		Cursor cBankBranch = BankAreaData.fetchSubBankList(getBankDb(),
				provinceCodes, bankNameCodes);
		String[] bankBranckName = new String[cBankBranch.getCount()];
		String[] bankBranckCodes = new String[cBankBranch.getCount()];
		for (int j = 0; j < cBankBranch.getCount(); j++) {
			cBankBranch.moveToPosition(j);
			bankBranckName[j] = cBankBranch.getString(cBankBranch
					.getColumnIndex("openbankname"));
			bankBranckCodes[j] = cBankBranch.getString(cBankBranch
					.getColumnIndex("openbankcode"));
		}
		cBankBranch.close();
		for (int i = 0; i < bankBranckCodes.length; i++) {
			if (bankBranckCodes[i].equals(strCodes)) {
				return bankBranckName[i];
			}
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Sends the report number, fixed case code "01", case type "1" and the group as taskType; only
	 * a returnVo flag of "0" locks the document-collect box, and any other reply leaves it
	 * editable.
	 */
	private void getDefaultID(){
		NetTask taskDefaultPic = new NetTask("0102020") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				result = XMLHelper.getSub(result, "returnVo");
				String flag = XMLHelper.get(result, "flag");
				if("0".equals(flag)){
					setCheckBoxPic();
				}
			}
		};
		taskDefaultPic.addParameter("damageCaseCode", "01");
		taskDefaultPic.addParameter("damageCaseType", "1");
		taskDefaultPic.addParameter("registNo", getGlobalCheckInfo().registNo);
		taskDefaultPic.addParameter("taskType", Integer.valueOf(mGroup));
		sendTask(taskDefaultPic);
	}
	
	/**
	 * Disables the document-collect box, so the checked state it has now is the one that
	 * submission reads.
	 */
	private void setCheckBoxPic(){
		CheckBox chk = (CheckBox) findViewById(R.id.chk_docCollect);

		chk.setClickable(false);
		chk.setEnabled(false);
	}
}
