/*
 * Shows a checklist of required claim document types for one case, split into five expandable
 * groups, and marks which of them already have photos. onCreate asks the server for the default
 * document ids of the current damage type. A non-empty list saved earlier in the global CheckInfo
 * can replace that reply; the ids are grouped into curShowCredIds and paired with isHaveImage
 * visibility flags that drive the camera icon in each row. Tapping a row opens CameraActivity, and
 * its result flips that row's flag; the toolbar button opens ModifyDefaultPicActivity, whose
 * returned id list replaces the checklist. On back and on pause the current list is written to
 * danZhengList in the slot chosen by mType.
 */
package com.draberia.msurvey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Base64;
import com.draberia.msurvey.util.ImageTool;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.CustGroupView;
import com.draberia.msurvey.widget.ToolBarItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DefaultPicCheckActivity extends BaseActivity{
	/**
	 * These match the android.view.View visibility constants and are passed straight to
	 * ImageView.setVisibility in getChildView, so a flag of 0 shows the camera icon (photo taken)
	 * and 8 hides it.
	 */
	private static final int VISIBLE = 0;
	private static final int GONE = 8;
	//定群组所用名称
	public static String[] GROUP_TITLE = new String[] {"基本单证", "车辆单证", "财产单证", "事故证明单证类型", "其他单证类型" }; 
	/**
	 * Damage case code from the "type" extra; "01", "02" and "99" select slots 0, 1 and 2 of
	 * danZhengList.
	 */
	private String mType;
	/**
	 * Request codes for startActivityForResult: 1 for a single document's camera screen, 2 for the
	 * list editor.
	 */
	private static final int REC_CODE_DANZHENG = 1;
	private static final int REC_CODE_MODIFY = 2;
	/**
	 * Compared directly against resultCode from CameraActivity, so that screen must finish with 3
	 * to mark a row photographed and 4 to unmark it; inside this class the platform's own
	 * RESULT_OK value is hidden by this one.
	 */
	private static final int RESULT_OK = 3;
	private static final int RESULT_NOT = 4;
	/**
	 * Document type ids currently shown, in server or saved order; this is the array written back
	 * to danZhengList.
	 */
	private  long[] SHOW_CREDS;	
	/**
	 * Keyed by parsed id, holding the server's code string as received, so a code such as "0012"
	 * is sent to the camera screen as "0012" rather than "12".
	 */
	private Map<Long, String> codeMap;
	/**
	 * Server hasPhoto value per id; stays null until the first response arrives, which onPause
	 * uses as a guard.
	 */
	private Map<Long, String> hasPhotoMap;
	private CheckInfo mCheckInfo;
	private boolean isHavePic = false;// 默认没拍照
	/**
	 * Index i holds the ids of group GROUP_TITLE[i]; refreshGroupData rebuilds it with exactly
	 * five lists.
	 */
	private List<List<Long>> curShowCredIds= new ArrayList<List<Long>>();//每组下名称id
	/**
	 * Group index to (child index to VISIBLE or GONE); it must have an entry for every child of
	 * curShowCredIds before the adapter draws rows.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> isHaveImage= new HashMap<Integer, HashMap<Integer, Integer>>();//建立每个组每个名称id是否拍照
	ExpandBaseAdapter mAdapter; //数据适配器
	private ToolBarItem mModify;
	/**
	 * Ids that have photos, filled from the local folders or, on the modify button, from rows
	 * flagged VISIBLE; used after modification to restore flags and to offer deletion.
	 */
	private long[] imageID=new long[0];
	/**
	 * Position of the last tapped row, -1 until a tap; onActivityResult ignores camera results
	 * while it is negative.
	 */
	private int groupPositionItem = -1;
	private int childPositionItem = -1;
	private long mPressId = -1;
    /**
     * Index of the next photo to download within the three parallel lists below, which are
     * appended together so one index refers to one photo in each.
     */
    private  int mPhontoPos = 0;
    private ArrayList<File> photoFileList = new  ArrayList<File>();
    private ArrayList<String> photoServerIdList = new  ArrayList<String>();
    private ArrayList<String> photoIdList = new  ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.defaultpic);
		setTitle(R.string.defaultpic_title);
		
		
		mCheckInfo = getGlobalCheckInfo();	
		mType = getIntent().getStringExtra("type");
		System.out.println("mType:"+mType);
		if(getIntent()!=null){
       getIntent().getIntExtra("firstPic",0);
		}
       // Everything else, including building the adapter, happens in the network response, so the
       // list stays empty until the server answers.
       getDefaultID();
       
        findView();
		
	}
	
	private void findView(){		
		
		clearToolBar();
		 // The modify item is created and wired only when the application's state field is 1; in
		 // any other state mModify stays null, which is why the listener setup repeats the same
		 // check.
		 if (((MSurvey) getApplication()).state == 1) {
		mModify = new ToolBarItem(this, R.string.modifypic);
		addToolBarItem(mModify);
		 }
		addBackToolBarItem();
		if (((MSurvey) getApplication()).state == 1) {
		mModify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Gathers the ids of rows flagged VISIBLE (photographed), walking groups and
				// children in list order; for example flags {0:{0:0,1:8}} with group 0 ids [5,7]
				// give imageID [5].
				List<Long> imageIdList= new ArrayList<Long>();
				System.out.println(isHaveImage.toString());
				System.out.println(curShowCredIds.toString());
				for(int i=0;i<isHaveImage.size();i++){
					
						for(int j=0;j<isHaveImage.get(i).size();j++){
							
							
							if(isHaveImage.get(i).get(j)==0){
								imageIdList.add(curShowCredIds.get(i).get(j));
							}
						}
					
				}
				imageID = new long[imageIdList.size()];
				for(int k=0;k<imageIdList.size();k++){
					imageID[k] = imageIdList.get(k);
				}
				Intent intent = new Intent();
				// The editor receives the full current list under "show"; its result comes back
				// under "modifyId" with request code 2.
				intent.putExtra("show", SHOW_CREDS);
				intent.setClass(DefaultPicCheckActivity.this, ModifyDefaultPicActivity.class);
				putExtra(intent);
				startActivityForResult(intent, REC_CODE_MODIFY);
			}
		});
		 }
	}
	//从服务器获取当前检查大类下的默认单证id
	private void getDefaultID(){
		// Server call 0102020 returns the default document types for the damage type, registration
		// number and task group added below.
		final NetTask taskDefaultPic = new NetTask("0102020"){
			@Override
			protected void onResponse(NetTask task, Element result) {
				
				Element returnVo= XMLHelper.getSub(result, "returnVo");

		Element FileTypeSetList = XMLHelper.getSub(returnVo, "fileTypeSetList");
		// Each fileTypeSetVo becomes one id; a non-numeric fileTypeCode makes Long.valueOf throw
		// out of this handler.
		NodeList list = FileTypeSetList.getElementsByTagName("fileTypeSetVo");
		SHOW_CREDS = new long[list.getLength()];
		if(codeMap==null){
			codeMap= new HashMap<Long, String>();
			}
		if(hasPhotoMap==null){
			hasPhotoMap= new HashMap<Long, String>();
			}
		// Both maps are cleared on every response, so ids from an earlier reply do not linger.
		codeMap.clear();
		hasPhotoMap.clear();
		for (int j = 0; j < list.getLength(); j++) {
			Element e = (Element) list.item(j);
			String code = XMLHelper.get(e, "fileTypeCode");
			String hasPhoto = XMLHelper.get(e, "hasPhoto");
			
			long codes = Long.valueOf(code);
				SHOW_CREDS[j]=codes;
				codeMap.put(codes, code);
				hasPhotoMap.put(codes, hasPhoto);
			}
		// A saved list for this damage type replaces the server list when it is non-empty; slot 2
		// for "99" is read only when three slots exist, and an unknown type leaves ids null so the
		// server list is kept.
		CheckInfo info = getGlobalCheckInfo();
    	List<long[]> list_danzheng=info.danZhengList;
    	long[] ids=null;
    	if(list_danzheng.size()>0){
    		if(mType.equals("01")){
    		ids = list_danzheng.get(0);
    		}else if(mType.equals("02")){
        		 ids = list_danzheng.get(1);
        		 }else if(mType.equals("99")&&list_danzheng.size()>2){
            		 ids = list_danzheng.get(2);
            		 }
    		if(ids==null||ids.length==0){
    		}else{
    			SHOW_CREDS=ids;	
    		}
    	}
    	refreshGroupData(SHOW_CREDS);//将单证分组
    	// isHavePic is false here, so every row starts hidden; the block below re-marks rows that
    	// have photos on disk.
    	getShowData();//默认没照片               
    	
    	// Local photos are scanned only when a saved list was used; the folder is
    	// msurvey/<registNo>/<pathCheck()> plus the check id and /chakan for group 1, or the
    	// setloss id and /dingsun for group 2, then /<type>.
    	if(ids!=null&&ids.length!=0){
    	String photoPath = "";
    	if (mGroup == 1) {
			photoPath = getCheckId() + "/chakan";
		}
		if (mGroup == 2) {
			photoPath = getSetlossId() + "/dingsun";
		}
    	
		String path = "msurvey/" + info.registNo + "/" + pathCheck() + photoPath+ "/" +mType;
		File f =new File(Environment.getExternalStorageDirectory(), path);
		if(f.exists()){
			List<Long>idpath = new ArrayList<Long>();
			String[] filelist = f.list();
			// Each subfolder is named by a document id, and one holding at least one entry counts
			// as photographed; e.g. a subfolder 1005 with one jpg adds 1005 to imageID. A
			// subfolder name that is not a number makes Long.valueOf throw.
			for(int i=0;i<filelist.length;i++){	
	            File	 readfile =new File(Environment.getExternalStorageDirectory(), path+"/"+filelist[i]);
				String[] imagelist = readfile.list();
				if(imagelist.length>0){
					idpath.add(Long.valueOf(filelist[i]));
				}
			}
			
			if(idpath.size()>0){
				imageID = new long[idpath.size()];
				for(int i=0;i<idpath.size();i++){
					imageID[i]=idpath.get(i);
				}
			}	
		}	
		
    	if(!(imageID.length==0&&imageID==null)){
    		for(int i=0;i<imageID.length;i++){
    		  // Only ids still in the shown list are marked; the config group value maps to a list
    		  // index as in refreshGroupData (0→0, 1→1, 3→2, 4→3, 9→4), and any other group value
    		  // marks nothing.
    		  if(iscontent(imageID[i], SHOW_CREDS)){
    			int group = getConfig().CRED_GROUP_MAP.get(imageID[i]).intValue();
    		    if(group == 0){
    		    	group = 0;
    		    	int childNew = curShowCredIds.get(group).indexOf(imageID[i]);
    		    	
    		    	HashMap<Integer,Integer> checkItem = isHaveImage.get(group);
    		    	checkItem.put(childNew,VISIBLE);
    		    	isHaveImage.put(group, checkItem);
    		    }
    		    if(group == 1){
    		    	group = 1;
    		    	int childNew = curShowCredIds.get(group).indexOf(imageID[i]);
    		    	HashMap<Integer,Integer> checkItem = isHaveImage.get(group);
    		    	checkItem.put(childNew,VISIBLE);
    		    	isHaveImage.put(group, checkItem);
    		    }
    		    if(group == 3){
    		    	group = 2;
    		    	int childNew = curShowCredIds.get(group).indexOf(imageID[i]);
    		    	HashMap<Integer,Integer> checkItem = isHaveImage.get(group);
    		    	checkItem.put(childNew,VISIBLE);
    		    	isHaveImage.put(group,checkItem);
    		    }
    		    if(group == 4){
    		    	group = 3;
    		    	int childNew = curShowCredIds.get(group).indexOf(imageID[i]);
    		    	HashMap<Integer,Integer> checkItem = isHaveImage.get(group);
    		    	checkItem.put(childNew,VISIBLE);
    		    	isHaveImage.put(group, checkItem);
    		    }
    		    if(group == 9){
    		    	group = 4;
    		    	int childNew = curShowCredIds.get(group).indexOf(imageID[i]);
    		    	HashMap<Integer,Integer> checkItem = isHaveImage.get(group);
    		    	checkItem.put(childNew,VISIBLE);
    		    	isHaveImage.put(group,checkItem);
    		    }
    		  }

    		}
    	    	}
   
		}
		

    	
    	
		// The adapter is created only after curShowCredIds and isHaveImage are both filled, since
		// getChildView reads both by position.
		mAdapter = new ExpandBaseAdapter();
    	ExpandableListView exList =  (ExpandableListView) findViewById(R.id.layoutExListView);
    	exList.setAdapter(mAdapter);
    	
    	exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            //child点击事件
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
            	// The tapped position is kept so onActivityResult can update exactly this row when
            	// the camera screen returns.
            	groupPositionItem = groupPosition;
            	childPositionItem = childPosition;
            	Intent intent = new Intent();
                intent.putExtra("type", mType);
            	putExtra(intent);
            	mPressId = curShowCredIds.get(groupPosition).get(childPosition);
            	// code is the server's original string for this id; it is null for an id that came
            	// from a saved list and is absent from the server reply.
            	String code = codeMap.get(mPressId);
            	intent.putExtra("itemId", mPressId+"");
            	intent.putExtra("code", code);
            	intent.setClass(DefaultPicCheckActivity.this, CameraActivity.class);
           		startActivityForResult(intent, REC_CODE_DANZHENG);
           	
            	return false;
            }
        });
			}
			
		};
