/*
 * Lets the user pick which credential documents are shown, sorted into five expandable sections,
 * and returns the chosen ids to DefaultPicActivity. initGroupDate sorts the config's credIds,
 * CRED_GROUP_MAP and CRED_DIC into allShowCredId, one id list per section, while checkStateMap
 * holds each row's checked flag under the same group and child positions; the adapter reads both
 * to draw rows. Users can add named custom documents to the last section through a dialog, or
 * delete one, which also removes its folder on external storage; both change the shared config and
 * rebuild the lists. OK returns the checked ids from addData, while back and the Back key return
 * showID, the incoming selection as last refreshed by an add or delete.
 */
package com.draberia.msurvey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.widget.CustGroupView;
import com.draberia.msurvey.widget.ToolBarItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单证调整界面
 */

public class ModifyDefaultPicActivity extends BaseActivity {
  /** 初始化的标识符 */
  private static final int FLAG = 0;
  /** 添加自定义单证的标识符 */
  private static final int FLAG_ON = 1;
  /** 删除自定义单证的标识符 */
  private static final int FLAG_OFF = 2;
  /**
   * Result code handed to setResult by the OK button, the back button and the Back key alike.
   */
  private static final int CODE_RESULT = 3;
  /**
   * 页面标题数组
   */
  public static String[] GROUP_TITLE = {"基本单证", "车辆单证", "财产单证", "事故证明单证类型","其他单证类型"};
  ExpandableListView exList;
  ModifyExpandBaseAdapter mAdapter;
  private ToolBarItem mButtonBack;
  private ToolBarItem mButtonOk;
  /**
   * Ids arriving in the "show" extra, marked checked on start; initGroupDate replaces it with the
   * current checked ids after each add or delete.
   */
  private long[] showID;
  /**
   * One list of credential ids per entry of GROUP_TITLE; a child's position in its list is the
   * same key used in checkStateMap.
   */
  private List<List<Long>> allShowCredId = new ArrayList<List<Long>>();
  /**
   * <code>checkStateMap</code>group列表选择状态信息
   */
  public Map<Integer, Map<Integer, Boolean>> checkStateMap = new HashMap<Integer, Map<Integer, Boolean>>();
  /**
   * Both mType and group become folder names in the path of a custom document's files when it is
   * deleted.
   */
  private String mType = "";
  private String group = "";
  private Button button_q;
  /**
   * <code>clickListener</code>添加单证按钮监听事件
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View v) {
      addDoc();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.defaultpic_modify);
    setTitle("单证调整");
    Intent intent = getIntent();
    showID = intent.getLongArrayExtra("show");
    mType = intent.getStringExtra("type");
    // mGroup values 1, 2 and 3 each pick a folder name; any other value leaves group empty.
    if (mGroup == 2) {
      group = "dingsun";
    }
    if (mGroup == 1) {
      group = "chakan";
    }
    if (mGroup == 3) {
      group = "hesun";
    }
    System.out.println(getConfig().credIds.toString());
    button_q = (Button) findViewById(R.id.modifychild_btn);
    button_q.setOnClickListener(clickListener);
    // Must run after showID is read, since it checks the rows listed there, and before the adapter
    // is set, which reads allShowCredId and checkStateMap.
    initGroupDate("", FLAG, 0);
    mAdapter = new ModifyExpandBaseAdapter();
    exList = (ExpandableListView) findViewById(R.id.modify_layoutExListView);
    exList.setAdapter(mAdapter);

    exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
      {
        // Toggles the row's own checkbox and saves the new value under the clicked group and child
        // position, so it survives view recycling and is counted by addData.
        CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.modify_checkbox);
        mCheckBox.toggle();
        Map<Integer, Boolean> childCheckMap = checkStateMap.get(groupPosition);
        // 记录单证选择状态
        childCheckMap.put(childPosition, mCheckBox.isChecked());
        checkStateMap.put(groupPosition, childCheckMap);
        return false;
      }
    });

    exList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
      public void onGroupCollapse(int groupPosition) {
        // The add-document button is shown only while the fifth group, index 4 for custom
        // documents, is expanded.
        if (4 == groupPosition) {
          button_q.setVisibility(View.GONE);
        }
      }
    });
    exList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
      public void onGroupExpand(int groupPosition) {
        if (4 == groupPosition) {
          button_q.setVisibility(View.VISIBLE);
        }
      }
    });
    findView();

  }

  /**
   * 添加确定与返回按钮
   */
  private void findView() {
    // Rebuilds the toolbar with only an OK item and a back item.
    clearToolBar();
    mButtonOk = new ToolBarItem(this, R.string.ok);
    addToolBarItem(mButtonOk);
    mButtonBack = new ToolBarItem(this, R.string.back);
    addToolBarItem(mButtonBack);
    mButtonOk.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(ModifyDefaultPicActivity.this, DefaultPicActivity.class);
        // addData collects the ids whose rows are checked at this moment.
        intent.putExtra("modifyId", addData());
        setResult(CODE_RESULT, intent);
        finish();
      }
    });
    mButtonBack.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(ModifyDefaultPicActivity.this, DefaultPicActivity.class);
        intent.putExtra("modifyId", showID);
        setResult(CODE_RESULT, intent);
        finish();
      }
    });
  }

  /**
   * 按分组整理单证，并初始化或更新选择状态
   * 
   * @param info
   *          传入单证名
   * @param flag
   *          标识，0 初始化，1 添加自定义单证，2 删除自定义单证
   * @param x
   *          要添加或删除的单证ID
   */
  private void initGroupDate(String info, int flag, long x) {
    // Adding: the name must be non-empty; the new id x gets group 9, which sorts it into the
    // custom section, and is appended to a credIds array one element longer. Example: credIds {5,
    // 7} with x 999991 becomes {5, 7, 999991}.
    if (info != null && info.length() > 0 && flag == FLAG_ON) {
      this.getConfig().CRED_DIC.put(x, info);
      this.getConfig().CRED_GROUP_MAP.put(x, 9);
      long[] a = new long[this.getConfig().credIds.length + 1];
      for (int i = 0; i < getConfig().credIds.length; i++) {
        a[i] = this.getConfig().credIds[i];
      }
      a[getConfig().credIds.length] = x;
      this.getConfig().credIds = a;
      allShowCredId.clear();
    } else if (flag == FLAG_OFF) {
      // Deleting: the state at x's position in the custom group is set to null, then the non-null
      // states are copied in order under new keys 0, 1, 2..., so they line up with the custom list
      // once x drops out. Example: {0:true, 1:false, 2:true} with position 1 deleted gives
      // {0:true, 1:true}.
      Map<Integer, Boolean> groupState = checkStateMap.get(4);
      for (int j = 0; j < allShowCredId.get(4).size(); j++) {
        if (x == allShowCredId.get(4).get(j)) {
          groupState.put(j, null);
        }
      }
      HashMap<Integer, Boolean> hashMap1 = new HashMap<Integer, Boolean>();
      hashMap1.putAll(groupState);
      int f = 0;
      // The compacted map is also kept in config.itemState and becomes the custom group's map.
      getConfig().itemState = new HashMap<Integer, Boolean>();
      for (int y = 0; y < hashMap1.size(); y++) {
        if (hashMap1.get(y) != null) {
          getConfig().itemState.put(f, hashMap1.get(y));
          f = f + 1;
        }
      }
      checkStateMap.put(4, getConfig().itemState);
      this.getConfig().CRED_DIC.remove(x);
      this.getConfig().CRED_GROUP_MAP.remove(x);
      // The id is zeroed rather than cut out, so the array keeps its length; zero slots are
      // skipped when grouping below.
      long[] a = new long[this.getConfig().credIds.length];
      for (int i = 0; i < getConfig().credIds.length; i++) {
        if (x == this.getConfig().credIds[i]) {
          a[i] = 0;
        } else {
          a[i] = this.getConfig().credIds[i];
        }
      }
      this.getConfig().credIds = a;
      allShowCredId.clear();

    }
    // allShowCredId is empty here: on start it is new, and both branches above clear it.
    for (int i = 0; i < GROUP_TITLE.length; i++) {
      allShowCredId.add(new ArrayList<Long>());
    }
    // Maps stored group codes to section index: 0 to 0, 1 to 1, 3 to 2, 4 to 3 and 9 to 4; an id
    // with any other code, such as 2, is not listed.
    for (long credId : getConfig().credIds) {
      if (credId != 0) {
        int group = getConfig().CRED_GROUP_MAP.get(credId);
        if (group == 0) {
          group = 0;
          allShowCredId.get(group).add(credId);
        }
        if (group == 1) {
          group = 1;
          allShowCredId.get(group).add(credId);
        }
        if (group == 3) {
          group = 2;
          allShowCredId.get(group).add(credId);
        }
        if (group == 4) {
          group = 3;
          allShowCredId.get(group).add(credId);
        }
        if (group == 9) {
          group = 4;
          allShowCredId.get(group).add(credId);
        }
      }
    }
    if (flag == FLAG || allShowCredId == null) {
      // On start every listed row gets a false state; a map is stored only once a group has a row,
      // so an empty group has no entry in checkStateMap.
      for (int i = 0; i < allShowCredId.size(); i++) {
        Map<Integer, Boolean> itemState = new HashMap<Integer, Boolean>();
        for (int j = 0; j < allShowCredId.get(i).size(); j++) {
          itemState.put(j, false);
          checkStateMap.put(i, itemState);
        }
      }
    }
    // Restores checks: on start from the incoming showID, after an add or delete from the states
    // just set up.
    if (showID != null || flag != FLAG) {
      if (flag != FLAG) {
        if (getConfig().itemState == null) {
          getConfig().itemState = new HashMap<Integer, Boolean>();
        }
        if (flag == FLAG_ON) {
          for (int j = 0; j < allShowCredId.get(4).size(); j++) {
            if (x == allShowCredId.get(4).get(j)) {
              // The new id's row starts unchecked; if the custom group had no map yet,
              // config.itemState is used and stored as its map.
              Map<Integer, Boolean> groupState = checkStateMap.containsKey(4) ? checkStateMap.get(4) : getConfig().itemState;
              groupState.put(j, false);
              checkStateMap.put(4, groupState);
            }
          }
        }
        // showID is refreshed from the current checks before the marking loop below.
        showID = addData();
      }
      // Each id in showID is searched in every group, and each matching position is marked
      // checked.
      for (int i = 0; i < showID.length; i++) {
        for (int j = 0; j < allShowCredId.size(); j++) {
          for (int k = 0; k < allShowCredId.get(j).size(); k++) {
            if (showID[i] == allShowCredId.get(j).get(k)) {
              Map<Integer, Boolean> childCheckMap = checkStateMap.get(j);
              // 记录单证选择状态
              childCheckMap.put(k, true);
              checkStateMap.put(j, childCheckMap);
            }
          }
        }
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Every key, the Back key included, still goes on to the default handling afterwards.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent intent = new Intent();
      intent.setClass(ModifyDefaultPicActivity.this, DefaultPicActivity.class);
      intent.putExtra("modifyId", showID);
      ModifyDefaultPicActivity.this.setResult(CODE_RESULT, intent);
      finish();
    }
    // The Back key finishes the screen with showID as the result.
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 里面设置输入对话框，输入完单证名。点击了确定按钮，addDoc()方法开始验证是否重名，来决定是否添加
   */
  private void addDoc() {
    LayoutInflater factory = LayoutInflater.from(this);
    // The dialog's view holds the text field that is read when OK is pressed.
    final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
    AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_text_entry).setView(
        textEntryView).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        EditText editText = (EditText) textEntryView.findViewById(R.id.username_edit);
        String info = editText.getText().toString().trim();
        // With a name entered, the dialog's mShowing field, looked up on its class's superclass
        // through reflection, is set to true, undoing a false set by an earlier empty entry; a
        // lookup or access failure is only printed.
        if (info.length() != 0) {
          try {
            Field showing = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            showing.setAccessible(true);
            showing.set(dialog, true);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // checkDoc shows a toast and blocks the add when the name already exists; otherwise a
          // fresh id from getLong is used.
          if (checkDoc(info)) {
            initGroupDate(info, FLAG_ON, getLong());
          }
        } else {
          // An empty name shows a toast and sets mShowing to false instead.
          ModifyDefaultPicActivity.this.showToast("请输入名称！", Toast.LENGTH_SHORT);
          Field field;
          try {
            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            try {
              field.set(dialog, false);
            } catch (IllegalArgumentException e) {
              e.printStackTrace();
            } catch (IllegalAccessException e) {
              e.printStackTrace();
            }
          } catch (NoSuchFieldException e) {
            e.printStackTrace();
          }
        }
        // The list is redrawn and the custom group expanded after every OK press, whether or not
        // anything was added.
        mAdapter.notifyDataSetChanged();
        exList.expandGroup(4);

      }
    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        try {
          // Cancel also sets mShowing to true, so a false left by an empty entry does not carry
          // over.
          Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
          field.setAccessible(true);
          // 将mShowing变量设为true，表示对话框已打开
          field.set(dialog, true);
        }

        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).create();
		alertDialog.show();
  }

  /**
   * Last id handed out for a custom document; the starting value keeps custom ids at 999991 or
   * above.
   */
  long ll = 999990;

  /**
   * Returns one more than the larger of ll and the highest id in credIds. Example: with ll at
   * 999990 and a highest id of 120, the result is 999991; the next call finds 999991 in credIds
   * and returns 999992.
   */
  private long getLong() {
    ll = getMax();
    return ++ll;
  }

  /**
   * Reads data[0] first, so credIds must hold at least one element; ll is raised to the array's
   * maximum when lower, then returned.
   */
  private long getMax() {
    long[] data = getConfig().credIds;
    long max = data[0], min = data[0];
    for (int i = 1; i < data.length; i++) {
      if (max < data[i]) {
        max = data[i];
      }
      if (min > data[i]) {
        min = data[i];
      }
    }
    if (ll < max) {
      ll = max;
    }
    return ll;
  }

  /**
   * Walks the groups in order and, within a group, child positions 0 up to the size of its state
   * map, collecting the id at each checked position; groups without a map are skipped. The result
   * is ordered by group, then by position.
   */
  private long[] addData() {
    List<Long> list = new ArrayList<Long>();
    for (int i = 0; i < allShowCredId.size(); i++) {
      if (checkStateMap.get(i) == null) {
        continue;
      }
      for (int j = 0; j < checkStateMap.get(i).size(); j++) {
        boolean isCheck = checkStateMap.get(i).get(j);
        if (isCheck) {
          long id = allShowCredId.get(i).get(j);
          list.add(id);
        }
      }
    }
    long[] mIdNumber = new long[list.size()];
    for (int i = 0; i < list.size(); i++) {
      mIdNumber[i] = list.get(i);
    }
    return mIdNumber;
  }

  /**
   * 添加单证验证
   * 
   * @param str
   *          传入单证名称，方便做验证
   * @return 单证名称没有与已添加的相同返回true,重名返回false
   */
  private boolean checkDoc(String str) {
    // Compares against every name in CRED_DIC, built-in ones included, so a custom name can't
    // repeat any existing document name.
    boolean z = true;
    for (Object key : this.getConfig().CRED_DIC.keySet()) {
      if (str.equals(this.getConfig().CRED_DIC.get(key))) {
        this.showToast("添加单证重复！", Toast.LENGTH_SHORT);
        return z = false;
      }
    }
    return z;
  }

  /**
   * <code>ModifyExpandBaseAdapter</code>单证列表适配器
   * 
   */
  private class ModifyExpandBaseAdapter extends BaseExpandableListAdapter {

    public ModifyExpandBaseAdapter() {
      super();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      String groupTitle = "";
      // Positions outside GROUP_TITLE get an empty title.
      if (groupPosition >= 0 && groupPosition < GROUP_TITLE.length) {
        groupTitle = GROUP_TITLE[groupPosition];
      }
      return CustGroupView.getView(ModifyDefaultPicActivity.this, groupTitle, groupPosition, isExpanded, convertView, parent);
    }

    public long getGroupId(int groupPosition) {
      return 0;
    }

    public Object getGroup(int groupPosition) {
      return 0;
    }

    public int getGroupCount() {
      return GROUP_TITLE.length;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
        ViewGroup parent) {
      View childView = convertView;
      // A recycled view is reused as is; its title is replaced only when the id has a name, and
      // its checkbox only when a state is stored.
      if (childView == null) {
        childView = View.inflate(ModifyDefaultPicActivity.this, R.layout.childitem_modify, null);
      }

      TextView tv = (TextView) childView.findViewById(R.id.modifychild_title);
      String credName = ModifyDefaultPicActivity.this.getConfig().CRED_DIC.get(
          allShowCredId.get(groupPosition).get(childPosition));
      if (credName != null) {
        tv.setText(credName);
      }
      CheckBox mCheckBox = (CheckBox) childView.findViewById(R.id.modify_checkbox);
      if (checkStateMap.get(groupPosition).get(childPosition) != null) {
        mCheckBox.setChecked(checkStateMap.get(groupPosition).get(childPosition));

      }
      Button button = (Button) childView.findViewById(R.id.btn_camera_doc);
      // Only custom rows show the delete button, which carries the row's id in its tag for the
      // click handler.
      if (groupPosition == 4) {
        button.setVisibility(View.VISIBLE);
        button.setTag(allShowCredId.get(groupPosition).get(childPosition));
      } else {
        button.setVisibility(View.GONE);
      }
      button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          long x = (Long) v.getTag();
          long checkId;
          // The id folder comes from getCheckId when mGroup is 1, else from getSetlossId.
          if (mGroup == 1) {
            checkId = getCheckId();
          } else {
            checkId = getSetlossId();
          }
          // Files for this custom document lie on external storage at msurvey/registNo/pathCheck()
          // plus that id/group/mType/x; the folder is removed if present, then the id is dropped
          // from config and the lists are rebuilt.
          File f = new File(Environment.getExternalStorageDirectory(), "msurvey/"
              + getGlobalCheckInfo().registNo + "/" + pathCheck() + checkId + "/" + group + "/" + mType + "/" + x);
          if (f.exists()) {
            deleteDirs(f);
          }
          initGroupDate("", FLAG_OFF, x);
          notifyDataSetChanged();
        }
      });

      return childView;
    }

    public long getChildId(int groupPosition, int childPosition) {
      return 0;
    }

    public Object getChild(int groupPosition, int childPosition) {
      return 0;
    }

    /**
     * Groups past the end of allShowCredId, or with a null list, report no children.
     */
    public int getChildrenCount(int groupPosition) {
      int count = 0;
      if (groupPosition < allShowCredId.size()) {
        if (allShowCredId.get(groupPosition) != null) {
          count = allShowCredId.get(groupPosition).size();
        }

      }
      return count;
    }

    public boolean hasStableIds() {
      return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }
  }
}
