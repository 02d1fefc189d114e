/*
 * Runs a document-collection screen. A sliding pane of category buttons picks a document type, and
 * a list bound to a DocImprove cursor for the current user and loss id shows that type's
 * documents, each with a checkbox. setInfo records the chosen category, car and flags in one
 * shared DocSlidingInfo, and getCursor then swaps the list cursor; the list's bindView and the
 * photo-folder deletion both read that shared object. Ticking a box marks the document in the
 * database, and unticking clears the mark and deletes its photo folder. The camera toolbar item
 * hands the current selection to DocmentActivity, a dialog adds and deletes custom type-9
 * documents, and per-car buttons are rebuilt on every resume.
 */
package com.draberia.msurvey.doc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.DocImprove;
import com.draberia.msurvey.data.DocSlidingInfo;
import com.draberia.msurvey.data.SetlossCarInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.UUID;

public class DocSpanelActivity extends BaseActivity {
	private ListView li_frame;
	private SlidingPaneLayout paneLayout;
	private TextView text_sliding,textView_do;
	private Button button_j,button_c,button_s,button_q,button_z,button_add;
	private EditText editText;
	private ListView listView;
	
	/**
	 * Read from the "flags" extra. A value of 3 hides the add button, lets the "Other" category
	 * open even when empty, and changes how cars are chosen in add() and clickListener.
	 */
	private int flag_f = 0;
	/**
	 * Read from the "dingsun" extra. When flag_f is 3, a value of 2 lists every car in
	 * checkCarList instead of only the loss car.
	 */
	private int flag_d = 0;
	private LinearLayout doc_lin;
	/**
	 * Created once in findView; every later category switch goes through changeCursor on this same
	 * adapter.
	 */
	private SlidingAdapter adapter = null;
	private Cursor cursor = null;
	/**
	 * The current selection, shared by the camera item, the per-car bindView lookup and
	 * fileOperat.
	 */
	private DocSlidingInfo docSlidingInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_apanel);
		setTitle("单证收集");
		addToolBarItem(R.id.ids_sliding_carmear, "拍照");
		addBackToolBarItem();
		findView();
		// On every creation, removes the photo folders for flags 0 to 9 under this task's path.
		deletePhoto();
	}

	private void findView() {
		li_frame = (ListView) findViewById(R.id.sliding_list_frame);
		if(null != getIntent()){
			// Both values default to 0 when their key is absent from the extras.
			flag_f = getIntent().getExtras().getInt("flags",0);
			flag_d = getIntent().getExtras().getInt("dingsun", 0);
		}
		doc_lin = (LinearLayout) findViewById(R.id.doc_lin);
		
		button_j = (Button) findViewById(R.id.button_j);
		button_c = (Button) findViewById(R.id.button_c);
		button_s = (Button) findViewById(R.id.button_s);
		button_q = (Button) findViewById(R.id.button_q);
		button_z = (Button) findViewById(R.id.button_add);
		paneLayout = (SlidingPaneLayout) findViewById(R.id.sliding_layout);
		text_sliding = (TextView) findViewById(R.id.text_sliding);
		button_j.setOnClickListener(this);
		button_c.setOnClickListener(this);
		button_s.setOnClickListener(this);
		button_q.setOnClickListener(this);
		button_z.setOnClickListener(this);
		if(3 == flag_f){
			button_z.setVisibility(View.GONE);
		}
		cursor = DocImprove.fetchList(getDBHelper().getReadableDatabase(),getConfig().getLastUserID(),0,getSetlossId());
		text_sliding.clearComposingText();
		text_sliding.setText("滑动选择主项目----->基本单证");
		// Seeds the selection with the basic category (flag 0, carId "-1") so the camera item has
		// data before any button is pressed.
		setInfo(0, "-1", flag_d, -1, "", "基本单证");
		adapter = new SlidingAdapter(getApplicationContext(), cursor);// 数据绑定
		li_frame.setAdapter(adapter);
		// Re-queries type 0 through getCursor so the header text and pane state are handled in one
		// place; changeCursor closes the cursor passed to the constructor.
		getCursor(0);
	}

	/**
	 * 新增车辆单证
	 * */
	private void add(){
		// add() runs on every onResume, so the old buttons are cleared first; otherwise they would
		// pile up after each return to this screen.
		doc_lin.removeAllViews();
		// When flag_f is 3 and either mGroup is 1 or flag_d is 2, there is one button per car,
		// tagged with its CheckCarInfo; otherwise there is a single loss-car button, tagged with
		// SetlossCarInfo, and only if its licenseNo is non-empty. For example, flag_f=3, mGroup=0,
		// flag_d=2 gives the list, and flag_f=0, mGroup=0, flag_d=2 gives the single car.
		if(flag_f == 3){
			if(mGroup == 1 || 2 == flag_d){
				for(int i = 0;i< getGlobalCheckInfo().checkCarList.size();i++){
					CheckCarInfo sc = getGlobalCheckInfo().checkCarList.get(i);
					View view = getLayoutInflater().inflate(R.layout.improvebutton, null);
					Button button_do = (Button) view.findViewById(R.id.improve_btn);
					button_do.setText("["+sc.licenseNo+"]车辆单证");
					button_do.setTag(sc);
					button_do.setOnClickListener(clickListener);
					doc_lin.addView(view);
				}
			}else{
				if(null != getLossCarInfo().licenseNo && getLossCarInfo().licenseNo.length() > 0){
					SetlossCarInfo sc = getLossCarInfo();
					View view = getLayoutInflater().inflate(R.layout.improvebutton, null);
					Button button_do = (Button) view.findViewById(R.id.improve_btn);
					button_do.setText("["+sc.licenseNo+"]车辆单证");
					button_do.setTag(sc);
					button_do.setOnClickListener(clickListener);
					doc_lin.addView(view);
				}
			}
		}else{
			if(mGroup == 1){
				for(int i = 0;i< getGlobalCheckInfo().checkCarList.size();i++){
					CheckCarInfo sc = getGlobalCheckInfo().checkCarList.get(i);
					View view = getLayoutInflater().inflate(R.layout.improvebutton, null);
					Button button_do = (Button) view.findViewById(R.id.improve_btn);
					button_do.setText("["+sc.licenseNo+"]车辆单证");
					button_do.setTag(sc);
					button_do.setOnClickListener(clickListener);
					doc_lin.addView(view);
				}
			}else{
				if(null != getLossCarInfo().licenseNo && getLossCarInfo().licenseNo.length() > 0){
					SetlossCarInfo sc = getLossCarInfo();
					View view = getLayoutInflater().inflate(R.layout.improvebutton, null);
					Button button_do = (Button) view.findViewById(R.id.improve_btn);
					button_do.setText("["+sc.licenseNo+"]车辆单证");
					button_do.setTag(sc);
					button_do.setOnClickListener(clickListener);
					doc_lin.addView(view);
				}
			}
		}
	}
	
	/**
	 * The branch conditions mirror add(), so each cast matches the tag type that add() stored on
	 * the button.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle mBundle = new Bundle();
			mBundle.putInt("flag", 1);
			String licenseNo = "";
			// In this branch docSlidingInfo is not updated, so the camera item keeps the previous
			// selection.
			if(3 == flag_f){
				if(mGroup == 1 || 2 == flag_d){
					CheckCarInfo sc = (CheckCarInfo) v.getTag();
					mBundle.putString("carId", String.valueOf(sc.certifyId));
					mBundle.putInt("flag_d", flag_d);
					mBundle.putInt("flag_f", flag_f);
					mBundle.putString("licenseNo", sc.licenseNo);
					mBundle.putString("name", "["+sc.licenseNo+"]车辆单证");
					licenseNo = "["+sc.licenseNo+"]";
				}else{
					SetlossCarInfo sc = (SetlossCarInfo) v.getTag();
					mBundle.putString("carId", "0");
					mBundle.putInt("flag_d", flag_d);
					mBundle.putInt("flag_f", flag_f);
					mBundle.putString("licenseNo", sc.licenseNo);
					mBundle.putString("name", "["+sc.licenseNo+"]车辆单证");
					licenseNo = "["+sc.licenseNo+"]";
				}
			}else{
				if(mGroup == 1){
					CheckCarInfo sc = (CheckCarInfo) v.getTag();
					licenseNo = "["+sc.licenseNo+"]";
					// For check-list cars the stored carId is carId; for the loss car (at 176) it
					// is certifyId. flag_d is stored as -1.
					setInfo(1, String.valueOf(sc.carId), -1, flag_f, sc.licenseNo, "["+sc.licenseNo+"]车辆单证");
				}else{
					SetlossCarInfo sc = (SetlossCarInfo) v.getTag();
					licenseNo = "["+sc.licenseNo+"]";
					setInfo(1, sc.certifyId, -1, flag_f, sc.licenseNo, "["+sc.licenseNo+"]车辆单证");
				}
			}
			// The "[plate]" label fills getCursor's carId argument, which is only used for the
			// header text. The car id used in bindView comes from docSlidingInfo.
			getCursor(licenseNo, 1);
		}
	};
	
	/**
	 * Handles the camera item, the dialog's add button and the category buttons, then always
	 * forwards the click to BaseActivity.onClick.
	 */
	public void onClick(View v) {
		Bundle mBundle = new Bundle();
		switch (v.getId()) {
		case R.id.ids_sliding_carmear:
			if(null != docSlidingInfo){
				mBundle.putInt("flag", docSlidingInfo.getFlag());
				mBundle.putInt("flag_d", docSlidingInfo.getFlag_d());
				mBundle.putString("carId", docSlidingInfo.getCarId());
				mBundle.putInt("flag_f", docSlidingInfo.getFlag_f());
				mBundle.putString("licenseNo", docSlidingInfo.getLicenseNo());
				mBundle.putString("name", docSlidingInfo.getName());
				startActivity(DocmentActivity.class, mBundle);
			}
			break;
		case R.id.ids_add:			
			// listView is only assigned once the add dialog has been opened.
			if(null != listView){
				String str = editText.getText().toString().trim();
				// Checks for a duplicate name among type-9 rows for this loss id. The check runs
				// before the empty-name test, and an empty name is then ignored without a message.
				Cursor cursor = DocImprove.fetchList(getDBHelper().getReadableDatabase(),getSetlossId(),getConfig().getLastUserID(),9,str);
				if(cursor.getCount() > 0){
					showToast("不能添加重复名称单证！", 0);
					cursor.close();
				}else{
					cursor.close();
					if(str.length() > 0){
						otherData(str,listView);
						editText.setText("");
					}
				}
			}
			break;
		case R.id.button_j:
			setInfo(0, "-1", flag_d, -1, "", "基本单证");
			getCursor(0);
			break;
		case R.id.button_c:
			// A claim type of "C" or "D" blocks the property category and shows a message instead.
			if(null != getGlobalCheckInfo().claimType && ("C".equals(getGlobalCheckInfo().claimType) || "D".equals(getGlobalCheckInfo().claimType))){
				showToast("不满足司内互碰快赔A/B的条件！", 0);
			}else{
				setInfo(3, "-1", flag_d, -1, "", "财产单证");
				getCursor(3);
			}
			break;
		case R.id.button_s:
			setInfo(4, "-1", flag_d, -1, "", "事故证明单证类型");
			getCursor(4);
			break;
		case R.id.button_q:
			// "Other" opens only if this task already has at least one type-9 row, or when flag_f
			// is 3. The count cursor is closed on both paths.
			Cursor cursor_q = DocImprove.fetchList(getDBHelper().getReadableDatabase(),getConfig().getLastUserID(),9,getGlobalCheckInfo()._id);
			if(cursor_q.getCount() > 0 || flag_f == 3){
				setInfo(9, "-1", flag_d, -1, "", "其他");
				getCursor(9);
			}else{
				showToast("其他单证没有信息，请添加！", 0);
			}
			cursor_q.close();
			break;
		case R.id.button_add:
			addDocOther();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * Rebinds editText, listView and textView_do to the new dialog's views each time, so the add
	 * button and delete handler always act on the most recent dialog.
	 */
	private void addDocOther() {
		LayoutInflater factory = LayoutInflater.from(this);// 提示框
		final View textEntryView = factory.inflate(R.layout.alert_dialog_doc, null);
		editText = (EditText) textEntryView.findViewById(R.id.username_edit);
		listView = (ListView) textEntryView.findViewById(R.id.doc_list);
		textView_do = (TextView) textEntryView.findViewById(R.id.text_do);
		button_add = (Button) textEntryView.findViewById(R.id.ids_add);
		button_add.setOnClickListener(this);
		// textView_do must already be assigned here, because refresh toggles its visibility.
		refresh(listView);
		AlertDialog cDialog = new AlertDialog.Builder(DocSpanelActivity.this).setTitle(R.string.alert_dialog_text_entry).setView(textEntryView)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						  try {    
							  // Uses reflection to set the private mShowing field of the dialog's
							  // superclass to true when the button is pressed; any exception is
							  // only printed.
							  Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	                          field.setAccessible(true);  
	                          field.set(dialog, true);  
						  } catch (Exception e) {    
	                          e.printStackTrace();  
						  }    
					}
				}).create();
		cDialog.show();
	}
	
	/**
	 * 其他信息
	 * @param str
	 * @param listView
	 */
	private void otherData(String str, ListView listView) {
		// Builds a type-9 document with two separate random UUIDs. documentId identifies the
		// document, and uuid is the key that clickListenerDel deletes by.
		DocImprove document = new DocImprove();
		document.documentId = UUID.randomUUID().toString();
		document.documentName = str;
		document.documentType = 9;
		document.uuid = UUID.randomUUID().toString();
		document.userId = getConfig().getLastUserID();
		document.taskId = getGlobalCheckInfo()._id;
		document.defaultId = "0";
		document.saveToDB(getDBHelper().getReadableDatabase());
		refresh(listView);
	}

	@Override
	protected void onResume() {
		// Rebuilds the per-car buttons before the base class resumes.
		add();
		super.onResume();
	}
	
	/**
	 * 刷新listView
	 */
	private void refresh(ListView listView) {
		// Loads the type-9 rows for the current task. The hint text shows only when there are
		// none.
		Cursor cursor = DocImprove.fetchList(getDBHelper().getReadableDatabase(),getConfig().getLastUserID(),9,getGlobalCheckInfo()._id);
		if(cursor.getCount() == 0){
			textView_do.setVisibility(View.VISIBLE);
		}else{
			textView_do.setVisibility(View.GONE);
		}
		// Closes the previous dialog adapter's cursor before replacing it, so repeated refreshes
		// leave no open cursors behind.
		if(listView.getAdapter() instanceof CursorAdapter){
			((CursorAdapter) listView.getAdapter()).getCursor().close();
		}
		listView.setAdapter(new CursorAdapter(this, cursor) {
			
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return View.inflate(DocSpanelActivity.this, R.layout.doc_curso, null);
			}
			
			public void bindView(View view, Context context, Cursor cursor) {
				DocImprove sc = new DocImprove();
				sc.fillData(cursor);
				TextView text = (TextView) view.findViewById(R.id.text_doc);
				Button button_del = (Button) view.findViewById(R.id.doc_button);
				button_del.setVisibility(View.VISIBLE);
				// The tag carries the DocImprove, so the delete handler can read its uuid.
				button_del.setTag(sc);
				button_del.setOnClickListener(clickListenerDel);
				text.setText(sc.documentName);
			}
		});
	}

	private View.OnClickListener clickListenerDel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DocImprove sc = (DocImprove) v.getTag();
			// Deletes the row by uuid and then reloads the dialog list if one exists.
			DocImprove.delete(getDBHelper().getReadableDatabase(),sc.uuid);
			if(null != listView){
				refresh(listView);
			}
		}
	};
	
	/**
	 * Non-car categories have no plate label, so an empty prefix is passed.
	 */
	private void getCursor(int documentType){
		getCursor("", documentType);
	}
	
	private void getCursor(String carId,int documentType){
		// Type 1 replaces this query with the overload that takes "-1". Other types keep this
		// result.
		cursor = DocImprove.fetchList(getDBHelper().getReadableDatabase(),getConfig().getLastUserID(),documentType,getSetlossId());
		if(cursor != null){
			text_sliding.clearComposingText();
			// The header is rebuilt as a fixed prefix plus the category name. For type 1 the label
			// comes first, for example "[ABC123]" followed by the car-document suffix.
			text_sliding.setText("滑动选择主项目----->");
			switch (documentType) {
			case 0:
				text_sliding.append("基本单证");
				break;
			case 1:
				cursor = DocImprove.fetchList(getDBHelper().getReadableDatabase(),getConfig().getLastUserID(),getSetlossId(),documentType,"-1");
				text_sliding.append(carId+"车辆单证");
				break;
			case 3:
				text_sliding.append("财产单证");
				break;
			case 4:
				text_sliding.append("事故证明单证类型");
				break;
			case 9:
				text_sliding.append("其他");
				break;
			default:
				break;
			}
			// changeCursor closes the cursor the adapter held before.
			adapter.changeCursor(cursor);
		}
		// Closes the sliding pane after each selection so the chosen list is shown.
		if (paneLayout.isOpen()) {
			paneLayout.closePane();
		} 
	}
	
	/**
	 * The flag_d and flag_f parameters shadow the fields; what is stored is the arguments. For
	 * example, button_j passes the field flag_d and -1 for flag_f.
	 */
	private void setInfo(int flag,String carId,int flag_d,int flag_f,String licenseNo,String name){
		if(null == docSlidingInfo){
			docSlidingInfo = new DocSlidingInfo();
		}
		docSlidingInfo.setFlag(flag);
		docSlidingInfo.setCarId(carId);
		docSlidingInfo.setFlag_d(flag_d);
		docSlidingInfo.setFlag_f(flag_f);
		docSlidingInfo.setLicenseNo(licenseNo);
		docSlidingInfo.setName(name);
	}
	
	/**
	 * The folder is external
	 * storage/msurvey/registNo/pathCheck()+setIdPath()/setGroup()/flag/carId/mid. For the basic
	 * category that is .../0/-1/<documentId>. The message appears only if the folder existed and
	 * was deleted.
	 */
	private void fileOperat(String mid,String name){
		File myCaptureFile = new File(Environment.getExternalStorageDirectory() + "/msurvey/" + getGlobalCheckInfo().registNo + "/"
				+ pathCheck() + setIdPath() + "/" + setGroup() + "/"
				+ docSlidingInfo.getFlag() + "/"+ docSlidingInfo.getCarId() + "/" + mid);
		if (myCaptureFile.exists()) {
			deleteDirs(myCaptureFile);
			showToast("单证["+name+"]下照片删除成功！", 0);
		} 
	}
	

	private void deletePhoto(){
		String path = Environment.getExternalStorageDirectory() + "/msurvey/" + getGlobalCheckInfo().registNo + "/"
				+ pathCheck() +  setIdPath() + "/" + setGroup() + "/";
		// Ten folders cover every category flag used here (0, 1, 3, 4 and 9).
		for(int i = 0;i < 10;i++){
			File file = new File(path+i);
			if(file.exists()){
				deleteDirs(file);
			}
		}
		
	}
	
	/**
	 * Passes autoRequery true to the framework CursorAdapter.
	 */
	class SlidingAdapter extends android.widget.CursorAdapter {
		public SlidingAdapter(Context context, Cursor c) {
			super(context, c,true);
		}

		/**
		 * Looks up the state row for each shown document. If there is none, it inserts one and the
		 * state stays "0", so every listed document ends up with a state record.
		 */
		public void bindView(View view, Context context, Cursor cursor) {
			DocImprove document = new DocImprove();
			document.fillData(cursor);
			String state = "0";
			Cursor cursor_state = null;
			if(1 == document.documentType){
				// Car documents take their car id from the current selection, so the same document
				// row maps to a different state row for each car.
				document.carId = docSlidingInfo.getCarId();
				cursor_state = DocImprove.fetchList(getDBHelper().getReadableDatabase(),getConfig().getLastUserID(),getSetlossId(),document.documentId,docSlidingInfo.getCarId());
			}else{
				cursor_state = DocImprove.fetchListState(getDBHelper().getReadableDatabase(),getConfig().getLastUserID(),getSetlossId(),document.documentId,document.documentName);
			}
			if(null == cursor_state || cursor_state.getCount() == 0){
				DocImprove.insert(getDBHelper().getReadableDatabase(),getSetlossId(), document, false);
			}else{
				if(cursor_state.moveToFirst()){
					state = cursor_state.getString(cursor_state.getColumnIndex("state"));
					cursor_state.close();
				}
			}
			CheckBox box = (CheckBox) view.findViewById(R.id.che_box);
			box.setTag(document);
			// State "2" is shown checked and locked, "1" checked but changeable, and anything else
			// unchecked.
			if("2".equals(state)){
				box.setChecked(true);
				box.setClickable(false);
			}else if("1".equals(state)){
				box.setChecked(true);
				box.setClickable(true);
			}else{
				box.setChecked(false);
				box.setClickable(true);
			}
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reads the document from the tag, so the handler acts on whichever document
					// this view was last bound to.
					DocImprove documents = (DocImprove) buttonView.getTag();
					if(isChecked){
						checkDoc(buttonView,documents);
					}else{
						unCheckDoc(documents);
					}
					
				}

				// Car documents are reset to "0" by car id, and other documents by name. Either
				// way the document's photo folder is then deleted.
				private void unCheckDoc(DocImprove documents) {
					if(1 == documents.documentType){
						
						DocImprove.updateStateCar(getDBHelper().getReadableDatabase(),getConfig().getLastUserID(),documents.documentId,getSetlossId(),documents.carId,"0");
					}else{
						DocImprove.updateState(getDBHelper().getReadableDatabase(),getConfig().getLastUserID(),documents.documentId,getSetlossId(), false,documents.documentName);
					}
					fileOperat(documents.documentId,documents.documentName);
				}

				// Car documents are set to "1" by car id, and other documents by name. No files
				// are touched.
				private void checkDoc(CompoundButton buttonView,
						DocImprove documents) {
					if(1 == documents.documentType){
						DocImprove.updateStateCar(getDBHelper().getReadableDatabase(),getConfig().getLastUserID(),documents.documentId,getSetlossId(),documents.carId,"1");
					}else{
						DocImprove.updateState(getDBHelper().getReadableDatabase(),getConfig().getLastUserID(),documents.documentId,getSetlossId(), true,documents.documentName);
					}
				}
				
			});
			TextView text = (TextView) view.findViewById(R.id.text_sliding);
			text.setText(document.documentName);
		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return View.inflate(context, R.layout.sliding_adapter, null);
		}
	}

}