// mGroup is sent as the task type and also picks the photo folder in the response.
taskDefaultPic.addParameter("damageCaseCode", mType);		
taskDefaultPic.addParameter("registNo",getGlobalCheckInfo().registNo);
taskDefaultPic.addParameter("taskType", Integer.valueOf(mGroup));		
sendTask(taskDefaultPic);
	}
	private void getDefaultPhotoID(){
		// Server call 0103012 lists the case's existing photos by registration number, and this
		// path builds the checklist from them instead of from the default list.
		final NetTask taskDefaultPic = new NetTask("0103012"){
			@Override
			protected void onResponse(NetTask task, Element result) {
		Element FileTypeSetList = XMLHelper.getSub(result, "photoList");
		NodeList list = FileTypeSetList.getElementsByTagName("photo");
		List<Long> listLossId=new ArrayList<Long>();
		for (int j = 0; j < list.getLength(); j++) {
			Element e = (Element) list.item(j);
			String photoType = XMLHelper.get(e, "photoType");
			String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
			String str_id = XMLHelper.get(e, "photoId");
			// photoType 81, 82 and 83 map to types "01", "02" and "99"; any other type leaves the
			// one-character "1", which the length check below skips.
			mType = "1";
			if(photoType.equals("81")){
				mType="01";
			}if(photoType.equals("82")){
				mType="02";
			}if(photoType.equals("83")){
				mType="99";
			}
			if(mType.length()>1){
				long a = XMLHelper.getL(e, "filetypecode");
				listLossId.add(a);
				CheckInfo info = getGlobalCheckInfo();
				// A folder per document id is created under the setloss id and /hesun/<type>/ so
				// downloaded pictures have somewhere to be written.
				File f =new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + getSetlossId()  + "/hesun/"+mType+"/"+a);
				if(!f.exists()){
				f.mkdirs();
				}
				photoFileList.add(f);
				photoServerIdList.add(str_id);
				photoIdList.add(str_photoId);
			}		
			}
		SHOW_CREDS = new long[listLossId.size()];
		for(int i=0;i<listLossId.size();i++)
		{
			SHOW_CREDS[i] = listLossId.get(i);
		}
		// Starts the download chain with the queued photo at mPhontoPos, which getPhotoDate reads
		// when it is called.
		if(mPhontoPos<photoFileList.size()){
			getPhotoDate();
			mPhontoPos++;
		}
		
    	SHOW_CREDS = change(SHOW_CREDS);
    	refreshGroupData(SHOW_CREDS);//将单证分组
    	// Here every row is marked VISIBLE, since each listed id came from an existing photo.
    	getFristShowData();
    	
		Intent intent = getIntent();
		// mType was overwritten while parsing photos, so it is restored from the intent before the
		// click handler uses it.
		mType = intent.getStringExtra("type");
		mAdapter = new ExpandBaseAdapter();
    	ExpandableListView exList =  (ExpandableListView) findViewById(R.id.layoutExListView);
    	exList.setAdapter(mAdapter);
    	exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            //child点击事件
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
            	groupPositionItem = groupPosition;
            	childPositionItem = childPosition;
            	Intent intent = new Intent();
                intent.putExtra("type", mType);
            	putExtra(intent);
            	mPressId = curShowCredIds.get(groupPosition).get(childPosition);
            	intent.putExtra("itemId", mPressId+"");
            	intent.putExtra("istakepic", 1);
            	putExtra(intent);
            	intent.setClass(DefaultPicCheckActivity.this, CameraActivity.class);
           		startActivityForResult(intent, REC_CODE_DANZHENG);
           	
            	return false;
            }
        });
		
	}
		};		
