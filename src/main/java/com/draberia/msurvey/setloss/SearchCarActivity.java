/*
 * Lets the user search a local vehicle-model SQLite database by name or pinyin, page through the
 * matches and pick one. Text from the launching intent fills the search box, and in "check" mode
 * the search runs at once. Each query runs in an InquiryTask, which builds LIKE patterns and a
 * LIMIT clause from mStart; its onPostExecute replaces the shared mCursor that the adapter reads,
 * then updates the page label and the paging buttons. Picking a row loads its joined details. The
 * screen then either returns the name and model code to the caller ("check") or opens
 * VehicleInfoActivity ("loss"), whose OK result is passed back up.
 */
package com.draberia.msurvey.setloss;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.vehicle.Vehicle;

public class SearchCarActivity extends BaseActivity {

    /**
     * Cursor for the page on screen. InquiryCursorAdapter and onChooseCarListener read it; only
     * onPostExecute and onDestroy replace or close it, both on the UI thread.
     */
    private Cursor mCursor;

    /**
     * Set in onDestroy so that a task finishing afterwards closes its cursor instead of installing
     * it.
     */
    private boolean mDestroyed = false;

    private InquiryCursorAdapter mAdapter = null;
    /**
     * Zero-based row offset of the current page, used as the LIMIT offset. It moves in steps of
     * the list capacity, so mStart / capacity is the page index.
     */
    private int mStart = 0;
    private EditText edt;
    /**
     * Mode taken from the "losscheck" extra and compared with "check" and "loss". It is reset to
     * "" when the extra is missing, so the equals calls never see null.
     */
    private String mType = "";
    private String mCarInfo = "";
    private String mCarName = "";

