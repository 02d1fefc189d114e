/*
 * Builds a five-group expandable list of document-type IDs for one registration number and tracks,
 * for each item, whether it has photos (status 0) or not (8). onCreate picks a loader from the
 * application state and mGroup. getDefaultID asks the server for default types, lets a saved
 * selection replace them and scans folders on external storage. The two photo-list loaders read
 * the server's photos, create one folder per photo and download the images one at a time through
 * getPhotoDate. Each loader fills curShowCredIds through refreshGroupData, then fills the status
 * map, then installs a new ExpandBaseAdapter whose child clicks open CameraActivity. Camera and
 * modify results update SHOW_CREDS, curShowCredIds and isHaveImage, and onPause and the back
 * button write the selection into the shared CheckInfo.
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

/**
 * Extends BaseActivity, from which mGroup, getConfig, getGlobalCheckInfo, sendTask, putExtra,
 * pathCheck and the toolbar helpers used here are inherited.
 */
public class DefaultPicActivity extends BaseActivity {
    /**
     * Same numbers as View.VISIBLE and View.GONE; the status maps below hold them as the literals
     * 0 and 8 rather than through these constants.
     */
    private static final int VISIBLE = 0X00;
    private static final int GONE = 8;

    /**
     * One title per display group. Its length of five fixes getGroupCount and the number of inner
     * lists refreshGroupData creates, so config groups 0, 1, 3, 4 and 9 must keep landing on
     * indexes 0 to 4.
     */
    public static String[] GROUP_TITLE = { "基本单证", "车辆单证",
            "财产单证", "事故证明单证类型", "其他单证类型" };
    /**
     * Created only when the application state is 1; otherwise it stays null and no listener is
     * attached.
     */
    private ToolBarItem mModify;
    private ToolBarItem mCommit;
    // 审勘请求码
    private static final int REC_CODE_DANZHENG = 1;
    /**
     * Request code for ModifyDefaultPicActivity; its result is handled whenever data is non-null,
     * whatever the result code.
     */
    private static final int REC_CODE_MODIFY = 2;
    /**
     * Class-local result codes compared with what CameraActivity returns: 3 marks the clicked item
     * as having photos and 4 as having none. They are separate from the platform's
     * Activity.RESULT_OK.
     */
    private static final int RESULT_OK = 3;
    private static final int RESULT_NOT = 4;
    /**
     * The selected document-type IDs in the order they are grouped. It stays null until a loader's
     * response arrives, which onPause and the back button check before saving.
     */
    private long[] SHOW_CREDS;
    private String mType; // 01、02、99三种任务类型
    /**
     * Maps each numeric ID to the code string the server sent, so a code such as "0101", parsed to
     * 101, still reaches CameraActivity as "0101". Only getDefaultID fills it.
     */
    private Map<Long, String> codeMap;
    /**
     * Maps each numeric ID to the server's hasPhoto value, which onPause passes to documentInfo.
     * It stays null on the state-3 paths, and onPause then skips saving.
     */
    private Map<Long, String> hasPhotoMap;
    /**
     * Picks 0 or 8 in getShowData. The shown code only ever sets it to false, so getShowData marks
     * every item 8.
     */
    private boolean isHavePic = false;
    /**
     * Five lists, one per GROUP_TITLE entry; the adapter's groupPosition and childPosition index
     * straight into it.
     */
    private List<List<Long>> curShowCredIds = new ArrayList<List<Long>>();
    /**
     * Maps each group index to a map from child index to status: 0 when the item has photos, 8
     * when it has none. Its keys mirror positions in curShowCredIds, so it must be rebuilt
     * whenever curShowCredIds is.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> isHaveImage = new HashMap<Integer, HashMap<Integer, Integer>>();
    /**
     * IDs known to have photos. It is set from the folder scan in getDefaultID, or from the
     * status-0 items when the modify button is pressed, and is then compared with the new
     * selection after modification.
     */
    private long[] imageID = {};
    /**
     * Position of the last clicked child, read back in onActivityResult. It is -1 until a click,
     * so a camera result that arrives without a click is ignored.
     */
    private int groupPositionItem = -1;
    private int childPositionItem = -1;
    /**
     * Document ID of the last clicked child.
     */
    private long mPressId = -1;
    ExpandBaseAdapter mAdapter;
    /**
     * Set just before the photo-list requests to read the registration number.
     */
    private CheckInfo mCheckInfo;
    /**
     * Index into the three parallel photo lists of the next photo to download; getPhotoDate reads
     * at this index before its caller increments it.
     */
    private int mPhontoPos = 0;
    /**
     * Three lists filled together for each accepted photo: its target folder, its server photoId
     * for the download request, and its checkPhotoOrder used in the saved file name.
     */
    private ArrayList<File> photoFileList = new ArrayList<File>();
    private ArrayList<String> photoServerIdList = new ArrayList<String>();
    private ArrayList<String> photoIdList = new ArrayList<String>();
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.defaultpic);
        setTitle(R.string.defaultpic_title);
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");

        // In state 3 the list comes from the server's photo list: check photos when mGroup is 1,
        // loss photos when it is 2, and nothing for other groups. Any other state loads the
        // default document types.
        if (((MSurvey) getApplication()).state == 3) {
            if (mGroup == 1) {
                getDefaultCheckPhotoID();// 获取默认显示的单证
            } else if (mGroup == 2) {
                getDefaultLossPhotoID();// 获取默认显示的单证
            }
        } else {
            getDefaultID();// 获取默认显示的单证
        }

        // Runs right after the request is sent, so the toolbar exists before the asynchronous
        // response builds the list.
        findView();

    }

    private void findView() {
        // Clears the toolbar, adds the modify item (state 1 only), then adds the back item.
        clearToolBar();

        if (((MSurvey) getApplication()).state == 1) {
            mModify = new ToolBarItem(this, R.string.modifypic);
            addToolBarItem(mModify);
        }
        addBackToolBarItem();
        if (((MSurvey) getApplication()).state == 1) {
            mModify.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Collects the IDs of all items now marked 0, walking groups 0 to 4 and their
                    // children in list order. For example, isHaveImage {0:{0:0,1:8},...} with
                    // curShowCredIds [[101,102],...] yields 101.
                    List<Long> imageIdList = new ArrayList<Long>();
                    System.out.println(isHaveImage.toString());
                    System.out.println(curShowCredIds.toString());
                    for (int i = 0; i < isHaveImage.size(); i++) {
                        for (int j = 0; j < isHaveImage.get(i).size(); j++) {
                            if (isHaveImage.get(i).get(j) == 0) {
                                imageIdList.add(curShowCredIds.get(i).get(j));
                            }
                        }
                    }
                    // The photo-bearing IDs are kept in imageID so the REC_CODE_MODIFY result can
                    // tell which of them were dropped from the selection.
                    imageID = new long[imageIdList.size()];
                    for (int k = 0; k < imageIdList.size(); k++) {
                        imageID[k] = imageIdList.get(k);
                    }
                    Intent intent = new Intent();
                    // Passes the current selection so the modify screen starts from it; the edited
                    // selection comes back under modifyId.
                    intent.putExtra("show", SHOW_CREDS);
                    intent.putExtra("type", mType);
                    intent.setClass(DefaultPicActivity.this,
                            ModifyDefaultPicActivity.class);
                    putExtra(intent);
                    startActivityForResult(intent, REC_CODE_MODIFY);

                }
            });
        }

    }

    private void getDefaultID() {
        // Requests the default document types for this task type. The listed IDs become SHOW_CREDS
        // unless a saved selection for the same type replaces them.
        NetTask taskDefaultPic = new NetTask("0102020") {

            @SuppressWarnings("unused")
            @Override
            protected void onResponse(NetTask task, Element result) {
                Element FileTypeSetList = XMLHelper.getSub(
                        (XMLHelper.getSub(result, "returnVo")),
                        "fileTypeSetList");
                NodeList list = FileTypeSetList
                        .getElementsByTagName("fileTypeSetVo");
                // Sized from the response; an empty list gives an empty array, which onPause then
                // does not save.
                SHOW_CREDS = new long[list.getLength()];
                if (codeMap == null)
                    codeMap = new HashMap<Long, String>();
                if (hasPhotoMap == null)
                    hasPhotoMap = new HashMap<Long, String>();
                // The maps are reused and cleared so only this response's codes remain.
                codeMap.clear();
                hasPhotoMap.clear();
                for (int j = 0; j < list.getLength(); j++) {
                    Element e = (Element) list.item(j);
                    String code = XMLHelper.get(e, "fileTypeCode");
                    String hasPhoto = XMLHelper.get(e, "hasPhoto");
                    // Long.valueOf throws on a non-numeric code, which ends the handler before the
                    // list is built.
                    long codes = Long.valueOf(code);
                    SHOW_CREDS[j] = codes;
                    codeMap.put(codes, code);
                    hasPhotoMap.put(codes, hasPhoto);
                }
                // Reads the shared per-claim CheckInfo, whose danZhengList holds the selection
                // saved by onPause or the back button.
                CheckInfo info = getGlobalCheckInfo();
                inputDocumentInfo();
                // danZhengList keeps one array per task type (see onPause). Type "01" reads slot 0
                // here, "02" reads slot 1 and "99" reads slot 2. A non-empty saved array replaces the
                // server default below.
                List<long[]> list_danzheng = info.danZhengList;
                long[] ids = null;
                if (list_danzheng.size() > 0) {
                    if (mType.equals("01")) {
                        ids = list_danzheng.get(0);
                    } else if (mType.equals("02")) {
                        ids = list_danzheng.get(1);
                    } else if (mType.equals("99")) {
                        ids = list_danzheng.get(2);
                    }
                }
                if (ids != null && ids.length != 0) {
                    SHOW_CREDS = ids;
                }
                System.out.println("SHOW_CREDS2---" + SHOW_CREDS.toString());



                // Groups the IDs first, then marks every item 8 because isHavePic is false. The
                // folder scan below can therefore only switch items to 0.
                refreshGroupData(SHOW_CREDS);
                getShowData();
                // The disk scan runs only when a saved selection was applied. A first visit that
                // uses the server defaults leaves every item at 8.
                if (ids != null && ids.length != 0) {
                    String photoPath = "";
                    if (mGroup == 1) {
                        photoPath = String.valueOf(getCheckId()) + "/chakan";
                    }
                    if (mGroup == 2) {
                        photoPath = String.valueOf(getSetlossId()) + "/dingsun";
                    }
                    // The folder is external storage/msurvey/<registNo>/<pathCheck()><id>/chakan
                    // or dingsun/<type>, with one subfolder per document ID. photoPath is empty
                    // when mGroup is neither 1 nor 2.
                    String path = "msurvey/" + info.registNo + "/"
                            + pathCheck() + photoPath + "/" + mType;
                    File f = new File(Environment.getExternalStorageDirectory(),
                            path);
                    String[] imagelist;
                    if (f.exists()) {
                        List<Long> idpath = new ArrayList<Long>();

                        // Each subfolder name is parsed as a long ID and kept only if the
                        // subfolder lists at least one entry. For example, subfolders 101 (two
                        // files) and 205 (empty) give imageID {101}.
                        String[] filelist = f.list();
                        for (int z = 0; z < filelist.length; z++) {
                            imagelist = new File(Environment
                                    .getExternalStorageDirectory(), path + "/"
                                    + filelist[z]).list();
                            if (imagelist.length > 0)
                                idpath.add(Long.valueOf(filelist[z]));

                        }

                        // imageID keeps its previous value when no subfolder has files.
                        if (idpath.size() > 0) {
                            imageID = new long[idpath.size()];
                            for (int k = 0; k < idpath.size(); k++) {
                                imageID[k] = idpath.get(k);
                            }
                        }

                    }
                    // For each ID on disk that is still selected, finds its display group (config
                    // group 0, 1, 3, 4 or 9 gives index 0 to 4) and its child position, then sets
                    // that status to 0. IDs not in SHOW_CREDS are ignored here.
                    if (imageID.length != 0 || imageID != null) {
                        for (int m = 0; m < imageID.length; m++) {
                            if (iscontent(imageID[m], SHOW_CREDS)) {
                                int group = getConfig().CRED_GROUP_MAP
                                        .get(imageID[m]);
                                if (group == 0) {
                                    group = 0;
                                    // indexOf boxes the long to a Long so it matches the stored
                                    // values. Because the ID is in SHOW_CREDS and has a group,
                                    // refreshGroupData has already put it in this list.
                                    int childNew = curShowCredIds.get(group)
                                            .indexOf(imageID[m]);
                                    HashMap<Integer, Integer> checkItem = isHaveImage
                                            .get(group);
                                    checkItem.put(childNew, 0);
                                    isHaveImage.put(group, checkItem);
                                }
                                if (group == 1) {
                                    group = 1;
                                    int childNew = curShowCredIds.get(group)
                                            .indexOf(imageID[m]);
                                    HashMap<Integer, Integer> checkItem = isHaveImage
                                            .get(group);
                                    checkItem.put(childNew, 0);
                                    isHaveImage.put(group, checkItem);
                                }
                                if (group == 3) {
                                    group = 2;
                                    int childNew = curShowCredIds.get(group)
                                            .indexOf(imageID[m]);
                                    HashMap<Integer, Integer> checkItem = isHaveImage
                                            .get(group);
                                    checkItem.put(childNew, 0);
                                    isHaveImage.put(group, checkItem);
                                }
                                if (group == 4) {
                                    group = 3;
                                    int childNew = curShowCredIds.get(group)
                                            .indexOf(imageID[m]);
                                    HashMap<Integer, Integer> checkItem = isHaveImage
                                            .get(group);
                                    checkItem.put(childNew, 0);
                                    isHaveImage.put(group, checkItem);
                                }
                                if (group == 9) {
                                    group = 4;
                                    int childNew = curShowCredIds.get(group)
                                            .indexOf(imageID[m]);
                                    HashMap<Integer, Integer> checkItem = isHaveImage
                                            .get(group);
                                    checkItem.put(childNew, 0);
                                    isHaveImage.put(group, checkItem);
                                }
                            }

                        }
                    }
                }
                // A new adapter is set each time so the list shows the rebuilt curShowCredIds and
                // isHaveImage.
                mAdapter = new ExpandBaseAdapter();
                ExpandableListView exList = (ExpandableListView) findViewById(R.id.layoutExListView);
                exList.setAdapter(mAdapter);
                exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                            View v, int groupPosition, int childPosition,
                            long id) {
                        // Remembers the clicked position so onActivityResult knows which status to
                        // change.
                        groupPositionItem = groupPosition;
                        childPositionItem = childPosition;
                        Intent intent = new Intent();
                        intent.putExtra("type", mType);
                        putExtra(intent);
                        // Looks up the document ID and its original code string; both go to
                        // CameraActivity as strings.
                        mPressId = curShowCredIds.get(groupPosition).get(
                                childPosition);
                        String code = codeMap.get(mPressId);
                        intent.putExtra("itemId", String.valueOf(mPressId));
                        intent.putExtra("code", code);
                        intent.setClass(DefaultPicActivity.this,
                                CameraActivity.class);
                        startActivityForResult(intent, REC_CODE_DANZHENG);
                        return false;
                    }
                });
            }
        };
        // Request parameters: the task type as damageCaseCode, the registration number, and mGroup
        // as taskType.
        taskDefaultPic.addParameter("damageCaseCode", mType);
        taskDefaultPic.addParameter("registNo", getGlobalCheckInfo().registNo);
        taskDefaultPic.addParameter("taskType", Integer.valueOf(mGroup));

        // The response handler runs later; until it does, SHOW_CREDS and the adapter are unset.
        sendTask(taskDefaultPic);
    }

    /**
     * Rebuilds curShowCredIds as five lists, placing each ID by its CRED_GROUP_MAP value and
     * keeping the order of creds. For example, {101, 205, 910} mapped to groups 0, 3 and 9 gives
     * [[101], [], [205], [], [910]]. IDs with no map entry, or with a group outside 0, 1, 3, 4 and
     * 9, are left out, and a null creds leaves the list empty.
     */
    private void refreshGroupData(long[] creds) {
        if (creds != null) {
            curShowCredIds.clear();
            for (int i = 0; i < GROUP_TITLE.length; i++) {
                curShowCredIds.add(new ArrayList<Long>());
            }
            for (long cred : creds) {
                if (getConfig().CRED_GROUP_MAP.get(cred) != null) {
                    // 配置分组 0、1、3、4、9 对应显示分组 0 到 4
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
     * Resets isHaveImage to one map per group with every child set to 8 (or 0 if isHavePic were
     * true); the entry for each group index is replaced.
     */
    private void getShowData() {
        for (int i = 0; i < curShowCredIds.size(); i++) {
            HashMap<Integer, Integer> item = new HashMap<Integer, Integer>();
            for (int j = 0; j < curShowCredIds.get(i).size(); j++) {
                if (isHavePic == false) {
                    item.put(j, 8);
                } else if (isHavePic == true) {
                    item.put(j, 0);
                }
            }
            isHaveImage.put(i, item);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result 3 marks the clicked item as having photos, and result 4 below marks it as
        // having none. The adapter is notified so the row redraws.
        if (requestCode == REC_CODE_DANZHENG && resultCode == RESULT_OK && groupPositionItem >= 0) {
            HashMap<Integer, Integer> item = isHaveImage.get(groupPositionItem);
            item.put(childPositionItem, 0);
            isHaveImage.put(groupPositionItem, item);
            mAdapter.notifyDataSetChanged();
        }
        if (requestCode == REC_CODE_DANZHENG && resultCode == RESULT_NOT && groupPositionItem >= 0) {
            HashMap<Integer, Integer> item = isHaveImage.get(groupPositionItem);
            item.put(childPositionItem, 8);
            isHaveImage.put(groupPositionItem, item);
            mAdapter.notifyDataSetChanged();
        }
        // After modification: takes the new selection, regroups it, resets every item to 8, then
        // restores 0 for each earlier photo-bearing ID that is still selected.
        if (requestCode == REC_CODE_MODIFY && data != null) {
            SHOW_CREDS = data.getLongArrayExtra("modifyId");
            refreshGroupData(SHOW_CREDS);

            isHavePic = false;
            getShowData();
            System.out.println(imageID.length + "");
            // imageID is the snapshot taken when the modify button was pressed.
            for (int i = 0; i < imageID.length; i++) {
                if (iscontent(imageID[i], SHOW_CREDS)) {
                    int group = getConfig().CRED_GROUP_MAP.get(imageID[i]);
                    if (group == 0) {
                        group = 0;
                        int childNew = curShowCredIds.get(group).indexOf(
                                imageID[i]);
                        HashMap<Integer, Integer> checkItem = isHaveImage
                                .get(group);
                        checkItem.put(childNew, 0);
                        isHaveImage.put(group, checkItem);
                    }
                    if (group == 1) {
                        group = 1;
                        int childNew = curShowCredIds.get(group).indexOf(
                                imageID[i]);
                        HashMap<Integer, Integer> checkItem = isHaveImage
                                .get(group);
                        checkItem.put(childNew, 0);
                        isHaveImage.put(group, checkItem);
                    }
                    if (group == 3) {
                        group = 2;
                        int childNew = curShowCredIds.get(group).indexOf(
                                imageID[i]);
                        HashMap<Integer, Integer> checkItem = isHaveImage
                                .get(group);
                        checkItem.put(childNew, 0);
                        isHaveImage.put(group, checkItem);
                    }
                    if (group == 4) {
                        group = 3;
                        int childNew = curShowCredIds.get(group).indexOf(
                                imageID[i]);
                        HashMap<Integer, Integer> checkItem = isHaveImage
                                .get(group);
                        checkItem.put(childNew, 0);
                        isHaveImage.put(group, checkItem);
                    }
                    if (group == 9) {
                        group = 4;
                        int childNew = curShowCredIds.get(group).indexOf(
                                imageID[i]);
                        HashMap<Integer, Integer> checkItem = isHaveImage
                                .get(group);
                        checkItem.put(childNew, 0);
                        isHaveImage.put(group, checkItem);
                    }
                } else {
                    // Each photo-bearing ID that was removed from the selection gets its own
                    // confirmation dialog; confirming deletes that ID's folder and everything in
                    // it.
                    String name = getConfig().CRED_DIC.get(imageID[i]);
                    final String mPath = String.valueOf(imageID[i]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(android.R.string.dialog_alert_title);
                    builder.setMessage("原单证(" + name + ")下存在照片，是否删除？");
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    CheckInfo info = getGlobalCheckInfo();
                                    // The path uses dingsun with the loss ID when mGroup is 2 and
                                    // chakan with the check ID otherwise, and ends in the type and
                                    // the removed ID.
                                    File f = new File(
                                            Environment
                                                    .getExternalStorageDirectory(),
                                            "msurvey/" + info.registNo + "/"
                                                    + pathCheck()
                                                    + (mGroup == 2 ? getSetlossId() + "/dingsun/"
                                                            : getCheckId() + "/chakan/")
                                                    + mType
                                                    + "/" + mPath);
                                    System.out.println(f.getPath());
                                    deleteFile(f);
                                }
                            });
                    builder.setNegativeButton(R.string.back,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                }

            }

            // The list is rebuilt at once; dialogs answered later delete files but do not change
            // the statuses set above.
            mAdapter = new ExpandBaseAdapter();
            ExpandableListView exList = (ExpandableListView) findViewById(R.id.layoutExListView);
            exList.setAdapter(mAdapter);
            exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent,
                        View v, int groupPosition, int childPosition, long id) {
                    groupPositionItem = groupPosition;
                    childPositionItem = childPosition;
                    Intent intent = new Intent();
                    intent.putExtra("type", mType);
                    putExtra(intent);
                    mPressId = curShowCredIds.get(groupPosition).get(
                            childPosition);
                    System.out.println(mPressId);
                    intent.putExtra("itemId", String.valueOf(mPressId));
                    intent.putExtra("code", codeMap.get(mPressId));
                    putExtra(intent);
                    intent.setClass(DefaultPicActivity.this,
                            CameraActivity.class);
                    startActivityForResult(intent, REC_CODE_DANZHENG);
                    return false;
                }
            });
        }

    }

    /**
     * Linear search that returns true at the first match; an empty array returns false.
     */
    private boolean iscontent(long a, long[] idNumber) {
        boolean z;
        for (int i = 0; i < idNumber.length; i++) {
            if (a == idNumber[i]) {
                z = true;
                return z;
            }

        }
        z = false;
        return z;
    }

    /**
     * Deletes depth-first, removing each child before its directory, because File.delete fails on
     * a directory that still has entries. A missing path only prints a message.
     */
    private void deleteFile(File file) {

        if (file.exists()) {
            // 判断文件是否存在
            if (file.isFile()) {
                // 判断是否是文件
                file.delete();
                // 删除文件
            } else if (file.isDirectory()) {
                // 否则如果它是一个目录
                File[] files = file.listFiles();
                // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {
                    // 遍历目录下所有的文件
                    deleteFile(files[i]);
                    // 把每个文件用这个方法进行迭代
                }
            }
            file.delete();
            // 删除文件夹
        } else {
            System.out.println("所删除的文件不存在！" + '\n');
        }

    }

    /**
     * Adapter whose rows are built from the activity's curShowCredIds and isHaveImage. getGroup,
     * getChild and both ID methods return 0.
     */
    private class ExpandBaseAdapter extends BaseExpandableListAdapter {

        public ExpandBaseAdapter() {
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            String groupTitle = "";
            // A position outside GROUP_TITLE gets an empty title.
            if (groupPosition >= 0 && groupPosition < GROUP_TITLE.length) {
                groupTitle = GROUP_TITLE[groupPosition];
            }
            return CustGroupView.getView(DefaultPicActivity.this, groupTitle,
                    groupPosition, isExpanded, convertView, parent);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return 0;
        }

        @Override
        public int getGroupCount() {
            // The group count is always five, including groups with no children.
            return GROUP_TITLE.length;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {

            View view = null;
            // Reuses the recycled row when one is given.
            if (convertView == null) {
                view = View.inflate(DefaultPicActivity.this,
                        R.layout.childitem, null);
            } else {
                view = convertView;
            }
            // 显示二级标题
            TextView tv = (TextView) view.findViewById(R.id.child_title);
            String credName = "";
            // The row's name is looked up in CRED_DIC by document ID.
            if (curShowCredIds.size() != 0) {
                credName = getConfig().CRED_DIC.get(curShowCredIds.get(
                        groupPosition).get(childPosition));
            }
            if (credName != null) {
                tv.setText(credName);
            }

            // 显示图片
            ImageView img = (ImageView) view.findViewById(R.id.camera_img);
            // The image folder follows the same layout as the scan and download code, with hesun
            // for mGroup 3. picFilePotoTool receives that path and the ImageView.
            if (isHaveImage.size() != 0) {
                CheckInfo info = getGlobalCheckInfo();
                String mIdPath = null;
                String group = null;
                if (mGroup == 1) {
                    mIdPath = String.valueOf(getCheckId());
                    group = "chakan";
                } else if (mGroup == 2) {
                    group = "dingsun";
                    mIdPath = String.valueOf(getSetlossId());
                } else if (mGroup == 3) {
                    mIdPath = String.valueOf(getSetlossId());
                    group = "hesun";
                }
                picFilePotoTool("msurvey" + "/" + info.registNo + "/"
                        + pathCheck() + mIdPath + "/" + group + "/" + mType
                        + "/"
                        + curShowCredIds.get(groupPosition).get(childPosition),
                        img);
            }
            return view;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            // Returns 0 for a group index beyond the lists, for example before any load, when
            // curShowCredIds is empty.
            if (groupPosition < curShowCredIds.size()
                    && curShowCredIds.get(groupPosition) != null) {
                count = curShowCredIds.get(groupPosition).size();
            }
            return count;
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
    protected void onPause() {
        // Outside state 3, saves the selection into CheckInfo before leaving. danZhengList is
        // rebuilt as three arrays, with SHOW_CREDS in the type's slot and empty arrays in the
        // other two, which is the layout getDefaultID reads back.
        if (((MSurvey) getApplication()).state != 3) {

            CheckInfo info = getGlobalCheckInfo();
            List<long[]> list = info.danZhengList;
            list.clear();
            // documentInfos is cleared even when nothing is saved. documentInfo refills it only
            // when a selection and hasPhotoMap exist and the type is 01, 02 or 99; with any other
            // type, danZhengList is left empty.
            getGlobalCheckInfo().documentInfos.clear();
            if (SHOW_CREDS != null && SHOW_CREDS.length > 0) {
                if (hasPhotoMap != null) {
                    if (mType.equals("01")) {
                        list.add(SHOW_CREDS);
                        list.add(new long[] {});
                        list.add(new long[] {});
                        documentInfo(list, mType, hasPhotoMap);
                    } else if (mType.equals("02")) {
                        list.add(new long[] {});
                        list.add(SHOW_CREDS);
                        list.add(new long[] {});
                        documentInfo(list, mType, hasPhotoMap);

                    } else if (mType.equals("99")) {
                        list.add(new long[] {});
                        list.add(new long[] {});
                        list.add(SHOW_CREDS);
                        documentInfo(list, mType, hasPhotoMap);

                    }
                }
            }
        }
        // super.onPause runs last, after the shared state is written.
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // The back button saves the same three-slot danZhengList as onPause, without touching
            // documentInfos, before the base class handles the click.
            if (((MSurvey) getApplication()).state != 3) {
                CheckInfo info = getGlobalCheckInfo();
                List<long[]> list = info.danZhengList;
                list.clear();
                if (SHOW_CREDS != null && SHOW_CREDS.length > 0) {
                    if (mType.equals("01")) {
                        list.add(SHOW_CREDS);
                        list.add(new long[] {});
                        list.add(new long[] {});
                    } else if (mType.equals("02")) {
                        list.add(new long[] {});
                        list.add(SHOW_CREDS);
                        list.add(new long[] {});
                    } else if (mType.equals("99")) {
                        list.add(new long[] {});
                        list.add(new long[] {});
                        list.add(SHOW_CREDS);
                    }
                }
            }
            break;
        }
        super.onClick(v);

    }

    private void getDefaultCheckPhotoID() {
        /**
         * 获取查勘的默示图库标题和ID 入参：registNo String 必填 报案号
         *
         */
        NetTask taskDefaultPic = new NetTask("0103012") {

            @SuppressWarnings("unused")
            @Override
            protected void onResponse(NetTask task, Element result) {
                Element FileTypeSetList = XMLHelper.getSub(result,
                        "photoList");
                NodeList list = FileTypeSetList
                        .getElementsByTagName("photo");
                List<Long> listSurveyId = new ArrayList<Long>();
                for (int j = 0; j < list.getLength(); j++) {
                    Element e = (Element) list.item(j);
                    String photoType = XMLHelper.get(e, "photoType");
                    String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
                    String str_id = XMLHelper.get(e, "photoId");

                    // mType serves as a per-photo scratch value: "1" marks an unknown type, and
                    // only the two-character codes pass the length check below. The intent's type
                    // is restored after the loop.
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
                        // The photo's filetypecode becomes both its document ID and its folder
                        // name; mkdirs creates any missing parent folders.
                        long a = XMLHelper.getL(e, "filetypecode");

                        listSurveyId.add(a);

                        CheckInfo info = getGlobalCheckInfo();
                        File f = new File(
                                Environment.getExternalStorageDirectory(),
                                "msurvey/" + info.registNo + "/" + pathCheck()
                                        + getCheckId() + "/chakan/" + mType
                                        + "/" + a);
                        if (!f.exists()) {
                            f.mkdirs();
                        }

                        // The three lists grow together, so index i refers to the same photo in
                        // each.
                        photoFileList.add(f);
                        photoServerIdList.add(str_id);
                        photoIdList.add(str_photoId);
                    }
                }
                SHOW_CREDS = new long[listSurveyId.size()];
                for (int i = 0; i < listSurveyId.size(); i++) {
                    SHOW_CREDS[i] = listSurveyId.get(i);
                }

                // Starts the download chain with the photo at mPhontoPos; each response then
                // requests the next one.
                if (mPhontoPos < photoFileList.size()) {
                    getPhotoDate();
                    mPhontoPos++;
                }

                SHOW_CREDS = change(SHOW_CREDS);
                System.out.println(SHOW_CREDS.toString());
                refreshGroupData(SHOW_CREDS);
                // Marks every grouped item 0, because each came from a server photo.
                getShowAllData();

                Intent intent = getIntent();
                // Restores the task type from the intent, so clicks pass the caller's type rather
                // than the last photo's.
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
                                childPosition);
                        intent.putExtra("itemId", String.valueOf(mPressId));
                        // The extras istakepic and isHide are set to 1 only on the photo-list
                        // paths.
                        intent.putExtra("istakepic", 1);
                        intent.putExtra("isHide", 1);
                        putExtra(intent);
                        intent.setClass(DefaultPicActivity.this,
                                CameraActivity.class);
                        startActivityForResult(intent, REC_CODE_DANZHENG);
                        return false;
                    }
                });
            }

        };
        // taskId is sent, empty, only for the check group.
        if (mGroup == 1) {
            taskDefaultPic.addParameter("taskId", "");
        }
        mCheckInfo = getGlobalCheckInfo();
        taskDefaultPic.addParameter("registNo", mCheckInfo.registNo);
        sendTask(taskDefaultPic);
    }

    private void getDefaultLossPhotoID() {
        /**
         * 获取定损的默示图库标题和ID 入参：registNo String 必填 报案号
         *
         */
        NetTask taskDefaultPic = new NetTask("0103012") {

            @SuppressWarnings("unused")
            @Override
            protected void onResponse(NetTask task, Element result) {
                Element FileTypeSetList = XMLHelper.getSub(result,
                        "photoList");
                NodeList list = FileTypeSetList
                        .getElementsByTagName("photo");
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
                        long a = XMLHelper.getL(e, "filetypecode");

                        listLossId.add(a);

                        CheckInfo info = getGlobalCheckInfo();
                        File f = new File(
                                Environment.getExternalStorageDirectory(),
                                "msurvey/" + info.registNo + "/" + pathCheck()
                                        + getSetlossId() + "/dingsun/" + mType
                                        + "/" + a);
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
                    mPhontoPos++;
                }

                SHOW_CREDS = change(SHOW_CREDS);
                refreshGroupData(SHOW_CREDS);
                getShowAllData();

                Intent intent = getIntent();
                mType = intent.getStringExtra("type");
                System.out.println("mTypelllll:" + mType);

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
                                childPosition);
                        intent.putExtra("itemId", String.valueOf(mPressId));
                        intent.putExtra("istakepic", 1);
                        intent.putExtra("isHide", 1);
                        putExtra(intent);
                        intent.setClass(DefaultPicActivity.this,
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
     * Downloads the photo at mPhontoPos and writes it as a JPEG at quality 80, named
     * pic-<checkPhotoOrder>-picc.jpg, in that photo's folder. Its values are read now, before the
     * caller increments mPhontoPos, so each request keeps its own photo. With three photos: the
     * first call reads index 0 and mPhontoPos becomes 1. The response for 0 requests 1 (mPhontoPos
     * 2), the response for 1 requests 2 (mPhontoPos 3), and the response for 2 ends the chain.
     */
    private void getPhotoDate() {
        final File f = photoFileList.get(mPhontoPos);
        final String str_photoId = photoIdList.get(mPhontoPos);
        String str_id = photoServerIdList.get(mPhontoPos);
        NetTask taskPhotoDate = new NetTask("0103014") {

            @Override
            protected void onResponse(NetTask task, Element result) {
                // Requests the next photo before decoding this one, so a decode or write failure
                // caught below does not stop the chain.
                if (mPhontoPos < photoFileList.size()) {
                    getPhotoDate();
                    mPhontoPos++;
                }
                Element photo = XMLHelper.getSub(result, "photo");
                String str_photo = XMLHelper.get(photo, "imageDataBase64");
                try {
                    // Any exception while decoding, converting or writing is printed and that file
                    // is skipped.
                    byte[] photoInfo = Base64.decode(str_photo);
                    Bitmap mBitmap = Bytes2Bimap(photoInfo);
                    File currentPic = new File(f, "pic-" + str_photoId
                            + "-picc.jpg");
                    ImageTool.writeJpeg(mBitmap, currentPic, 80);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };

        taskPhotoDate.addParameter("photoId", str_id);
      
        sendTask(taskPhotoDate);
    }

    /**
     * Like getShowData, but marks every item 0, for lists built from photos the server already
     * has.
     */
    private void getShowAllData() {
        for (int i = 0; i < curShowCredIds.size(); i++) {
            HashMap<Integer, Integer> item = new HashMap<Integer, Integer>();
            for (int j = 0; j < curShowCredIds.get(i).size(); j++) {
                item.put(j, 0);

            }
            isHaveImage.put(i, item);
        }

    }

}
