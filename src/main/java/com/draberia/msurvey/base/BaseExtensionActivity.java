/*
 * Refreshes the local bank reference tables from the server. updateBankNetWork sends NetTask
 * "0102081" with the stored bank database version and the three counts from
 * BankAreaData.getBankNum. When the reply's bankDBVersion is at least the stored one,
 * UpdateBankInfoAsy upserts every returned area, bank and account row on a background thread and
 * then stores the new version. MSurvey's updateBankDBNow flag is set before that work starts and
 * cleared in onPostExecute, and onTaskOver shows a notice while it is set.
 */
package com.draberia.msurvey.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.draberia.msurvey.data.BankAreaData;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.XMLHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BaseExtensionActivity extends BaseActivity
{
	/**
	 * Holds the last request sent, so onPostExecute can pass it to hideProcess; the local variable
	 * in updateBankNetWork shadows this field until it is assigned.
	 */
	NetTask task;
	private boolean updateBankDBOverFlag = true;
	
	@Override
	public void updateBankNetWork(final boolean isShow)
	{
		NetTask task = new NetTask("0102081")
		{
			@Override
			protected void onResponse(NetTask task, Element result)
			{
				long version = BaseExtensionActivity.this.getConfig().getBankDBVersion();
				long bankDbVersion = XMLHelper.getL(result, "bankDBVersion");
				// The comparison is >=, so an equal version still runs the update: stored 5 and
				// reply 5 updates, while reply 4 only shows the "already latest" toast when isShow
				// is true.
				if(bankDbVersion>=version)
				{
					MSurvey survey = ((MSurvey)BaseExtensionActivity.this.getApplication());
					// The flag is set before execute, so it stays true from here until
					// onPostExecute clears it.
					survey.setUpdateBankDBNow(true);
					UpdateBankInfoAsy updateBankInf = new UpdateBankInfoAsy(result,bankDbVersion,isShow);
					updateBankInf.execute();
				}else
				{
					if(isShow)
					{
						BaseExtensionActivity.this.showToast("\u60a8\u7cfb\u7edf\u4e2d\u7684\u94f6\u884c\u4fe1\u606f\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\uff0c\u65e0\u9700\u518d\u6b21\u66f4\u65b0\uff01", Toast.LENGTH_SHORT);
					}
				}
			}
			@Override
			protected void onTaskOver()
			{
				super.onTaskOver();
				MSurvey survey = ((MSurvey)BaseExtensionActivity.this.getApplication());
				// The background notice appears only while an update started by onResponse has not
				// yet finished.
				if(survey.isUpdateBankDBNow())
				{
					runOnUiThread(new Runnable() { // LoginActivity sends this from a worker thread
						public void run() {
							Toast.makeText(BaseExtensionActivity.this, "\u540e\u53f0\u66f4\u65b0\u4e2d", 2).show();
						}
					});
				}
			}
		};
		// Indexes 0, 1 and 2 are sent as the area, bank and account counts, in that order.
		long[] areaNum = BankAreaData.getBankNum(getBankDb());
		task.addParameter("bankDBVersion",getConfig().getBankDBVersion());
		task.addParameter("tsBankarea_account",areaNum[0]);
		task.addParameter("tsBanknew_account",areaNum[1]);
		task.addParameter("tsBankaccount_account",areaNum[2]);
		this.task = task;
		sendTask(task,isShow);
	}
	/**
	 * Returns the number of area, bank and account elements received, in that order, for
	 * onPostExecute to judge whether anything changed.
	 */
	private class UpdateBankInfoAsy extends AsyncTask<Void, Void, Integer[]> 
	{
		Element result = null;
		long bankDbVersion;
		boolean isShow;
		public UpdateBankInfoAsy(Element result,long bankDbVersion,boolean isShow){
			this.result = result;
			this.bankDbVersion = bankDbVersion;
			this.isShow = isShow;
		}
		@Override
		protected Integer[] doInBackground(Void... params)
		{
			// All three lists are read from the reply before the database is opened.
			NodeList bankAreaDataList = XMLHelper.getSub(result, "bankAreaDataList").getElementsByTagName("bankAreaData");
			NodeList bankDataList = XMLHelper.getSub(result, "bankDataList").getElementsByTagName("bankData");
			NodeList bankAccountDataList =  XMLHelper.getSub(result, "bankAccountDataList").getElementsByTagName("bankAccountData");
			int bankAreaDataListLength = bankAreaDataList.getLength();
			int bankDataListLength = bankDataList.getLength();
			int bankAccountDataListLength = bankAccountDataList.getLength();
			SQLiteDatabase db = getBankDb();
			try
			{
				ContentValues values;
				Cursor query;
				String areaCode,areaName,useFlag,namecode,bankname,bankcode,openbankcode,openbankname,areacode;
				// Each row is upserted: a query on its key decides between update and insert.
				// Areas are keyed by areacode, banks by bankcode and accounts by openbankcode. A
				// key repeated in one reply ends with the later row's values, because the second
				// query finds the row just inserted.
				for(int i = 0; i<bankAreaDataListLength; i++)
				{
					Element areaElement = (Element) bankAreaDataList.item(i);
					areaCode = XMLHelper.get(areaElement, "areaCode");
					areaName = XMLHelper.get(areaElement, "areaName");
					useFlag = XMLHelper.get(areaElement, "useFlag");
					values = new ContentValues();
					values.put("areacode", areaCode);
					values.put("areaname", areaName);
					values.put("useflag", useFlag);
					query = db.query("ts_bankarea", null, " areacode = ? ", new String[]{areaCode}, null, null, null);
					if(query.getCount() > 0){
						db.update("ts_bankarea",values," areacode = ? " , new String[]{areaCode});
					}else{
						db.insert("ts_bankarea",null,values);
					}
					// Each cursor is closed inside the loop, so one cursor is open at a time
					// however many rows arrive.
					query.close();
				}
				for(int j = 0;j<bankDataListLength;j++){
					Element dataElement = (Element)bankDataList.item(j);
					namecode = XMLHelper.get(dataElement, "namecode");
					bankname = XMLHelper.get(dataElement, "bankname");
					bankcode = XMLHelper.get(dataElement, "bankcode");
					useFlag = XMLHelper.get(dataElement, "useflag");
					values = new ContentValues();
					values.put("namecode",namecode);
					values.put("bankname",bankname);
					values.put("bankcode",bankcode);
					values.put("useflag",useFlag);
					query = db.query("ts_banknew", null, " bankcode = ? ", new String[]{bankcode}, null, null, null);
					if(query.getCount() > 0){
						db.update("ts_banknew", values," bankcode = ? ", new String[]{bankcode});
					}else{
						db.insert("ts_banknew", null, values);
					}
					query.close();
				}
				for(int m = 0;m<bankAccountDataListLength;m++)
				{
					Element accountElement = (Element)bankAccountDataList.item(m);
					openbankcode = XMLHelper.get(accountElement,"openbankcode");
					openbankname = XMLHelper.get(accountElement,"openbankname");
					namecode = XMLHelper.get(accountElement,"namecode");
					areacode = XMLHelper.get(accountElement,"areacode");
					useFlag = XMLHelper.get(accountElement, "useflag");
					values = new ContentValues();
					values.put("openbankcode",openbankcode);
					values.put("openbankname",openbankname);
					values.put("namecode",namecode);
					values.put("areacode",areacode);
					values.put("useflag",useFlag);
					query = db.query("ts_bankaccount", null, " openbankcode = ? ", new String[]{openbankcode}, null, null, null);
					if(query.getCount() > 0){
						db.update("ts_bankaccount",values," openbankcode = ? ", new String[]{openbankcode});
					}else{
						db.insert("ts_bankaccount", null, values);
					}
					query.close();
				}
			}finally{
				// The database is closed even if parsing or SQL throws; the exception then skips
				// saving the version below.
				db.close();
			}
			// The new version is stored only after all three loops finish, so a failure leaves the
			// old version and the same data is requested again next time.
			getConfig().setBankDBVersion(bankDbVersion);
			return new Integer[]{bankAreaDataListLength,bankDataListLength,bankAccountDataListLength};
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer[] result)
		{
			super.onPostExecute(result);
			((MSurvey)getApplication()).setUpdateBankDBNow(false);
			hideProcess(task);
			// Zero elements in all three lists shows the "already latest" message only when isShow
			// is true; any received rows always show the success message.
			if(result[0] == 0 && result[1] == 0 && result[2] == 0)
			{
				if(isShow)
				{
					showToast("\u60a8\u7cfb\u7edf\u4e2d\u7684\u94f6\u884c\u4fe1\u606f\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\uff0c\u65e0\u9700\u518d\u6b21\u66f4\u65b0\uff01", Toast.LENGTH_SHORT);
				}
			}else
			{
				showToast("\u94f6\u884c\u4fe1\u606f\u66f4\u65b0\u6210\u529f\uff01",Toast.LENGTH_SHORT);
			}
			
		}
	}
}
