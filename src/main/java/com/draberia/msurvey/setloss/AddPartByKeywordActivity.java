/*
 * Lets the user find parts for the current loss-assessment vehicle in a per-brand local SQLite
 * parts database and add the chosen ones to the vehicle's part list. A keyword tap or one of the
 * two search icons starts a SearchTask, which queries by part code or by name or pinyin within the
 * vehicle type. The results replace dataList and are shown 20 rows at a time, and more rows are
 * inflated when a drag ends at the bottom of the scroll view. After a search that finds rows, a
 * network request asks for reference prices, and its response writes prices into dataList and
 * redraws the list. Each result row carries its GroupData as a tag, which add() and onResume()
 * read to add checked rows and to lock those the vehicle already has.
 */
package com.draberia.msurvey.setloss;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 根据关键字添加配件的Activity */
public class AddPartByKeywordActivity extends BaseActivity implements View.OnTouchListener {
    /** 关键字的状态 */
    private static final int STATE_KEYWORD = 1;

    /** 关键字列表的状态 */
    private static final int STATE_LIST = 2;
    /**
     * Serves both as the data of the keyword grid adapter and as the lookup table for a tapped
     * position, so the grid position and the array index always refer to the same keyword.
     */
    public static String[] KEY_WORDS = new String[]{ // 关键字
            "前", "后", "左", "右", "中", "上", "下", "杠", "灯", "盖", "门", "窗", "板", "壳", "饰", "网", "镜", "车", "电",
            "气", "器", "盒", "机", "圈", "向", "钢", "泵", "管", "带", "火", "罩", "油", "轮", "桥", "锁", "梁", "空", "框",
            "雨", "柱", "线", "玻", "扇", "碳", "线", "进", "排", "动", "轴", "表", "标", "口", "水", "轨", "震", "转"
    };

    /** 配件编码、配件名称输入框 */
    private EditText mEdtCode, mEdtName;
    /** 定损车辆信息 */
    private SetlossCarInfo mSetLossCar;
    /** Activity当前状态 */
    private int mState;
    /**
     * 0 before any button search, 1 after a search by code, 2 after a search by name; a later
     * keyword tap uses it to decide whether to search by code.
     */
    private int searchState = 0;
    /**
     * Index into KEY_WORDS of the last keyword tapped, or -1 when none applies.
     */
    private int mKey_Pos = -1;
    /** 车辆配件数 */
    private int mCount = -1;
    /**
     * Number of result rows already inflated into the result layout; mSetView resumes from this
     * index, and it must be reset to 0 whenever the layout is cleared.
     */
    private int mflag = 0;
    /**
     * Counts ACTION_MOVE events during a drag on the scroll view; it starts at -1, so the first
     * drag needs two move events before its release can load more rows.
     */
    private int index = -1;
    /**
     * Vehicle type code of the last search, written by SearchTask on its worker thread and later
     * sent as VehCertainId in the price request.
     */
    String code_car = "";
    /** 上下滚动事件 */
    private ScrollView mScrollView_key;
    /**
     * Rows of the last finished search; replaced as a whole in onPostExecute and read by paging,
     * price updates and the price request.
     */
    private ArrayList<GroupData> dataList = new ArrayList<GroupData>();

    /** 车辆配件结构 */
    private static class GroupData {
        /**
         * Value of column 0 (detailpartid); used as the system part code when adding and when
         * checking whether the vehicle already has the part.
         */
        public String id = "";
        public String name = "";

        public String orginalpartcode = "";
        /**
         * Value of the bz column, shown in the row as a remark rather than used as a price.
         */
        public String vprice = "";
        /**
         * Stays 0.00 until the price response sets it for rows whose original part code matches.
         */
        public double price = 0.00;
        public String partid = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addpartbykeyword);

