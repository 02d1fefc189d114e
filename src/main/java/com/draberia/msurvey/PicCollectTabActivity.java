/*
 * Shows and edits the people tied to a claim check: insured-party cards, an optional subrogation
 * block, and a list of involved-person rows with identity, province, bank and branch data. Row
 * data flows from the global CheckInfo, or from a "0103013" network response, into inflated row
 * views built by showInfo or initCollect. savePeopleInfo copies the views back into CheckInfo on
 * pause, on the store button and before submit. Area, bank and branch lists come from a SQLite
 * bank database on external storage; when either database file is missing, setup is skipped and
 * onResume shows a dialog and closes the screen. A shared PEOPLE_INFO_VERSION counter, compared
 * with mCarInfoVersion in onResume, decides when rows are rebuilt, and ID-card OCR results go into
 * the row picked by mOcrIndex.
 */
package com.draberia.msurvey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.BankAreaData;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.InsuredPeopleInfo;
import com.draberia.msurvey.data.PeopleRegistInfo;
import com.draberia.msurvey.data.PolicyInfo;
import com.draberia.msurvey.data.SubrogationInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Anim;
import com.draberia.msurvey.util.AnimUtil;
import com.draberia.msurvey.widget.CustArrayAdapter;
import com.draberia.msurvey.widget.CustomDocConnectLayout;
import com.draberia.msurvey.widget.ToolBarItem;

import java.io.File;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Relies on BaseActivity for mGroup, the global CheckInfo, getBankDb, sendTask, the toolbar
 * helpers and the OCR helpers. mGroup values 1, 2 and 3 choose different toolbar items, editing
 * rules and task ids throughout the class. The app's MSurvey.state is read in many places; state 3
 * is treated as view-only, matching the "查看" comment in findView.
 */
public class PicCollectTabActivity extends BaseActivity {
    /**
     * Index of the people_info row that the next OCR result fills. wentongListenner sets it from
     * the tapped button's index tag, onSaveInstanceState stores it, and onCreate restores it, so a
     * result that arrives after the activity is recreated still lands in the same row. -1 means no
     * row has been picked yet.
     */
    private int mOcrIndex = -1;
    /**
     * Request code passed to mOcr from wentongListenner; onActivityResult acts only on results
     * carrying this code.
     */
    private static final int OCRRES = 8;
    private Button wentong_Ocr;
    private static final int OCRTYPES = 2;
    /**
     * Parallel arrays built together in onCreate: entry i of policy, policyPhone, policyType and
     * policyId all come from the i-th PolicyInfo. A position picked in an insured-name spinner can
     * therefore pick the matching phone, ID type and ID number. In group 3 only policy is built,
     * with a single slot, so the other three stay null.
     */
    private String[] policy;
    private String[] policyPhone;
    private String[] policyType;
    private String[] policyId;
    /**
     * OCR info type handed to potoOcr in ocrPicInfo; both OCR click handlers set it to "2" before
     * a scan starts.
     */
    private String mOcrFInfo;
    private ToolBarItem mCollect;
    private ToolBarItem mCommit;
    private EditText suPeopleIdNumber;
    private EditText suPeopleName;
    private EditText supeopleNum;
    private EditText suPeople;
    private EditText suPeopleT;
    private Spinner suPeopleType, suPeopleId;
    private ImageView mSubrogation;
    

	/**
	 * Local copy of the config's PEOPLE_INFO_VERSION. savePeopleInfo raises this value and writes
	 * it back to the config, so a screen that only saved itself finds the two equal on resume.
	 * Example: both at 4, a save makes both 5 and the next onResume skips the rebuild; if the
	 * config value were 6 instead, onResume rebuilds rows from CheckInfo and sets this to 6.
	 */
	private int mCarInfoVersion = 0;
    private Button mAddInfo;
    private ImageView mChangeImage;
    private LinearLayout mLayot_change, mLayout_peopleInfo,
            subrogationinformation, mLatoutSubrogation;
    /**
     * Expand state of the insured section, shared by the mLayot_change listener and onLayoutClick.
     * true means the section is collapsed now and the next tap expands it; show_subrogation works
     * the same way for the subrogation block.
     */
    private boolean show = true;
    private boolean show_subrogation = true;

    /**
     * areaCodes and areaName are filled from one cursor in the same order, so index i in one
     * matches index i in the other. bankCodes and bankName follow the same rule. All the name/code
     * lookups below depend on this pairing.
     */
    private String[] areaCodes;

    private String[] areaName;

    private String[] bankCodes;

