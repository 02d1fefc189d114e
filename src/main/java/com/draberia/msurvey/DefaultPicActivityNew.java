/*
 * Shows the photo document types a case needs as an expandable list in five fixed categories.
 * Opening the screen sends request "0102074" with the damage case type, registration number and
 * task group, and the returned type codes fill the list. Tapping a row opens CameraActivity, and
 * its result marks that row's camera icon visible or gone. Two loaders instead send "0103012",
 * create a folder per listed photo and download the images one after another through "0103014".
 * curShowCredIds holds group to ID positions and isHaveImage is keyed by those positions, so it
 * must be rebuilt right after each regrouping.
 */
package com.draberia.msurvey;

import android.app.AlertDialog;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 默认必拍单证activity
 */
public class DefaultPicActivityNew extends BaseActivity {

	/**
	 * Same values as View.VISIBLE and View.GONE; stored per row in isHaveImage.
	 */
	private static final int VISIBLE = 0;
	private static final int GONE = 8;
	/**
	 * Request codes for startActivityForResult: 1 is the camera screen, 2 brings back an edited ID
	 * list in the "modifyId" extra.
	 */
	private static final int REC_CODE_DANZHENG = 1;
	private static final int REC_CODE_MODIFY = 2;
	/**
	 * These private constants hide Activity.RESULT_OK, so onActivityResult counts a photo as taken
	 * only when the returned code is 3.
	 */
	private static final int RESULT_OK = 3;
	private static final int RESULT_NOT = 4;
	/**
	 * Chooses the starting icon state in getShowData (false gives GONE); set back to false
	 * whenever the list is edited.
	 */
	private boolean isHavePic = false;
	public static String[] GROUP_TITLE = { "基本单证", "车辆单证", "财产单证",
			"事故证明单证类型", "其他单证类型" };
	/**
	 * Type codes in the order they arrived; replaced by each response or edit result.
	 */
	private long[] SHOW_CREDS;// 默认单证集合
	/**
	 * Outer index is the display group 0 to 4, inner index is the child position inside that
	 * group.
	 */
	private List<List<Long>> curShowCredIds = new ArrayList<List<Long>>();// 重组的单证集合
	/**
	 * Group index to (child position to VISIBLE or GONE); positions go stale as soon as
	 * curShowCredIds is regrouped.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> isHaveImage = new HashMap<Integer, HashMap<Integer, Integer>>();
	/**
	 * Starts empty, so the edit branch of onActivityResult loops over nothing unless it is filled.
	 */
	private long[] imageID = new long[0];
	/**
	 * Positions of the last tapped row; -1 until a tap, which makes onActivityResult ignore camera
	 * results before any row was chosen.
	 */
	private int groupPositionItem = -1;
	private int childPositionItem = -1;
	private long mPressId = -1;// 当前点击的对象ID
	private String mType;// 默认必摄类型
	private CheckInfo mCheckInfo;
	/**
	 * Parsed code to its original text, so leading zeros survive: "0101" becomes key 101 and maps
	 * back to "0101".
	 */
	private Map<Long, String> codeMap;// 类型
	private Map<Long, String> hasPhotoMap;
	/**
	 * Index of the next photo to download in the three parallel lists below.
	 */
	private int mPhontoPos = 0;// 下载图片集合的位置
	/**
	 * These three lists grow together; the same index describes one photo: its folder, server
	 * photoId and checkPhotoOrder.
	 */
	private ArrayList<File> photoFileList = new ArrayList<File>(); // 照片目录集合
	private ArrayList<String> photoServerIdList = new ArrayList<String>(); // 服务端对应ID集合
	private ArrayList<String> photoIdList = new ArrayList<String>(); // 照片ID集合

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.defaultpic);
		setTitle(R.string.defaultpic_title);
		Intent intent = getIntent();
        // mType must be read before getDefaultID, because the request sends it as damageCaseCode.
        mType = intent.getStringExtra("type");
		getDefaultID();
		findView();// 初始化悬浮按钮
	}

	private void findView() {
		clearToolBar();
		addBackToolBarItem();
	}

	/**
	 * Replaced with a new instance after every load or edit.
	 */
	ExpandBaseAdapter mAdapter;

	/**
	 * 获取默认单证ID接口
	 */
	private void getDefaultID() {
		// onResponse runs after the server answers; the list view is only filled there, so the
		// screen is empty until then.
		NetTask taskDefaultPic = new NetTask("0102074") {

			@Override
			protected void onResponse(NetTask task, Element result) {
				Element FileTypeSetList = XMLHelper.getSub(
						XMLHelper.getSub(result, "returnVo"), "fileTypeSetList");
				NodeList list = FileTypeSetList
						.getElementsByTagName("fileTypeSetVo");
				// Sized to the count of fileTypeSetVo nodes, so each node fills exactly one slot.
				SHOW_CREDS = new long[list.getLength()];

				// Maps are created once and cleared, so a repeated response replaces earlier
				// entries instead of adding to them.
				if (codeMap == null) {
					codeMap = new HashMap<Long, String>();
				}
				if (hasPhotoMap == null) {
					hasPhotoMap = new HashMap<Long, String>();
				}
				codeMap.clear();
				hasPhotoMap.clear();
				for (int j = 0; j < list.getLength(); j++) {
					Element e = (Element) list.item(j);
					String code = XMLHelper.get(e, "fileTypeCode");
					String hasPhoto = XMLHelper.get(e, "hasPhoto");
					// A code that is not a number throws NumberFormatException here, before the
					// list view is set up.
					long codes = Long.valueOf(code);
					SHOW_CREDS[j] = codes;
					codeMap.put(codes, code);
					hasPhotoMap.put(codes, hasPhoto);
				}
				getGlobalCheckInfo();
				System.out.println("SHOW_CREDS2---" + SHOW_CREDS.toString());

				// Regrouping must come first: getShowData sizes each visibility map from the
				// grouped lists.
				refreshGroupData(SHOW_CREDS);
				getShowData();
				mAdapter = new ExpandBaseAdapter();
				ExpandableListView exList = (ExpandableListView) findViewById(R.id.layoutExListView);
				exList.setAdapter(mAdapter);
				exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						groupPositionItem = groupPosition;
						childPositionItem = childPosition;
						Intent intent = new Intent();
						intent.putExtra("type", mType);
						putExtra(intent);
						// Converts the tapped position back to the type code; positions are only
						// valid for the current curShowCredIds.
						mPressId = curShowCredIds.get(groupPosition).get(
								childPosition);// 返回选中id号
						// Sends the original code text, keeping leading zeros that mPressId has
						// lost.
						String code = codeMap.get(mPressId);
						intent.putExtra("itemId", String.valueOf(mPressId));
						intent.putExtra("istakepic", 1);
						intent.putExtra("methold", "0102074");
						intent.putExtra("code", code);
						intent.setClass(DefaultPicActivityNew.this,
								CameraActivity.class);
						startActivityForResult(intent, REC_CODE_DANZHENG);
						// Returning false leaves the click unconsumed by this listener.
						return false;
					}
				});
			}
		};
		// taskType is mGroup boxed into an Integer.
		taskDefaultPic.addParameter("damageCaseCode", mType);
		taskDefaultPic.addParameter("registNo", this.getGlobalCheckInfo().registNo);
		taskDefaultPic.addParameter("taskType", Integer.valueOf(mGroup));
		sendTask(taskDefaultPic);
	}

	// 防止重复
	private void refreshGroupData(long[] creds) {
		if (creds != null) {
			curShowCredIds.clear();
			for (int i = 0; i < GROUP_TITLE.length; i++) {
				curShowCredIds.add(new ArrayList<Long>());
			}
			for (long cred : creds) {
				// The null check comes first because unboxing a missing Integer would throw.
				if (getConfig().CRED_GROUP_MAP.get(cred) != null) {
					int group = getConfig().CRED_GROUP_MAP.get(cred);
					if (group == 0) {
						group = 0;
						curShowCredIds.get(group).add(cred);
					}

					if (group == 1) {
						group = 1;
						curShowCredIds.get(group).add(cred);
					}
					if (group == 3) {
						group = 2;
						curShowCredIds.get(group).add(cred);
					}
					if (group == 4) {
						group = 3;
						curShowCredIds.get(group).add(cred);
					}
					if (group == 9) {
						group = 4;
						curShowCredIds.get(group).add(cred);
					}

				}
			}
		} else {
			curShowCredIds.clear();
		}
	}

	/**
	 * Puts one entry per child for each group, all GONE or all VISIBLE depending on isHavePic;
	 * keys are child positions 0 to size-1.
	 */
	private void getShowData() {

		for (int i = 0; i < curShowCredIds.size(); i++) {
			HashMap<Integer, Integer> item = new HashMap<Integer, Integer>();
			for (int j = 0; j < curShowCredIds.get(i).size(); j++) {
				if (isHavePic == false) {
					item.put(j, GONE);
				} else if (isHavePic == true) {
					item.put(j, VISIBLE);
				}
			}
			isHaveImage.put(i, item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch replaces only the tapped row's state and redraws the list through
		// notifyDataSetChanged.
		if (requestCode == REC_CODE_DANZHENG && resultCode == RESULT_OK && groupPositionItem >= 0) {
			HashMap<Integer, Integer> item = isHaveImage
					.get(groupPositionItem);
			item.put(childPositionItem, VISIBLE);
			isHaveImage.put(groupPositionItem, item);
			mAdapter.notifyDataSetChanged();
		}
		if (requestCode == REC_CODE_DANZHENG&& resultCode == RESULT_NOT && groupPositionItem >= 0) {
			HashMap<Integer, Integer> item = isHaveImage
					.get(groupPositionItem);
			item.put(childPositionItem, GONE);
			isHaveImage.put(groupPositionItem, item);
			mAdapter.notifyDataSetChanged();
		}
		// The edit branch regroups the new IDs and resets every icon to GONE. Each imageID still
		// in the list is then marked VISIBLE at its new position, and each one that was dropped
		// has its photo folder deleted.
		if (requestCode == REC_CODE_MODIFY) {
			SHOW_CREDS = data.getLongArrayExtra("modifyId");
			refreshGroupData(SHOW_CREDS);
			isHavePic = false;
			getShowData();
			// 删除文件夹
			System.out.println(imageID.length + "");
			for (int i = 0; i < imageID.length; i++) {
				if (iscontent(imageID[i], SHOW_CREDS)) {
					// Same group mapping as refreshGroupData; indexOf finds the boxed Long by
					// value equality.
					int group = getConfig().CRED_GROUP_MAP.get(imageID[i]);
					if (group == 0) {
						group = 0;
						int childNew = curShowCredIds.get(group).indexOf(
								imageID[i]);
						HashMap<Integer, Integer> checkItem = isHaveImage
								.get(group);
						checkItem.put(childNew, VISIBLE);
						isHaveImage.put(group, checkItem);

					}

					if (group == 1) {
						group = 1;
						int childNew = curShowCredIds.get(group).indexOf(
								imageID[i]);
						HashMap<Integer, Integer> checkItem = isHaveImage
								.get(group);
						checkItem.put(childNew, VISIBLE);
						isHaveImage.put(group, checkItem);

					}
					if (group == 3) {
						group = 2;
						int childNew = curShowCredIds.get(group).indexOf(
								imageID[i]);
						HashMap<Integer, Integer> checkItem = isHaveImage
								.get(group);
						checkItem.put(childNew, VISIBLE);
						isHaveImage.put(group, checkItem);
					}
					if (group == 4) {
						group = 3;
						int childNew = curShowCredIds.get(group)
								.indexOf(imageID[i]);
						HashMap<Integer, Integer> checkItem = isHaveImage
								.get(group);
						checkItem.put(childNew, VISIBLE);
						isHaveImage.put(group, checkItem);

					}
					if (group == 9) {
						group = 4;
						int childNew = curShowCredIds.get(group)
								.indexOf(imageID[i]);
						HashMap<Integer, Integer> checkItem = isHaveImage
								.get(group);
						checkItem.put(childNew, VISIBLE);
						isHaveImage.put(group, checkItem);

					}
				} else {
					// Folder layout: external
					// storage/msurvey/registNo/pathCheck()+checkId/chakan/mType/id, deleted with
					// all its contents.
					String s = getConfig().CRED_DIC.get(imageID[i]);
					String mPath = String.valueOf(imageID[i]);
					new AlertDialog.Builder(DefaultPicActivityNew.this);
					CheckInfo info = getGlobalCheckInfo();
					File f = new File(
							Environment.getExternalStorageDirectory(), "msurvey"
									+ "/" + info.registNo + "/" + pathCheck()
									+ getCheckId() + "/chakan" + "/" + mType
									+ "/" + mPath);

					System.out.println(f.getPath());
					deleteFile(f);
				}

			}
			// The list changed, so the adapter is rebuilt. This listener sends only type, the
			// putExtra extras and itemId, without istakepic, methold or code.
			mAdapter = new ExpandBaseAdapter();
			ExpandableListView exList = (ExpandableListView) findViewById(R.id.layoutExListView);
			exList.setAdapter(mAdapter);

			exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					groupPositionItem = groupPosition;
					childPositionItem = childPosition;
					Intent intent = new Intent();
					intent.putExtra("type", mType);
					putExtra(intent);
					mPressId = curShowCredIds.get(groupPosition).get(
							childPosition);// 返回选中id号
					System.out.println(mPressId);
					intent.putExtra("itemId", String.valueOf(mPressId));
					putExtra(intent);
					intent.setClass(DefaultPicActivityNew.this,
							CameraActivity.class);
					startActivityForResult(intent, REC_CODE_DANZHENG);
					return false;
				}
			});

		}
	}

	/**
	 * Linear search; returns on the first match and gives false for an empty array.
	 */
	private boolean iscontent(long value, long[] idNumber) {
		boolean found = false;
		for (int i = 0; i < idNumber.length; i++) {
			if (value == idNumber[i]) {
				found = true;
				return found;
			}
		}
		return found;
	}

	/**
	 * Deletes children depth first and then the entry itself, because File.delete fails on a
	 * directory that still has files.
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			System.out.println("所删除的文件不存在！" + '\n');
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads curShowCredIds and isHaveImage live, so notifyDataSetChanged is enough after changing
	 * them; getChild, getGroup and the ID methods just return 0.
	 */
	private class ExpandBaseAdapter extends BaseExpandableListAdapter {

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
			// Reuses the recycled row view when one is given and inflates only when none is.
			if (convertView == null) {
				convertView = View.inflate(DefaultPicActivityNew.this,
						R.layout.childitem, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.child_title);
			String cred_name = "";
			if (curShowCredIds.size() != 0) {
				cred_name = getConfig().CRED_DIC.get(curShowCredIds.get(
						groupPosition).get(childPosition));
			}
			// A missing name leaves whatever text the reused view already holds.
			if (cred_name != null) {
				tv.setText(cred_name);
			}
			ImageView img = (ImageView) convertView
					.findViewById(R.id.camera_img);
			// Picks the folder by mGroup: 1 gives checkId with "chakan", 2 gives setlossId with
			// "dingsun", 3 gives setlossId with "hesun". Any other value leaves both null, and the
			// path then contains "null". Example for mGroup 2, mType "01", code 101:
			// "msurvey/<registNo>/<pathCheck()><setlossId>/dingsun/01/101", passed with the row's
			// ImageView to picFilePotoTool.
			if (isHaveImage.size() != 0) {
				CheckInfo info = getGlobalCheckInfo();
				String mIdPath = null;
				String group = null;
				if (mGroup == 1) {
	                  mIdPath = String.valueOf(getCheckId());
	                  group = "chakan";
	                  }else if(mGroup ==2){
	                	  group = "dingsun";
	                	  mIdPath = String.valueOf(getSetlossId());
	                  }else if(mGroup ==3){
	                	  mIdPath = String.valueOf(getSetlossId());
	                	  group = "hesun";
	                  }
				picFilePotoTool("msurvey" + "/" + info.registNo + "/"
						+ pathCheck() + mIdPath + "/"
						+ group + "/" + mType
						+ "/"
						+ curShowCredIds.get(groupPosition).get(childPosition),
						img);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			// Returns 0 while curShowCredIds is still empty before the first response, so the five
			// group headers can render with no children.
			if (groupPosition < curShowCredIds.size()
					&& curShowCredIds.get(groupPosition) != null) {
				count = curShowCredIds.get(groupPosition).size();
			}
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
			if (groupPosition >= 0 && groupPosition < GROUP_TITLE.length) {
				groupTitle = GROUP_TITLE[groupPosition];
			}
			return CustGroupView.getView(DefaultPicActivityNew.this, groupTitle,
					groupPosition, isExpanded, convertView, parent);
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

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	/**
	 * 获取查勘默认单证照片接口
	 */
	private void getDefaultCheckPhotoID() {
		NetTask taskDefaultPic = new NetTask("0103012") {


			@Override
			protected void onResponse(NetTask task, Element result) {
				Element FileTypeSetList = XMLHelper.getSub(result, "photoList");
				NodeList list = FileTypeSetList.getElementsByTagName("photo");
				List<Long> listSurveyId = new ArrayList<Long>();
				for (int j = 0; j < list.getLength(); j++) {
					Element e = (Element) list.item(j);
					String photoType = XMLHelper.get(e, "photoType");
					String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
					String str_id = XMLHelper.get(e, "photoId");
					// mType is reused as a per-photo folder name; any other type keeps "1", whose
					// length of 1 skips the photo.
					mType = "1";
					if (photoType.equals("61")) {
						mType = "01";
					}
					if (photoType.equals("62")) {
						mType = "02";
					}
					if (photoType.equals("63")) {
						mType = "99";
					}
					System.out.println("mTypedsdsdsddd:" + mType);
					if (mType.length() > 1) {
						long fileTypeCode = XMLHelper.getL(e, "filetypecode");
						listSurveyId.add(fileTypeCode);
						CheckInfo info = getGlobalCheckInfo();
						File f = new File(Environment.getExternalStorageDirectory(), "msurvey"
								+ "/" + info.registNo + "/" + pathCheck()
								+ getCheckId() + "/chakan" + "/" + mType + "/"
								+ fileTypeCode);
						// The folder has to exist before getPhotoDate writes the image into it.
						if (!f.exists()) {
							f.mkdirs();
						}
						photoFileList.add(f);
						photoServerIdList.add(str_id);
						photoIdList.add(str_photoId);
					}
				}
				SHOW_CREDS = new long[listSurveyId.size()];
				for (int i = 0; i < listSurveyId.size(); i++) {
					SHOW_CREDS[i] = listSurveyId.get(i);
				}
				// Starts the download chain only if a queued photo has not been fetched; each
				// response then requests the next one.
				if (mPhontoPos < photoFileList.size()) {
					getPhotoDate();
					mPhontoPos = mPhontoPos + 1;
				}
				SHOW_CREDS = change(SHOW_CREDS);
				System.out.println(SHOW_CREDS.toString());
				refreshGroupData(SHOW_CREDS);
				// Every listed row is shown as photographed, unlike getShowData.
				getShowAllData();
				Intent intent = getIntent();
		        // Restores the type from the intent, because the loop above overwrote mType.
		        mType = intent.getStringExtra("type");
				mAdapter = new ExpandBaseAdapter();
				ExpandableListView exList = (ExpandableListView) findViewById(R.id.layoutExListView);
				exList.setAdapter(mAdapter);
				exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						groupPositionItem = groupPosition;
						childPositionItem = childPosition;
						Intent intent = new Intent();
						intent.putExtra("type", mType);
						putExtra(intent);
						mPressId = curShowCredIds.get(groupPosition).get(
								childPosition);// 返回选中id号
						intent.putExtra("itemId", String.valueOf(mPressId));
						intent.putExtra("istakepic", 1);
						intent.putExtra("isHide", 1);
						putExtra(intent);
						intent.setClass(DefaultPicActivityNew.this,
								CameraActivity.class);
						startActivityForResult(intent, REC_CODE_DANZHENG);
						return false;
					}
				});
			}
		};
		// taskId is sent, empty, only for group 1.
		if (mGroup == 1) {
			taskDefaultPic.addParameter("taskId", "");
		}
		mCheckInfo = getGlobalCheckInfo();
		taskDefaultPic.addParameter("registNo", mCheckInfo.registNo);
		sendTask(taskDefaultPic);
	}

	/**
	 * Same flow as the check loader, but for types 81, 82 and 83 and into setlossId/dingsun
	 * folders.
	 */
	private void getDefaultLossPhotoID() {
		NetTask taskDefaultPic = new NetTask("0103012") {

			@Override
			protected void onResponse(NetTask task, Element result) {
				Element FileTypeSetList = XMLHelper.getSub(result, "photoList");
				NodeList list = FileTypeSetList.getElementsByTagName("photo");
				List<Long> listLossId = new ArrayList<Long>();
				for (int j = 0; j < list.getLength(); j++) {
					Element e = (Element) list.item(j);
					String photoType = XMLHelper.get(e, "photoType");
					String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
					String str_id = XMLHelper.get(e, "photoId");
					mType = "1";
					if (photoType.equals("81")) {
						mType = "01";
					}
					if (photoType.equals("82")) {
						mType = "02";
					}
					if (photoType.equals("83")) {
						mType = "99";
					}
					if (mType.length() > 1) {
						long fileTypeCode = XMLHelper.getL(e, "filetypecode");
						listLossId.add(fileTypeCode);
						CheckInfo info = getGlobalCheckInfo();
						File f = new File(Environment.getExternalStorageDirectory(), "msurvey"
								+ "/" + info.registNo + "/" + pathCheck()
								+ getSetlossId() + "/dingsun" + "/" + mType + "/"
								+ fileTypeCode);
						if (!f.exists()) {
							f.mkdirs();
						}
						photoFileList.add(f);
						photoServerIdList.add(str_id);
						photoIdList.add(str_photoId);
					}
				}
				SHOW_CREDS = new long[listLossId.size()];

				for (int i = 0; i < listLossId.size(); i++) {
					SHOW_CREDS[i] = listLossId.get(i);
				}
				
				if (mPhontoPos < photoFileList.size()) {
					getPhotoDate();
					mPhontoPos = mPhontoPos + 1;
				}
                SHOW_CREDS = change(SHOW_CREDS);
				refreshGroupData(SHOW_CREDS);
				getShowAllData();
				Intent intent = getIntent();
		        mType = intent.getStringExtra("type");
		        System.out.println("mTypelllll:"+mType);
				mAdapter = new ExpandBaseAdapter();
				ExpandableListView exList = (ExpandableListView) findViewById(R.id.layoutExListView);
				exList.setAdapter(mAdapter);

				exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						groupPositionItem = groupPosition;
						childPositionItem = childPosition;
						Intent intent = new Intent();
						intent.putExtra("type", mType);
						putExtra(intent);
						mPressId = curShowCredIds.get(groupPosition).get(
								childPosition);// 返回选中id号
						intent.putExtra("itemId", String.valueOf(mPressId));
						intent.putExtra("istakepic", 1);
						intent.putExtra("isHide", 1);
						putExtra(intent);
						intent.setClass(DefaultPicActivityNew.this,
								CameraActivity.class);
						startActivityForResult(intent, REC_CODE_DANZHENG);
						return false;
					}
				});

			}
		};
		mCheckInfo = getGlobalCheckInfo();
		taskDefaultPic.addParameter("registNo", mCheckInfo.registNo);
		sendTask(taskDefaultPic);
	}

	/**
	 * 获取照片二进制数据下载接口
	 */
	private void getPhotoDate() {
		// Taken at call time as finals, so each response writes into the folder of the photo it
		// asked for, even after mPhontoPos has moved on.
		final File f = photoFileList.get(mPhontoPos);
		final String str_photoId = photoIdList.get(mPhontoPos);
		final String str_id = photoServerIdList.get(mPhontoPos);
		NetTask taskPhotoDate = new NetTask("0103014") {


			@Override
			protected void onResponse(NetTask task, Element result) {
				// The next request is sent before this image is decoded. With two photos, index 0
				// is sent and the position becomes 1; its response sends index 1 and the position
				// becomes 2; the next response finds 2 < 2 false and the chain stops.
				if (mPhontoPos < photoFileList.size()) {
					getPhotoDate();
					mPhontoPos = mPhontoPos + 1;
				}
				Element subs = XMLHelper.getSub(result, "photo");
				String str_photo = XMLHelper.get(subs, "imageDataBase64");
				try {
					byte[] photoInfo = Base64.decode(str_photo);
					Bitmap mBitmap = Bytes2Bimap(photoInfo);
					// File name is "pic-<checkPhotoOrder>-picc.jpg" inside the photo's folder.
					File CurrentPic = new File(f, "pic" + "-" + str_photoId
							+ "-" + "picc" + ".jpg");
					// If checkPhotoOrder holds path separators or "..", the canonical parent is no
					// longer the photo folder, so the image is skipped without being written.
					File picDir = CurrentPic.getCanonicalFile().getParentFile();
					if (picDir == null
							|| !picDir.equals(f.getCanonicalFile())) {
						return;
					}
					ImageTool.writeJpeg(mBitmap, CurrentPic, 80);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
		taskPhotoDate.addParameter("photoId", str_id);
		sendTask(taskPhotoDate);
	}

	/**
	 * Same shape as getShowData, but marks every row VISIBLE no matter what isHavePic holds.
	 */
	private void getShowAllData() {
		for (int i = 0; i < curShowCredIds.size(); i++) {
			HashMap<Integer, Integer> item = new HashMap<Integer, Integer>();
			for (int j = 0; j < curShowCredIds.get(i).size(); j++) {
				item.put(j, VISIBLE);
			}
			isHaveImage.put(i, item);
		}
	}

}