        // 验证是否有车俩数据
        boolean has_vehicle = checkVehicleDb();
        // Without vehicle data the search and add controls stay hidden and no listeners or toolbar
        // buttons are set up.
        if (has_vehicle) {

            findViewById(R.id.layout_txt_carkind).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_addpart).setVisibility(View.VISIBLE);
            mEdtCode = (EditText) findViewById(R.id.edt_parts_code);
            mEdtName = (EditText) findViewById(R.id.edt_parts_name);
            ImageView mBtnCheckCode = (ImageView) findViewById(R.id.iv_parts_code_search);
            ImageView mBtnCheckCode_clear = (ImageView) findViewById(R.id.iv_parts_code_clear);
            mBtnCheckCode.setOnClickListener(this);
            mBtnCheckCode_clear.setOnClickListener(this);

            // Shows the vehicle's replacement markup rate and discount rate in the header text.
            String rate = "换件上调比率" + getLossCarInfo().repairFitsAdjustRate + "，换件折扣率"
                    + getLossCarInfo().chgDisCountRate;
            TextView mTxt = (TextView) findViewById(R.id.txt_carkind);
            mTxt.setText(rate);

            mScrollView_key = (ScrollView) findViewById(R.id.scroll_view_key);
            final int height = getResources()
                    .getDimensionPixelSize(R.dimen.default_text_space);
            mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, height);
            mSetLossCar = getLossCarInfo();

            GridView keywordLayout = (GridView) findViewById(R.id.keywordlist);
            // A single column makes the keyword grid a vertical list, one keyword per row.
            keywordLayout.setNumColumns(1);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.tv_keyword, KEY_WORDS);
            keywordLayout.setAdapter(adapter);
            keywordLayout.setOnItemClickListener(mKeyWordListener);

            // 添加工具条按钮
            addToolBarItem(R.id.btn_ok, R.string.add);

            // 添加自定义零件
            addToolBarItem(R.id.btn_addpart, "自定义零件");
            // 添加返回按钮。
            addBackToolBarItem();
            // Starts in keyword state, which hides the empty result list and its separator line.
            setState(STATE_KEYWORD);// 设置默认模式
            // The touch listener drives paging: a drag released at the bottom loads the next 20
            // rows.
            mScrollView_key.setOnTouchListener(this);
        }
    }

    @Override
    protected void onResume() {
        LinearLayout resultLayout = (LinearLayout) findViewById(R.id.resultlist);

        // Re-checks every shown row on return to this screen, so parts added meanwhile show as
        // checked and locked; the header TextView has no GroupData tag and is skipped.
        for (int i = 0; i < resultLayout.getChildCount(); i++) {
            View v = resultLayout.getChildAt(i);

            if (v.getTag() != null && v.getTag() instanceof GroupData) {
                GroupData data = (GroupData) v.getTag();
                SetlossCarInfo rVehicle = getLossCarInfo();
                if (rVehicle.hasPart(data.id)) { // 查找相同的配件
                    CheckBox chx = (CheckBox) v.findViewById(R.id.chk_part);
                    chx.setChecked(true);
                    chx.setEnabled(false);
                }

            }
        }
        // The super call comes after the checkbox pass, which only touches views that onCreate
        // already built.
        super.onResume();
    }

    /** 返回按钮响应事件 */
    private void back() {
        finish();
    }

    /** 添加选中的配件 */
    private void add() {
        // Both lists are reused fields, so they are cleared before each add to hold only the parts
        // added by this call.
        list.clear();
        partIdList.clear();
        int count = 0;
        LinearLayout resultLayout = (LinearLayout) findViewById(R.id.resultlist);
        for (int i = 0; i < resultLayout.getChildCount(); i++) {
            View v = resultLayout.getChildAt(i);

            if (v.getTag() != null && v.getTag() instanceof GroupData) {
                GroupData data = (GroupData) v.getTag();

                CheckBox chx = (CheckBox) v.findViewById(R.id.chk_part);

                // Only rows checked by the user and still enabled are added; rows for parts the
                // vehicle already has are disabled, so the same part is not added twice.
                if (chx.isChecked() && chx.isEnabled()) {
                    chx.setEnabled(false); // 禁用选中的配件选择

                    // 加入到定损配件列表中
                    SetLossPartInfo info = new SetLossPartInfo();
                    info.setLossId = getSetlossId();
                    info.systemCompCode = data.id;
                    info.partName = data.name;
                    info.originalId = data.orginalpartcode;
                    info.mFlag = "0";
                    info.localPrice = data.price;
                    info.partid = data.partid;
                    // The price request fields are filled from the vehicle info before the part
                    // type and price set are copied from mSetLossCar.
                    info.setPrice_Req(getLossCarInfo());

                    info.partType = mSetLossCar.chgPriceType;
                    info.partPrice = mSetLossCar.chgCompSet;
                    // list collects system part codes and partIdList the matching part ids, in the
                    // same order, for the related-part search started below.
                    list.add(info.systemCompCode);
                    partIdList.add(data.partid);
                    getLossCarInfo().addPart(info);
                    count++;
                }
            }
        }

        // Example: three boxes checked, one of them already locked, gives count 2 and the toast
        // "2零件已添加"; with none checked the user is asked to choose parts first.
        if (count > 0) {
            showToast(String.valueOf(count) + "零件" + "已添加", Toast.LENGTH_SHORT);
            // Reset to false after any add that added at least one part.
            Config.VEHICLEPICE = false;
            // The related-part search runs only for the non-brand data source and only when at
            // least one of the two relevance settings in the config is on.
            if (!((MSurvey) getApplication()).isBrankType()
                    && (getConfig().getRelevanceReplaceCZ() || getConfig()
                    .getRelevanceReplacePQ())) {
                // The last element of list is the vehicle grade id when sqlType is 1 and the
                // vehicle group id otherwise, appended after all part codes.
                if (getLossCarInfo().sqlType == 1) {
                    list.add(getLossCarInfo().gradeId);
                } else {
                    list.add(getLossCarInfo().VehGroupID);
                }
                // The array passed to Seach holds the part codes followed by that one vehicle id.
                new BaseActivity.Seach(1, partIdList).execute(list
                        .toArray(new String[0]));
            }

        } else {
            showToast("请先选择零件", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        // Two icons start searches: the search icon searches by code (mode 1) and the clear icon
        // empties the code box and searches by name (mode 2).
        switch (v.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_ok:
                add();
                break;
            case R.id.btn_addpart:
                startActivityForResult(AddCustomPartActivity.class, R.id.request_addcustompart);
                break;
            case R.id.iv_parts_code_search:// 根据code搜索配件
                // Searching by code clears the name box, so the two search modes never mix inputs.
                mEdtName.setText("");
                // A percent sign is refused because the input is wrapped in % wildcards for a LIKE
                // match.
                if (mEdtCode.getText().toString().contains("%")) {
                    showToast("零件编码不能输入百分号！", Toast.LENGTH_SHORT);
                } else {
                    showProgress();
                    String key = "";
                    mKey_Pos = -1;
                    if (mKey_Pos != -1 && !mKeyWordFlag) {
                        key = KEY_WORDS[mKey_Pos];
                    }
                    // A button search passes an empty keyword, so the keyword pattern becomes %%
                    // and matches any part name.
                    new SearchTask(key, mEdtCode.getText().toString().trim(),
                            "", 1).execute();
                    // Remembered so a later keyword tap keeps searching by code.
                    searchState = 1;
                    hideSoftInputWindow(mEdtCode);
                    mKeyWordFlag = false;
                }
                break;
            case R.id.iv_parts_code_clear:// 清空配件编码
                // The code box is emptied first, so this search filters only by name, keyword and
                // pinyin.
                mEdtCode.setText("");
                if (mEdtName.getText().toString().contains("%")) {
                    showToast("零件名称不能输入百分号！", Toast.LENGTH_SHORT);
                } else {
                    hideProgress();
                    // 根据名称搜索
                    showProgress();
                    String key = "";
                    mKey_Pos = -1;
                    if (mKey_Pos != -1 && !mKeyWordFlag) {
                        key = KEY_WORDS[mKey_Pos];
                    }
                    new SearchTask(key, "", mEdtName.getText().toString()
                            .trim(), 2).execute();

                    // Marks name mode, so a later keyword tap searches by name unless only the
                    // code box has text.
                    searchState = 2;
                    hideSoftInputWindow(mEdtName);
                    mKeyWordFlag = false;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == R.id.request_addcustompart) {
            if (resultCode == RESULT_OK) {
                // 在定损内容编辑页面添加了自定义零件，需重新执行定损信息编辑
                startActivity(SetLossEditActivity.class);
                finish();
            }
        }

    }

    /** 关键字改变监听器 */
    private AdapterView.OnItemClickListener mKeyWordListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            final String keyWord = KEY_WORDS[position];
            showProgress();
            // && binds tighter than ||: a tap searches by code when the code box has text and the
            // name box is empty, or when the last button search was by code; otherwise it searches
            // by name with both texts.
            if (mEdtCode.getText().toString().trim().length() > 0
                    && mEdtName.getText().toString().trim().length() == 0
                    || searchState == 1) {
                new SearchTask(keyWord, mEdtCode.getText().toString().trim(),
                        "", 1).execute();
            } else {
                new SearchTask(keyWord, mEdtCode.getText().toString().trim(),
                        mEdtName.getText().toString().trim(), 2).execute();
            }
            // Records which keyword was tapped, so the last keyword choice is known after the
            // search.
            mKeyWordFlag = true;
            mKey_Pos = position;
        }
    };
    private boolean mKeyWordFlag = false;

    /**
     * 异步查询任务 根据关键字在车辆库查找配件
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
        private String mKeyWord;
        private String mCode;
        private String mName;
        private int mFlag;
        /** 后台查询结果，在主线程中再写入dataList */
        private ArrayList<GroupData> mResult = new ArrayList<GroupData>();

        /**
         * @param flag 1 按编码查询 2 按名称查询
         */
        SearchTask(String keyword, String code, String name, int flag) {
            mKeyWord = keyword;
            mCode = code;
            mName = name;
            mFlag = flag;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String sql = null;
            // Each brand has its own parts database; a null result means no data for this brand,
            // and no query runs.
            SQLiteDatabase db = getDB(mSetLossCar.brandCode);
            if (null != db) {

                sql = "SELECT dp.detailpartid,sp.partname,dp.orginalpartcode ,dp.bz,sp.partid "
                        + " FROM pb_vehiclepart vp INNER JOIN  pb_vehicledetailpart dp "
                        + " ON vp.detailpartid=dp.detailpartid INNER JOIN  pb_standardpart sp"
                        + " ON dp.partid=sp.partid WHERE vp.vehicletypeid=? ";

                String[] selectionArgs = null;
                // The brand data source matches on the model code and the other source on the type
                // id; the value is bound after passing through Vehicle.encrypt.
                code_car = ((MSurvey) getApplication()).isBrankType() ?
                        mSetLossCar.smodelcode : mSetLossCar.typeId;
                if (mFlag == 1) {
                    // Code mode binds three values in order: vehicle type, %code%, %keyword%.
                    sql += " AND sp.partcode LIKE ?"
                            + " AND sp.partname LIKE ?";
                    selectionArgs = new String[]{Vehicle.encrypt(code_car),
                            '%' + mCode + '%', '%' + mKeyWord + '%'};
                } else if (mFlag == 2) {
                    // Name mode with an empty name binds three values; both LIKE tests are on the
                    // part name.
                    sql += " AND sp.partname LIKE ?"
                            + " AND sp.partname LIKE ?";
                    if (TextUtils.isEmpty(mName)) {
                        selectionArgs = new String[]{Vehicle.encrypt(code_car),
                                '%' + mName + '%', '%' + mKeyWord + '%'};
                    } else {
                        // 拼音匹配同样限定在当前车型内
                        sql += " OR vp.vehicletypeid=? AND sp.pinyin LIKE ?"
                                + " AND sp.partname LIKE ?";
                        // With a name, six values are bound; SQLite ranks AND above OR, so the
                        // query keeps rows matching either the name group or the pinyin group.
                        // Example: name "QB" matches partname %QB% or pinyin %qb%.
                        selectionArgs = new String[]{Vehicle.encrypt(code_car),
                                '%' + mName + '%', '%' + mKeyWord + '%',
                                Vehicle.encrypt(code_car),
                                '%' + mName.toLowerCase() + '%',
                                '%' + mKeyWord + '%'};
                    }
                }
                // Sorting by part code gives a fixed row order, which the paging in mSetView
                // depends on.
                sql += " order by sp.partcode ASC";

                // Built on the worker thread and copied into dataList only in onPostExecute, so
                // the UI list is not changed during the query.
                mResult.clear();
                // An empty vehicle code skips the query, leaving the result empty; the list then
                // shows only the header and a no-more-parts toast.
                if (null != code_car && code_car.length() > 0) {
                    long time1 = System.currentTimeMillis();

                    Cursor c = db.rawQuery(sql, selectionArgs);

                    // Columns map by position: 0 detailpartid, 1 partname, 2 orginalpartcode, 3
                    // bz, 4 partid, following the SELECT order.
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToPosition(i);

                        GroupData data = new GroupData();
                        data.id = Vehicle.getString(c, 0);
                        data.name = c.getString(1);
                        data.orginalpartcode = Vehicle.getString(c, 2);
                        new SetLossPartInfo();
                        data.vprice = Vehicle.getString(c, 3);
                        data.partid = Vehicle.getString(c, 4);
                        mResult.add(data);
                    }
                    c.close();
                    long time2 = System.currentTimeMillis();

                    System.out.println("useTime:" + (time2 - time1));

                }
            } else {
                showToast("没有此品牌数据！", Toast.LENGTH_SHORT);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // setKeyShow clears the result list and mflag is set to 0, so mSetView starts again
            // from row 0. The price request goes out only when the search found rows.
            AddPartByKeywordActivity.this.dataList.clear();
            // The prior dataList content is dropped, so rows from an earlier search never mix with
            // the new ones.
            dataList.addAll(mResult);
            setKeyShow(mKeyWord, mCode, mName, mFlag);
            mflag = 0;
            // 拿到当前定损车辆的配件数
            mCount = dataList.size();
            // Shows the first 20 rows at most; a search with no rows shows the no-more-parts
            // toast.
            mSetView();
            hideProgress();
            if (mCount > 0) {
                requestPartPriceRef(mKeyWord, mCode, mName, mFlag);
            }
            super.onPostExecute(result);
        }
    }


    /**
     * 设置Actvity状态
     *
     * @param state Activity的状态
     *              <ul>
     *              <li>{@link #STATE_KEYWORD} 关键字状态
     *              <li>{@link #STATE_LIST} 关键字列表状态
     *              </ul>
     */
    private void setState(int state) {
        // mState only records the state; the views below are switched directly here.
        mState = state;
        GridView keywordLayout = (GridView) findViewById(R.id.keywordlist);
        LinearLayout resultLayout = (LinearLayout) findViewById(R.id.resultlist);
        TextView mLine = (TextView) findViewById(R.id.txt_line);
        // The keyword grid is never hidden here, so keywords stay available while results are
        // shown; any other state value throws.
        switch (state) {
            case STATE_KEYWORD:
                resultLayout.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
                break;
            case STATE_LIST:
                keywordLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    private void setPartPriceRef(
            String partId,
            String priceSource,
            double price,
            String
                    priceUpdatedType) {
        // mCount bounds the loop, so it must equal dataList.size(), as set in onPostExecute.
        for (int i = 0; i < mCount; i++) {
            GroupData groupData = (GroupData) dataList.get(i);

            // Every row whose original part code equals the returned code gets the price, so
            // duplicate codes all receive it.
            if (groupData.orginalpartcode != null
                    && groupData.orginalpartcode.equals(partId)) {
                groupData.price = price;
            }
        }
    }

    private void setKeyShow(String mKeyWord, String mCode, String mName,
                            int mFlag) {
        // Switches to list state and clears all result rows, leaving only the header built below.
        setState(STATE_LIST);

        // 在基础数据返回之前显示查询信息。
        String mMsg = "";
        LinearLayout resultLayout = (LinearLayout) findViewById(R.id.resultlist);
        resultLayout.removeAllViews();
        // 显示关键字
        TextView key = new TextView(this);

        // Builds a header from whichever inputs are non-empty; in code mode with both code and
        // keyword empty, the header stays an empty string.
        if (mFlag == 1) {
            if (mKeyWord.length() != 0 && mCode.length() != 0) {
                mMsg = "所填零件编号：[" + mCode + "]\n" + "所选关键字：[" + mKeyWord + "]";
            } else if (mKeyWord.length() != 0 && mCode.length() == 0) {
                mMsg = "所选关键字：[" + mKeyWord + "]";
            } else if (mKeyWord.length() == 0 && mCode.length() != 0) {
                mMsg = "所填零件编号：[" + mCode + "]";
            }
        } else if (mFlag == 2) {
            if (mKeyWord.length() != 0 && mName.length() != 0) {
                mMsg = "所填名称：[" + mName + "]\n" + "所选关键字：[" + mKeyWord + "]";
            } else if (mKeyWord.length() != 0 && mName.length() == 0) {
                mMsg = "所选关键字：[" + mKeyWord + "]";
            } else if (mKeyWord.length() == 0 && mName.length() != 0) {
                mMsg = "所填名称：[" + mName + "]";
            }
        }
        // The header TextView has no tag, so the GroupData loops in add() and onResume() skip it.
        key.setText(mMsg);
        int green = getResources().getColor(R.color.green);
        key.setTextColor(green);
        resultLayout.addView(key);

    }

    /**
     * 请求零件本地化价格 联网发送0102078
     */
    private void requestPartPriceRef(final String mKeyWord, final String mCode,
                                     final String mName, final int mFlag) {

        // The response handler runs after the reply is parsed and updates prices for rows matching
        // by original part code.
        NetTask task = new NetTask("0102078") {
            @Override
            protected void onResponse(NetTask task, Element result) {
                // 返回的零部件信息
                Element partInfos = XMLHelper.getSub(result,
                        "returnResultComponent");
                // One Item per priced part; only Ycljh, RefPrice and PriceUpdatedType feed the
                // price update.
                NodeList cmpList = partInfos.getElementsByTagName("Item");

                for (int i = 0; i < cmpList.getLength(); i++) {
                    Element item = (Element) cmpList.item(i);

                    String Ycljh = XMLHelper.get(item, "Ycljh");
                    XMLHelper.get(item, "LjbzbId");
                    double RefPrice = XMLHelper.getD(item,
                            "RefPrice");
                    String PriceUpdatedType = XMLHelper.get(item,
                            "PriceUpdatedType");
                    XMLHelper.get(item, "ReturnNo");
                    XMLHelper.get(item, "ReturnErrorMessage");
                    setPartPriceRef(Ycljh, mSetLossCar.chgCompSet, RefPrice,
                            PriceUpdatedType);
                }

                // 显示查询关键字
                setKeyShow(mKeyWord, mCode, mName, mFlag);
                // After the prices are set, the list is rebuilt from row 0, so only the first page
                // is shown again with the new prices.
                mflag = 0;
                mSetView();

            }
        };
        // Builds one requestComponent element holding an Item per row; rows with an empty system
        // code are left out.
        Document doc = task.getDocumnet();
        Element list = doc.createElement("requestComponent");
        task.addParameter(list);
        String comCode = ((MSurvey) getApplication()).getComCode();
        for (int i = 0; i < mCount; i++) {
            String sysCode = dataList.get(i).id;
            if (sysCode != null && sysCode.length() > 0) {
                Element item = doc.createElement("Item");
                list.appendChild(item);
                XMLHelper.addParam(doc, item, "ChgCompSet",
                        mSetLossCar.chgCompSet);
                XMLHelper.addParam(doc, item, "Ycljh",
                        dataList.get(i).orginalpartcode);
                XMLHelper.addParam(doc, item, "ItemKind",
                        mSetLossCar.chgPriceType);
                XMLHelper.addParam(doc, item, "PriceSource", comCode);
                XMLHelper.addParam(doc, item, "LjbzbId", dataList.get(i).partid);
            }
        }
        // The data source flag is "ds" for the brand data source and "jy" otherwise, the same
        // choice that picked code_car.
        task.addParameter("DataSourceFlag", ((MSurvey) getApplication())
                .isBrankType() ? "ds" : "jy");
        task.addParameter("VehBrandCode", mSetLossCar.brandCode);
        // code_car is the value the last search used, so the prices refer to the same vehicle
        // type.
        task.addParameter("VehCertainId", code_car);
        sendTask(task, "正在请求本地化价格...");

    }

    /**
     * 根据当前存入的车辆配件dataList的值来设置
     */
    private void mSetView() {
        LinearLayout resultLayout = (LinearLayout) findViewById(R.id.resultlist);
        // Equal counts mean every row is shown. Example: 45 rows load as 0–19, 20–39, then 40–44;
        // a fourth call toasts that there are no more parts.
        if (mflag != dataList.size()) {
            for (int i = mflag; i < dataList.size(); i++) {
                View v = View.inflate(this, R.layout.addpart_item, null);
                // The tag ties the view to its row data for add() and onResume().
                v.setTag(dataList.get(i));
                // Parts the vehicle already has are shown checked and locked, so add() cannot add
                // them again.
                if (getLossCarInfo().hasPart(dataList.get(i).id)) {
                    CheckBox chk = (CheckBox) v.findViewById(R.id.chk_part);
                    chk.setChecked(true);
                    chk.setEnabled(false);

                }
                TextView tv = (TextView) v.findViewById(R.id.tv_part);

                TextView tv_Bz = (TextView) v.findViewById(R.id.tv_part_bz);
                TextView tv_P = (TextView) v.findViewById(R.id.tv_part_pice);
                String ss_info = dataList.get(i).name + "["
                        + dataList.get(i).orginalpartcode + "]";
                String ss_Bz = "【备注:" + dataList.get(i).vprice + "】";
                SpannableString ss = new SpannableString(ss_info);
                // Shows the numeric price as text, which reads 0.0 until the price response
                // arrives.
                tv_P.setText(dataList.get(i).price + "");
                tv.setText(ss);
                tv_Bz.setText(ss_Bz);

                resultLayout.addView(v);
                mflag++;
                // 每次最多加载20条
                if (mflag % 20 == 0) {
                    // mflag counts all rows shown so far, so each call stops after its 20th new
                    // row.
                    break;
                }
            }
        } else {
            showToast("没有更多的零件信息！", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Filled by add() with system part codes and then one vehicle id; partIdList holds the
     * matching part ids for the same rows.
     */
    List<String> list = new ArrayList<String>();
    List<String> partIdList = new ArrayList<String>();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.scroll_view_key:
                mSetScrollView(v, event);
                break;
            default:
                break;
        }
        // Returning false leaves the event to the ScrollView, so normal scrolling still works.
        return false;
    }

    /**
     * 动态加载屏幕零件下滑加载数据
     */
    private void mSetScrollView(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                index++;
                break;
            default:
                break;
        }
        // Only a release after a real drag checks for loading, and the counter is reset for the
        // next gesture.
        if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {
            index = 0;
            View view = ((ScrollView) v).getChildAt(0);
            // True when scrolled to the bottom. Example: content height 2000, view height 800 and
            // scroll 1200 gives 2000 <= 2000, so the next page loads.
            if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
                mSetView();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The system back key and the toolbar back button both close the screen the same way.
        back();
    }

}