    private String[] bankName;
    private CustArrayAdapter<String> mBigProvinceAdapter;
    private CustArrayAdapter<String> mBankAdapter;
    /**
     * Replaced every time a branch query runs. Each branch spinner keeps the adapter it was given,
     * so this field only holds the most recently built one.
     */
    private ArrayAdapter<String> mBankBranchAdapter;
    private ArrayAdapter<String> mPeopleIdTypeAdapter;
    private ArrayAdapter<String> mPeopleTypeAdapter;
    private ArrayAdapter<String> mPeopleCharacterAdapter;
    private ArrayAdapter<String> mPeopleGenderAdapter;
    private ArrayAdapter<String> mPolicyAdapter;
    private ArrayAdapter<String> mSubrogationPeopleTypeAdapter;
    private ArrayAdapter<String> mSubrogationPeopleIdTypeAdapter;
    private ArrayAdapter<String> mProvinceAdapter;
    /**
     * Set true when the phone button is tapped and reset to false in onResume.
     */
    private boolean isTelephone = false;
    /**
     * Per-row OCR results indexed like the people_info rows, with ocrMaxAmount slots each.
     * onCreate fills every slot with an empty string, and an empty slot means that row was never
     * scanned. Rows at index 15 or above are never recorded, and checkOcrFlag looks at no more
     * than 15 rows.
     */
    private String []  ocrIDNo;
    private String []  ocrIDName;
    /**
     * Intent extra "dingsun", default 0. In group 2 a value of 2 hides the add button, loads rows
     * from the network and clears the people list on pause. In setListener, any value of 2 with
     * mGroup other than 1 sends the collect button to getDefaltFinish.
     */
    private int dingsun;
    private int ocrMaxAmount = 15;// 最大添加数量
    /**
     * Starts from the intent extra "flag". initInsured sets it to 1 when insured cards may be
     * edited and passes it to each CustomDocConnectLayout. The local array with the same name in
     * checkOcrFlag hides this field there.
     */
    private int flag = -1;
    /**
     * Last container passed to indexOcr, read by checkOcrFlag; it stays null until indexOcr first
     * runs.
     */
    private LinearLayout linearLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.piccollect_tablehost);

        // 判断是否存在文件
        if (!isHaveFile()) {
            if (savedInstanceState != null) {
                mOcrIndex = savedInstanceState.getInt("mOcrIndex");
            }
            if (getIntent() != null) {
                dingsun = getIntent().getIntExtra("dingsun", 0);
                flag = getIntent().getIntExtra("flag", 0);
            }
            mSubrogationPeopleTypeAdapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_item, Dic.peopleSubCharacter.getTextArray());
            mSubrogationPeopleIdTypeAdapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_item, Dic.peopleIdType.getTextArray());

            mPeopleTypeAdapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_item, Dic.peopleType.getTextArray());
            mPeopleCharacterAdapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_item, Dic.peopleCharacter.getTextArray());

            mPeopleIdTypeAdapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_item, Dic.peopleIdType.getTextArray());
            mPeopleGenderAdapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_item, Dic.peopleGender.getTextArray());
            // 下拉给adapter赋值,初始化
            CheckInfo mCheckInfoss = getGlobalCheckInfo();
            // Policy-holder arrays are built only when policies exist and the group is not 3. With
            // no policies, mPolicyAdapter stays null here and insured-name spinners get no
            // entries.
            if (mCheckInfoss.policyInfoList.size() != 0
                    && mGroup != 3) {
                int msize = mCheckInfoss.policyInfoList.size();
                policy = new String[msize];
                policyPhone = new String[msize];
                policyType = new String[msize];
                policyId = new String[msize];
                for (int i = 0; i < mCheckInfoss.policyInfoList.size(); i++) {
                    PolicyInfo policyInfo = mCheckInfoss.policyInfoList.get(i);
                    policy[i] = policyInfo.insuredName;
                    policyPhone[i] = policyInfo.insurancePhone;
                    policyType[i] = policyInfo.insurancePeopleIdType;
                    policyId[i] = policyInfo.insurancePeopleId;
                }
                    mPolicyAdapter = new ArrayAdapter<String>(this,
                            R.layout.simple_spinner_item, policy);
            }
            // In group 3 the single name slot takes the first registered person whose peopleType
            // is "01". If no person matches, policy[0] stays null, but the adapter is still
            // created around that one slot.
            if (mGroup == 3) {
                CheckInfo mCheckInfo = getGlobalCheckInfo();
                List<PeopleRegistInfo> insuredPeopleList = mCheckInfo.peopleRegistList;
                if (insuredPeopleList.size() > 0) {
                    policy = new String[1];
                    for (int i = 0; i < insuredPeopleList.size(); i++) {
                        PeopleRegistInfo insuredInfo = insuredPeopleList.get(i);
                        if ("01".equals(insuredInfo.peopleType)) {
                            policy[0] = insuredInfo.peopleName;
                            break;
                        }
                    }
                    mPolicyAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,
                            policy);
                }

            }
            // 获取银行信息
            SQLiteDatabase db = getBankDb();
            // Each cursor row is copied into the two arrays by position. The column index is
            // looked up again on every row, and the cursor is closed once the copy is done.
            Cursor cArea = BankAreaData.fetchAreaList(db);
            // 初始化数组
            areaName = new String[cArea.getCount()];
            areaCodes = new String[cArea.getCount()];
            // 把数据给数组赋值
            for (int i = 0; i < cArea.getCount(); i++) {
                cArea.moveToPosition(i);
                areaName[i] = cArea
                        .getString(cArea.getColumnIndex("areaname"));
                areaCodes[i] = cArea
                        .getString(cArea.getColumnIndex("areacode"));

            }
            // 关闭对象
            cArea.close();

            // Autocomplete source for the province fields; mBankAdapter below plays the same role
            // for bank names.
            mBigProvinceAdapter = new CustArrayAdapter<String>(this,
                    R.layout.simple_dropdown_item_1line, areaName);
            Cursor cBank = BankAreaData.fetchBankList(db);
            bankName = new String[cBank.getCount()];
            bankCodes = new String[cBank.getCount()];
            for (int i = 0; i < cBank.getCount(); i++) {
                cBank.moveToPosition(i);
                bankName[i] = cBank.getString(cBank.getColumnIndex("bankname"));
                bankCodes[i] = cBank.getString(cBank.getColumnIndex("namecode"));
            }
            cBank.close();
            mBankAdapter = new CustArrayAdapter<String>(this,
                    R.layout.simple_dropdown_item_1line, bankName);

            // findView must come before setListener because setListener attaches click handlers to
            // the views and the mCollect toolbar item that findView creates.
            findView();
            setListener();
            // The OCR record arrays are created only after findView has run; onActivityResult and
            // checkOcrFlag index into them by row position.
            ocrIDNo = new String [ocrMaxAmount];// 初始ocr身份证号。
            ocrIDName = new String [ocrMaxAmount];// 初始ocr 名字。
            for (int i = 0; i < ocrMaxAmount; i++) {
                ocrIDNo[i] = "";
                ocrIDName[i] = "";
            }
        }
    }
    
    /**
     * 测试多险种
     */
    public void testInsup(){
        // Appends three sample InsuredPeopleInfo entries with numbered policyType values to the
        // global insured list. The screen does not refresh here, so the entries only show after
        // initInsured runs again.
        for (int i = 0; i < 3; i++) {
            InsuredPeopleInfo info = new InsuredPeopleInfo();
            info.policyType = "商业险"+i;
            info.peopleAddress = "张三";
            info.peopleEndTime = "2014-8-9";
            info.peopleIdNumber = "1234568900";
            info.peoplePhoneNumber = "110";
            getGlobalCheckInfo().insuredPeopleList.add(info);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Handles the store and refresh ids, then passes every click on to BaseActivity so the
        // click handling it provides still runs.
        switch (v.getId()) {
            case R.id.btn_store:
                savePeopleInfo();
                break;
            case R.id.ids_payee_refresh:// 刷新
                // getPeopleInfo clears the registered-people list before sending its request; rows
                // are rebuilt only when the response arrives.
                getPeopleInfo();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * 银行库或地区库文件缺失时返回true
     */
    private boolean isHaveFile() {
        // Returns true when either database file is missing under the external storage root's
        // msurvey folder. Both files must exist for this to return false.
        File bankDbFile = new File(Environment.getExternalStorageDirectory(),
                "msurvey/bankArea.db");
        // 磁盘路径
        File disitedbDbFile = new File(Environment.getExternalStorageDirectory(),
                "/msurvey/accisite.db");
        if (!bankDbFile.exists() || !disitedbDbFile.exists()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Linear code-to-name lookup over the paired area arrays. An unknown code yields an empty
     * string and never null, so the province half of the null test in initCollect always holds.
     */
    private String getProvinceName(String areaCode) {
        for (int i = 0; i < areaCodes.length; i++) {
            if (areaCode.equals(areaCodes[i])) {
                return areaName[i];
            }
        }
        return "";
    }

    /**
     * Code-to-name lookup over the paired bank arrays. Unlike getProvinceName, a miss returns
     * null, which both read-only bank labels and initCollect's branch decision take into account.
     */
    private String getBankName(String bankCode) {
        for (int i = 0; i < bankName.length; i++) {
            if (bankCode.equals(bankCodes[i])) {
                return bankName[i];
            }
        }
        return null;
    }

    /**
     * 获取分行id
     * 
     * @param bankBranckCodes
     * @param code
     * @return
     */
    private int getBranchBankNameId(String[] bankBranckCodes, String code) {
        // Returns the position of code in bankBranckCodes, or 0 when code is null or absent, so
        // the branch spinner falls back to its first entry. Example: codes {"A","B","C"} with code
        // "B" returns 1; code "Z" returns 0.
        int id = 0;
        if (code != null) {
            for (int i = 0; i < bankBranckCodes.length; i++) {
                if (code.equals(bankBranckCodes[i])) {
                    return i;
                }
            }
        }
        return id;
    }

    /**
     * 获取所选分行的代码
     */
    private String getBranchBankCode(String[] codes, Spinner spn) {
        // Maps the spinner's selected position to the code at the same index. The result is an
        // empty string when nothing is selected (position -1) or when the position lies past the
        // end of codes, for instance when the spinner's adapter came from a different query.
        String ret = "";
        int index = spn.getSelectedItemPosition();
        if (index >= 0 && index < codes.length) {
            ret = codes[index];
        }
        return ret;
    }

    /**
     * 获取分行名称
     * 
     * @param bankBranckName
     * @param bankBranckCodes
     * @param branchBankCode
     * @return
     */
    private String getBranchBankName(String[] bankBranckName, String[] bankBranckCodes,
            String branchBankCode) {
        // Reverse lookup used for the read-only branch label. It returns null when the code is not
        // in the list, including when branchBankCode is null.
        for (int i = 0; i < bankBranckCodes.length; i++) {
            if (bankBranckCodes[i].equals(branchBankCode)) {
                return bankBranckName[i];
            }
        }
        return null;
    }

    /**
     * Position of name in policy, used to preselect insured-name spinners. The result is 0 when
     * policy or name is null or no entry matches, so the first policy holder is shown.
     */
    private int getNameId(String name) {
        int id = 0;
        if (policy != null) {
            if (name != null) {
                for (int i = 0; i < policy.length; i++) {
                    if (policy[i].equals(name)) {
                        return i;
                    }
                }
            }
        }
        return id;

    }

    /**
     * Binds the subrogation fields and section views, builds the insured cards, then adds toolbar
     * items by mGroup and app state. The number of getPeopleInfo calls made here depends on the
     * group, the dingsun extra and the app state checked below.
     */
    private void findView() {
        wentong_Ocr = (Button) findViewById(R.id.spinner_people_button_wentong);
        suPeopleName = (EditText) findViewById(R.id.edittext_people_subrogationname);
        suPeopleType = (Spinner) findViewById(R.id.spinner_people_subrogationsex);
        suPeopleType.setAdapter(mSubrogationPeopleTypeAdapter);
        suPeople = (EditText) findViewById(R.id.edittext_people_subrogationnation);
        supeopleNum = (EditText) findViewById(R.id.edittext_people_subrogationnum);
        suPeopleId = (Spinner) findViewById(R.id.edittext_people_subrogationidnumber);
        suPeopleId.setAdapter(mSubrogationPeopleIdTypeAdapter);
        suPeopleIdNumber = (EditText) findViewById(R.id.edittext_people_subrogationgoverment);
        suPeopleT = (EditText) findViewById(R.id.spinner_people_subrogationstarttime);
        CheckInfo mCheckInfo = getGlobalCheckInfo();
        
        mSubrogation = (ImageView)findViewById(R.id.info_image_subrogation);
        mAddInfo = (Button) findViewById(R.id.piccollect_peopleinfo_add);
        mLayout_peopleInfo = (LinearLayout) findViewById(R.id.layout_people_information);
        mLayot_change = (LinearLayout) findViewById(R.id.layout_info_change);
        subrogationinformation = (LinearLayout) findViewById(R.id.layout_people_subrogationinformation);
        mLatoutSubrogation = (LinearLayout) findViewById(R.id.layout_info_subrogation);
        mChangeImage = (ImageView) findViewById(R.id.info_image_change);
        initInsured(mCheckInfo);
        // top tool bar
        //订损收集图片采挂一个新的图标
        if (mGroup!=1){
            // mCollect exists only when mGroup is not 1; setListener tests the same condition
            // before attaching its listener.
            mCollect = new ToolBarItem(this, R.string.defaultpic_title);
            addToolBarItem(mCollect);
        }
        
        // The refresh item appears for group 1 or when the intent's flag extra is 1, and never in
        // view-only state 3.
        if (mGroup==1||(getIntent()!=null&&getIntent().getIntExtra("flag", 0)==1)){
            if (((MSurvey) getApplication()).state != 3) {
                addToolBarItem(R.id.ids_payee_refresh, "刷新");
            }
        }
        
        if (((MSurvey) getApplication()).state != 3) {
            mCommit = new ToolBarItem(this, R.string.submit);
            addToolBarItem(mCommit);
            // Submit first copies the views into CheckInfo so that checkSubmit sees the current
            // input. It then recolors the row fields through piccEditText before checkSubmit runs.
            mCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savePeopleInfo();
                    piccEditText();
                    checkSubmit(getCheckId());
                }
            });

            // Group 2 hides submit. With dingsun 2 it also hides the add button and loads rows
            // from the network, because those rows come from the server.
            if (mGroup == 2) {
                mCommit.setVisibility(View.GONE);
                if (getIntent().getIntExtra("dingsun", 0) == 2) {
                    mAddInfo.setVisibility(View.GONE);
                    getPeopleInfo();
                }
            }
            if (mGroup == 3) {
                mCommit.setVisibility(View.GONE);
            }
            
            //设置 订损图片采集不可修改
            if (mGroup==1&&getGlobalCheckInfo().subrogationPeopleList.size()>0&&"1".equals(getGlobalCheckInfo().subrogationPeopleList.get(0).isAllowChange)){
                showsub(false);
    		}
        }
        
        addBackToolBarItem();

        // View-only state loads rows from the network and hides the add button.
        if (((MSurvey) getApplication()).state == 3) { // 查看
            getPeopleInfo();
            mAddInfo.setVisibility(View.GONE);
        }

        // In state 1, rows are also loaded from the network unless the app's saved flag is 1.
        if (((MSurvey) getApplication()).state == 1
                && ((MSurvey) getApplication()).saved != 1) {
            getPeopleInfo();
        }
    }
   
    /**
     * Rebuilds the insured cards from scratch, one card per insuredPeopleList entry and in list
     * order. saveSuInfo relies on this order to pair child i with entry i. Hidden entries
     * (showOrNot "0") still get a card, kept GONE, so that pairing stays intact.
     */
    public void initInsured(CheckInfo mCheckInfo){
    	 mLayout_peopleInfo.removeAllViews();
    	 
    	 /**
         * 是否可以编辑保险人信息
         */
        boolean boo = false;
        // Cards are editable for group 1, or when the flag extra is 1, unless the state is
        // view-only. As a side effect the flag field is set to 1 and handed to each card.
        if (mGroup==1||(getIntent()!=null&&getIntent().getIntExtra("flag", 0)==1)){
            if (((MSurvey) getApplication()).state != 3) {
                boo = true;
                flag = 1;
            }
        }
    	 
        for (InsuredPeopleInfo info : mCheckInfo.insuredPeopleList) {
        	CustomDocConnectLayout connectLayout = new CustomDocConnectLayout(this,boo,flag);
        	connectLayout.setE(false);
        	// The card label joins the policy type text from Dic with the policy number.
        	connectLayout.setTextInfo(Dic.PolicyType.get(info.policyType)+": "+info.policyNo_true);
        	connectLayout.setPhone(info.peoplePhoneNumber);
        	connectLayout.setName(info.peopleName);
        	connectLayout.setSex(Dic.peopleGender.get(info.peopleGenger));
        	connectLayout.setNation(info.peopleNational);
        	connectLayout.setAddres(info.peopleAddress);
        	connectLayout.setIdnumber(info.peopleIdNumber);
        	connectLayout.setGovement(info.peopleGoverment);
        	connectLayout.setStartTime(info.peopleStartTime);
        	connectLayout.setEndTime(info.peopleEndTime);

            if ("0".equals(info.showOrNot))  {
                connectLayout.setVisibility(View.GONE);
            }
        	mLayout_peopleInfo.addView(connectLayout);
        	connectLayout.setE(true);
		}
    	
    }

    /**
     * 获取图片信息的网络请求
     */
    private void getPeopleInfo() {
        // 每次获取之前清空集合，防止数据重复
        getGlobalCheckInfo().peopleRegistList.clear();
        // The response handler stores the parsed result through setPeopleInfo and then calls
        // showInfo, which rebuilds all three sections.
        NetTask showpeopleInfo = new NetTask("0103013") {
            @Override
            protected void onResponse(NetTask task, Element result) {
                getGlobalCheckInfo().setPeopleInfo(result);
                showInfo();
            }
        };
        getDBHelper().getReadableDatabase();
        CheckInfo mInfo = getGlobalCheckInfo(); 
        String registNo = mInfo.registNo;
        showpeopleInfo.addParameter("registNo", registNo);
        showpeopleInfo.addParameter("taskType", mGroup);
        // taskId is the check id in group 1 and the setloss id in every other group.
        showpeopleInfo.addParameter("taskId", mGroup==1?getCheckId():getSetlossId());
        sendTask(showpeopleInfo);
    }

    /**
     * 从数据库为界面赋值
     */

    private void showSuInfo() {
        // Fills the subrogation fields from the first subrogation entry, mapping stored codes to
        // spinner positions through Dic.getPosByCode. Setting the adapters again before
        // setSelection makes sure each spinner is bound before its position is chosen.
        if (getGlobalCheckInfo().subrogationPeopleList.size() > 0) {
            SubrogationInfo subrogationInfo = getGlobalCheckInfo().subrogationPeopleList
                    .get(0);
            suPeopleName.setText(subrogationInfo.suPeopleName);
            suPeopleType.setAdapter(mSubrogationPeopleTypeAdapter);
            suPeopleType.setSelection(Dic.peopleSubCharacter
                    .getPosByCode(subrogationInfo.suPeopleType));
            suPeople.setText(subrogationInfo.suPeople);
            supeopleNum.setText(subrogationInfo.supeopleNum);
            suPeopleId.setAdapter(mSubrogationPeopleIdTypeAdapter);
            suPeopleId.setSelection(Dic.peopleIdType.getPosByCode(subrogationInfo.suPeopleId));
            // Spaces are removed from the stored ID number before it is shown.
            suPeopleIdNumber.setText(subrogationInfo.suPeopleIdNumber.replace(" ", ""));
            suPeopleT.setText(subrogationInfo.suPeopleT);
        }
        else{
        	//初始化时候防止元素错乱
        	moInfo(suPeopleName);
        	moInfo(suPeople);
        	moInfo(supeopleNum );
        	moInfo(suPeopleIdNumber);
        	moInfo(suPeopleT);
        	suPeopleType.setAdapter(mSubrogationPeopleTypeAdapter);
        	suPeopleId.setAdapter(mSubrogationPeopleIdTypeAdapter);
        }
    }

    private void showsub(boolean boo) {
    	// Locks all seven subrogation fields when boo is true, or when the first entry has
    	// isAllowChange "1". Nothing in this class makes them editable again.
    	if (boo||(getGlobalCheckInfo().subrogationPeopleList.size() > 0&&"1".equals(getGlobalCheckInfo().subrogationPeopleList.get(0).isAllowChange))) {
            setUnEditable(suPeopleType);
            setUnEditable(suPeopleId);
            setUnEditable(suPeopleName);
            setUnEditable(suPeople);
            setUnEditable(supeopleNum);
            setUnEditable(suPeopleIdNumber);
            setUnEditable(suPeopleT);
    	}
    }

    /**
     * 展示数据库网络请求返回的数据
     */
    private void showInfo() {
    	// Rows are editable only for group 1 or flag extra 1, and only in state 1; in every other
    	// case the subrogation fields are locked as well. Example: group 2, flag 1 and state 1
    	// gives editable rows, while the same case in state 3 gives read-only rows. The three
    	// sections are then rebuilt in order: subrogation, insured cards, registered-people rows.
    	boolean boo = false;
    	//可编辑
        if ((getIntent()!=null&&getIntent().getIntExtra("flag", 0)==1)||mGroup==1){
        	boo =true;
        }else{
        	showsub(true);
        }
        //是否可编辑
        if (((MSurvey) getApplication()).state != 1) {
        	showsub(true);
        	boo = false;
        }
        
        showSuInfo();
        initInsured(getGlobalCheckInfo());
        // 清空小布局
        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.people_info);
        mLayout_addInfo.removeAllViews();
        List<PeopleRegistInfo> peopleRegistList = getGlobalCheckInfo().peopleRegistList;
        boolean editable = boo;
        if (peopleRegistList.size() > 0) {

            for (int i = 0; i < peopleRegistList.size(); i++) {

                // Declared final because the text watchers below capture it and later read its
                // stored branch code.
                final PeopleRegistInfo peopleInfo = peopleRegistList.get(i);


                final View view = View.inflate(this, R.layout.piccollect_tablehost_item, null);

                // boo is reset per row, so only a row with isReadOnly "0" is built disabled.
                boo = editable;
                if (peopleInfo.isReadOnly != null && "0".equals(peopleInfo.isReadOnly)) {
                    boo = false;
                }
                // 证件类型
                Spinner spinner_peopleIdType = (Spinner) view.findViewById(R.id.spinner_people_idtype);
                spinner_peopleIdType.setAdapter(mPeopleIdTypeAdapter);
                spinner_peopleIdType.setSelection(Dic.peopleIdType.getPosByCode(peopleInfo.peopleIdType));
                spinner_peopleIdType.setEnabled(boo);


                // 人员类型
                Spinner spinner_peopleType = (Spinner) view.findViewById(R.id.spinner_people_type);
                spinner_peopleType.setAdapter(mPeopleTypeAdapter);
                spinner_peopleType.setSelection(Dic.peopleType.getPosByCode(peopleInfo.peopleType));
                spinner_peopleType.setEnabled(boo);

                // 人员性质
                Spinner spinner_peopleCharacter = (Spinner) view.findViewById(R.id.spinner_people_character);
                spinner_peopleCharacter.setAdapter(mPeopleCharacterAdapter);
                spinner_peopleCharacter.setSelection(Dic.peopleCharacter.getPosByCode(peopleInfo.peopleCharacter));
                spinner_peopleCharacter.setEnabled(boo);

                // 人员姓名
                if (peopleInfo.peopleType.equals("01")) {
                    Spinner spinner_peopleName = (Spinner) view.findViewById(R.id.spinner_people_name);
                    spinner_peopleName.setAdapter(mPolicyAdapter);
                    spinner_peopleName.setSelection(getNameId(peopleInfo.peopleName));

                    spinner_peopleName.setEnabled(boo);
                } else {
                    Spinner spinner_peopleName = (Spinner) view.findViewById(R.id.spinner_people_name);
                    EditText edittext_peopleName = (EditText) view.findViewById(R.id.textview_people_name);
                    spinner_peopleName.setVisibility(View.GONE);
                    edittext_peopleName.setVisibility(View.VISIBLE);
                    edittext_peopleName.setText(peopleInfo.peopleName);
                    edittext_peopleName.setEnabled(boo);
                }

                // 省
                final AutoCompleteTextView spinner_province = (AutoCompleteTextView) view.findViewById(R.id.edittext_big_province_name);
                spinner_province.setAdapter(mBigProvinceAdapter);
                // The stored province code is shown as its name; savePeopleInfo turns the name
                // back into a code through getAreaCode.
                spinner_province.setText(getProvinceName(peopleInfo.provance));
                spinner_province.setEnabled(boo);

                TextView textview_peopleIdId = (TextView) view.findViewById(R.id.textview_bank_number_id);
                textview_peopleIdId.setText(peopleInfo.id);

                // 银行名称
                final AutoCompleteTextView spinner_bankName = (AutoCompleteTextView) view.findViewById(R.id.spinner_bank_name);
                spinner_bankName.setAdapter(mBankAdapter);
                spinner_bankName.setText(getBankName(peopleInfo.bankName));
                // Read-only rows swap the bank autocomplete for a plain TextView that shows the
                // same bank name.
                if (!boo) {
                    spinner_bankName.setVisibility(View.GONE);
                }

                spinner_bankName.setEnabled(boo);

                TextView TextView_bankName = (TextView) view.findViewById(R.id.textview_bank_name);
                if (!boo) {
                    TextView_bankName.setVisibility(View.VISIBLE);
                }
                TextView_bankName.setText(getBankName(peopleInfo.bankName));


                // 分行名称
                final Spinner spinner_branchBankName = (Spinner) view.findViewById(R.id.spinner_bankbranck_name);
                // Reloads this row's branch list when the province text changes, but only if the
                // text contains an underscore. The stored branchBankName code is reselected, or
                // the first branch when it is missing from the new list.
                spinner_province.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        if (spinner_province.getText().toString().contains("_")) {
                            SQLiteDatabase db = getBankDb();
                            Cursor cBankBranch = BankAreaData.fetchSubBankList(db,
                                    getAreaCode(spinner_province.getText().toString()),
                                    getBankCode(spinner_bankName.getText().toString()));
                            String[] bankBranckName = new String[cBankBranch.getCount()];
                            String[] bankBranckCodes = new String[cBankBranch.getCount()];
                            for (int i = 0; i < cBankBranch.getCount(); i++) {
                                cBankBranch.moveToPosition(i);
                                bankBranckName[i] = cBankBranch
                                        .getString(cBankBranch
                                                .getColumnIndex("openbankname"));
                                bankBranckCodes[i] = cBankBranch
                                        .getString(cBankBranch
                                                .getColumnIndex("openbankcode"));
                            }
                            // 关闭对象
                            cBankBranch.close();


                            mBankBranchAdapter = new ArrayAdapter<String>(PicCollectTabActivity.this,
                                    R.layout.simple_spinner_item, bankBranckName);
                            spinner_branchBankName.setAdapter(mBankBranchAdapter);
                            spinner_branchBankName.setSelection(getBranchBankNameId(
                                    bankBranckCodes, peopleInfo.branchBankName));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }
                });

                // checkBank is a substring test, so a partial bank name already triggers a query.
                // getBankCode needs an exact name, though, so a partial name queries under its
                // fixed default code.
                spinner_bankName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (checkBank(spinner_bankName)) {
                            SQLiteDatabase db = getBankDb();
                            Cursor cBankBranch = BankAreaData.fetchSubBankList(db,
                                    getAreaCode(spinner_province.getText().toString()),
                                    getBankCode(spinner_bankName.getText().toString()));
                            String[] bankBranckName = new String[cBankBranch.getCount()];
                            String[] bankBranckCodes = new String[cBankBranch.getCount()];
                            for (int i = 0; i < cBankBranch.getCount(); i++) {
                                cBankBranch.moveToPosition(i);
                                bankBranckName[i] = cBankBranch
                                        .getString(cBankBranch
                                                .getColumnIndex("openbankname"));
                                bankBranckCodes[i] = cBankBranch
                                        .getString(cBankBranch
                                                .getColumnIndex("openbankcode"));
                            }
                            // 关闭对象
                            cBankBranch.close();

                            mBankBranchAdapter = new ArrayAdapter<String>(PicCollectTabActivity.this,
                                    R.layout.simple_spinner_item, bankBranckName);
                            spinner_branchBankName.setAdapter(mBankBranchAdapter);
                            spinner_branchBankName.setSelection(getBranchBankNameId(
                                    bankBranckCodes, peopleInfo.branchBankName));
                        }
                    }
                });
                spinner_branchBankName.setEnabled(boo);


                // The first branch list is built from the row's current province and bank text.
                // Its adapter is attached only for editable rows, but the arrays also feed the
                // read-only branch label set further down.
                SQLiteDatabase db = getBankDb();
                Cursor cBankBranch = BankAreaData.fetchSubBankList(db,
                        getAreaCode(spinner_province.getText().toString()),
                        getBankCode(spinner_bankName.getText().toString()));
                String[] bankBranckName = new String[cBankBranch.getCount()];
                String[] bankBranckCodes = new String[cBankBranch.getCount()];
                for (int x = 0; x < cBankBranch.getCount(); x++) {
                    cBankBranch.moveToPosition(x);
                    bankBranckName[x] = cBankBranch.getString(cBankBranch
                            .getColumnIndex("openbankname"));
                    bankBranckCodes[x] = cBankBranch.getString(cBankBranch
                            .getColumnIndex("openbankcode"));
                }
                // 关闭对象
                cBankBranch.close();

                if (boo) {
                    mBankBranchAdapter = new ArrayAdapter<String>(this,
                            R.layout.simple_spinner_item, bankBranckName);
                    spinner_branchBankName.setAdapter(mBankBranchAdapter);
                    spinner_branchBankName.setSelection(getBranchBankNameId(bankBranckCodes,
                            peopleInfo.branchBankName));
                }

                // 手动输入银行名字
                final EditText cBankBranch_edit = (EditText) view.findViewById(R.id.spinner_bankbranck_name_guan);
                // Each change in the manual branch field queries again with the typed text as an
                // extra filter. An empty result shows a toast and keeps the previous list. A
                // non-empty result replaces the adapter without reselecting the stored branch.
                cBankBranch_edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        SQLiteDatabase db = getBankDb();
                        Cursor cBankBranch = BankAreaData.fetchSubBankList(db,
                                getAreaCode(spinner_province.getText().toString()),
                                getBankCode(spinner_bankName.getText().toString()), s
                                        .toString());
                        String[] bankBranckName = new String[cBankBranch.getCount()];
                        String[] bankBranckCodes = new String[cBankBranch.getCount()];
                        for (int i = 0; i < cBankBranch.getCount(); i++) {
                            cBankBranch.moveToPosition(i);
                            bankBranckName[i] = cBankBranch.getString(cBankBranch
                                    .getColumnIndex("openbankname"));
                            bankBranckCodes[i] = cBankBranch
                                    .getString(cBankBranch
                                            .getColumnIndex("openbankcode"));
                        }
                        // 关闭对象
                        cBankBranch.close();
                        if (bankBranckName.length == 0) {
                            showToast("未找到，请确认输入的省市和大行名称", Toast.LENGTH_SHORT);
                        } else {
                            mBankBranchAdapter = new ArrayAdapter<String>(PicCollectTabActivity.this,
                                    R.layout.simple_spinner_item, bankBranckName);
                            spinner_branchBankName.setAdapter(mBankBranchAdapter);
                        }


                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                // Read-only rows hide the branch spinner and the manual entry container and show
                // the branch name as plain text.
                LinearLayout cBankBranch_lin = (LinearLayout) view.findViewById(R.id.lin_bank);
                if (!boo) {
                    spinner_branchBankName.setVisibility(View.GONE);
                    cBankBranch_lin.setVisibility(View.GONE);
                }
                TextView textView_branchBankName = (TextView) view.findViewById(R.id.textview_bankbranck_name);
                if (!boo) {
                    textView_branchBankName.setVisibility(View.VISIBLE);
                }
                textView_branchBankName.setText(getBranchBankName(bankBranckName, bankBranckCodes,
                        peopleInfo.branchBankName));


                // 银行账号
                EditText edittext_bankNumber = (EditText) view.findViewById(R.id.textview_bank_number);
                edittext_bankNumber.setText(peopleInfo.bankNumber);
                edittext_bankNumber.setEnabled(boo);

                // 证件号码
                EditText edittext_peopleIdNumber = (EditText) view.findViewById(R.id.textview_people_idnumber);
                edittext_peopleIdNumber.setText(peopleInfo.peopleId.replace(" ", ""));
                edittext_peopleIdNumber.setEnabled(boo);
                // 手机号码
                EditText edittext_phoneNumber = (EditText) view.findViewById(R.id.textview_people_phonenumber);
                edittext_phoneNumber.setText(peopleInfo.telephoneNumber);

                edittext_phoneNumber.setEnabled(boo);
                mLayout_addInfo.addView(view);
                ImageButton phoneButton = (ImageButton) view
                        .findViewById(R.id.telephone_othernumber_button);
                // The tag is the row view, so the shared mPhoneListenner can find this row's phone
                // field.
                phoneButton.setTag(view);
                phoneButton.setOnClickListener(mPhoneListenner);

                Button delateButton = (Button) view.findViewById(R.id.piccollect_peopleinfo_delate);
                // The delete button stays visible when isReadOnly is null or "-1" and is hidden
                // for any other value.
                if (peopleInfo.isReadOnly != null && !"-1".equals(peopleInfo.isReadOnly)) {
                    delateButton.setVisibility(View.GONE);
                }

            }
        }
    }


    /**
     * Dials the number typed in the tapped row through ACTION_CALL, which Android lets through
     * only with the CALL_PHONE permission. An empty field shows a toast instead, while isTelephone
     * is set either way.
     */
    private View.OnClickListener mPhoneListenner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isTelephone = true;
            View view = (View) v.getTag();
            EditText editText = (EditText) view.findViewById(R.id.textview_people_phonenumber);
            String telePoneNumber = editText.getText().toString();
            if (telePoneNumber != null && telePoneNumber.length() != 0) {
                Intent intent = new Intent(Intent.ACTION_CALL); // 调用打电话界面
                intent.setData(Uri.parse("tel:" + telePoneNumber));
                startActivity(intent);
            } else {
                showToast("请输入正确的电话号码！", Toast.LENGTH_SHORT);
            }

        }
    };
    private View.OnClickListener wentongListenner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// The index tag is set by indexOcr, so the row must have gone through indexOcr before
        	// this button is tapped. The chosen row is kept in mOcrIndex for onActivityResult.
        	int index = (Integer) v.getTag(R.id.tag_ocr_index_wentong);
			mOcrIndex = index;
			// 身份证扫描
			mOcrFInfo = "2";
			mOcr(2, OCRRES, "S");
        }
    };

    @Override
    protected void onResume() {
        // When a database file is missing, a dialog is shown whose button closes the screen, and
        // no other work runs. Otherwise it updates subrogation visibility, recolors fields, and
        // rebuilds rows if the version changed. In group 1 outside view-only state it then calls
        // timerStart.
        super.onResume();
        isTelephone = false;
        if (isHaveFile()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("SD卡下没有bankArea.db或accisite.db文件，界面不能正常显示，文件的位置为sdcard/msurvey/bankArea.db");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
        } else {
        	suInfo();
            piccEditText();
            // 解决数据显示不同步问题
            if (mCarInfoVersion != getConfig().PEOPLE_INFO_VERSION) {
                refrashShowInfo();
                mCarInfoVersion = getConfig().PEOPLE_INFO_VERSION;
            }
            
            // 进入页面开始计时
            if (mGroup == 1 && ((MSurvey) getApplication()).state != 3) {
                timerStart();
            }
        }


    }


    /**
     * Rebuilds the three sections from CheckInfo without a network call. indexOcr then gives every
     * new row its OCR index tag.
     */
    private void refrashShowInfo() {
        showSuInfo();
        initInsured(getGlobalCheckInfo());
        LinearLayout mLayoutAddInfo = initCollect();
        indexOcr(mLayoutAddInfo);
    }

    /**
     * Builds one row per registered person from peopleRegistList. Unlike showInfo it never
     * disables fields, and it attaches the type, province/bank and delete listeners. It returns
     * the container so the caller can pass it to indexOcr.
     */
    public LinearLayout initCollect() {
        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.people_info);
        mLayout_addInfo.removeAllViews();

        // 从集合中取出涉案人员的详细信息
        List<PeopleRegistInfo> peopleRegistList = getGlobalCheckInfo().peopleRegistList;

        if (peopleRegistList.size() > 0) {
            for (int i = 0; i < peopleRegistList.size(); i++) {
            	// 证件类型

                final PeopleRegistInfo peopleInfo = peopleRegistList.get(i);
                final View view = View.inflate(this, R.layout.piccollect_tablehost_item, null);
                Spinner spinner_peopleIdType = (Spinner) view.findViewById(R.id.spinner_people_idtype);
                spinner_peopleIdType.setAdapter(mPeopleIdTypeAdapter);
                spinner_peopleIdType.setSelection(Dic.peopleIdType.getPosByCode(peopleInfo.peopleIdType));

                // 人员类型
                final Spinner spinner_peopleType = (Spinner) view.findViewById(R.id.spinner_people_type);
                spinner_peopleType.setAdapter(mPeopleTypeAdapter);
                spinner_peopleType.setSelection(Dic.peopleType.getPosByCode(peopleInfo.peopleType));

                // 人员性质
                Spinner spinner_peopleCharacter = (Spinner) view.findViewById(R.id.spinner_people_character);
                spinner_peopleCharacter.setAdapter(mPeopleCharacterAdapter);
                spinner_peopleCharacter.setSelection(Dic.peopleCharacter
                        .getPosByCode(peopleInfo.peopleCharacter));

                // The check compares the spinner's display text "被保险人", not its code. The policy
                // spinner is shown only when policy has a non-null first entry; otherwise the
                // free-text name field is used.
                spinner_peopleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        String typeName = spinner_peopleType.getSelectedItem().toString();
                        if (typeName.equals("被保险人") && policy != null && policy.length > 0 && policy[0] != null) {
                            Spinner mPolicyNameSpinner = (Spinner) view.findViewById(R.id.spinner_people_name);
                            EditText mPolicyNameEditText = (EditText) view.findViewById(R.id.textview_people_name);
                            mPolicyNameSpinner.setVisibility(View.VISIBLE);
                            mPolicyNameEditText.setVisibility(View.GONE);
                            mPolicyNameSpinner.setAdapter(mPolicyAdapter);
                            mPolicyNameSpinner.setSelection(getNameId(peopleInfo.peopleName));
                        } else {
                            Spinner mPolicyNameSpinner = (Spinner) view.findViewById(R.id.spinner_people_name);
                            EditText mPolicyNameEditText = (EditText) view.findViewById(R.id.textview_people_name);
                            mPolicyNameSpinner.setVisibility(View.GONE);
                            mPolicyNameEditText.setVisibility(View.VISIBLE);
                            mPolicyNameEditText.setText(peopleInfo.peopleName);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                // 人员姓名
                EditText mPolicyNameEditText = (EditText) view
                        .findViewById(R.id.textview_people_name);
                mPolicyNameEditText.setText(peopleInfo.peopleName);
                // 银行信息
                // 省
                final AutoCompleteTextView spinner_province = (AutoCompleteTextView) view .findViewById(R.id.edittext_big_province_name);
                spinner_province.setAdapter(mBigProvinceAdapter);
                spinner_province.setText(getProvinceName(peopleInfo.provance));
                // 银行名称
                final AutoCompleteTextView spinner_bankName = (AutoCompleteTextView) view  .findViewById(R.id.spinner_bank_name);
                spinner_bankName.setAdapter(mBankAdapter);
                spinner_bankName.setText(getBankName(peopleInfo.bankName));

                // 支行名称
                Spinner spinner_branchBankName = (Spinner) view.findViewById(R.id.spinner_bankbranck_name);
                // Because getProvinceName never returns null, this branch depends on getBankName
                // finding the stored bank code. When it does not, the branch spinner gets a list
                // holding one empty entry.
                if (getProvinceName(peopleInfo.provance) != null && getBankName(peopleInfo.bankName) != null) {
                    bankRefrash(spinner_branchBankName, getProvinceName(peopleInfo.provance),
                            getBankName(peopleInfo.bankName), peopleInfo);
                } else {
                    mBankBranchAdapter = new ArrayAdapter<String>(this,
                            R.layout.simple_spinner_item, new String [] {""});
                    spinner_branchBankName.setAdapter(mBankBranchAdapter);
                }

                // 银行账号
                EditText edittext_bankNumber = (EditText) view.findViewById(R.id.textview_bank_number);
                edittext_bankNumber.setText(peopleInfo.bankNumber);
                // 证件号码
                EditText edittext_peopleIdNumber = (EditText) view.findViewById(R.id.textview_people_idnumber);
                edittext_peopleIdNumber.setText(peopleInfo.peopleId.replace(" ", ""));

                TextView textview_peopleIdId = (TextView) view.findViewById(R.id.textview_bank_number_id);
                textview_peopleIdId.setText(peopleInfo.id);
                // 手机号码
                EditText edittext_phoneNumber = (EditText) view.findViewById(R.id.textview_people_phonenumber);
                edittext_phoneNumber.setText(peopleInfo.telephoneNumber);

                mLayout_addInfo.addView(view);

                ImageButton phoneButton = (ImageButton) view .findViewById(R.id.telephone_othernumber_button);
                phoneButton.setTag(view);
                phoneButton.setOnClickListener(mPhoneListenner);

                // 实现地级联动
                autoComplete(spinner_province, spinner_bankName, spinner_branchBankName, peopleInfo);
                
                Button delateButton = (Button) view.findViewById(R.id.piccollect_peopleinfo_delate);
                delateButton.setTag(view);
                delateButton.setOnClickListener(mInfoDelateListener);

            }
        }
        return mLayout_addInfo;
    }

    @Override
    protected void onPause() {
        if (!isHaveFile()) {
            checkOcrFlag();
            // 保存录入的信息
            savePeopleInfo();

            if (mGroup == 2) {
                if (getIntent().getIntExtra("dingsun", 0) == 2) {
                    getGlobalCheckInfo().peopleRegistList.clear();
                }
            }

            ((MSurvey) getApplication()).setPrinterCheckFlag("0");
        }
        super.onPause();

    }

    private void setListener() {
        // Starts CameraOcrActivity with cardType "1" and a view id as the request code.
        wentong_Ocr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 身份证扫描
                mOcrFInfo = "2";
                Intent mIntent = new Intent(PicCollectTabActivity.this, CameraOcrActivity.class);
                mIntent.putExtra("cardType", "1");
                startActivityForResult(mIntent,
                        R.id.spinner_people_button_hanwang);

            }
        });

        if (mGroup != 1) {
            mCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The collect button goes to getDefaltFinish in three cases: dingsun 2,
                    // view-only state, or group 3 without flag 1. Every other case calls
                    // getDefaultPic.
                    if (mGroup != 1 && 2 == dingsun) {
                        getDefaltFinish(dingsun);
                    } else if (((MSurvey) getApplication()).state == 3){
                        getDefaltFinish(dingsun);
                    }else if (mGroup == 3&&getIntent().getIntExtra("flag", 0)!=1){
                        getDefaltFinish(dingsun);
                    }else{
                        getDefaultPic();
                    }
                        
                }
            });
        }
        // Adds a blank row. Changing its ID type re-evaluates OCR button visibility across all
        // rows. The row gets its own province, bank and branch watchers, delete and phone
        // handlers, and an OCR index through indexOcr.
        mAddInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.people_info);

                final View mInfo = View.inflate(PicCollectTabActivity.this,
                        R.layout.piccollect_tablehost_item, null);
                final Spinner mPeopleIdType = (Spinner) mInfo.findViewById(R.id.spinner_people_idtype);
                mPeopleIdType.setAdapter(mPeopleIdTypeAdapter);
                mPeopleIdType
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                                ocrButtonType();

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {

                            }
                        });

                final Spinner mPeopleType = (Spinner) mInfo.findViewById(R.id.spinner_people_type);
                mPeopleType.setAdapter(mPeopleTypeAdapter);
                Spinner mPeopleCharacter = (Spinner) mInfo
                        .findViewById(R.id.spinner_people_character);
                mPeopleCharacter.setAdapter(mPeopleCharacterAdapter);
                mPeopleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        String peopleSpinner = mPeopleType.getSelectedItem().toString();
                        // Choosing "被保险人" outside group 3 shows the policy-name spinner. Picking a
                        // name there copies the matching ID number (without spaces), phone and ID
                        // type from the parallel policy arrays.
                        if (peopleSpinner.equals("被保险人") && mGroup != 3) {
                            Spinner mPolicyNameSpinner = (Spinner) mInfo
                                    .findViewById(R.id.spinner_people_name);
                            EditText mPolicyNameEditText = (EditText) mInfo
                                    .findViewById(R.id.textview_people_name);
                            mPolicyNameSpinner.setVisibility(View.VISIBLE);
                            mPolicyNameEditText.setVisibility(View.GONE);

                            mPolicyNameSpinner.setAdapter(mPolicyAdapter);
                            mPolicyNameSpinner
                                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                        @Override
                                        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
                                            EditText peopleId = (EditText) mInfo
                                                    .findViewById(R.id.textview_people_idnumber);
                                            // arg2 is the spinner position, used as an index into
                                            // the arrays built alongside policy in onCreate.
                                            peopleId.setText(policyId[arg2].replace(" ", ""));
                                            EditText peoplePhone = (EditText) mInfo
                                                    .findViewById(R.id.textview_people_phonenumber);
                                            peoplePhone.setText(policyPhone[arg2]);

                                            mPeopleIdType.setSelection(Dic.peopleIdType.getPosByCode(policyType[arg2]));

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0) {

                                        }
                                    });

                        } else {
                            Spinner mPolicyNameSpinner = (Spinner) mInfo
                                    .findViewById(R.id.spinner_people_name);
                            EditText mPolicyNameEditText = (EditText) mInfo
                                    .findViewById(R.id.textview_people_name);
                            mPolicyNameSpinner.setVisibility(View.GONE);
                            mPolicyNameEditText.setVisibility(View.VISIBLE);

                            EditText peopleId = (EditText) mInfo
                                    .findViewById(R.id.textview_people_idnumber);
                            // Switching the type away from insured empties the ID number but
                            // leaves the phone as it is.
                            peopleId.setText("");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

                // 分行
                final Spinner mBankBranch = (Spinner) mInfo
                        .findViewById(R.id.spinner_bankbranck_name);

                // The branch spinner starts with one empty entry until a province or bank change
                // fills it.
                mBankBranchAdapter = new ArrayAdapter<String>(PicCollectTabActivity.this,
                        R.layout.simple_spinner_item, new String [] {""});
                mBankBranch.setAdapter(mBankBranchAdapter);
                LinearLayout layout = (LinearLayout) mInfo.findViewById(R.id.lin_bank);


                // 省
                final AutoCompleteTextView provinceAutoText = (AutoCompleteTextView) mInfo
                        .findViewById(R.id.edittext_big_province_name);
                provinceAutoText.setAdapter(mBigProvinceAdapter);
                // 银行
                final AutoCompleteTextView mBank = (AutoCompleteTextView) mInfo
                        .findViewById(R.id.spinner_bank_name);
                mBank.setAdapter(mBankAdapter);


                provinceAutoText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        // Same underscore test as the watchers on existing rows, but a new row has
                        // no stored branch, so nothing is reselected.
                        if (provinceAutoText.getText().toString().contains("_")) {
                            SQLiteDatabase db = getBankDb();
                            Cursor cBankBranch = BankAreaData.fetchSubBankList(db,
                                    getAreaCode(provinceAutoText.getText().toString()),
                                    getBankCode(mBank.getText().toString()));
                            String[] bankBranckName = new String[cBankBranch.getCount()];
                            String[] bankBranckCodes = new String[cBankBranch.getCount()];
                            for (int i = 0; i < cBankBranch.getCount(); i++) {
                                cBankBranch.moveToPosition(i);
                                bankBranckName[i] = cBankBranch
                                        .getString(cBankBranch
                                                .getColumnIndex("openbankname"));
                                bankBranckCodes[i] = cBankBranch
                                        .getString(cBankBranch
                                                .getColumnIndex("openbankcode"));
                            }
                            // 关闭对象
                            cBankBranch.close();


                            mBankBranchAdapter = new ArrayAdapter<String>(PicCollectTabActivity.this,
                                    R.layout.simple_spinner_item, bankBranckName);
                            mBankBranch.setAdapter(mBankBranchAdapter);

                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }
                });


                mBank.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Queries only when checkBank finds the typed text inside some bank name.
                        SQLiteDatabase db = getBankDb();
                        if (checkBank(mBank)) {
                            Cursor cBankBranch = BankAreaData.fetchSubBankList(
                                    db,
                                    getAreaCode(provinceAutoText
                                            .getText().toString()),
                                    getBankCode(mBank.getText()
                                            .toString()));
                            String[] bankBranckName = new String[cBankBranch
                                    .getCount()];
                            String[] bankBranckCodes = new String[cBankBranch
                                    .getCount()];
                            for (int i = 0; i < cBankBranch.getCount(); i++) {
                                cBankBranch.moveToPosition(i);
                                bankBranckName[i] = cBankBranch
                                        .getString(cBankBranch
                                                .getColumnIndex("openbankname"));
                                bankBranckCodes[i] = cBankBranch
                                        .getString(cBankBranch
                                                .getColumnIndex("openbankcode"));
                            }
                            // 关闭对象
                            cBankBranch.close();
                            if (cBankBranch == null) {
                                showToast("未找到，请确认输入的省市和大行名称", Toast.LENGTH_SHORT);
                            } else {
                                mBankBranchAdapter = new ArrayAdapter<String>(
                                        PicCollectTabActivity.this,
                                        R.layout.simple_spinner_item,
                                        bankBranckName);
                                mBankBranch
                                        .setAdapter(mBankBranchAdapter);
                            }
                        }

                    }

                });

                final EditText cBankBranch_edit = (EditText) mInfo.findViewById(R.id.spinner_bankbranck_name_guan);
                cBankBranch_edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every keystroke in the manual field queries with the typed text as a
                        // filter and replaces the branch adapter.
                        SQLiteDatabase db = getBankDb();
                        Cursor cBankBranch = BankAreaData.fetchSubBankList(db,
                                getAreaCode(provinceAutoText.getText().toString()),
                                getBankCode(mBank.getText().toString()), s
                                        .toString());
                        String[] bankBranckName = new String[cBankBranch.getCount()];// 分行名字
                        String[] bankBranckCodes = new String[cBankBranch.getCount()];// 分行代码
                        for (int i = 0; i < cBankBranch.getCount(); i++) {
                            cBankBranch.moveToPosition(i);
                            bankBranckName[i] = cBankBranch.getString(cBankBranch
                                    .getColumnIndex("openbankname"));
                            bankBranckCodes[i] = cBankBranch
                                    .getString(cBankBranch
                                            .getColumnIndex("openbankcode"));
                        }
                        // 关闭对象
                        cBankBranch.close();
                        if (cBankBranch == null) {
                            showToast("未找到，请确认输入的省市和大行名称", Toast.LENGTH_SHORT);
                        } else {
                            mBankBranchAdapter = new ArrayAdapter<String>(PicCollectTabActivity.this,
                                    R.layout.simple_spinner_item, bankBranckName);
                            mBankBranch.setAdapter(mBankBranchAdapter);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                final Button mRealPeopleIndle = (Button) mInfo
                        .findViewById(R.id.piccollect_peopleinfo_delate);
                mRealPeopleIndle.setOnClickListener(mInfoDelateListener);
                mRealPeopleIndle.setTag(mInfo);
                ImageButton phoneButton = (ImageButton) mInfo
                        .findViewById(R.id.telephone_othernumber_button);
                phoneButton.setTag(mInfo);
                phoneButton.setOnClickListener(mPhoneListenner);
                Button wentongOcr = (Button) mInfo.findViewById(R.id.piccollect_button_wentong);
                wentongOcr.setOnClickListener(wentongListenner);
                // This tag uses the default key; the row index tag that wentongListenner reads is
                // set by indexOcr below.
                wentongOcr.setTag(wentongOcr);

                // The row is added before indexOcr so it gets its index. The version bump makes
                // the next onResume rebuild unless a save matches the counters first.
                mLayout_addInfo.addView(mInfo);
                indexOcr(mLayout_addInfo);
                getConfig().PEOPLE_INFO_VERSION++;
            }
        });

        // Toggles the insured section and its arrow icon; the show flag is shared with
        // onLayoutClick.
        mLayot_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    if (show) {
                        mLayout_peopleInfo.setVisibility(View.VISIBLE);
                        mChangeImage.setImageResource(R.drawable.expand_groupdown);
                        show = false;
                    } else {
                        mLayout_peopleInfo.setVisibility(View.GONE);
                        mChangeImage.setImageResource(R.drawable.expand_groupleft);
                        show = true;
                    }
                }
            }
        });

        mLatoutSubrogation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    if (show_subrogation) {
                        subrogationinformation.setVisibility(View.VISIBLE);
                        mSubrogation
                                .setImageResource(R.drawable.expand_groupdown);
                        show_subrogation = false;
                    } else {
                        subrogationinformation.setVisibility(View.GONE);
                        mSubrogation
                                .setImageResource(R.drawable.expand_groupleft);
                        show_subrogation = true;
                    }
                }
            }
        });

    }

    /**
     * 人员信息 展开与收起
     * 
     */

    public void onLayoutClick(View v) {
        // Same toggle as the mLayot_change listener, working on the same show flag, so both keep
        // one expand state.
        if (v != null) {
            if (show) {
                mLayout_peopleInfo.setVisibility(View.VISIBLE);
                mChangeImage.setImageResource(R.drawable.expand_groupdown);
                show = false;
            } else {
                mLayout_peopleInfo.setVisibility(View.GONE);
                mChangeImage.setImageResource(R.drawable.expand_groupleft);
                show = true;
            }
        }
    }

    /**
     * Builds a new subrogation entry from the fields and replaces the whole list with it.
     * isAllowChange is copied from the old first entry before the clear, so the lock flag survives
     * a save. taskId stays unset for group 3.
     */
    private void saveSubrogationInfo() {
        SubrogationInfo subrogationInfo = new SubrogationInfo();
        if (mGroup == 1) {
            subrogationInfo.taskId = getCheckId();
        } else if (mGroup == 2) {
            subrogationInfo.taskId = getSetlossId();
        }
        
        if (getGlobalCheckInfo().subrogationPeopleList!=null&&getGlobalCheckInfo().subrogationPeopleList.size()>0){
        	subrogationInfo.isAllowChange = getGlobalCheckInfo().subrogationPeopleList.get(0).isAllowChange;
        }
        
        subrogationInfo.suPeopleName = suPeopleName.getText().toString();
        subrogationInfo.suPeopleType = Dic.peopleSubCharacter.getCodeByPos(suPeopleType
                .getSelectedItemPosition());
        subrogationInfo.suPeople = suPeople.getText().toString();
        subrogationInfo.supeopleNum = supeopleNum.getText().toString();
        subrogationInfo.suPeopleId = Dic.peopleIdType.getCodeByPos(suPeopleId
                .getSelectedItemPosition());
        subrogationInfo.suPeopleIdNumber = suPeopleIdNumber.getText().toString();
        subrogationInfo.suPeopleT = suPeopleT.getText().toString();
        getGlobalCheckInfo().subrogationPeopleList.clear();
        getGlobalCheckInfo().subrogationPeopleList.add(subrogationInfo);
    }
    
    /**
     * Saves the insured cards' phone numbers through saveSuInfo.
     */
    private void saveInsuredPeopleInfo(){
    	saveSuInfo();
    }
    //保存被保险人信息
    public void saveSuInfo(){
    	// Pairs card i with insured entry i, as laid out by initInsured. The card count must not
    	// exceed the insured list's size.
    	for (int i = 0; i < mLayout_peopleInfo.getChildCount(); i++) {
			CustomDocConnectLayout insured = (CustomDocConnectLayout) mLayout_peopleInfo.getChildAt(i);
			InsuredPeopleInfo peopleinfo = getGlobalCheckInfo().insuredPeopleList.get(i);
			if (peopleinfo!=null){
				peopleinfo.peoplePhoneNumber = insured.getPhone();
			} 
		}
    	// Entries with showOrNot "0" are not on screen, so they take the phone of the first visible
    	// entry in the list with the same uuid_flag. Example: visible A and hidden B share a flag and A
    	// comes first, so B gets A's phone.
    	for (InsuredPeopleInfo info : getGlobalCheckInfo().insuredPeopleList) {
    		if ("0".equals(info.showOrNot)){
    			setOtherDocPhone(info);
    		}
		}
    }
   //按uuid_flag取同组人员的电话号码
    public void setOtherDocPhone(InsuredPeopleInfo info){
    	// The first visible match wins, so info itself is never taken.
    	for (InsuredPeopleInfo i : getGlobalCheckInfo().insuredPeopleList) {
    		if (!"0".equals(i.showOrNot) && info.uuid_flag.equals(i.uuid_flag)){
    			info.peoplePhoneNumber = i.peoplePhoneNumber;
    			break;
    		}
		}
    }
    
    /**
     * Saves in a fixed order: subrogation, insured phones, then the registered-people list, which
     * is cleared and rebuilt from the rows. Each saved person's _id is its row position. Example:
     * with three rows where the second has no branch rows, the list gets two entries with _id 0
     * and 2.
     */
    private void savePeopleInfo() {
    	saveSubrogationInfo();
    	saveInsuredPeopleInfo();
        getGlobalCheckInfo().peopleRegistList.clear();

        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.people_info);
        for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {

            View peopleInfoView = mLayout_addInfo.getChildAt(i);
            PeopleRegistInfo people = new PeopleRegistInfo();

            if (mGroup == 1) {
                people.taskId = getCheckId();
            } else if (mGroup == 2) {
                people.taskId = getSetlossId();
            }

            people._id = i;
            // 证件类型
            Spinner people_idType = (Spinner) peopleInfoView.findViewById(R.id.spinner_people_idtype);
            people.peopleIdType = Dic.peopleIdType.getCodeByPos(people_idType
                    .getSelectedItemPosition());

            // 人员类型
            Spinner people_type = (Spinner) peopleInfoView.findViewById(R.id.spinner_people_type);
            people.peopleType = Dic.peopleType.getCodeByPos(people_type.getSelectedItemPosition());

            // 人员性质
            Spinner people_character = (Spinner) peopleInfoView.findViewById(R.id.spinner_people_character);
            people.peopleCharacter = Dic.peopleCharacter.getCodeByPos(people_character
                    .getSelectedItemPosition());

            // 保险人姓名
            if (people_type.getSelectedItem().toString().equals("被保险人")) {

                Spinner people_name_spinner = (Spinner) peopleInfoView.findViewById(R.id.spinner_people_name);
                int index = people_name_spinner.getSelectedItemPosition();
                if (policy != null && index >= 0 && index < policy.length) {
                    people.peopleName = policy[index];
                }else if (mGroup == 3&&people.isReadOnly.length() > 0){
                	people.peopleName = policy[index];
                } else {
                    EditText peopel_Name = (EditText) peopleInfoView.findViewById(R.id.textview_people_name);
                    people.peopleName = peopel_Name.getText().toString();
                }

            } else {
                EditText peopel_Name = (EditText) peopleInfoView.findViewById(R.id.textview_people_name);
                people.peopleName = peopel_Name.getText().toString();
            }


            // 省
            AutoCompleteTextView province_name = (AutoCompleteTextView) peopleInfoView.findViewById(R.id.edittext_big_province_name);
            // The province text becomes a code through getAreaCode, and the typed name is kept as
            // well.
            people.provance = getAreaCode(province_name.getText().toString());
            people.provanceName = province_name.getText().toString();
            // 银行名称
            AutoCompleteTextView bank_name = (AutoCompleteTextView) peopleInfoView.findViewById(R.id.spinner_bank_name);
            // getBankCodes returns an empty string for an unknown name, while the branch queries
            // below use getBankCode, which falls back to a fixed default code.
            people.bankName = getBankCodes(bank_name.getText().toString());

            Spinner branchbank_name = (Spinner) peopleInfoView.findViewById(R.id.spinner_bankbranck_name);

            EditText text = (EditText) peopleInfoView.findViewById(R.id.spinner_bankbranck_name_guan);

            Cursor cBankBranch;
            // Uses the manual filter when the user typed one, so the selected branch position is
            // read against the same list the spinner was given.
            if (text != null && text.length() > 0) {
                cBankBranch = BankAreaData.fetchSubBankList(getBankDb(), people.provance,
                        getBankCode(bank_name.getText().toString()), text.getText().toString());
            } else {

                cBankBranch = BankAreaData.fetchSubBankList(getBankDb(), people.provance,
                        getBankCode(bank_name.getText().toString()));
            }

            String[] bankBranckName = new String[cBankBranch.getCount()];
            String[] bankBranckCodes = new String[cBankBranch.getCount()];
            // A query with zero branch rows leaves this row out of the list, which was cleared
            // above. Later rows are still saved.
            if (cBankBranch.getCount() == 0) {
                showToast("银行信息填写 有误，请填写！", Toast.LENGTH_SHORT);
                cBankBranch.close();
                continue;
            }
            for (int j = 0; j < cBankBranch.getCount(); j++) {
                cBankBranch.moveToPosition(j);
                bankBranckName[j] = cBankBranch.getString(cBankBranch
                        .getColumnIndex("openbankname"));
                bankBranckCodes[j] = cBankBranch.getString(cBankBranch
                        .getColumnIndex("openbankcode"));
            }
            // 关闭对象
            cBankBranch.close();
            // The branch code is read by selected position from this query's codes; it is an empty
            // string when the position falls outside them.
            if (branchbank_name != null && branchbank_name.getSelectedItem() != null) {

                people.branchBankName = getBranchBankCode(bankBranckCodes, branchbank_name);
            }
            // 银行账号
            EditText bank_Number = (EditText) peopleInfoView.findViewById(R.id.textview_bank_number);
            people.bankNumber = bank_Number.getText().toString();


            // 证件号码
            EditText people_number = (EditText) peopleInfoView.findViewById(R.id.textview_people_idnumber);

            people.peopleId = people_number.getText().toString();

            // 人员联系电话
            EditText telephone_number = (EditText) peopleInfoView.findViewById(R.id.textview_people_phonenumber);
            people.telephoneNumber = telephone_number.getText().toString();

            TextView textview_peopleIdId = (TextView) peopleInfoView.findViewById(R.id.textview_bank_number_id);
            people.id = textview_peopleIdId.getText().toString();

            getGlobalCheckInfo().peopleRegistList.add(people);
        }
        // Raising both counters together keeps this screen's own saves from forcing a rebuild in
        // onResume.
        mCarInfoVersion++;
        getConfig().PEOPLE_INFO_VERSION = mCarInfoVersion;
    }

    /**
     * 大省的id
     * 
     * @param province
     * @return
     */
    private String getAreaCode(String province) {
        // Exact match on the area name. Any other text, including partial input, falls back to the
        // fixed code returned at the end.
        System.out.println("areaName:" + province);
        for (int i = 0; i < areaName.length; i++) {
            if (province.equals(areaName[i])) {

                return String.valueOf(areaCodes[i]);
            }

        }
        return "1100";
    }

    /**
     * 银行的id
     * 
     * @param name
     * @return
     */
    private String getBankCodes(String name) {
        // Name-to-code lookup that returns an empty string on a miss; it is used for the bank code
        // stored in PeopleRegistInfo.
        String info = "";
        for (int i = 0; i < bankCodes.length; i++) {
            if (name.equals(bankName[i])) {
                info = bankCodes[i];
                break;
            }
        }
        return info;
    }

    private String getBankCode(String name) {
        // Name-to-code lookup used for branch queries; on a miss it returns a fixed default code
        // so a query still runs.
        for (int i = 0; i < bankName.length; i++) {
            if (name.equals(bankName[i])) {
                return bankCodes[i];
            }
        }

        return "BOC";
    }

    public void bankRefrash(Spinner spinner, String province, String bank,
            PeopleRegistInfo peopleRegistInfo) {
        // Fills the branch spinner only when the province name contains an underscore and the bank
        // name passes checkBank. Otherwise the spinner is left without an adapter.
        if (province.contains("_")) {
            if (checkBank(bank)) {
                SQLiteDatabase db = getBankDb();
                Cursor cBankBranch = BankAreaData.fetchSubBankList(db,
                        getAreaCode(province), getBankCode(bank));
                String[] bankBranckName = new String[cBankBranch.getCount()];
                String[] bankBranckCodes = new String[cBankBranch.getCount()];
                for (int i = 0; i < cBankBranch.getCount(); i++) {
                    cBankBranch.moveToPosition(i);
                    bankBranckName[i] = cBankBranch.getString(cBankBranch
                            .getColumnIndex("openbankname"));
                    bankBranckCodes[i] = cBankBranch.getString(cBankBranch
                            .getColumnIndex("openbankcode"));
                }
                // 关闭对象
                cBankBranch.close();

                mBankBranchAdapter = new ArrayAdapter<String>(PicCollectTabActivity.this,
                        R.layout.simple_spinner_item, bankBranckName);
                spinner.setAdapter(mBankBranchAdapter);
                spinner.setSelection(getBranchBankNameId(bankBranckCodes,
                        peopleRegistInfo.branchBankName));
            }
        }
    }

    public boolean checkBank(Object target) {
        // Accepts a String or an AutoCompleteTextView and tests whether any bank name contains
        // that text. An empty text matches every name, since every string contains "".
        String banknamess = null;
        if (target instanceof String) {
            banknamess = (String) target;
        } else if (target instanceof AutoCompleteTextView) {
            banknamess = ((AutoCompleteTextView) target).getText().toString();
        }
        for (int i = 0; i < bankName.length; i++) {
            if (bankName[i].contains(banknamess)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Empties the given field; showSuInfo uses it to blank the subrogation fields.
     */
    public void moInfo(EditText v){
    	v.setText("");
    }

    private View.OnClickListener mInfoDelateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row view. Removing it shifts the later rows, so indexOcr runs
            // again to renumber the OCR index tags, and the version is bumped.
            View deleteView = (View) v.getTag();
            LinearLayout otherCars = (LinearLayout) findViewById(R.id.people_info);
            otherCars.removeView(deleteView);
            indexOcr(otherCars);
            getConfig().PEOPLE_INFO_VERSION++;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the OCR request code with RESULT_OK. It writes into the row at mOcrIndex.
        // Non-insured rows get both the name and the ID number, while insured rows get only the
        // number because their name comes from the policy spinner. The scanned values are recorded
        // for checkOcrFlag when the index is under 15.
        if (OCRRES == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.people_info);
                View v = mLayout_addInfo.getChildAt(mOcrIndex);
                EditText people_number = (EditText) v
                        .findViewById(R.id.textview_people_idnumber);
                Spinner people_type = (Spinner) v.findViewById(R.id.spinner_people_type);
                if (!"01".equals(Dic.peopleType.getCodeByPos(people_type
                        .getSelectedItemPosition()))) {
                    EditText people_Name = (EditText) v.findViewById(R.id.textview_people_name);
                    mOcrTest(data, OCRRES, people_Name, people_number, null);
                    if (mOcrIndex < ocrIDNo.length) {
                        ocrIDName[mOcrIndex] = people_Name.getText().toString();
                        ocrIDNo[mOcrIndex] = people_number.getText().toString();
                    }
                    
                } else {
                    mOcrTest(data, OCRRES, null, people_number, null);
                    if (mOcrIndex < ocrIDNo.length) {
                        ocrIDNo[mOcrIndex] = people_number.getText().toString();
                    }
                } 
                
            }
        }
    }
    

    private void indexOcr(LinearLayout mLayout_addInfo) {
        // Stores the container for checkOcrFlag and tags each row's OCR button with its position.
        // Outside OCR mode (ocrFlag not 1) the buttons are hidden.
        linearLayout = mLayout_addInfo;
        for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {
            View child = mLayout_addInfo.getChildAt(i);
            int tag = i;
            Button ocrBtn_W = (Button) child.findViewById(R.id.piccollect_button_wentong);// 闻通
            ocrBtn_W.setTag(R.id.tag_ocr_index_wentong, tag);
            ocrBtn_W.setOnClickListener(wentongListenner);
            // 如果不是OCR模式，则隐藏掉输入证件号码左侧OCR按钮
            if (((MSurvey) getApplication()).ocrFlag != 1) {
                ocrBtn_W.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据证件类型判断哪个证件显示ocr按钮
     */
    private void ocrButtonType() {
        // Shows a row's OCR button only when its ID type code is "01" and hides it for every other
        // type.
        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.people_info);

        for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {

            View child = mLayout_addInfo.getChildAt(i);
            View ocrBtn_W = child.findViewById(R.id.piccollect_button_wentong);
            Spinner people_idType = (Spinner) child.findViewById(R.id.spinner_people_idtype);
            String idType = Dic.peopleIdType
                    .getCodeByPos(people_idType.getSelectedItemPosition());
            if (idType.equals("01")) {
                ocrBtn_W.setVisibility(View.VISIBLE);
                setEditable(ocrBtn_W);
            } else {
                ocrBtn_W.setVisibility(View.GONE);
            }
        }

    }

    private void ocrPicInfo(String IMG_PATH) {
        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.people_info);
        // Same split as onActivityResult: a non-insured row receives name and number, an insured
        // row only the number.
        View v = mLayout_addInfo.getChildAt(mOcrIndex);
        EditText people_number = (EditText) v.findViewById(R.id.textview_people_idnumber);
        Spinner people_type = (Spinner) v.findViewById(R.id.spinner_people_type);
        if (!"01".equals(Dic.peopleType.getCodeByPos(people_type.getSelectedItemPosition()))) {
            EditText peopel_Name = (EditText) v.findViewById(R.id.textview_people_name);
            potoOcr(IMG_PATH, mOcrFInfo, "1", peopel_Name, people_number, 1);
        } else {
            potoOcr(IMG_PATH, mOcrFInfo, "1", null, people_number, 1);
        }

    }

    private void suInfo() {
        // B类案件显示代位信息
        if ("B".equals(getGlobalCheckInfo().claimType)) {
            if (mGroup == 1
                    || getIntent().getIntExtra("dingsun", 0) != 1) {
                subrogationinformation.setVisibility(View.VISIBLE);
                mLatoutSubrogation.setVisibility(View.VISIBLE);
            } else {
                subrogationinformation.setVisibility(View.GONE);
                mLatoutSubrogation.setVisibility(View.GONE);
            }
        } else {
            subrogationinformation.setVisibility(View.GONE);
            mLatoutSubrogation.setVisibility(View.GONE);
        }
    }


    public void piccEditText() {
        // Runs editTextColor over each row's phone, ID number, bank account, bank and province
        // fields. The name field is included only when the type is not "被保险人", since only then is
        // the text field used.
        LinearLayout mLayout_addInfo = (LinearLayout) findViewById(R.id.people_info);


        for (int i = 0; i < mLayout_addInfo.getChildCount(); i++) {
            View peopleInfoView = mLayout_addInfo.getChildAt(i);
            // 省
            AutoCompleteTextView province_name = (AutoCompleteTextView) peopleInfoView.findViewById(R.id.edittext_big_province_name);
            // 银行名称
            AutoCompleteTextView bank_name = (AutoCompleteTextView) peopleInfoView.findViewById(R.id.spinner_bank_name);
            // 银行账号
            EditText bank_Number = (EditText) peopleInfoView.findViewById(R.id.textview_bank_number);
            // 证件号码
            EditText people_number = (EditText) peopleInfoView.findViewById(R.id.textview_people_idnumber);
            // 人员联系电话
            EditText telephone_number = (EditText) peopleInfoView.findViewById(R.id.textview_people_phonenumber);
            // 设置颜色
            editTextColor(telephone_number);
            editTextColor(people_number);
            editTextColor(bank_Number);
            editTextColor(bank_name);
            editTextColor(province_name);

            // 保险人姓名
            Spinner people_type = (Spinner) peopleInfoView.findViewById(R.id.spinner_people_type);
            if (!people_type.getSelectedItem().toString().equals("被保险人")) {

                EditText peopel_Name = (EditText) peopleInfoView.findViewById(R.id.textview_people_name);
                editTextColor(peopel_Name);
            }

        }
    }

    private void autoComplete(final AutoCompleteTextView spinner_province,final AutoCompleteTextView spinner_bankName,
            final Spinner spinner_branchBankName, final PeopleRegistInfo peopleInfo){
        spinner_province.addTextChangedListener(new TextWatcher() {
                    
                            @Override
                            public void afterTextChanged(Editable arg0) {
                                if (spinner_province.getText().toString().contains("_")) {
                                    SQLiteDatabase db = getBankDb();
                                    Cursor cBankBranch = BankAreaData.fetchSubBankList(db,
                                            getAreaCode(spinner_province.getText().toString()),
                                            getBankCode(spinner_bankName.getText().toString()));
                                    String[] bankBranckName = new String[cBankBranch.getCount()];
                                    String[] bankBranckCodes = new String[cBankBranch.getCount()];
                                    for (int i = 0; i < cBankBranch.getCount(); i++) {
                                        cBankBranch.moveToPosition(i);
                                        bankBranckName[i] = cBankBranch
                                                .getString(cBankBranch
                                                        .getColumnIndex("openbankname"));
                                        bankBranckCodes[i] = cBankBranch
                                                .getString(cBankBranch
                                                        .getColumnIndex("openbankcode"));
                                    }
                                    // 关闭对象
                                    cBankBranch.close();
                    
                                    mBankBranchAdapter = new ArrayAdapter<String>(PicCollectTabActivity.this,
                                            R.layout.simple_spinner_item, bankBranckName);
                                    spinner_branchBankName.setAdapter(mBankBranchAdapter);
                                    spinner_branchBankName.setSelection(getBranchBankNameId(
                                            bankBranckCodes, peopleInfo.branchBankName));
                                }
                            }
                    
                            @Override
                            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                            }
                    
                            @Override
                            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                            }
                        });
                    
                        spinner_bankName.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                    
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }
                    
                            @Override
                            public void afterTextChanged(Editable s) {
                                if (checkBank(spinner_bankName)) {
                                    SQLiteDatabase db = getBankDb();
                                    Cursor cBankBranch = BankAreaData.fetchSubBankList(db,
                                            getAreaCode(spinner_province.getText().toString()),
                                            getBankCode(spinner_bankName.getText().toString()));
                                    String[] bankBranckName = new String[cBankBranch.getCount()];
                                    String[] bankBranckCodes = new String[cBankBranch.getCount()];
                                    for (int i = 0; i < cBankBranch.getCount(); i++) {
                                        cBankBranch.moveToPosition(i);
                                        bankBranckName[i] = cBankBranch
                                                .getString(cBankBranch
                                                        .getColumnIndex("openbankname"));
                                        bankBranckCodes[i] = cBankBranch
                                                .getString(cBankBranch
                                                        .getColumnIndex("openbankcode"));
                                    }
                                    // 关闭对象
                                    cBankBranch.close();
                    
                                    mBankBranchAdapter = new ArrayAdapter<String>(PicCollectTabActivity.this,
                                            R.layout.simple_spinner_item, bankBranckName);
                                    spinner_branchBankName.setAdapter(mBankBranchAdapter);
                                    spinner_branchBankName.setSelection(getBranchBankNameId(
                                            bankBranckCodes, peopleInfo.branchBankName));
                                }
                            }
                        });
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the OCR target row across recreation; onCreate reads it back.
        super.onSaveInstanceState(outState);
        outState.putInt("mOcrIndex", mOcrIndex);
    }

    public void checkOcrFlag(){
        // Does nothing once ocrIDCardNo is "1". Each row gets a state: 0 means not scanned, 1
        // means scanned then changed, 2 means the fields still match the scan. Any 2 sets "1" and
        // returns; otherwise any 1 sets "0", and all zeros leave the value unchanged. Example: row
        // 0 scanned and unchanged gives "1"; row 0 edited after its scan with row 1 unscanned
        // gives states [1,0] and "0".
        CheckInfo info = getGlobalCheckInfo();
        if (!info.ocrIDCardNo.equals("1")){
            LinearLayout mLayoutAddInfo = linearLayout;
            
            int count = 0;
            if (linearLayout!=null){
                count = mLayoutAddInfo.getChildCount();
            }
            // Caps the count at the OCR record length so rows past 15 are ignored.
            if (count>ocrIDNo.length){// 不超过ocr记录数组长度
                count = ocrIDNo.length;
            }
            int[] flag = new int[count];
            for (int i = 0; i < count; i++) {
                View view = mLayoutAddInfo.getChildAt(i);
                EditText peopleName = (EditText) view.findViewById(R.id.textview_people_name);
                EditText peopleNumber = (EditText) view.findViewById(R.id.textview_people_idnumber);
                Spinner people_type = (Spinner) view.findViewById(R.id.spinner_people_type);
                // Insured rows compare only the ID number, because their name comes from the
                // policy spinner rather than the OCR.
                if ("01".equals(Dic.peopleType.getCodeByPos(people_type
                        .getSelectedItemPosition()))) {// 当前编辑的是 被保险人 只比较证件号
                    if (!ocrIDNo[i].equals("")){//扫描过
                        if (peopleNumber.getText().toString().equals(ocrIDNo[i])){
                            flag[i] = 2;
                        }else{
                            flag[i] = 1;
                        }
                    }
                }else{
                    if (!ocrIDNo[i].equals("")&&!ocrIDName[i].equals("")){//扫描过
                        if (peopleNumber.getText().toString().equals(ocrIDNo[i])&&peopleName.getText().toString().equals(ocrIDName[i])){
                            flag[i] = 2;
                        }else{
                            flag[i] = 1;
                        }
                    }
                }
            }
            
            for (int i = 0; i < flag.length; i++) {
                if (2==flag[i]){
                    info.ocrIDCardNo = "1";
                    return;
                }
            }
            
            for (int i = 0; i < flag.length; i++) {
                if (1==flag[i]){
                    info.ocrIDCardNo = "0";
                }
            }
           
        }
    }


    @Override
    public void onDo() {
        saveSuInfo();
        Anim anim = Anim.CLOSE;
    	for (InsuredPeopleInfo insuredPeopleInfo : getGlobalCheckInfo().insuredPeopleList) {
    		if (insuredPeopleInfo.peoplePhoneNumber==null||insuredPeopleInfo.peoplePhoneNumber.length()==0){
    			getGlobalCheckInfo().telOrNot = "1";
    			anim = Anim.OPEN;
    			break;
    		}
		}
    	switch (anim) {
        case OPEN:
            AnimUtil.openAnim();
            break;
        case CLOSE:
        	getGlobalCheckInfo().telOrNot = "0";
            AnimUtil.closeAnim();
            break;
        default:
            break;
        }
    }

}