taskDefaultPic.addParameter("registNo",mCheckInfo.registNo);

sendTask(taskDefaultPic);
	}
	/**
	 * Downloads one photo by server id with call 0103014 and writes it into the folder queued at
	 * the same index.
	 */
	private void getPhotoDate() {
		final File f = photoFileList.get(mPhontoPos);
		final String str_photoId = photoIdList.get(mPhontoPos);
		String str_id = photoServerIdList.get(mPhontoPos);
		final NetTask taskPhotoDate = new NetTask("0103014") {
			protected void onResponse(NetTask task, Element result) {
				// Each response requests the next queued photo while mPhontoPos is below the list
				// size, so photos are fetched one after another.
				if(mPhontoPos<photoFileList.size()){
					getPhotoDate();
					mPhontoPos++;
				}
				Element photo = XMLHelper.getSub(result, "photo");
				// The picture arrives as Base64 text; it is decoded, turned into a bitmap and
				// saved as JPEG at quality 80 named pic-<checkPhotoOrder>-picc.jpg. Any exception
				// is printed and that photo is skipped.
				String str_photo = XMLHelper.get(photo, "imageDataBase64");
				try {
					byte[] photoInfo = Base64.decode(str_photo);
					Bitmap mBitmap = Bytes2Bimap(photoInfo);
					File currentPic = new File(f, "pic-"+ str_photoId + "-" + "picc" + ".jpg");
					ImageTool.writeJpeg(mBitmap, currentPic, 80);
				} catch (Exception e) {
					e.printStackTrace();
				
								}
			}
		};

		taskPhotoDate.addParameter("photoId", str_id);
		sendTask(taskPhotoDate);
				
			}
	//根据单证名称的id获取所在组
	private void refreshGroupData(long[] ids){
		// A null list empties the groups entirely, so the adapter then shows five empty groups.
		if (ids != null) {

			curShowCredIds.clear();
			// Always five lists, one per GROUP_TITLE entry, so lookups by group index stay in
			// range.
			for(int i=0; i<GROUP_TITLE.length; i++){
				curShowCredIds.add(new ArrayList<Long>());
			}

			for (long id : ids) {
				// Ids missing from CRED_GROUP_MAP, or with a group value other than 0, 1, 3, 4 or
				// 9, are left out of the display but stay in SHOW_CREDS; e.g. ids [10, 20] with
				// groups 3 and 9 land in lists 2 and 4.
				if (getConfig().CRED_GROUP_MAP.get(id) != null) {
					int group = getConfig().CRED_GROUP_MAP.get(id).intValue();
					if(group == 0){
						group = 0;
						curShowCredIds.get(group).add(id);
					}
					if(group == 1){
						group = 1;
						curShowCredIds.get(group).add(id);
					}
					if(group == 3){
						group = 2;
						curShowCredIds.get(group).add(id);
					}
					if(group == 4){
						group = 3;
						curShowCredIds.get(group).add(id);
					}
					if(group == 9){
						group = 4;
						curShowCredIds.get(group).add(id);
					}
				}
			}
		}else {
			curShowCredIds.clear();
		}
	}
	
	//首次显示时全部标记为已拍照
	private void getFristShowData(){
		// A fresh map per group replaces the old one, so flags from a previous list cannot
		// survive.
		for(int i=0;i<curShowCredIds.size();i++){
			
				HashMap<Integer,Integer> item = new HashMap<Integer,Integer>();
				for(int j=0;j<curShowCredIds.get(i).size();j++){
					item.put(j,VISIBLE);
				}
			isHaveImage.put(i, item);
		}
	}
	
	/**
	 * Rebuilds every flag as GONE or VISIBLE according to isHavePic; callers re-mark individual
	 * rows afterwards.
	 */
	private void getShowData(){
		for(int i=0;i<curShowCredIds.size();i++){
			HashMap<Integer,Integer> item = new HashMap<Integer,Integer>();
			for(int j=0;j<curShowCredIds.get(i).size();j++){
				if(!isHavePic){
					item.put(j,GONE);
				}
				
				 else if(isHavePic){
			    	 item.put(j, VISIBLE);
			     }
			}
			isHaveImage.put(i, item);
		}
		
}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // The row saved at tap time is updated; the adapter check skips the update before the
		 // list has been built.
		 if ((requestCode == REC_CODE_DANZHENG)&&(resultCode ==RESULT_OK)&&(groupPositionItem >= 0)&&(mAdapter != null)) {
			 	HashMap<Integer,Integer> item = isHaveImage.get(groupPositionItem);
			 	item.put(childPositionItem, VISIBLE);
	    		isHaveImage.put(groupPositionItem, item);	
	    		mAdapter.notifyDataSetChanged();
		 }
		 if ((requestCode == REC_CODE_DANZHENG)&&(resultCode ==RESULT_NOT)&&(groupPositionItem >= 0)&&(mAdapter != null)) {
			 	HashMap<Integer,Integer> item = isHaveImage.get(groupPositionItem);
			 	item.put(childPositionItem, GONE);
	    		isHaveImage.put(groupPositionItem, item);	
	    		mAdapter.notifyDataSetChanged();
		 }
		 // The editor's list replaces SHOW_CREDS; all flags are reset to hidden, then rows for ids
		 // in imageID are restored.
		 if(requestCode == REC_CODE_MODIFY && data != null){
			 SHOW_CREDS = data.getLongArrayExtra("modifyId");
    		
    		refreshGroupData(SHOW_CREDS);
    		isHavePic = false;
    		getShowData();
    		
     		System.out.println(imageID.length+"");
    		for(int i=0;i<imageID.length;i++){
    			if(iscontent(imageID[i], SHOW_CREDS)){
    				int group = getConfig().CRED_GROUP_MAP.get(imageID[i]).intValue();
    		if(group == 0){
    		    	group = 0;
    		    	int childNew = curShowCredIds.get(group).indexOf(imageID[i]);
    		    	
    		    	HashMap<Integer,Integer> checkItem = isHaveImage.get(group);
    		    	checkItem.put(childNew,VISIBLE);
    		    	isHaveImage.put(group, checkItem);
    		    }
    		    if(group == 1){
    		    	group = 1;
    		    	int childNew = curShowCredIds.get(group).indexOf(imageID[i]);
    		    	HashMap<Integer,Integer> checkItem = isHaveImage.get(group);
    		    	checkItem.put(childNew,VISIBLE);
    		    	isHaveImage.put(group, checkItem);
    		    }
    		    if(group == 3){
    		    	group = 2;
    		    	int childNew = curShowCredIds.get(group).indexOf(imageID[i]);
    		    	HashMap<Integer,Integer> checkItem = isHaveImage.get(group);
    		    	checkItem.put(childNew,VISIBLE);
    		    	isHaveImage.put(group,checkItem);
    		    }
    		    if(group == 4){
    		    	group = 3;
    		    	int childNew = curShowCredIds.get(group).indexOf(imageID[i]);
    		    	HashMap<Integer,Integer> checkItem = isHaveImage.get(group);
    		    	checkItem.put(childNew,VISIBLE);
    		    	isHaveImage.put(group, checkItem);
    		    }
    		    if(group == 9){
    		    	group = 4;
    		    	int childNew = curShowCredIds.get(group).indexOf(imageID[i]);
    		    	HashMap<Integer,Integer> checkItem = isHaveImage.get(group);
    		    	checkItem.put(childNew,VISIBLE);
    		    	isHaveImage.put(group,checkItem);
    		    }
    			}else{
    				// An id that had photos but was removed from the list raises one confirmation
    				// dialog per id; confirming deletes that id's photo folder for this type and
    				// group.
    				String name = getConfig().CRED_DIC.get(imageID[i]);
    				final String mPath = String.valueOf(imageID[i]);
    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		      	builder.setTitle(android.R.string.dialog_alert_title);
    		      	builder.setMessage("原单证("+name+")"+"下存在照片，是否删除？");
    				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						CheckInfo info = getGlobalCheckInfo();
    						// The path is built from getSetlossId() and "/dingsun" when mGroup is 2,
    						// otherwise from getCheckId() and "/chakan".
    						String groupPath = (mGroup == 2) ? getSetlossId() + "/dingsun" : getCheckId() + "/chakan";
    						File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + groupPath + "/" +mType+"/"+mPath);
    						System.out.println(f.getPath());
    						deleteFile(f);
    					}
    				});

    				builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int which) {
    	
      								dialog.dismiss();
    							}
    						});
    				builder.create().show();
    			}
    		}
					// A new adapter and click listener are set so the list reflects the regrouped
					// data.
					mAdapter = new ExpandBaseAdapter();      	    
					ExpandableListView exList = (ExpandableListView) findViewById(R.id.layoutExListView);
					exList.setAdapter(mAdapter);
					exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						// child点击事件
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							groupPositionItem = groupPosition;
							childPositionItem = childPosition;
							Intent intent = new Intent();
			                intent.putExtra("type", mType);
							putExtra(intent);
							mPressId = curShowCredIds.get(groupPosition).get(childPosition);
			            	System.out.println(mPressId);
			            	intent.putExtra("itemId", mPressId+"");
			            	putExtra(intent);
			            	intent.setClass(DefaultPicCheckActivity.this, CameraActivity.class);
			           		startActivityForResult(intent, REC_CODE_DANZHENG);
			           	
							return false;
						}
					});
				
    	}
	}
	
	/**
	 * Linear search that returns true as soon as a equals an element of idNumber, and false for an
	 * empty array.
	 */
	private boolean iscontent(long a ,long[] idNumber){
		
		boolean z;
		for(int i=0;i<idNumber.length;i++){
			if(a==idNumber[i]){
			 z=true;
			 return z;
			}
		}
		 z=false;
		return z;
	}
    //删除文件
	private void deleteFile(File file) {  
        // Depth-first: a directory's children are removed before the directory itself, because
        // File.delete fails on a non-empty directory.
        if (file.exists()) { //判断文件是否存在  
            if (file.isFile()) { //判断是否是文件  
                file.delete(); //删除文件   
            } else if (file.isDirectory()) { //否则如果它是一个目录  
                File[] files = file.listFiles(); //声明目录下所有的文件 files[];  
                for (int i = 0;i < files.length;i ++) { //遍历目录下所有的文件  
                    this.deleteFile(files[i]); //把每个文件用这个方法进行迭代  
                }  
            }  
            file.delete(); //删除文件夹  
        } else {  
            System.out.println("所删除的文件不存在！"+'\n');  
        }  
    }  
	/**
	 * On the back button the current list is stored in the danZhengList slot for mType, with empty
	 * arrays in the other two slots, before the base class handles the click; an unknown type
	 * leaves danZhengList empty.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		   CheckInfo info = getGlobalCheckInfo();
		   List<long[]> list = info.danZhengList;
		   list.clear();
		if(mType.equals("01")){
			list.add(SHOW_CREDS);
			list.add(new long[]{});
			list.add(new long[]{});	
		   }else if(mType.equals("02")){
			   list.add(new long[]{});
			   list.add(SHOW_CREDS);
			   list.add(new long[]{});
		   }else if(mType.equals("99")){
			   list.add(new long[]{});
			   list.add(new long[]{});
			   list.add(SHOW_CREDS);
		   }
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onPause() {
        // 拍照之后退出时保存数据
		CheckInfo info = getGlobalCheckInfo();
		// danZhengList and documentInfos are cleared first and refilled only once the server reply
		// has set hasPhotoMap; pausing before that leaves both empty. documentInfo receives the
		// same three-slot list and the hasPhoto values.
		List<long[]> list = info.danZhengList;
		list.clear();
		this.getGlobalCheckInfo().documentInfos.clear();
		if(hasPhotoMap != null){
		if(mType.equals("01")){
			list.add(SHOW_CREDS);
			list.add(new long[]{});
			list.add(new long[]{});	
			 documentInfo(list,mType,hasPhotoMap);


		   }else if(mType.equals("02")){
			   list.add(new long[]{});
			   list.add(SHOW_CREDS);
			   list.add(new long[]{});
			   documentInfo(list,mType,hasPhotoMap);


		   }else if(mType.equals("99")){
			   list.add(new long[]{});
			   list.add(new long[]{});
			   list.add(SHOW_CREDS);
			   documentInfo(list,mType,hasPhotoMap);


		   }
		}
		super.onPause();
	}
	/**
	 * 定义展开列表的adapter
	 */
	private class ExpandBaseAdapter extends BaseExpandableListAdapter {

		public ExpandBaseAdapter() {

		}

		/**
		 * 组选项的视图
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {

			
			//组按钮显示选项
			String groupTitle = "";
			// The guard keeps the title empty for any out-of-range position.
			if (groupPosition >= 0 && groupPosition < GROUP_TITLE.length) {
				groupTitle = GROUP_TITLE[groupPosition];
			}
			return CustGroupView.getView(DefaultPicCheckActivity.this, groupTitle, groupPosition, isExpanded, convertView, parent);
		}


		/**
		 * 返回选项group的ID
		 */
		public long getGroupId(int groupPosition) {
			
			// Group and child ids and objects are all 0; rows are told apart only by position.
			return 0;
		}

		/**
		 * 返回指定group选项
		 */
		public Object getGroup(int groupPosition) {
		
			return 0;
		}

		/**
		 * 返回group选项的数目
		 */
		public int getGroupCount() {
			// Always five groups, even when some have no children.
			return GROUP_TITLE.length;
		}

		/**
		 * child选项的视图
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			View view = convertView;
            if(convertView == null){
            	view = View.inflate(DefaultPicCheckActivity.this, R.layout.childitem, null);
            }
            TextView tv = (TextView)view.findViewById(R.id.child_title);
            String credName = "";
            // Name and icon are read by position from curShowCredIds and isHaveImage, so both must
            // describe the same list; an id with no CRED_DIC name leaves the text unchanged.
            if(curShowCredIds.size() != 0){
            credName = getConfig().CRED_DIC.get(curShowCredIds.get(groupPosition).get(childPosition));
        }
            if(credName != null){
               tv.setText(credName);
          }
            ImageView img = (ImageView)view.findViewById(R.id.camera_img);
            if(isHaveImage.size() != 0){
            	// The stored flag is 0 or 8 and is passed unchanged as the icon's visibility.
            	img.setVisibility(isHaveImage.get(groupPosition).get(childPosition));
             }
            return view;
		}

		/**
		 * 返回child选项的ID
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			return 0;
		}

		/**
		 * 返回指定child选项
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
		
			return 0;
		}

		/**
		 * 返回指定Group中child选项的数目
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			
		        int count = 0;
		        // Positions beyond the built lists report zero children.
		        if(groupPosition < curShowCredIds.size() && curShowCredIds.get(groupPosition) != null){
		             count = curShowCredIds.get(groupPosition).size();
		          }
			
			return count;
		}

		/**
		 * 是否指定固定的孩子ID
		 */
		@Override
		public boolean hasStableIds() {
			
			return true;
		}

		/**
		 * 指定posit定位的孩子是否可单击
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
