/*
 * Shows one page of survey or loss-assessment task rows from the local SQLite store and sends a
 * tapped row to the task detail tabs in AssInfoTabActivity. The ASS_STATE and ASS_SAVED intent
 * extras, together with the inherited group, decide which rows are counted and fetched, which
 * buttons appear and how each row's remark is built. refreshList reads the count and one page
 * through SimpleAssInfo and hands the cursor to an inner CursorAdapter. The paging buttons and the
 * new-task broadcast lead back to refreshList. A tap goes through handleClick, which either loads
 * a saved task from the database or requests task details over the network, fills a CheckInfo held
 * on the MSurvey application object and starts the detail activity. The application object and
 * static Config flags carry state to the next screens, so they are cleared in onResume and set
 * before each startActivity.
 */
package com.draberia.msurvey;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.assinfo.AssInfoTabActivity;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.base.MSurveyService;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.DamageHistoryInfo;
import com.draberia.msurvey.data.InsuredPeopleInfo;
import com.draberia.msurvey.data.PolicyInfo;
import com.draberia.msurvey.data.SetLossPropInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.net.ReqNewAssListTask;
import com.draberia.msurvey.setloss.ReqFinshAssListTast;
import com.draberia.msurvey.setloss.ReqReturnAssListTast;
import com.draberia.msurvey.util.XMLHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 代办任务列表 /已办任务列表 新任务列表（代查勘，代定损，查询案件）
 */
public class AssignmentListActivity extends BaseActivity implements ServiceConnection {
    /**
     * Created on the first refreshList call and given a new cursor on each later call. onDestroy
     * relies on it being non-null, which holds because onCreate always ends up calling
     * refreshList.
     */
    private CursorAdapter mCursorAdapter;
    /**
     * Zero-based index of the page on screen. Its product with the list capacity is the row offset
     * passed to fetchList.
     */
    private int mCurPage = 0;
    /**
     * Total number of pages for the current record count, rounded up; zero when there are no rows.
     */
    private int mPageNum = 0;

    // 任务状态
    private int mState;
    // 新任务、待办任务、已办任务、保存任务标识
    private int mSaved; // 1:已保存任务; 0:新任务，待办任务，已办任务
    // 新分级按钮

    private int[] grade = { R.drawable.assignmentlist_item_grade_green_three, R.drawable.assignmentlist_item_grade_green_two, R.drawable.assignmentlist_item_grade_green_one,
            R.drawable.assignmentlist_item_grade_blue, R.drawable.assignmentlist_item_grade_red_one, R.drawable.assignmentlist_item_grade_red_two, R.drawable.assignmentlist_item_grade_red_three };

