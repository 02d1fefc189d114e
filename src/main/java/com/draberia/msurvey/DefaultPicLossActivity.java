/*
 * Shows a claim's default document photos in five expandable groups and lets the user open the
 * camera screen for any item. On creation it sends request 0103012 with the claim's registNo. The
 * reply keeps the photos whose photoType is 61, 62 or 63, creates a local folder for each, and
 * starts a chain of 0103014 requests that download the images one at a time into those folders.
 * The same reply then sorts the kept codes into groups, marks each row's icon and attaches
 * ExpandBaseAdapter, which reads curShowCredIds and isHaveImage. Tapping a row starts
 * CameraActivity for a result.
 */
package com.draberia.msurvey;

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
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Base64;
import com.draberia.msurvey.util.ImageTool;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.CustGroupView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DefaultPicLossActivity extends BaseActivity {
	private static final int REC_CODE_DANZHENG = 1;
	/**
	 * Same value as View.VISIBLE, so it can be passed straight to setVisibility.
	 */
	private static final int VISIBLE = 0;
	private String mType;
	/**
	 * Maps a file type code to its folder type ("01", "02" or "99"). It is filled while parsing
	 * and read when a row is tapped, to pass the "type" extra.
	 */
	private HashMap<Long, String> mCredTypes = new HashMap<Long, String>();
	private CheckInfo mCheckInfo;
	/**
	 * Codes for each display group: the outer index is the group (0 to 4) and the inner list holds
	 * that group's child rows. Rebuilt by refreshGroupData.
	 */
	private List<List<Long>> curShowCredIds = new ArrayList<List<Long>>();
	/**
	 * Group position to (child position to visibility) for each row's camera icon. Filled by
	 * getShowData after the groups are built, and looked up by getChildView for every shown row.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> isHaveImage=new HashMap<Integer, HashMap<Integer,Integer>>();
	private int groupPositionItem=-1;
	private int childPositionItem=-1;
	/**
	 * Code of the row tapped last.
	 */
	private long mPressId = -1;
	/**
	 * Index of the next photo to download from the three parallel lists below; it moves on by one
	 * after each request is sent.
	 */
	private int mPhontoPos = 0;
	/**
	 * Parallel lists with one entry per kept photo, in reply order: the local folder, the server
	 * photoId sent with 0103014, and the checkPhotoOrder used in the saved file name.
	 */
	private ArrayList<File> photoFileList = new ArrayList<File>();
	private ArrayList<String> photoServerIdList = new ArrayList<String>();
	private ArrayList<String> photoIdList = new ArrayList<String>();
	/*
	 * 资料的类型
	 */
	private long[] SHOW_CREDS;

	/**
	 * Headings for the five display groups, indexed by the group number that refreshGroupData
	 * assigns; their count also fixes getGroupCount.
	 */
	public static String[] GROUP_TITLE = new String[] { 
		"基本单证",
		"车辆单证",
		"财产单证",
		"事故证明单证类型",
		"其他单证类型",
	};

	ExpandBaseAdapter mAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.defaultpicloss);
		setTitle(R.string.defaultpic_title);
		// Must be set before getDefaultID, which reads registNo from it.
		mCheckInfo = getGlobalCheckInfo();
		getIntent();
		getDefaultID();
		findView();
	}

	private void findView() {
		clearToolBar();
		addBackToolBarItem();
	}

	// 页面初始化..................................................
	private void getDefaultID() {
		// The reply handler does all the page setup: it parses the photo list, starts the
		// downloads, builds the groups and attaches the adapter.
		NetTask taskDefaultPic = new NetTask("0103012") {
			@Override
			protected void onResponse(NetTask task, Element result) {
					NodeList list = XMLHelper.getSub(result, "photoList").getElementsByTagName("photo");
					List<Long> listSurveyId = new ArrayList<Long>();
					for (int j = 0; j < list.getLength(); j++) {
						Element e = (Element) list.item(j);
						String photoType = XMLHelper.get(e, "photoType");
						String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
						String str_id = XMLHelper.get(e, "photoId");
						
						// mType starts as the one-character "1" and is replaced only for photoType
						// 61, 62 or 63, so the length test below keeps just those three. For
						// example, "62" becomes "02" and is kept, while "70" stays "1" and is
						// skipped.
						mType = "1";
						if (photoType.equals("61")) 
							mType = "01";
						if (photoType.equals("62")) 
							mType ="02";
						if (photoType.equals("63")) 
							mType = "99";
						if (mType.length() > 1) {
							CheckInfo info = getGlobalCheckInfo();
							
							long fileTypeCode= XMLHelper.getL(e, "filetypecode");
							listSurveyId.add(fileTypeCode);
							mCredTypes.put(fileTypeCode, mType);
							// Each photo gets the folder
							// msurvey/<registNo>/<pathCheck()><getSetlossId()>/chakan/<mType>/<code>
							// under external storage, created if missing so the download can write
							// into it.
							File f = new File(Environment.getExternalStorageDirectory(), "msurvey/"
									+ info.registNo + "/" + pathCheck()+getSetlossId()+
									"/chakan/" + mType + "/" + fileTypeCode);
							if (!f.exists()) 
								f.mkdirs();
							photoFileList.add(f);
							photoServerIdList.add(str_id);
							photoIdList.add(str_photoId);
						}
					}
					SHOW_CREDS = new long[listSurveyId.size()];
					for (int i = 0; i < listSurveyId.size(); i++) 
						SHOW_CREDS[i] = listSurveyId.get(i);
					// Starts the download chain at index 0 if any photo was kept. getPhotoDate
					// reads the index when it is called, so the increment afterwards points at the
					// next photo.
					if (mPhontoPos < photoFileList.size()) {
						getPhotoDate();
						mPhontoPos += 1;
					}
					// The codes pass through change before grouping. The groups must exist before
					// getShowData builds the icon map and before the adapter is attached.
					SHOW_CREDS=change(SHOW_CREDS);
					refreshGroupData(SHOW_CREDS);
					getShowData();
					mAdapter = new ExpandBaseAdapter();
					final ExpandableListView exList=(ExpandableListView)findViewById(R.id.layoutExListView);
					exList.setAdapter(mAdapter);
					exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition, long id) {
							// Remembers the tapped position and code, then starts CameraActivity
							// with the folder type, the code as a string and the istakepic and
							// isHide flags. The result comes back under REC_CODE_DANZHENG.
							groupPositionItem=groupPosition;
							childPositionItem=childPosition;
							Intent intent=new Intent();
							intent.putExtra("type", mCredTypes.get(curShowCredIds.get(groupPosition).get(childPosition)));
							putExtra(intent);
							mPressId=curShowCredIds.get(groupPosition).get(childPosition);
							intent.putExtra("itemId", mPressId+"");
							intent.putExtra("istakepic", 1);
							intent.putExtra("isHide", 1);
							putExtra(intent);
							intent.setClass(DefaultPicLossActivity.this, CameraActivity.class);
							startActivityForResult(intent, REC_CODE_DANZHENG);
							return false;
						}
					});
				}
			
		};
		taskDefaultPic.addParameter("taskId", "");
		taskDefaultPic.addParameter("registNo", mCheckInfo.registNo);
		sendTask(taskDefaultPic);
	}

	private void getPhotoDate() {

		// Captures this index's folder, order and server id now, because mPhontoPos moves on while
		// the reply is pending.
		final File f = photoFileList.get(mPhontoPos);
		final String str_photoId = photoIdList.get(mPhontoPos);
		String str_id = photoServerIdList.get(mPhontoPos);
		NetTask taskPhotoDate = new NetTask("0103014") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				// Sends the next request before handling this image, so downloads run one after
				// another in list order. With three photos, indices 0, 1 and 2 are fetched,
				// mPhontoPos then reaches 3, and the chain stops.
				if (mPhontoPos< photoFileList.size()) {
						getPhotoDate();
						mPhontoPos += 1;
				}
				Element photo = XMLHelper.getSub(result, "photo");
				String str_photo = XMLHelper.get(photo,"imageDataBase64");
				try {
					// Decodes the Base64 image into a bitmap and saves it as
					// pic-<checkPhotoOrder>-picc.jpg at quality 80. Any exception is printed and
					// that photo is not saved.
					byte[] photoInfo = Base64.decode(str_photo);
					Bitmap mBitmap = Bytes2Bimap(photoInfo);
					File currentPic = new File(f, "pic-" + str_photoId
							+ "-picc.jpg");
					// Skips the write if the name, built from server data, resolves outside the
					// photo's folder.
					if (!isInsideDir(f, currentPic))
						return;
					ImageTool.writeJpeg(mBitmap, currentPic, 80);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		taskPhotoDate.addParameter("photoId", str_id);
		sendTask(taskPhotoDate);

	}

	/**
	 * True when the file's canonical path lies under the directory's. The added separator keeps a
	 * sibling from matching: for dir /a/b the base becomes /a/b/, which /a/bc/x does not start
	 * with. An IOException while resolving either path counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Linear search: true if value occurs anywhere in idNumber; false for an empty array.
	 */
	private boolean iscontent(int value,int[] idNumber){
		for(int i=0;i<idNumber.length;i++){
			if(value==idNumber[i]){
				return true;
			}
		}
		return false;
	}
	

	
	/**
	 * Rebuilds the five group lists from the codes; a null array leaves them unchanged. Each
	 * code's config group becomes a display group: 0→0, 1→1, 3→2, 4→3 and 9→4. A code whose config
	 * group is anything else, such as 2, lands in no group.
	 */
	private void refreshGroupData(long[] creds){
		if (creds != null) {
			//size为5个分组
		    curShowCredIds.clear();
			for(int i=0;i<GROUP_TITLE.length;i++){
				curShowCredIds.add(new ArrayList<Long>());
			}
			for (long cred : creds) {
				int group=getConfig().CRED_GROUP_MAP.get(cred).intValue();
				if (group == 0) {
					group=0;
					curShowCredIds.get(group).add(cred);
				}
				if (group == 1) {
					group=1;
					curShowCredIds.get(group).add(cred);
				}
				if (group == 3) {
					group=2;
					curShowCredIds.get(group).add(cred);
				}
				if(group==4){
					group=3;
					curShowCredIds.get(group).add(cred);
				}
				if(group==9){
					group=4;
					curShowCredIds.get(group).add(cred);
				}
			}
			
		}
	}

	private class ExpandBaseAdapter extends BaseExpandableListAdapter{

		public ExpandBaseAdapter() {}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null)
				v = View.inflate(DefaultPicLossActivity.this, R.layout.childitem, null);
			else
				v = convertView;
			TextView tv = (TextView) v.findViewById(R.id.child_title);
			// The row title is the code's name from the config dictionary. With no entry, a
			// recycled view keeps the text it had.
			String credName = getConfig().CRED_DIC.get(curShowCredIds.get(groupPosition).get(childPosition));
			if (credName != null) {
				tv.setText(credName);
			}
			
			/*
			 * 图标的显示和隐藏
			 */
			ImageView img = (ImageView) v.findViewById(R.id.camera_img);
			// Icon visibility comes from the map that getShowData filled for this group and child.
			img.setVisibility(isHaveImage.get(groupPosition).get(childPosition));
			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			// Returns 0 children for a position before the groups are built.
			if (groupPosition < curShowCredIds.size() && curShowCredIds.get(groupPosition) != null)
				count = curShowCredIds.get(groupPosition).size();
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return 0;
		}

		@Override
		public int getGroupCount() {
			return GROUP_TITLE.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String groupTitle = "";
			// Positions outside the title table get an empty heading.
			if(groupPosition >= 0 && groupPosition < GROUP_TITLE.length){
				groupTitle = GROUP_TITLE[groupPosition];
			}
			return CustGroupView.getView(DefaultPicLossActivity.this,
					groupTitle, groupPosition, isExpanded, convertView, parent);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/*
	 * 实现功能：对显示的数据进行有无照片显示数据的组合
	 */
	private void getShowData(){
		// Marks every row of every group VISIBLE, keyed by group position and then child position.
		for(int i=0;i<curShowCredIds.size();i++){
			HashMap<Integer, Integer> item=new HashMap<Integer, Integer>();
			for(int j=0;j<curShowCredIds.get(i).size();j++){
				item.put(j, VISIBLE);
			}
			isHaveImage.put(i, item);
		}
		
	}
}
