/*
 * Message board for the current case's registNo. Pages of messages come from request "0102073"
 * with taskType "find" into mListItems, which a SimpleAdapter shows under a pull-to-refresh list.
 * Submitting uses the same request code with taskType "add" and then reloads the first page. mAss
 * is read from the local database in onCreate and supplies the item name, license number and loss
 * type sent with each new message.
 */
package com.draberia.msurvey;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.pulltorefresh.PullToRefreshBase;
import com.draberia.msurvey.pulltorefresh.PullToRefreshList;
import com.draberia.msurvey.util.TimeUtil;
import com.draberia.msurvey.util.XMLHelper;

import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MessageboardActivity extends BaseActivity {
	
	private EditText editText_Message;
	/**
	 * Page size, sent as both curruntNum and downNum.
	 */
	private final String COUNT="5";
	private PullToRefreshList mPullRefreshListView ;
	private ListView mListView;
	/**
	 * The adapter reads this list directly, so every change needs notifyDataSetChanged to show.
	 */
	private LinkedList<HashMap<String, String>> mListItems;
	private SimpleAdapter mAdapter;
	private SimpleAssInfo mAss;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.messageboard);
		setTitle("留言板");		
		clearToolBar();
		addToolBarItem(R.id.ids_message_board_button_sumbit, "留言提交");
		addToolBarItem(R.id.ids_message_board_button_clear, "清空信息");
		addBackToolBarItem();
		findView();
		mPullRefreshListView =(PullToRefreshList)findViewById(R.id.list_id_messageboard);
		mListView = mPullRefreshListView.getRefreshableView();
		mListItems = new LinkedList<HashMap<String,String>>();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// setNet treats mode 1 as a full reload and mode 2 as a "down" page
						// request.
						setNet(mPullRefreshListView.getCurrentMode());
					}
				});
		mAdapter = new SimpleAdapter(this, mListItems,
				R.layout.list_message_adapter, new String[] { "operatorName",
						"context", "inputTimes" }, new int[] { R.id.text1,
						R.id.text2, R.id.text3 });
		mListView.setAdapter(mAdapter);
		mAss = new SimpleAssInfo();
		// The first page is requested before super.onCreate and before mAss is queried.
		setNet(1);
		super.onCreate(savedInstanceState);
		SQLiteDatabase db;
		db = getDBHelper().getReadableDatabase();
		 
		// The setloss id is used by default; for group 1 with Config.CHECK_LOSS off, the check id
		// is used instead.
		long id=getSetlossId();
		if(mGroup == 1 && !Config.CHECK_LOSS){
			id = getCheckId();
		}
		mAss.query(db, id , mGroup);
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	
	private void init(){
		
	}
	
	/**
	 * Flag 1 clears the list and sends "up". Flag 2 keeps the list and sends "down" with the last
	 * row's inputTime as the cursor. Any other flag sends "up" without clearing. Example: with 5
	 * rows and flag 2, row 5's inputTime is sent.
	 */
	private void setNet(int flag){
		String derect = "up";
		String curruntNum = COUNT;
		if(mListItems == null) mListItems = new LinkedList<HashMap<String,String>>();
		if (flag == 1) {
			derect = "up";
			curruntNum = COUNT;
			mListItems.clear();
			mAdapter.notifyDataSetChanged();
		} else if (flag == 2) {
			derect = "down";
			curruntNum = COUNT;
		}
		NetTask task = new NetTask("0102073") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				showToast(task.retMsg, 0);
				Element message_List = XMLHelper.getSub(result,
						"leaveMessageVoList");
				if (message_List != null) {
					NodeList message = message_List.getElementsByTagName(
							"leaveMessageVo");
					// Each leaveMessageVo becomes one row map; inputTimes is the
					// TimeUtil.compare_Date form shown in text3.
					for (int i = 0; i < message.getLength(); i++) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						Element e = (Element) message.item(i);
						String nodeType = XMLHelper.get(e, "nodeType");
						String operatorCode = XMLHelper.get(e, "operatorCode");
						String operatorName = XMLHelper.get(e, "operatorName");
						String context = XMLHelper.get(e, "context");
						String messageType = XMLHelper.get(e, "messageType");
						String inputTime = XMLHelper.get(e, "inputTime");
						String	inputTimes = TimeUtil
								.compare_Date(inputTime);
						hashMap.put("nodeType", nodeType);
						hashMap.put("operatorCode", operatorCode);
						hashMap.put("operatorName", operatorName);
						hashMap.put("context", context);
						hashMap.put("messageType", messageType);
						hashMap.put("inputTime", inputTime);
						hashMap.put("inputTimes", inputTimes);
						mListItems.add(hashMap);
					}
				}
				// Runs even when leaveMessageVoList is missing, so the pull-to-refresh indicator
				// always stops.
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		};
		task.addParameter("registNo", getGlobalCheckInfo().registNo);
		task.addParameter("curruntNum",curruntNum);
		task.addParameter("downNum", curruntNum);
		task.addParameter("derect",derect);
		task.addParameter("taskType","find");
		String dates="";
		// Worked out after any clear, so a flag-1 reload always sends an empty inputTime.
		if("down".equals(derect)&&mListItems.size()>0){
			dates = mListItems.get(mListItems.size()-1).get("inputTime");
		}
		task.addParameter("inputTime",dates);
		((MSurvey) getApplication()).setmPullRefreshListView(mPullRefreshListView);
		sendTask(task,false);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ids_message_board_button_sumbit:
			// check() fails only when the input box exists and is empty, and then shows a toast.
			if(check()){
				submitMessageLocal(editText_Message.getText().toString(),"");
				
			}
			break;
		case R.id.ids_message_board_button_clear:
			if(editText_Message!=null)editText_Message.setText("");
			break;

		}
		// Runs for every id, so toolbar items not handled here, such as Back, still reach the base
		// class.
		super.onClick(v);
	}
	
	private void findView(){

		editText_Message=(EditText)findViewById(R.id.edit_text_liuyan);
	}
	
	private boolean check(){
		boolean boo=true;
		if(editText_Message!=null){
			if(editText_Message.getText().length()==0){
				showToast("留言板信息不能为空！", 0);
				boo=false;
			}
		}
		return boo;
	}
	
	public void submitMessageLocal(String messageInfo,String flag) {
		String messageType="1";
		// messageType becomes "D" only for a non-empty flag while the application's dataType is
		// "01". The call in onClick passes "", so it sends "1".
		if(!"".equals(flag)&&"01".equals(((MSurvey)getApplication()).dataType)){
			messageType="D";
		}
	     NetTask netTask = new NetTask("0102073"){
			@Override
			protected void onResponse(NetTask task, Element result) {
				showToast(task.retMsg, 0);
				// After the reply, the first page is reloaded and the input is cleared whatever
				// retMsg says.
				setNet(1);
				editText_Message.setText("");
			}
	     };
	     netTask.addParameter("registNo", getGlobalCheckInfo().registNo);
	     netTask.addParameter("nodeType",String.valueOf(mGroup));
	     netTask.addParameter("operatorCode", "");
	     netTask.addParameter("operatorName", "");
	     netTask.addParameter("context",messageInfo);
	     netTask.addParameter("messageType", messageType);
	     netTask.addParameter("taskType","add");
	     netTask.addParameter("requestType", "1");
	     netTask.addParameter("taskId", Long.valueOf(getSetlossId()));
	     // Item name with the license number in brackets, except for group 3. Example: name "A",
	     // license "B" gives "A(B)".
	     String nameType=mAss._lossItemName;
	     if(mGroup!=3){
	    	 nameType+="("+mAss._licenseNo+")";
	     }
	     netTask.addParameter("nameType", nameType);
	     // carOrMoney is "2" when the loss type is 1 and "1" otherwise.
	     netTask.addParameter("carOrMoney", mAss._setlossType==1?"2":"1");
	     sendTask(netTask);
	}
	
	
	/**
	 * Waits 2 seconds on a worker thread and adds ten generated rows to mListItems. onPostExecute
	 * then refreshes the adapter, ends the refresh and scrolls to the end.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<HashMap<String, String>>> {

		@Override
		protected LinkedList<HashMap<String, String>> doInBackground(Void... params) {
			try {
				// Simulates a background job.
				Thread.sleep(2000);
				for (int i = 0; i < 10; i++) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("info1", "张三" + i);
					hashMap.put("info2",
							"5470237058905743897385798457895782394545" + i);
					hashMap.put("info3", "2013-3-1" + i);
					mListItems.add(hashMap);
				}
			} catch (InterruptedException e) {
			}

			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<HashMap<String, String>> result) {
			mPullRefreshListView.getCurrentMode();
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			mListView.setSelection(mListItems.size());
			super.onPostExecute(result);
		}
	}
	
}