    private void query() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.assignmentlist);

        Intent intent = getIntent();
        // Both extras default to -1 when absent. That value matches none of the state or saved
        // checks below, so only the shared setup and the list query run.
        mState = intent.getIntExtra("ASS_STATE", -1);
        mSaved = intent.getIntExtra("ASS_SAVED", -1);

        // 初始化列表
        ListView Lists = (ListView) findViewById(R.id.assignmentlist_list);
        Lists.setOnItemClickListener(mOnItemClick);

        // 刷新按钮
        View refreshBtn = findViewById(R.id.btn_refresh);
        View other_Btn = findViewById(R.id.btn_other);
        // The refresh button shows only for state 1 lists or saved lists. Its click reaches
        // onClick, which sends a ReqNewAssListTask for this group.
        if (mState == 1 || mSaved == 1) {
            refreshBtn.setVisibility(View.VISIBLE);
            refreshBtn.setOnClickListener(this);
        } else {
            refreshBtn.setVisibility(View.GONE);
        }

        // 其他按钮，仅在代定损的新任务列表中显示
        if (mState == 1 && mSaved != 1 && mGroup == 2) {
            other_Btn.setVisibility(View.VISIBLE);
            other_Btn.setOnClickListener(this);
        } else {
            other_Btn.setVisibility(View.GONE);
        }

        // 翻页按钮
        View prePage = findViewById(R.id.btn_bottom_prePage);
        prePage.setOnClickListener(this);
        View nextPage = findViewById(R.id.btn_bottom_nextPage);
        nextPage.setOnClickListener(this);

        // For unsaved lists in state 3 or state 2, SimpleAssInfo.delete runs for this group and
        // state before the matching request task is queued. The refreshList call just below then
        // shows the local rows as they stand while the request is out.
        if (mSaved != 1 && mState == 3) {
            SimpleAssInfo.delete(getDBHelper().getWritableDatabase(), mGroup, mState);
            ReqFinshAssListTast task = new ReqFinshAssListTast(mGroup);
            sendTask(task);
        } else if (mSaved != 1 && mState == 2) {
            SimpleAssInfo.delete(getDBHelper().getWritableDatabase(), mGroup, mState);
            ReqReturnAssListTast task = new ReqReturnAssListTast(mGroup);
            sendTask(task);
        }

        // Fills the list at once with the scroll reset. onResume, which follows onCreate, queries
        // a second time without the reset.
        refreshList(true);

        // Sends the refresh action with no receiver permission. This activity itself only listens
        // for the newtask action.
        Intent br = new Intent("com.draberia.msurvey.broadcast.refresh");
        sendBroadcast(br, null);
    }

    @Override
    protected void onResume() {
        if (mGroup == 1) {
            System.out.println("onResume");
        }
        // Registered here and unregistered in onPause, so the receiver is live only while the
        // activity is in the foreground. The two calls must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException. Priority 2 sets its
        // place among receivers of an ordered broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draberia.msurvey.broadcast.newtask");
        intentFilter.setPriority(2);
        registerReceiver(newTaskBroadcastReceiver, intentFilter);

        // Requeries without resetting the selection, so coming back from a detail screen picks up
        // local changes. The lines after it null the audit, property audit, global check info,
        // set-loss car, loss money and data info objects on the application. A task opened next
        // therefore starts only from what handleClick and its helpers put there.
        refreshList(false);
        // 还原对象
        ((MSurvey) getApplication()).setAudit(null);
        ((MSurvey) getApplication()).setAuditProp(null);
        ((MSurvey) getApplication()).setGlobalCheckInfo(null);
        ((MSurvey) getApplication()).setSetLossCar(null);
        ((MSurvey) getApplication()).setLossMoney(null);
        ((MSurvey) getApplication()).setDataInfo(null);
        // clearBtn and addVisibBtn come from BaseActivity and choose the shared buttons for this
        // screen. btn_suaxin is handled in onClick as another refresh.
        clearBtn();
        addVisibBtn(R.id.btn_suaxin);
        addVisibBtn(R.id.btn_code);

        super.onResume();
    }

    @Override
    protected void onPause() {

        // Must match the registerReceiver call in onResume; see the note there.
        unregisterReceiver(newTaskBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Saved lists (mSaved 1) count through getSavedCount; any other value uses getCount. Both
     * filter by the application's user id, the group and the state.
     */
    private int getRecordCount() {
        SQLiteDatabase db = getDBHelper().getReadableDatabase();
        String userId = ((MSurvey) getApplication()).getUserId_2();
        int rc = (mSaved == 1) ? SimpleAssInfo.getSavedCount(db, userId, mGroup, mState) : SimpleAssInfo.getCount(db, userId, mGroup,mState);
        return rc;
    }

    /**
     * 刷新列表
     * 
     * @param resetScroll
     *            是否重置滚动
     */
    public void refreshList(boolean resetScroll) {
        // query a cursor and get the count then release the cursor
        int rc = getRecordCount();

        // Rounds the page count up. For example, 23 rows at capacity 10 give 23 % 10 = 3, so 23 /
        // 10 + 1 = 3 pages. 20 rows give exactly 2, and 0 rows give 0. The capacity must not be
        // zero, or the modulo throws ArithmeticException.
        if (rc % getConfig().getListCapacity() == 0)
            mPageNum = rc / getConfig().getListCapacity();
        else
            mPageNum = rc / getConfig().getListCapacity() + 1;

        String userId = ((MSurvey) getApplication()).getUserId_2();

        // Fetches one page with offset mCurPage * capacity and limit capacity. For example, page
        // index 2 at capacity 10 starts at row 20. mSaved is passed along, so saved and unsaved
        // lists get separate queries.
        Cursor c = SimpleAssInfo.fetchList(userId, getDBHelper().getReadableDatabase(), mGroup, mState, mSaved, mCurPage * getConfig().getListCapacity(), getConfig().getListCapacity());

        // 初始化列表
        ListView list = (ListView) findViewById(R.id.assignmentlist_list);

        // Only the first call creates and attaches the adapter. Later calls use changeCursor,
        // which closes the previous cursor, so repeated refreshes do not leave cursors open.
        if (mCursorAdapter == null) {
            mCursorAdapter = new ListCursorAdapter(c);
            list.setAdapter(mCursorAdapter);
        } else {
            mCursorAdapter.changeCursor(c);
        }
        // setSelection runs only when rows are already laid out as child views.
        if (resetScroll && list.getChildCount() > 0) {
            list.setSelection(0);
        }

        TextView pageTV = (TextView) findViewById(R.id.tv_bottom_page);

        // The shown page number is one-based. With no pages, curShowPage and mPageNum are both 0.
        int curShowPage = (mPageNum > 0) ? mCurPage + 1 : 0;
        String pageStr = String.format(getResources().getString(R.string.format_page_number), curShowPage, mPageNum);
        pageTV.setText(pageStr);

        View prePage = findViewById(R.id.btn_bottom_prePage);
        View nextPage = findViewById(R.id.btn_bottom_nextPage);
        // Previous is hidden on the first page and next on the last. With 0 pages, 0 < -1 is
        // false, so both stay hidden. INVISIBLE rather than GONE keeps the bottom bar's layout in
        // place.
        if (mCurPage > 0)
            prePage.setVisibility(View.VISIBLE);
        else
            prePage.setVisibility(View.INVISIBLE);

        if (mCurPage < mPageNum - 1)
            nextPage.setVisibility(View.VISIBLE);
        else
            nextPage.setVisibility(View.INVISIBLE);
    }

    /**
     * 列表项点击监听器
     */
    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is the adapter index that getSimpleInfo reads the row from.
            handleClick(position);
            return;
        }
    };

    /**
     * @param position
     */
    private void handleClick(int position) {
        // 传递简要信息对象,
        SimpleAssInfo info = getSimpleInfo(position);

        // The order matters. A saved row always opens from local data, even a third-party car row,
        // so only unsaved rows reach the two network paths.
        if (info._saved == 1) {
            setSaved(info);
        }
        // 三者车
        else if ("三者车".equals(info._lossItemName) && info._group != 1) {
            // requestCheck's response fills getGlobalCheckInfo() without a null check. This branch
            // therefore installs a CheckInfo before setNew, reusing the current one if present.
            CheckInfo check = getGlobalCheckInfo();
            if (check == null) {
                check = new CheckInfo();
            }
            ((MSurvey) getApplication()).setGlobalCheckInfo(check);
            setNew(info);
        } else {
            // All other unsaved rows first fetch insured-people data with method 0102098, then
            // continue to setNew from the response.
            setInfoCollect(info);
        }
    }

    /**
     * 获得简要对象
     * 
     * @param position
     * @return
     */
    public SimpleAssInfo getSimpleInfo(int position) {
        // CursorAdapter.getItem moves the adapter's cursor to position and returns that same
        // cursor, so fillData reads the tapped row. Nothing may move the cursor between these two
        // calls.
        Cursor cursor = (Cursor) mCursorAdapter.getItem(position);
        SimpleAssInfo info = new SimpleAssInfo();
        info.fillData(cursor);
        // Any flag other than "S", including null, stores "L" on the application.
        if ("S".equals(info._lflag)) {
            ((MSurvey) getApplication()).setlFlag("S");
        } else {
            ((MSurvey) getApplication()).setlFlag("L");
        }
        // Resets four static booleans on the picture collection activities to false before any
        // task opens, so values set while an earlier task was open are not carried into this one.
        PicCollectAccidentActivity.isHaveAccident = false;
        PicCollectMaincarActivity.isHaveMainCar = false;
        PicCollectMoneyTwoActivity.isHaveMoney = false;
        PicCollectPeopleActivity.isHavePeople = false;
        return info;
    }

    // 点击新任务
    public void setNew(SimpleAssInfo info) {
        // Group 3 rows go to setPrint when setlossType is 1, or when it is 2 and getDB finds both
        // files named by the car_vehicle and hourassist resources. setlossType 2 without those
        // files shows the toast and opens nothing. Other groups go through setCheckLoss to
        // requestCheck.
        if (info._group == 3) {
            if (((info._setlossType == 2) && (getDB(getResources().getString(R.string.car_vehicle)) != null) && (getDB(getResources().getString(R.string.hourassist)) != null)) || (info._setlossType == 1)) {
                setPrint(info);
            } else {
                showToast("请检查车型库/msurvey/db/路径下的hourAssist.db或vehicle.db文件是否存在！", Toast.LENGTH_SHORT);
            }
        } else {
            setCheckLoss(info);
        }
    }

    /**
     * 获取定损任务
     * 
     * @param info
     */

    public void setCheckLoss(SimpleAssInfo info) {
        // 定损中点击新任务
        requestCheck(info._id, info._group, info._setlossType, info._lflag);
    }

    /**
     * 重新进入界面时
     * 
     * @param info
     */
    public void setData(SimpleAssInfo info) {
        // Builds the same detail intent as the other paths, but fills the application objects from
        // this class's own builder methods instead of a reply. Group 2 also gets a set-loss car or
        // property object chosen by setlossType. Groups other than 1 and 2 start nothing.
        if (info._group == 2) {
            Intent intent = new Intent(this, AssInfoTabActivity.class);
            intent.putExtra("ASS_ID", info._id);
            intent.putExtra("ASS_GROUP", info._group);
            intent.putExtra("ASS_TYPE", info._lflag);
            ((MSurvey) getApplication()).state = this.mState;
            // 拿出测试数据
            ((MSurvey) getApplication()).setGlobalCheckInfo(TestCheckData(info._id));
            if (info._setlossType == 2) {
                ((MSurvey) getApplication()).setSetLossCar(testSetLoss(info._id));
            } else {
                ((MSurvey) getApplication()).setLossMoney(testSetlossProp(info._id));
            }
            startActivity(intent);
        } else if (info._group == 1) {
            // Only ever sets CHECK_LOSS to true. When the condition fails, the flag keeps whatever
            // value an earlier path left in it.
            if (info._integrated == 1 && this.mState == 1) {
                Config.CHECK_LOSS = true;
            }
            Intent intent = new Intent(this, AssInfoTabActivity.class);
            intent.putExtra("ASS_ID", info._id);
            intent.putExtra("ASS_GROUP", info._group);
            intent.putExtra("ASS_TYPE", info._lflag);
            ((MSurvey) getApplication()).state = this.mState;
            // 拿出测试数据
            ((MSurvey) getApplication()).setGlobalCheckInfo(TestCheckData(info._id));
            startActivity(intent);

        }

    }

    /**
     * 请求信息的处理，定损
     * 
     * @param info
     */
    private void setInfoCollect(final SimpleAssInfo info) {
        NetTask task = new NetTask("0102098") {

            @Override
            protected void onResponse(NetTask task, Element result) {
                // A new CheckInfo is built and installed before parsing, so the insured people
                // list is filled on this object rather than on one left from an earlier task.
                CheckInfo check = new CheckInfo();
                ((MSurvey) getApplication()).setGlobalCheckInfo(check);
                check.telOrNot = XMLHelper.get(result, "telOrNot");
                // getElementsByTagName matches insuredVo elements at any depth below
                // insuredVoList, in document order.
                Element insuredVoListE = XMLHelper.getSub(result, "insuredVoList");
                NodeList insuredVoList = insuredVoListE.getElementsByTagName("insuredVo");
                for (int i = 0; i < insuredVoList.getLength(); i++) {
                    Element e = (Element) insuredVoList.item(i);
                    InsuredPeopleInfo in = new InsuredPeopleInfo();
                    in.taskId = info._id;
                    in.Id = XMLHelper.get(e, "id");
                    in.peopleName = XMLHelper.get(e, "insuredName");
                    in.registNo = XMLHelper.get(e, "registNo");
                    in.policyNo = XMLHelper.get(e, "policyNo");
                    in.policyNo_true = XMLHelper.get(e, "policyNo_true");
                    in.policyType = XMLHelper.get(e, "policyType");
                    in.showOrNot = XMLHelper.get(e, "showOrNot");
                    in.uuid_flag = XMLHelper.get(e, "uuid_flag");
                    // Replaces ASCII and full-width hyphens with spaces, then removes all spaces.
                    // For example, "138-0000 1111" becomes "13800001111". The cleaned value is
                    // copied into peoplePhoneNumberS as well.
                    in.peoplePhoneNumber = XMLHelper.get(e, "mobile").replace('-', ' ').replace('－', ' ').replaceAll(" ", "");

                    in.peoplePhoneNumberS = in.peoplePhoneNumber;
                    in.peopleGenger = XMLHelper.get(e, "gender");
                    in.peopleNational = XMLHelper.get(e, "nationality");
                    in.peopleAddress = XMLHelper.get(e, "address");
                    in.identifyType = XMLHelper.get(e, "identifyType");
                    in.peopleIdNumber = XMLHelper.get(e, "identifyNumber");
                    in.peopleGoverment = XMLHelper.get(e, "issuingAuthority");
                    in.peopleStartTime = XMLHelper.get(e, "startDate");
                    in.peopleEndTime = XMLHelper.get(e, "endDate");
                    in.userCode = XMLHelper.get(e, "userCode");
                    in.userName = XMLHelper.get(e, "userName");
                    in.nodeId = XMLHelper.get(e, "nodeId");
                    in.collectDate = XMLHelper.get(e, "collectDate");
                    in.collectPlatform = XMLHelper.get(e, "collectPlatform");
                    in.inputtime = XMLHelper.get(e, "inputtime");
                    check.insuredPeopleList.add(in);
                }
                // Resumes the same dispatch handleClick would have done, now with the global
                // CheckInfo populated. For rows outside group 3 this leads to requestCheck, which
                // adds the case data to this same object.
                setNew(info);
            }

        };
        task.addParameter("registNo", info._regNo);
        // State 3 requests add processed_type "1", the group as task_type and the task id. Every
        // other state sends only registNo.
        if (mState == 3) {
            task.addParameter("processed_type", "1");
            task.addParameter("task_type", mGroup);
            task.addParameter("taskId", info._id);
        }
        sendTask(task);
    }

    public void setPrint(SimpleAssInfo info) {
        // On the group 3 path, CHECK_LOSS is cleared and dataType is recorded on the application
        // before the set-loss data is loaded.
        Config.CHECK_LOSS = false;
        ((MSurvey) getApplication()).dataType = info._dataType;
        long taskId = info._id;
        // 处理定核损结论
        underWriteInfo(info._underWriteFlag, info._setlossType, info._dBHFlag);
        // setlossType 2 loads car set-loss data, and any other value loads property set-loss data.
        // Both receive the list state and the row's flag and registration number.
        if (info._setlossType == 2)
            reqSetLossCar(taskId, info._group, this.mState, info._lflag, info._regNo);
        else
            reqSetLossProp(taskId, info._group, this.mState, info._lflag, info._regNo);
    }

    /**
     * @param info
     */
    public void setSaved(SimpleAssInfo info) {
        // Rebuilds the CheckInfo from the local database by task id through queryAll, with no
        // network request, and records mSaved on the application.
        CheckInfo check = new CheckInfo();
        check.queryAll(getDBHelper().getReadableDatabase(), info._id);
        ((MSurvey) getApplication()).saved = mSaved;
        ((MSurvey) getApplication()).setGlobalCheckInfo(check);
        Intent intent = new Intent(this, AssInfoTabActivity.class);
        intent.putExtra("ASS_ID", info._id);
        intent.putExtra("ASS_GROUP", info._group);
        intent.putExtra("ASS_TYPE", info._lflag);
        ((MSurvey) getApplication()).state = this.mState;

        // integratedStore 1 sets CHECK_LOSS and calls viewWindow(0). Anything else clears the flag
        // and calls viewWindow(-1), so this path always sets the flag explicitly before starting
        // the activity.
        if (info._integratedStore == 1) {
            Config.CHECK_LOSS = true;
            viewWindow(0);
        } else {
            Config.CHECK_LOSS = false;
            viewWindow(-1);
        }

        startActivity(intent);
    }

    /**
     * Binds SimpleAssInfo rows to item views. Each bind rebuilds a SimpleAssInfo from the cursor's
     * current row and reads the activity's mState and mGroup.
     */
    private class ListCursorAdapter extends CursorAdapter {

        public ListCursorAdapter(Cursor c) {
            // autoRequery is false, so data changes reach the list only through the changeCursor
            // calls in refreshList.
            super(AssignmentListActivity.this, c, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            SimpleAssInfo item = new SimpleAssInfo();
            item.fillData(cursor);

            // Rows flagged "S" get an "S" appended to the loss item name in every list except
            // state 1.
            String type = item._lossItemName;
            if ("S".equals(item._lflag)) {
                if (mState != 1)
                    type += "S";
            }
            TextView titleTV = (TextView) view.findViewById(R.id.assignmentlist_item_title);
            TextView timeTV = (TextView) view.findViewById(R.id.assignmentlist_item_time);
            // Formats _time with a 24-hour pattern: year/month/day, then hours:minutes:seconds.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            // 车牌号
            if (mGroup == 3) {
                // In group 3 the plate follows the type only for setlossType 2 rows. Every other
                // group always shows the plate in parentheses.
                if (item._setlossType == 2) {
                    titleTV.setText(type + " ( " + item._licenseNo + " ) ");
                } else {
                    titleTV.setText(type);
                }
            } else {
                titleTV.setText(type + " ( " + item._licenseNo + " )");

            }
            timeTV.setText(df.format(item._time));
            TextView noTV = (TextView) view.findViewById(R.id.assignmentlist_item_no);
            noTV.setText(item._regNo);
            // The remark branches are tested in order. State 2 decides first, state 3 rows are
            // fully handled by the two state 3 branches, and state 1 integrated rows get the
            // integrated label. The group 3 underwrite label is reached only by rows none of those
            // matched. The last two branches together cover every remaining row, so each bound
            // view gets its remark set.
            TextView remarks = (TextView) view.findViewById(R.id.assignmentlist_item_remark);
            // 保单信息，已办任务，退回任务增加查定一体标识
            if (mState == 2) {
                if (item._integrated == 1) {
                    remarks.setText("查定一体  " + item._remark);
                } else {
                    remarks.setText(item._remark);
                }
            } else if (mState == 3 && item._integrated != 1) {

                remarks.setText(item._taskState);
            } else if (mState == 1 && item._integrated == 1) {
                remarks.setText("查定一体");
            } else if (item._integrated == 1 && mState == 3) {
                remarks.setText("查定一体" + "  " + item._taskState);
            }

            else if (mGroup == 3) {
                // underWriteInfo also writes the underwrite and DHB flags to the application on
                // each bind. After the list draws, those flags hold the values of the last row
                // bound.
                remarks.setText("  " + underWriteInfo(item._underWriteFlag, item._setlossType, item._dBHFlag));
            } else if (item._integratedStore != 1) {
                remarks.setText("");
            } else if (item._integratedStore == 1) {
                remarks.setText("查定一体");
            }
            // 新任务才显示

            if (mState == 1) {
                // Only state 1 lists show the call-state icon. Call states 1, 2 and 3 map to the
                // new, not-called and called images. Any other value leaves the view's image as it
                // was.
                int resId = 0;
                switch (item._callState) {
                case 1:
                    resId = R.drawable.assitem_state_new;
                    break;
                case 2:
                    resId = R.drawable.assitem_state_notcall;
                    break;
                case 3:
                    resId = R.drawable.assitem_state_called;
                    break;
                }
                ImageView iv = (ImageView) view.findViewById(R.id.assignmentlist_item_callstate);
                if (resId > 0)
                    iv.setImageResource(resId);
            }

            // 添加新分级按钮
            ImageView iv_grade = (ImageView) view.findViewById(R.id.assignmentlist_item_grade);
            // 等级区间 -3~3
            if (-4 < item._riskLevel) {
                iv_grade.setVisibility(ImageView.VISIBLE);
                // Levels above -4 index the grade array at riskLevel + 3. For example, -3 gives
                // index 0 (first green image), 0 gives index 3 (the blue image) and 3 gives index
                // 6 (last red image). Levels of -4 and below hide the icon. The array has seven
                // entries, so the level is expected to stay at or below 3.
                iv_grade.setImageResource(grade[item._riskLevel + 3]);
            } else {
                iv_grade.setVisibility(ImageView.GONE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(AssignmentListActivity.this);
            // Inflated with a null parent, so the item root's layout parameters are not resolved
            // against the ListView.
            View view = inflater.inflate(R.layout.assignmentlist_item, null);
            return view;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null makes the adapter close its current cursor. mCursorAdapter is set by this
        // point because onCreate called refreshList.
        mCursorAdapter.changeCursor(null);
    }

    private BroadcastReceiver newTaskBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without ASS_GROUP counts as group 1. Only a list of the same group
            // refreshes, and it jumps back to the top.
            int group = intent.getIntExtra("ASS_GROUP", 1);
            if (group == mGroup) {
                refreshList(true);
            }
        }
    };

    private void requestCheck(final long id, final int group, final int setlossType, final String type) {
        // The method id depends on the group: group 1 uses 0102007, and group 2 uses 0102040 and
        // clears CHECK_LOSS first. Any other group leaves the id empty. setNew sends group 3 to
        // setPrint, so this method is reached for groups other than 3.
        String methodId = "";
        if (group == 1) {
            methodId = "0102007";
        } else if (group == 2) {
            methodId = "0102040";
            Config.CHECK_LOSS = false;
        }
        NetTask task = new NetTask(methodId) {

            @Override
            protected void onResponse(NetTask task, Element result) {
                SQLiteDatabase db = getDBHelper().getWritableDatabase();
                SimpleAssInfo info = new SimpleAssInfo();
                // Reloads the list row by id and group. A row still at call state 1 is saved as 2,
                // so on the next refresh its icon changes from the new image to the not-called
                // one.
                info.query(db, id, group);
                // 这里要更新call state了
                if (1 == info._callState) {
                    info._callState = 2;
                    info.saveToDB(db);
                }

                // 解析报文回来后，把报文值存储到数据对象中
                CheckInfo check = getGlobalCheckInfo();
                // 是否为保存任务
                ((MSurvey) getApplication()).saved = mSaved;
                // Most case fields come from the regist element. repairShopInfo, clauseName and
                // claimType are read from the reply root instead.
                Element regist = XMLHelper.getSub(result, "regist");

                // check is the object installed by handleClick or setInfoCollect, so these fields
                // are added alongside any insured people parsed earlier.
                check._id = id;
                // A missing readType falls back to "0" and a missing isArrivaled to 0. isArrivaled
                // is also mirrored onto the application.
                check.readType = XMLHelper.get(regist, "readType", "0");
                check.registNo = XMLHelper.get(regist, "registNo");
                check.lossItemTypeCode = XMLHelper.getI(regist, "lossItemTypeCode");
                check.reportTime = XMLHelper.getL(regist, "reportTime");
                check.damageTime = XMLHelper.getL(regist, "damageTime");
                check.linkerName = XMLHelper.get(regist, "linkerName");
                check.linkerMobile = XMLHelper.get(regist, "linkerMobile");
                check.checkAddress = XMLHelper.get(regist, "checkAddress");
                check.damageAddress = XMLHelper.get(regist, "damageAddress");
                check.driversName = XMLHelper.get(regist, "driversName");

                check.isArrivaled = XMLHelper.getI(regist, "isArrivaled", 0);
                ((MSurvey) getApplication()).setIsArrivaled(check.isArrivaled);
                check.registDamageTypeCode = XMLHelper.get(regist, "damageTypeCode");
                check.damageAreaName = XMLHelper.get(regist, "damageAreaName");
                check.registRemark = XMLHelper.get(regist, "remark");
                check.damageCode = XMLHelper.get(regist, "damageCode");
                check.reportorMobile = XMLHelper.get(regist, "reportorMobile");
                check.reportMobile = XMLHelper.get(regist, "reportMobile");
                check.reportName = XMLHelper.get(regist, "reportName");
                check.licenseNo = XMLHelper.get(regist, "licenseNo");
                check.comName = XMLHelper.get(regist, "comName");
                check.customerLevel = XMLHelper.get(regist, "customerLevel");
                check.repairShopInfo = XMLHelper.get(result, "repairShopInfo");
                check.clauseName = XMLHelper.get(result, "clauseName");
                check.claimType = XMLHelper.get(result, "claimType");

                check.factoryName = XMLHelper.get(regist, "factoryName");
                check.factoryTel = XMLHelper.get(regist, "factoryTel");
                check.repairRule = XMLHelper.get(regist, "repairRule");
                check.managerTel = XMLHelper.get(regist, "managerTel");

                check.carCompulsoryInsurance = XMLHelper.getD(regist, "carCompulsoryInsurance");
                check.carCommercialMotorVehicleInsurance = XMLHelper.getD(regist, "carCommercialMotorVehicleInsurance");
                check.carCommercialThirdPartyLiabilityInsurance = XMLHelper.getD(regist, "carCommercialThirdPartyLiabilityInsurance");
                check.carRobbery = XMLHelper.getD(regist, "carRobbery");
                check.carBodyScratch = XMLHelper.getD(regist, "carBodyScratch");
                check.carBomb = XMLHelper.getD(regist, "carBomb");
                check.carAutoignition = XMLHelper.getD(regist, "carAutoignition");
                // setGuShiPrice runs with "01" after the insurance amounts above are read into
                // check.
                setGuShiPrice(check, "01");
                // Each OCR field that equals "*" is shown as "-". None of these fields is read
                // from the reply here, and each must be non-null at this point, or equals throws
                // NullPointerException.
                if ((check.ocrCarNumber).equals("*")) {
                    check.ocrCarNumber = "-";
                }

                if ((check.ocrCarNo).equals("*")) {
                    check.ocrCarNo = "-";
                }

                if ((check.ocrDriveNo).equals("*")) {
                    check.ocrDriveNo = "-";
                }

                if ((check.ocrFrameNo).equals("*")) {
                    check.ocrFrameNo = "-";
                }

                if ((check.ocrEngineNo).equals("*")) {
                    check.ocrEngineNo = "-";
                }
                if ((check.ocrDriverNo).equals("*")) {
                    check.ocrDriverNo = "-";
                }

                if ((check.ocrIDCardNo).equals("*")) {
                    check.ocrIDCardNo = "-";
                }

                // Tests the list's own group, not the group argument captured for this request.
                if (mGroup == 2) {
                    check.userFlag = XMLHelper.get(result, "userFlag");
                }

                // 保单信息
                Element policyE = XMLHelper.getSub(result, "policyList");
                // History cases sit under policyList/historyCaseInfoList. Each entry gets its
                // position as _id plus the task id, so ids restart at 0 for every task.
                NodeList damageList_new = XMLHelper.getSub(policyE, "historyCaseInfoList").getElementsByTagName("historyCaseInfo");
                for (int j = 0; j < damageList_new.getLength(); j++) {
                    Element damageNode = (Element) damageList_new.item(j);
                    DamageHistoryInfo d = new DamageHistoryInfo();
                    d._id = j;
                    d.taskId = id;
                    d.damageTime = XMLHelper.getL(damageNode, "damageStartDate");
                    d.damageArea = XMLHelper.get(damageNode, "damageAddress");
                    d.damagePart = XMLHelper.get(damageNode, "lossPart");
                    d.damageReason = XMLHelper.get(damageNode, "damageNameReason");
                    d.registNo = XMLHelper.get(damageNode, "registNo");
                    d.oMoney = XMLHelper.get(damageNode, "freeuse2");
                    d.cMoney = XMLHelper.get(damageNode, "freeuse3");
                    d.damageProcess = XMLHelper.get(damageNode, "damageProcess");
                    check.damageHistoryInfoList_new.add(d);
                }
                // getElementsByTagName finds policy elements at any depth below policyList,
                // including inside the history section if any policy element is nested there. Each
                // policy's _id is its position in that order.
                NodeList policyList = XMLHelper.getSub(result, "policyList").getElementsByTagName("policy");
                for (int i = 0; i < policyList.getLength(); i++) {

                    Element policyNode = (Element) policyList.item(i);
                    PolicyInfo policy = new PolicyInfo();
                    policy._id = i;
                    policy.taskId = id;
                    policy.policyNo = XMLHelper.get(policyNode, "policyNo");
                    policy.insuredName = XMLHelper.get(policyNode, "insuredName");
                    policy.insurancePhone = XMLHelper.get(policyNode, "insurancePhone");
                    policy.insurancePeopleIdType = XMLHelper.get(policyNode, "insurancePeopleIdType");
                    policy.insurancePeopleId = XMLHelper.get(policyNode, "insurancePeopleId");
                    policy.startTime = XMLHelper.getL(policyNode, "startTime");
                    policy.endTime = XMLHelper.getL(policyNode, "endTime");
                    policy.comCode = XMLHelper.get(policyNode, "comCode");
                    policy.comName = XMLHelper.get(policyNode, "comName");
                    policy.policyType = XMLHelper.get(policyNode, "policyType");
                    policy.kindName = XMLHelper.get(policyNode, "kindName");
                    policy.comChengCode = XMLHelper.get(policyNode, "insureCompany");
                    policy.comChengName = XMLHelper.get(policyNode, "insureCompanyName");
                    policy.kindCode = XMLHelper.get(policyNode, "kindCode");
                    policy.sumAmount = XMLHelper.getD(policyNode, "sumAmount");
                    policy.amount = XMLHelper.getD(policyNode, "amount");
                    policy.clauses = XMLHelper.get(policyNode, "clauses");
                    policy.carOwner = XMLHelper.get(policyNode, "carOwner");
                    // For group 1 tasks, only the first policy's carOwner goes into the static
                    // Config.CAROWNER.
                    if ((info._group == 1) && (i == 0))
                        Config.CAROWNER = policy.carOwner;
                    policy.carKindName = XMLHelper.get(policyNode, "carKindName");
                    policy.useNatureName = XMLHelper.get(policyNode, "useNatureName");
                    policy.enrollDate = XMLHelper.getL(policyNode, "enrollDate");
                    policy.modelName = XMLHelper.get(policyNode, "modelName");
                    policy.licenseNo = XMLHelper.get(policyNode, "licenseNo");
                    policy.frameNo = XMLHelper.get(policyNode, "frameNo");
                    policy.engineNo = XMLHelper.get(policyNode, "engineNo");
                    policy.seatCount = XMLHelper.get(policyNode, "seatCount");
                    policy.tonCount = XMLHelper.get(policyNode, "tonCount");
                    policy.purchasePrice = XMLHelper.getD(policyNode, "purchasePrice");
                    policy.actualValue = XMLHelper.get(policyNode, "actualValue");
                    // 计算器数据
                    policy.rule = XMLHelper.get(policyNode, "rule");
                    // indemnityCount falls back to -1 when the element is absent.
                    policy.indemnityCount = XMLHelper.getI(policyNode, "indemnityCount", -1);//是否能理赔

                    check.policyInfoList.add(policy);
                }
                // 查勘信息（含标的车）：保单已读入，set 据此定标的车的承保标志
                check.set((MSurvey) getApplication(), result);

                Intent intent = new Intent(AssignmentListActivity.this, AssInfoTabActivity.class);
                intent.putExtra("ASS_ID", id);
                intent.putExtra("ASS_GROUP", group);
                intent.putExtra("ASS_TYPE", type);
                // 获取任务状态
                ((MSurvey) getApplication()).state = AssignmentListActivity.this.mState;
                // Group 1 sets CHECK_LOSS from the row's integrated flag and picks viewWindow(0)
                // or viewWindow(-1). Group 2 already cleared the flag above, and other groups
                // leave it untouched.
                if (info._integrated == 1 && info._group == 1) {
                    Config.CHECK_LOSS = true;
                    viewWindow(0);
                } else if (info._group == 1) {
                    Config.CHECK_LOSS = false;
                    viewWindow(-1);
                }
                ((MSurvey) getApplication()).state = AssignmentListActivity.this.mState;
                startActivity(intent);
            }

        };
        // Every request sends type 1 and the task id. The id, group and type used in the callback
        // are the values captured from the tapped row.
        task.addParameter("type", 1);
        task.addParameter("taskId", id);
        sendTask(task);
    }

    private void refresh() {
        // Sends a ReqNewAssListTask for the group, with this activity as context. The list on
        // screen changes only through a later refreshList call, such as the one in the newtask
        // broadcast handler.
        ReqNewAssListTask task = new ReqNewAssListTask(mGroup);
        task.setContext(this);
        sendTask(task);
    }

    @Override
    public void onClick(View v) {

        // btn_suaxin and btn_refresh both send the same new-task list request.
        switch (v.getId()) {

        // 刷新列表
        case R.id.btn_suaxin:
            refresh();
            break;
        case R.id.btn_bottom_prePage:
            // Paging stays in bounds: previous stops at index 0 and next at mPageNum - 1. Each
            // move requeries the page with the scroll reset.
            if (mCurPage > 0) {
                mCurPage--;
                refreshList(true);
            }
            break;
        case R.id.btn_bottom_nextPage:
            if (mCurPage < mPageNum - 1) {
                mCurPage++;
                refreshList(true);
            }
            break;
        case R.id.btn_other:
            Intent intent = new Intent(this, InPutPassCodeActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_refresh:
            refresh();
            break;

        default:
            break;
        }
        // super.onClick runs for every id after this switch, including the ones already handled
        // here.
        super.onClick(v);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Casts the binder to MSurveyBinder and asks it for the list through reqList.
        MSurveyService.MSurveyBinder binder = ((MSurveyService.MSurveyBinder) service);
        binder.reqList();
        System.out.println("onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    // 核损核价信息处理
    public String underWriteInfo(String flag, int type) {
        // In the two-argument form, type 2 maps two-character flags to a label and sets the
        // application's underwrite flag to "0", "1" or "2". Other types accept only "0" to "3". An
        // unknown flag returns "" and leaves the application flag unchanged. For example, type 2
        // with "32" returns 报价退回 and sets "1".
        String info = "";
        if (type == 2) {
            if ("02".equals(flag) || "12".equals(flag) || "32".equals(flag)) {
                info = "报价退回";
                ((MSurvey) getApplication()).setUnderWriteFlag("1");
            } else if ("21".equals(flag) || "20".equals(flag) || "23".equals(flag)) {
                info = "核损退回";
                ((MSurvey) getApplication()).setUnderWriteFlag("0");
            } else if ("11".equals(flag) || "33".equals(flag) || "13".equals(flag) || "31".equals(flag)) {
                info = "报价核损通过";
                ((MSurvey) getApplication()).setUnderWriteFlag("2");
            } else if ("01".equals(flag) || "03".equals(flag)) {
                info = "报价通过未核损";
                ((MSurvey) getApplication()).setUnderWriteFlag("0");
            } else if ("30".equals(flag) || "10".equals(flag)) {
                info = "核损通过未报价";
                ((MSurvey) getApplication()).setUnderWriteFlag("1");
            } else if ("04".equals(flag)) {
                info = "核损通过无需报价";
                ((MSurvey) getApplication()).setUnderWriteFlag("2");
            } else if ("22".equals(flag)) {
                info = "核损退回报价退回";
                ((MSurvey) getApplication()).setUnderWriteFlag("0");
            }
        } else {
            if ("1".equals(flag) || "3".equals(flag)) {
                info = "通过";
                ((MSurvey) getApplication()).setUnderWriteFlag("2");
            } else if ("0".equals(flag) || "2".equals(flag)) {
                info = "核损退回";
                ((MSurvey) getApplication()).setUnderWriteFlag("0");
            }

        }
        return info;
    }

    /**
     * In the three-argument form, type 2 first stores dflag on the application, then picks a flag
     * table by dflag "2" or "1". Any other dflag returns "" with only dflag stored. Other types
     * map "1" or "3" to 核损通过 with "2", and "0" or "2" to 核损未通过 with "0".
     */
    public String underWriteInfo(String flag, int type, String dflag) {
        String info = "";
        if (type == 2) {
            ((MSurvey) getApplication()).setDHBFlag(dflag);
            // The tables overlap but differ. "10", "20" and "30" are recognised only with dflag
            // "2"; "01", "02" and "03" only with dflag "1"; "22" sets "0" under dflag "2" but "1"
            // under dflag "1". For example, flag "12" returns 核损通过报价未通过 under "2" and 报价未通过核损通过
            // under "1", both setting "1".
            if ("2".equals(dflag)) {
                if ("20".equals(flag)) {
                    info = "核损未通过未报价";
                    ((MSurvey) getApplication()).setUnderWriteFlag("0");
                } else if ("10".equals(flag) || "30".equals(flag)) {
                    info = "核损通过未报价";
                    ((MSurvey) getApplication()).setUnderWriteFlag("1");
                } else if ("12".equals(flag) || "32".equals(flag)) {
                    info = "核损通过报价未通过";
                    ((MSurvey) getApplication()).setUnderWriteFlag("1");
                } else if ("11".equals(flag) || "33".equals(flag) || "13".equals(flag) || "31".equals(flag)) {
                    info = "核损报价通过";
                    ((MSurvey) getApplication()).setUnderWriteFlag("2");
                } else if ("04".equals(flag)) {// 核损通过无需报价
                    info = "核损通过无需报价";
                    ((MSurvey) getApplication()).setUnderWriteFlag("2");
                } else if ("22".equals(flag)) {// 核损未通过报价未通过
                    info = "核损未通过报价未通过";
                    ((MSurvey) getApplication()).setUnderWriteFlag("0");
                } else if ("21".equals(flag) || "23".equals(flag)) {// 核损未通过报价通过
                    info = "核损未通过报价通过";
                    ((MSurvey) getApplication()).setUnderWriteFlag("0");
                } else if ("24".equals(flag)) {// 核损未通过无需报价
                    info = "核损未通过无需报价";
                    ((MSurvey) getApplication()).setUnderWriteFlag("0");
                }

            } else if ("1".equals(dflag)) {
                if ("02".equals(flag)) {
                    info = "报价未通过未核损";
                    ((MSurvey) getApplication()).setUnderWriteFlag("1");
                } else if ("01".equals(flag) || "03".equals(flag)) {
                    info = "报价通过未核损";
                    ((MSurvey) getApplication()).setUnderWriteFlag("0");
                } else if ("12".equals(flag) || "32".equals(flag)) {
                    info = "报价未通过核损通过";
                    ((MSurvey) getApplication()).setUnderWriteFlag("1");
                } else if ("11".equals(flag) || "33".equals(flag) || "13".equals(flag) || "31".equals(flag)) {
                    info = "报价核损通过";
                    ((MSurvey) getApplication()).setUnderWriteFlag("2");
                } else if ("22".equals(flag)) {
                    info = "报价未通过核损未通过";
                    ((MSurvey) getApplication()).setUnderWriteFlag("1");
                } else if ("21".equals(flag) || "23".equals(flag)) {// 核损未通过报价通过
                    info = "报价通过核损未通过";
                    ((MSurvey) getApplication()).setUnderWriteFlag("0");
                } else if ("24".equals(flag)) {// 核损未通过无需报价
                    info = "无需报价核损未通过";
                    ((MSurvey) getApplication()).setUnderWriteFlag("0");
                } else if ("04".equals(flag)) {// 核损通过无需报价
                    info = "无需报价核损通过";
                    ((MSurvey) getApplication()).setUnderWriteFlag("2");
                }
            }
        } else {
            if ("1".equals(flag) || "3".equals(flag)) {
                info = "核损通过";
                ((MSurvey) getApplication()).setUnderWriteFlag("2");
            } else if ("0".equals(flag) || "2".equals(flag)) {
                info = "核损未通过";
                ((MSurvey) getApplication()).setUnderWriteFlag("0");
            }

        }
        return info;

    }

    private SetLossPropInfo testSetlossProp(long id) {
        // Returns a SetLossPropInfo carrying only the given id.
        SetLossPropInfo info = new SetLossPropInfo();
        info._id = id;
        return info;
    }

    private SetlossCarInfo testSetLoss(long id) {
        // Returns a SetlossCarInfo with the given id, a checkId of 19, and fixed vehicle, owner,
        // check and repair-shop values.
        SetlossCarInfo setloss = new SetlossCarInfo();
        setloss._id = id;
        setloss.checkId = 19;
        if (id == 25) {
            setloss.checkId = 19;
        }
        setloss.modelName = "modelName";
        setloss.licenseNo = "苏K54343";
        setloss.frameNo = "HGJFEJ45475847";
        setloss.engineNo = "GKJNGJF37483MGKR";
        setloss.carOwner = "周测试";
        setloss.checkTime = "1998-10-21";
        setloss.checkPhone = "10086";
        setloss.factoryName = "北京修理厂";
        return setloss;
    }

    /**
     * 测试数据
     * 
     * @param id
     */

    private CheckInfo TestCheckData(long id) {
        ((MSurvey) getApplication()).getDBHelper().getWritableDatabase();
        // Builds a CheckInfo for the id with fixed report and case fields and checkFlag 1. It adds
        // three policies, the first with policyType "1" and the others "2". It adds three history
        // entries with ids 0 to 2, and one check car with insuredFlag "2" that copies the check's
        // plate. The report, damage, policy and enroll times use the current clock.
        CheckInfo sum = new CheckInfo();
        // 查勘类型的任务
        sum.checkFlag = 1;
        sum.reportName = "周测试";
        sum.reportMobile = "10086";
        sum.damageAddress = "海淀区海淀南路";
        sum.clauseName = "家庭自用汽车产品";
        sum._id = id;
        sum.registNo = "RDZA201232010000001087";
        sum.lossItemTypeCode = 50;
        sum.reportTime = System.currentTimeMillis();
        sum.damageTime = System.currentTimeMillis();
        sum.linkerName = "周测试";
        sum.linkerMobile = "10086";
        sum.driversName = "周测试";
        sum.damageTypeCode = "2";
        sum.damageAreaName = "海淀区";
        sum.registRemark = "驾驶人周测试于2012-07-02 16:43:45在海淀南路发生碰撞，导致主车损失，人员伤亡不详，需要查勘";
        sum.reportorMobile = "10086";
        sum.licenseNo = "苏K54343";
        sum.comName = "示例保险公司营业部";
        sum.customerLevel = "25级";
        sum.repairShopInfo = " 北京修理厂";
        sum.context = "周测试在北京海淀南路发生两车碰撞";
        sum.claimType = "0";
        sum.checkAddress = "海淀区海淀南路";

        // 保单信息
        sum.policyInfoList = new ArrayList<PolicyInfo>();
        for (int i = 0; i < 3; i++) {
            PolicyInfo info = new PolicyInfo();
            info.comCode = "3200000";
            info._id = i;
            info.taskId = id;
            info.policyNo = "PDZA2012320100300068" + i;
            // 车主姓名
            info.insuredName = "周测试";
            info.startTime = System.currentTimeMillis();
            info.endTime = System.currentTimeMillis();
            // 承保人
            info.comName = "示例保险公司营业部";
            // 交强险
            info.policyType = "1";
            // 商业险
            if (i != 0) {
                info.policyType = "2";
            }
            info.kindName = "商业险";
            info.sumAmount = 1000;
            info.clauses = "无";
            info.carOwner = "周测试";
            info.carKindName = "客车";
            info.useNatureName = "家庭自用";
            info.enrollDate = System.currentTimeMillis();
            info.modelName = "宝马X6";
            info.licenseNo = "苏K54343";
            info.frameNo = "HIFJWEIF545743";
            info.engineNo = "FJEKFJ548574FJFEI";
            info.seatCount = "6";
            info.tonCount = "4";
            info.purchasePrice = 100000;
            info.actualValue = "140000";
            sum.policyInfoList.add(info);
        }

        // 历史出险数据
        sum.damageHistoryInfoList_new = new ArrayList<DamageHistoryInfo>();
        for (int j = 0; j < 3; j++) {
            DamageHistoryInfo damage = new DamageHistoryInfo();
            damage._id = j;
            damage.taskId = id;
            damage.damageArea = "北京市海淀区海淀南路口" + j + "号";
            damage.damagePart = "全车";
            damage.damageReason = "碰撞";
            damage.oMoney = "4500";
            damage.cMoney = "5000";
            damage.damageTime = 20121212000000l;
            sum.damageHistoryInfoList_new.add(damage);
        }
        CheckCarInfo mainCar = new CheckCarInfo();
        mainCar._id = 0;
        mainCar.taskId = sum._id;
        mainCar.insuredFlag = "2";
        mainCar.licenseNo = sum.licenseNo;
        mainCar.lossItemType = "050";
        mainCar.carOwner = "张三";
        mainCar.phoneNumber = "18999999999";
        mainCar.frameNo = "NNGSDIFFN54";
        mainCar.engineNo = "HENCIF895u9mv";
        mainCar.drivingLicenseNo = "MJBNFNB80";
        sum.checkCarList.add(mainCar);
        return sum;
    }
}