    /**
     * Name returned to the caller when backing out in check mode; it is set to "" when a
     * check-mode search finds nothing.
     */
    public String mCheckCarName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.searchcar);
        this.setTitle(R.string.searchcar_title);

        // Without the vehicle database, setup stops here and the list and buttons get no
        // listeners.
        if (!checkVehicleDb())
            return;

        edt = (EditText) findViewById(R.id.searchcar_edt_inquiry);
        Intent intent=getIntent();
        if (intent!=null){
            mType=intent.getStringExtra("losscheck");
            if (mType == null) {
                mType = "";
            }
            mCarInfo=intent.getStringExtra("modelCode");
            mCarName=intent.getStringExtra("modelName");
            Log.d("SearchCar", "name:" + mCarName);
        }
        if (Config.CHECK_LOSS){
            edt.setText(getGlobalCheckInfo().carName);
        }

        // A non-empty modelCode extra wins over modelName as the search text; either one replaces
        // the CHECK_LOSS text set just above.
        if (mCarInfo!=null&&mCarInfo.length()>0){
            edt.setText(mCarInfo);
        }else {
            edt.setText(mCarName);
        }

        findViewById(R.id.searchcar_btn_inquiry).setOnClickListener(mInquiryListener);

        ListView list = (ListView) findViewById(R.id.search_list);
        findViewById(R.id.btn_bottom_prePage).setOnClickListener(mPrePageListener);
        findViewById(R.id.btn_bottom_nextPage).setOnClickListener(mNextPageListener);
        list.setOnItemClickListener(onChooseCarListener);
        View prePage = findViewById(R.id.btn_bottom_prePage);
        View nextPage = findViewById(R.id.btn_bottom_nextPage);
        // Both paging buttons stay hidden until the first result sets them from the page count.
        prePage.setVisibility(View.INVISIBLE);
        nextPage.setVisibility(View.INVISIBLE);
        // Check mode searches at once with the prefilled text, without the empty-text check that
        // the inquiry button makes.
        if (mType.equals("check")){

            inquiry();
        }
    }

    /**
     * Reads the text on the UI thread and hands it to the task; the task reads mStart itself when
     * it builds the LIMIT clause.
     */
    private void inquiry() {
        showProgress();
        String inquiryText = edt.getText().toString();
        new InquiryTask().execute(new String[] { inquiryText });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code matches the startActivityForResult call in onChooseCarListener, so a
        // confirmed vehicle from VehicleInfoActivity also closes this screen with RESULT_OK.
        if (requestCode == R.id.request_vehicleinfo && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the cursor is closed so that a pending InquiryTask sees it in onPostExecute
        // and closes its own cursor.
        mDestroyed = true;
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and the back button both go through setVaule, which finishes the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setVaule();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                setVaule();


                break;
        }

        super.onClick(v);
    }

    private void setVaule() {
        // Only check mode returns data on back: the remembered name, an empty model code and
        // RESULT_CANCELED. Other modes finish with whatever result was set before.
        if (mType.length()>0&&mType.equals("check")){
            Intent intent = new Intent();
            intent.putExtra("vehicleName", mCheckCarName);
            intent.putExtra("modelCode", "");
            setResult(RESULT_CANCELED, intent);
        }


        finish();
    }

    private View.OnClickListener mPrePageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keeps the offset from going negative; with capacity 20, an mStart of 20 steps back
            // to 0, but an mStart of 0 stays put.
            if (mStart - getConfig().getListCapacity() >= 0) {
                mStart -= getConfig().getListCapacity();
                inquiry();
            }
        }
    };

    private View.OnClickListener mNextPageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No upper bound here; the button is only visible while mCurPage is below page count
            // minus one, as set in onPostExecute.
            mStart += getConfig().getListCapacity();
            inquiry();
        }
    };

    private View.OnClickListener mInquiryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new search always restarts at the first page.
            mStart = 0;
            if (edt.getText().toString().equals("")) {
                showToast("请输入车型名称!", Toast.LENGTH_SHORT);
            } else {
                inquiry();
            }
        }
    };

    /**
     * Reads the shared mCursor, counting a null cursor as empty. getItem
     * returns that same cursor moved to the row, so read it before any other move. Item ids are
     * always 0.
     */
    private class InquiryCursorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCursor == null ? 0 : mCursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            mCursor.moveToPosition(position);
            return mCursor;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = null;
            if (convertView == null) {
                view = (TextView) View.inflate(SearchCarActivity.this, R.layout.searchresult_item, null);
            } else {
                view = (TextView) convertView;
            }

            mCursor.moveToPosition(position);
            String vehiclename = mCursor.getString(mCursor.getColumnIndex("vehiclename"));

            view.setText(vehiclename);

            return view;
        }

    }

    /**
     * Runs the count and page queries off the UI thread and passes the total count and the new
     * page cursor to onPostExecute; each inquiry call starts a new task.
     */
    private class InquiryTask extends AsyncTask<String, Void, Integer> {

        private Cursor mNewCursor;

        @Override
        protected Integer doInBackground(String... params) {
            String inquiryText = params[0];
            int count = 0;
            String sql = null;
            String countSql = null;
            String[] selectionArgs = null;
            String key;
            // Builds one LIKE pattern from the space-separated words: "ab  cd" splits to
            // ["ab","cd"] and gives "%ab%cd%", which matches both words in that order. Empty text
            // gives "%%". Leading whitespace leaves an empty first element, which sends the query
            // to the name-only branch.
            String[] keies = inquiryText.split("\\s+");
            StringBuilder sb = new StringBuilder();
            sb.append('%');
            for (int i = 0; i < keies.length; i++) {
                sb.append(keies[i]);
                sb.append('%');
            }
            key = sb.toString();

            // 如果查询内容为英文则查询拼音，否则则查询车辆名称（中文）
            if (keies.length > 0 && keies[0].length() > 0 && keies[0].charAt(0) < 256) {
                // The pinyin argument is uppercased while the name argument keeps the typed case,
                // so "bm" becomes "%BM%" for pinyin and stays "%bm%" for vehiclename.
                String fromWhere = " FROM pb_vehiclerank r INNER JOIN pb_vehicletype t "
                        + " ON r.rankid=t.rankid " + " WHERE t.pinyin LIKE ? or t.vehiclename LIKE ?"
                        + " ORDER BY t.pinyin asc ";
                // Both queries share the same FROM and WHERE, so the count covers the same rows
                // that are paged; LIMIT takes mStart as the offset and the list capacity as the
                // row count.
                sql = "SELECT * " + fromWhere + " LIMIT " + mStart + "," + getConfig().getListCapacity();
                countSql = "SELECT count(*) " + fromWhere;
                selectionArgs = new String[] { key.toUpperCase(), key };
            } else {
                // Any other first character searches only vehiclename, with no join to
                // pb_vehiclerank.
                String fromWhere = " FROM pb_vehicletype t "
                        + " WHERE  t.vehiclename LIKE ? ORDER BY t.vehiclename ";
                sql = " SELECT * " + fromWhere + " LIMIT " + mStart + "," + getConfig().getListCapacity();
                countSql = "SELECT count(*) " + fromWhere;
                selectionArgs = new String[] { key };
            }
            SQLiteDatabase db = getDB(getResources().getString(R.string.car_vehicle));
            // With no database, mNewCursor stays null and count stays 0, so onPostExecute keeps
            // the old cursor and shows the empty-result state.
            if (db == null) {
                showToast("请检查车型库中的/msurvey/db/vehicle.db文件是否存在！", Toast.LENGTH_SHORT);
            } else {

                // The count query runs first to size the page indicator; count stays 0 if it
                // returns no row.
                Cursor countCursor = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(countSql, selectionArgs);
                if (countCursor.moveToFirst()) {
                    count = countCursor.getInt(0);
                }
                countCursor.close();

                // The adapter reads mCursor directly. The new cursor is handed to the UI thread,
                // which closes the previous page's cursor before the field is replaced.
                mNewCursor = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sql, selectionArgs);

            }
            return count;

        }

        @Override
        protected void onPostExecute(Integer result) {
            int count = (int)result;
            // After onDestroy the cursor never reaches the adapter, so it is closed here.
            if (mDestroyed) {
                if (mNewCursor != null) {
                    mNewCursor.close();
                }
                return;
            }
            // Closing the old cursor before replacing it keeps one page cursor open at a time; a
            // null new cursor leaves the previous page in place.
            if (mNewCursor != null) {
                if (mCursor != null) {
                    mCursor.close();
                }
                mCursor = mNewCursor;
            }
            // The adapter is created once; after that it only re-reads the replaced mCursor.
            if (mAdapter == null) {
                mAdapter = new InquiryCursorAdapter();
                ListView list = (ListView) findViewById(R.id.search_list);
                list.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }

            TextView pageTV = (TextView) findViewById(R.id.tv_bottom_page);
            // Ceiling division: a count of 45 with capacity 20 gives (45+19)/20 = 3 pages.
            int mPageNum = (count + getConfig().getListCapacity() - 1) / getConfig().getListCapacity();
            if (count == 0) {
                mPageNum = 0;
                showToast("查询结果为空！", Toast.LENGTH_SHORT);
                if (mType.equals("check")){

                    mCheckCarName="";

                }

            }
            // With mStart 20 and capacity 20, mCurPage is 1 and the label shows page 2 of 3; with
            // zero pages it shows 0 of 0.
            int mCurPage = mStart / getConfig().getListCapacity();
            int curShowPage = mPageNum > 0 ? mCurPage + 1 : 0;
            String pageStr = String.format(getResources().getString(R.string.format_page_number),
                    curShowPage, mPageNum);
            pageTV.setText(pageStr);

            View prePage = findViewById(R.id.btn_bottom_prePage);
            View nextPage = findViewById(R.id.btn_bottom_nextPage);
            // At page index 1 of 3 both buttons show; on the last page (index 2) next hides; with
            // 0 pages both hide, because 0 > 0 and 0 < -1 both fail.
            if (mCurPage > 0) {
                prePage.setVisibility(View.VISIBLE);
            } else {
                prePage.setVisibility(View.INVISIBLE);
            }
            if (mCurPage < (mPageNum - 1)) {
                nextPage.setVisibility(View.VISIBLE);
            } else {
                nextPage.setVisibility(View.INVISIBLE);
            }


            hideProgress();
        }

    }

    private AdapterView.OnItemClickListener onChooseCarListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem returns mCursor itself, moved to the row, so typeid is read before anything
            // else moves it.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            String typeId = Vehicle.getString(cursor, cursor.getColumnIndex("typeid"));
            if ("".equals(typeId)) {
                showToast("车型库密钥错误，请联系管理员！", Toast.LENGTH_SHORT);
            }


            // Loads the full record for the chosen type by joining rank, brand and factory; only
            // the first row is used.
            final String sql = " SELECT *  FROM pb_vehiclerank r "
                    + " INNER JOIN pb_vehicletype t "
                    + " ON r.rankid=t.rankid "
                    + " INNER JOIN pb_carbrand b "
                    + " ON r.brandid=b.brandid "
                    + " INNER JOIN pb_carfactory f "
                    + " ON b.factoryid=f.factoryid "
                    + " WHERE t.typeid=? LIMIT 1";

            final String sqlType = "SELECT * FROM pb_tBusModel T where T.smodelcode = ?";

            final String[] selectionArgs = Vehicle.getArgs(new String[] { typeId });

            SQLiteDatabase db = getDB(getResources().getString(R.string.car_vehicle));
            if (db == null) {
                showToast("请检查车型库中的/msurvey/db/vehicle.db文件是否存在！", Toast.LENGTH_SHORT);
            } else {
                Cursor detailCursor = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sql,
                        selectionArgs);
                if (detailCursor.moveToFirst()) {
                    String brandName = Vehicle.getString(detailCursor, detailCursor.getColumnIndex("brandname"));
                    String rankId = Vehicle.getString(detailCursor, detailCursor.getColumnIndex("rankid"));
                    String brandcode = Vehicle.getString(detailCursor, detailCursor.getColumnIndex("brandcode"));
                    String rankName = detailCursor.getString(detailCursor.getColumnIndex("rankname"));
                    String vehicleName = detailCursor.getString(detailCursor.getColumnIndex("vehiclename"));
                    String factoryName = Vehicle.getString(detailCursor, detailCursor.getColumnIndex("factoryname"));
                    String modelCode = detailCursor.getString(detailCursor.getColumnIndex("vehiclecode"));
                    String brandId =  Vehicle.getString(detailCursor, detailCursor.getColumnIndex("brandid"));
                    String Vehgroupid =  Vehicle.getString(detailCursor, detailCursor.getColumnIndex("groupid"));
                    Vehicle.getString(detailCursor,detailCursor.getColumnIndex("rankcode"));

                    String vananddoors= detailCursor.getString(detailCursor.getColumnIndex("vananddoors"));

                    String brandType = detailCursor.getString(detailCursor.getColumnIndex("brandType"));
                    ((MSurvey)getApplication()).setBrankType(brandType);
                    System.out.println("brandType--->"+brandType);
                    System.out.println("modelCode--->"+detailCursor.getString(detailCursor.getColumnIndex("vehiclecode")));
                    String smodelcode = null;
                    String smaker_id = null;
                    String sserialcode = null;
                    String stable_name = null;
                    // Only brandType "2" triggers the extra pb_tBusModel lookup by model code;
                    // otherwise the four s-prefixed extras stay null.
                    if (brandType!=null&&"2".equals(brandType)) {
                        String[] selectionType = Vehicle.getArgs(new String[] { modelCode });
                        Cursor cType = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sqlType,
                                selectionType);
                        if (cType.moveToFirst()) {
                            smodelcode = Vehicle.getString(cType, cType.getColumnIndex("smodelcode"));
                            smaker_id = Vehicle.getString(cType, cType.getColumnIndex("smaker_id"));
                            sserialcode = Vehicle.getString(cType, cType.getColumnIndex("sserialcode"));
                            stable_name = Vehicle.getString(cType, cType.getColumnIndex("stable_name"));
                            System.out.println("smodelcode--->"+smodelcode);
                        }
                        cType.close();
                    }

                    // Check mode returns the name and model code only when mGroup and the
                    // application state are both 1. Loss mode opens VehicleInfoActivity. Any other
                    // case does nothing beyond closing the cursor.
                    if (mGroup == 1 && ((MSurvey) getApplication()).state == 1
                            && mType.length()>0&&mType.equals("check")) {
                        //报核模式
                        Intent intent = new Intent();
                        intent.putExtra("vehicleName", vehicleName);
                        intent.putExtra("modelCode", modelCode);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else if (mType.length()>0&&mType.equals("loss")){
                        //普通模式
                        Intent intent = new Intent(SearchCarActivity.this, VehicleInfoActivity.class);
                        // putExtra is inherited; the chosen record's fields are added after it.
                        putExtra(intent);
                        intent.putExtra("typeId", typeId);
                        intent.putExtra("rankId", rankId);
                        intent.putExtra("brandId", brandId);
                        intent.putExtra("brandcode", brandcode);
                        intent.putExtra("brandName", brandName);
                        intent.putExtra("rankName", rankName);
                        intent.putExtra("vehicleName", vehicleName);
                        intent.putExtra("factoryName", factoryName);
                        intent.putExtra("modelCode", modelCode);
                        intent.putExtra("Vehgroupid", Vehgroupid);
                        intent.putExtra("brandType", brandType);

                        intent.putExtra("smodelcode", smodelcode);
                        intent.putExtra("smaker_id", smaker_id);
                        intent.putExtra("sserialcode", sserialcode);
                        intent.putExtra("stable_name", stable_name);

                        intent.putExtra("vananddoors", vananddoors);

                        // The result comes back to onActivityResult under this same request code.
                        startActivityForResult(intent, R.id.request_vehicleinfo);

                        System.out.println("typeId:"+typeId);
                    }
                }
                // Closed whether or not a detail row was found.
                detailCursor.close();
            }
        }
    };
}
