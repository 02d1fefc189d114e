/*
 * Holds the code-to-label dictionaries used by the survey screens. Each Dic keeps an ordered list
 * of key/value Entry pairs, and the static block fills the public static Dic fields once, when the
 * class is first initialized. put replaces the value of an existing key in place or appends a new
 * one, add always appends, and int keys are stored as their decimal strings, so a dictionary's
 * positions follow the order in which its keys were first inserted. Every lookup scans the list
 * linearly, mapping key to label, label to key, or list position to key for Spinner selections.
 * setDic finds a static field by its name through reflection and replaces that dictionary's
 * entries with pairs parsed from a comma-separated string.
 */
package com.draberia.msurvey.data;

import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据字典类
 */
public class Dic {

    public static final String PRICE1 = "1";
    public static final String PRICE2 = "2";
    public static final String PRICE3 = "3";
    /**
     * These int item types are separate from the string loss-item codes; they are not keys of
     * lossItemType.
     */
    public static final int ITEMTYPE_MAIN = 1; // 标的车
    public static final int ITEMTYPE_OTHER = 2; // 三者车
    public static final int ITEMTYPE_PROP = 3; // 财产
    /**
     * MAIN_TYPE and OTHER_TYPE are the same strings that lossItemType is filled with, so
     * lossItemType.get(MAIN_TYPE) returns that dictionary's first label.
     */
    public static final String MAIN_TYPE = "050"; // 标的车
    public static final String OTHER_TYPE = "010"; // 三者车

    /**
     * ***************************** 修理项目类型开始****************************
     */
    public static final String repairGroupCode_ditan = "07"; // 低碳
    /**
     * These ID strings are opaque keys. repairGroupId and getRepairGroupCode both refer to the
     * constants rather than to copies of the text, so a changed value reaches both. A new ID also
     * needs its own branch in getRepairGroupCode, or that method returns "" for it. The code "07"
     * that getRepairGroupCode returns for repair_groupid_ditan is the same value as
     * repairGroupCode_ditan.
     */
    public static final String repair_groupid_banjin = "40288019136194dc011361e4cba70001"; // 钣金
    public static final String repair_groupid_chaizhuang = "402880421845807d011845846fad0001"; // 拆装
    public static final String repair_groupid_diangong = "40288019136194dc011361e55cac0003"; // 电工
    public static final String repair_groupid_ditan = "402880421845807d011845846fad0006"; // 低碳
    public static final String repair_groupid_jixiu = "40288019136194dc011361e50f090002"; // 机修
    public static final String repair_groupid_penqi = "402880851362666c0113626aafaf0003"; // 喷漆

    /**
     * ***************************** 修理项目类型结束****************************
     */
    public static Dic yesNo = new Dic();
    /**
     * yesNo is built at its declaration and the static block only adds to it. Every Dic field from
     * here down stays null until the static block assigns it. Static initializers run in source
     * order, so all of them are non-null once class initialization has finished, which setDic
     * relies on.
     */
    public static Dic isAbandon; // 客户是否索赔
    public static Dic msmAbandon; // 是否发送短信
    public static Dic nullYesNo; // 是否（含空选项）
    public static Dic hasNo;// 是否有无
    public static Dic noYes;// 是否
    /**
     * isDutyFlag uses 0 and 5 rather than 0 and 1, so isDutyFlag.get(1) returns "".
     */
    public static Dic isDutyFlag;// 是否
    /**
     * claimFlag_noYes codes "no" as 2 rather than 0, so a 0 from yesNo has no label here.
     */
    public static Dic claimFlag_noYes;// 是否互碰
    /**
     * yesNo_1 and noYes_1 hold the same three keys in a different order. Position 0 is "1" in
     * yesNo_1 and "0" in noYes_1, so a Spinner position cannot be shared between them.
     */
    public static Dic yesNo_1;// 是否（含不确定）
    public static Dic noYes_1;// 是否（含不确定）
    /**
     * Keys are compared as exact strings, so hasDuty.get("100") returns "" while ciDuty.get("100")
     * returns a label.
     */
    public static Dic hasDuty;// 是否有责无责
    public static Dic direction;// 出险点位置信息
    public static Dic interest;// 出险点位置信息
    public static Dic route;// 行驶状态
    public static Dic groupDic;// 队伍类型
    public static Dic lossItemType;// 损失类型
    public static Dic damageType;// 事故原因
    /**
     * policyType and PolicyType are two separate fields whose names differ only in case. setDic
     * matches field names case-sensitively, so each must be named exactly.
     */
    public static Dic policyType;// 保单类型
    public static Dic insuredFlag;// 险种标志
    public static Dic manageType;// 处理类型
    /**
     * manageType_codeA holds the even handling-type codes and manageType holds the odd ones. A
     * code from one dictionary has no label in the other, apart from the shared blank key.
     */
    public static Dic manageType_codeA;// 处理类型
    public static Dic process_Node;// 理算任务提交节点列表
    public static Dic personApanage;// 出险驾驶员属地
    public static Dic insureComCode;// 商业险承保公司
    public static Dic commComCode;// 交强险承保公司
    public static Dic commerceInsureComCode;// 商业险承保机构
    public static Dic commerceInsureCode;// 商业险承保公司
    public static Dic interweaveInsureComCode;// 交强险承保机构
    public static Dic interweaveInsureCode;// 交强险承保公司
    public static Dic intercommInsureComCode;// 交强险承保地区
    public static Dic comminterInsureComCode;// 商业险承保地区
    public static Dic categary;// 本车上财产类别
    public static Dic money;// 费用类别
    public static Dic repairInfo;// 修理厂级别
    public static Dic rejectionReason;// 任务拒绝原因
    public static Dic reply;// 查勘结论
    public static Dic claimType;// 赔案类别
    public static Dic LossType;// 损失类别
    public static Dic damageCase;// 事故类型
    public static Dic solutionUnit;// 处理部门
    /**
     * damage_solution is a HashMap of string arrays, not a Dic, so its name must never be passed
     * to setDic, which casts the matched field to Dic.
     */
    public static Map<String, String[]> damage_solution;// 事故类型对应的处理部门
    public static Dic damage;// 出险原因
    public static Dic checkType;// 查勘类别
    public static Dic lossKind;// 损失险别
    public static Dic lossSubmit;// 损失险别
    public static Dic address;// 地址信息
    public static Dic comName;// 承保机构名称
    public static Dic peopleType;// 人员类型
    public static Dic peopleIdType;// 人员证件类型
    public static Dic peopleCharacter;// 人员性质
    public static Dic peopleSubCharacter;// 人员性质
    public static Dic peopleGender;// 性别
    public static Dic ciDuty;// 交强险有无责字典
    public static Dic dutyCode;// 事故责任
    public static Dic dutyRate;// 事故责任比例
    public static Dic submitType;// 发起定损
    public static Dic submitTypeLoss;// 发起定损
    public static Dic licenseColor;// 车牌底色
    public static Dic carLicenseType;// 车牌种类
    public static Dic nature;// 性质
    public static Dic carKind;// 车辆类型
    public static Dic validity;// 有效期限
    public static Dic useNature;// 车辆类型(使用性质)
    public static Dic gearboxType;// 变速箱类型
    public static Dic carColorCode;// 车辆颜色
    public static Dic isDeconstruct;// 是否拆解
    public static Dic drivingCarType;// 准驾车型
    public static Dic lossLevel;// 损失程度

    /**
     * Every Dic below is also assigned in the static block, with a title only where setTitle is
     * called. Otherwise getTitle returns the empty default.
     */
    public static Dic lossSpeciesCode;// 损失种类
    public static Dic managerRate;// 管理费比率

    public static Dic setLossType;// 定损方式
    public static Dic chgCompSet;// 价格方案
    public static Dic chgPartType;// 零件分类

    public static Dic gongCompSet;// 价格方案
    public static Dic repairGroup; // 修复项目类型
    public static Dic repairGroupId; // 修复项目类型
    public static Dic repairGrade; // 修复程度码
    public static Dic setLossCarKind; // 损失车型码
    public static Dic rule; // 免赔规则代码
    public static Dic process; // 查询进度条件1和进度条件2
    public static Dic download;
    public static Dic car;
    /**
     * PolicyType is the capitalised twin of policyType. It uses "00" rather than "" for its first
     * key.
     */
    public static Dic PolicyType; //查询结果查询保单类型

    static {
        // Insertion order fixes the positions: "1" sits at position 0 and "0" at position 1, so
        // getCodeByPos(0) on yesNo returns "1".
        yesNo.put(1, "是");
        yesNo.put(0, "否");
        isAbandon = new Dic();
        isAbandon.setTitle("客户是否索赔");
        // The entry for 2 is inserted first, so it takes position 0 and getCodeByPos(0) returns
        // "2".
        isAbandon.put(2, "不确定");
        isAbandon.put(1, "是");
        isAbandon.put(0, "否");
        msmAbandon = new Dic();
        msmAbandon.setTitle("是否发送索赔须知告知短信");
        msmAbandon.put(0, "否");
        msmAbandon.put(1, "是");
        nullYesNo = new Dic();
        // The blank pair comes first and gives position 0 an empty choice. get(null) is turned
        // into get(""), which finds this entry and returns "".
        nullYesNo.put("", "");
        nullYesNo.put(1, "是");
        nullYesNo.put(0, "否");
        hasNo = new Dic();
        // hasNo follows the same pattern: a blank first entry, then 1 and 0.
        hasNo.put("", "");
        hasNo.put(1, "有");
        hasNo.put(0, "无");
        noYes = new Dic();
        noYes.put(0, "否");
        noYes.put(1, "是");
        isDutyFlag = new Dic();
        isDutyFlag.put(0, "否");
        // The key 5 is stored as the string "5", because put(int, String) passes through
        // String.valueOf.
        isDutyFlag.put(5, "是");
        claimFlag_noYes = new Dic();
        claimFlag_noYes.put(1, "是");
        claimFlag_noYes.put(2, "否");
        yesNo_1 = new Dic();
        yesNo_1.put(1, "是");
        yesNo_1.put(0, "否");
        yesNo_1.put(9, "不确定");
        noYes_1 = new Dic();
        noYes_1.put(0, "否");
        noYes_1.put(1, "是");
        noYes_1.put(9, "不确定");
        hasDuty = new Dic();
        // These keys are the strings "100.0" and "0.0", not numbers. A value formatted as "100" or
        // "100.00" finds nothing and get returns "".
        hasDuty.put("100.0", "有责");
        hasDuty.put("0.0", "无责");
        // 出险位置选择
        direction = new Dic();
        // The combined directions use keys 13, 14, 23 and 24. Key 14 is inserted before 13, so
        // getCodeByPos(4) returns "14" and getCodeByPos(5) returns "13".
        direction.put(1, "东");
        direction.put(2, "西");
        direction.put(3, "南");
        direction.put(4, "北");
        direction.put(14, "东北");
        direction.put(13, "东南");
        direction.put(23, "西南");
        direction.put(24, "西北");
        // 出险位置选择
        interest = new Dic();
        // interest keys run 1 to 9 in insertion order, so position p holds key p+1.
        interest.put(1, "修理厂");
        interest.put(2, "4s店");
        interest.put(3, "人保公司");
        interest.put(4, "医院");
        interest.put(5, "银行");
        interest.put(6, "远程定损点");
        interest.put(7, "人保营业网点");
        interest.put(8, "人保理赔网点");
        interest.put(9, "拆解点");
        // 行驶状态
        route = new Dic();
        // route adds key 4 last: position 3 holds "5", position 4 holds "6" and position 5 holds
        // "4", so positions and codes do not line up.
        route.put(1, "直行");
        route.put(2, "转弯");
        route.put(3, "变道");
        route.put(5, "停驶");
        route.put(6, "倒车");
        route.put(4, "其它");

        // 队伍类型
        groupDic = new Dic();
        // Keys 1 to 3 go in order, so position p holds code p+1.
        groupDic.put(1, "查勘");
        groupDic.put(2, "定损");
        groupDic.put(3, "核损返回");
        // 损失类型
        lossItemType = new Dic();
        // These are the same strings as MAIN_TYPE and OTHER_TYPE.
        lossItemType.put("050", "标的车");
        lossItemType.put("010", "三者车");
        // 事故原因
        damageType = new Dic();
        damageType.setTitle("事故原因：");
        // The codes are not consecutive: there is no "005" key, so get("005") returns "".
        damageType.put("001", "安全间距不够");
        damageType.put("002", "超速行驶");
        damageType.put("003", "逆向行驶");
        damageType.put("004", "疲劳驾驶");
        damageType.put("006", "违章装载");
        damageType.put("007", "制动失灵");
        damageType.put("008", "转向失灵");
        damageType.put("009", "疏忽大意");
        damageType.put("010", "违章并线");
        damageType.put("995", "其它机械故障");
        damageType.put("996", "其它违章行驶");
        damageType.put("999", "其它");
        // 保单类型说明
        policyType = new Dic();
        // The title set here is what getTitle returns; dictionaries without setTitle return "".
        policyType.setTitle("保单类型：");
        // The blank key and "1" carry the same label. get(null) and get("") both return that
        // label, and getPosByValue on it returns "", the key of the first match.
        policyType.put("", "商业险");
        policyType.put("1", "商业险");
        policyType.put("2", "交强险");
        policyType.put("3", "商业交强险");
        // 险种说明
        insuredFlag = new Dic();
        insuredFlag.setTitle("承保情况：");
        // String and int keys share one list. The blank entry sits at position 0 and "0" is added
        // last, at position 4.
        insuredFlag.put("", "");
        insuredFlag.put(1, "商业险");
        insuredFlag.put(2, "交强险");
        insuredFlag.put(3, "混保");
        insuredFlag.put(0, "无保");
        // 处理类型
        manageType = new Dic();
        // The blank first entry means getPosByCode on an unknown or null code returns 0, the blank
        // choice.
        manageType.put("", "");
        manageType.put("1", "单方事故自行处理");
        manageType.put("3", "当事人自行协商处理非互碰自赔案件");
        manageType.put("5", "交警简易程序处理非互碰自赔案件");
        manageType.put("7", "交警一般程序处理非互碰自赔案件");

        manageType_codeA = new Dic();
        // manageType_codeA also opens with a blank entry at position 0.
        manageType_codeA.put("", "");
        manageType_codeA.put("2", "当事人自行协商处理互碰自赔案件");
        manageType_codeA.put("4", "交警简易程序处理互碰自赔案件");
        manageType_codeA.put("6", "交警一般程序处理互碰自赔案件");

        // 理算任务提交节点
        process_Node = new Dic();
        // Keys are strings and their insertion order is not numeric. Spinner positions follow the
        // order of the put calls below, not the code values.
        process_Node.put("1", "报案");
        process_Node.put("2", "调度");
        process_Node.put("3", "一级立案");
        process_Node.put("4", "查勘");
        process_Node.put("5", "财产定损");
        process_Node.put("6", "财产核损");
        process_Node.put("7", "车辆定损");
        process_Node.put("9", "报价");
        process_Node.put("10", "人伤跟踪");
        process_Node.put("11", "医疗审核");
        process_Node.put("12", "支付（垫付）");
        process_Node.put("13", "预赔");
        process_Node.put("14", "单证收集");
        process_Node.put("16", "理赔计算书");
        process_Node.put("18", "结案");
        process_Node.put("19", "重开赔案");
        process_Node.put("24", "追偿");
        process_Node.put("25", "损余回收");
        process_Node.put("26", "通赔");

        // Each of these put calls uses a key not inserted before in this dictionary, so every call
        // appends a new entry.
        process_Node.put("29", "注销拒赔申请");
        process_Node.put("33", "注销审核");
        process_Node.put("34", "取消注销/拒赔");

        process_Node.put("99", "三级核赔");
        process_Node.put("98", "四级核赔");
        process_Node.put("97", "五级核赔");
        process_Node.put("100", "二级核赔");
        process_Node.put("101", "一级核赔");
        process_Node.put("110", "一级车辆核损");
        process_Node.put("111", "二级车辆核损");
        // Keys "1000", "1001" and "1002" share one label. getPosByValue on that label returns
        // "1000", and getIndex returns the position of "1000", because both stop at the first
        // match.
        process_Node.put("1000", "结束");
        process_Node.put("1001", "结束");
        process_Node.put("1002", "结束");
        process_Node.put("112", "三级车辆核损");
        process_Node.put("113", "四级车辆核损");
        process_Node.put("114", "五级车辆核损");
        process_Node.put("201", "一级报价");
        process_Node.put("202", "二级报价");
        process_Node.put("203", "三级报价");
        process_Node.put("150", "车辆核损初级");
        process_Node.put("151", "车辆核损多级");
        process_Node.put("160", "车辆报价初级");
        process_Node.put("161", "车辆报价多级");
        process_Node.put("170", "核赔初级");
        process_Node.put("171", "核赔多级");
        // These keys fall below earlier ones numerically but are appended after them, so they sit
        // near the end of the list.
        process_Node.put("96", "六级核赔");
        process_Node.put("95", "七级核赔");
        process_Node.put("94", "八级核赔");
        process_Node.put("93", "九级核赔");
        process_Node.put("115", "六级车辆核损");
        process_Node.put("116", "七级车辆核损");
        process_Node.put("117", "八级车辆核损");
        process_Node.put("118", "九级车辆核损");
        process_Node.put("204", "四级报价");
        process_Node.put("205", "五级报价");
        process_Node.put("206", "六级报价");
        process_Node.put("207", "七级报价");
        process_Node.put("208", "八级报价");
        process_Node.put("209", "九级报价");
        process_Node.put("232", "二级立案");
        process_Node.put("233", "三级立案");
        process_Node.put("180", "平台处理");
        process_Node.put("181", "分中心");
        process_Node.put("182", "总公司");
        process_Node.put("183", "分公司提交");
        process_Node.put("190", "重开赔案申请");
        process_Node.put("191", "一级重开赔案审核");
        process_Node.put("192", "二级重开赔案审核");
        process_Node.put("193", "取消重开赔案");

        // Codes for each group run in blocks such as 511 to 519. Each is still a separate string
        // key, looked up by exact match.
        process_Node.put("500", "人伤首次跟踪");
        process_Node.put("501", "人伤后续跟踪");
        process_Node.put("511", "一级人伤跟踪审核");
        process_Node.put("512", "二级人伤跟踪审核");
        process_Node.put("513", "三级人伤跟踪审核");
        process_Node.put("514", "四级人伤跟踪审核");
        process_Node.put("515", "五级人伤跟踪审核");
        process_Node.put("516", "六级人伤跟踪审核");
        process_Node.put("517", "七级人伤跟踪审核");
        process_Node.put("518", "八级人伤跟踪审核");
        process_Node.put("519", "九级人伤跟踪审核");
        process_Node.put("521", "一级人伤费用审核");
        process_Node.put("522", "二级人伤费用审核");
        process_Node.put("523", "三级人伤费用审核");
        process_Node.put("524", "四级人伤费用审核");
        process_Node.put("525", "五级人伤费用审核");
        process_Node.put("526", "六级人伤费用审核");
        process_Node.put("527", "七级人伤费用审核");
        process_Node.put("528", "八级人伤费用审核");
        process_Node.put("529", "九级人伤费用审核");

        // Later groups are appended after all earlier entries, whatever their numeric value.
        process_Node.put("701", "领款人信息调整处理");
        process_Node.put("702", "领款人信息调整审核");
        process_Node.put("40", "立案注销拒赔恢复申请");
        process_Node.put("41", "一级立案注销拒赔恢复审核");
        process_Node.put("42", "二级立案注销拒赔恢复审核");
        process_Node.put("43", "三级立案注销拒赔恢复审核");
        process_Node.put("44", "四级立案注销拒赔恢复审核");
        process_Node.put("45", "五级立案注销拒赔恢复审核");
        process_Node.put("46", "六级立案注销拒赔恢复审核");
        process_Node.put("47", "七级立案注销拒赔恢复审核");
        process_Node.put("48", "八级立案注销拒赔恢复审核");
        process_Node.put("49", "九级立案注销拒赔恢复审核");

        process_Node.put("120", "放弃索赔申请");
        process_Node.put("130", "平台一级车辆核损");
        process_Node.put("131", "平台二级车辆核损");
        process_Node.put("132", "平台三级车辆核损");
        process_Node.put("133", "平台四级车辆核损");
        process_Node.put("134", "平台五级车辆核损");
        process_Node.put("35", "代位追偿");
        process_Node.put("410", "高级审核");
        process_Node.put("411", "一级审核");
        process_Node.put("412", "二级审核");
        process_Node.put("413", "三级审核");
        process_Node.put("414", "四级审核");
        process_Node.put("415", "五级审核");
        process_Node.put("416", "六级审核");
        process_Node.put("417", "七级审核");
        process_Node.put("418", "八级审核");
        process_Node.put("419", "九级审核");

        process_Node.put("23", "重开追偿申请");
        process_Node.put("140", "总公司一级审核");
        process_Node.put("141", "总公司二级审核");
        process_Node.put("142", "总公司三级审核");
        process_Node.put("143", "总公司四级审核");
        process_Node.put("144", "总公司五级审核");

        process_Node.put("121", "收回赔款申请");
        process_Node.put("710", "理算发起");
        process_Node.put("520", "人伤费用录入");

        process_Node.put("601", "一级人伤调解");
        process_Node.put("602", "二级人伤调解");
        process_Node.put("603", "三级人伤调解");
        process_Node.put("604", "四级人伤调解");
        process_Node.put("605", "五级人伤调解");
        process_Node.put("606", "六级人伤调解");
        process_Node.put("607", "七级人伤调解");
        process_Node.put("608", "八级人伤调解");
        process_Node.put("609", "九级人伤调解");
        process_Node.put("611", "一级人伤调解审核");
        process_Node.put("612", "二级人伤调解审核");
        process_Node.put("613", "三级人伤调解审核");
        process_Node.put("614", "四级人伤调解审核");
        process_Node.put("615", "五级人伤调解审核");
        process_Node.put("616", "六级人伤调解审核");
        process_Node.put("617", "七级人伤调解审核");
        process_Node.put("618", "八级人伤调解审核");
        process_Node.put("619", "九级人伤调解审核");

        process_Node.put("631", "一级人伤诉讼审核");
        process_Node.put("632", "二级人伤诉讼审核");
        process_Node.put("633", "三级人伤诉讼审核");
        process_Node.put("634", "四级人伤诉讼审核");
        process_Node.put("635", "五级人伤诉讼审核");
        process_Node.put("636", "六级人伤诉讼审核");
        process_Node.put("637", "七级人伤诉讼审核");
        process_Node.put("638", "八级人伤诉讼审核");
        process_Node.put("639", "九级人伤诉讼审核");
        // "620" is added after "639", so it takes the last position among these keys.
        process_Node.put("620", "人伤诉讼");


        // 出险驾驶员属地：
        personApanage = new Dic();
        // The blank first entry is position 0, which getPosByCode also returns for a null or
        // unknown code.
        personApanage.setTitle("出险驾驶员属地：");
        personApanage.put("", "");
        personApanage.put("11", "京");
        personApanage.put("12", "津");
        personApanage.put("13", "冀");
        personApanage.put("14", "晋");
        personApanage.put("15", "蒙");
        personApanage.put("21", "辽");
        personApanage.put("22", "吉");
        personApanage.put("23", "黑");
        personApanage.put("31", "沪");
        personApanage.put("32", "苏");
        personApanage.put("33", "浙");
        personApanage.put("34", "皖");
        personApanage.put("35", "闽");
        personApanage.put("36", "赣");
        personApanage.put("37", "鲁");
        personApanage.put("41", "豫");
        personApanage.put("42", "鄂");
        personApanage.put("43", "湘");
        personApanage.put("44", "粤");
        personApanage.put("45", "桂");
        personApanage.put("46", "琼");
        personApanage.put("50", "渝");
        personApanage.put("51", "川");
        personApanage.put("52", "贵");
        personApanage.put("53", "云");
        personApanage.put("54", "藏");
        personApanage.put("61", "陕");
        personApanage.put("62", "甘");
        personApanage.put("63", "青");
        personApanage.put("64", "宁");

        // 商业险承保公司：
        insureComCode = new Dic();
        insureComCode.setTitle("商业险承保公司：");
        // insureComCode and commComCode get the same pairs in the same order, but as separate Dic
        // instances. Clearing or refilling one through setDic leaves the other as filled here.
        insureComCode.put("", "");
        insureComCode.put("PICC", "中国人民财产保险股份有限公司");
        insureComCode.put("ABIC", "安邦财产保险股份有限公司");
        insureComCode.put("ACIC", "安诚财产保险股份有限公司");
        insureComCode.put("AHIC", "安华农业保险股份有限公司");
        insureComCode.put("AZCN", "安联保险公司（商业险）");
        insureComCode.put("AMIC", "安盟保险有限公司（商业险）");
        insureComCode.put("BPIC", "渤海财产保险股份有限公司");
        insureComCode.put("CAIC", "长安责任保险股份有限公司");
        insureComCode.put("DBIC", "都邦财产保险股份有限公司");
        insureComCode.put("DHIC", "鼎和财险保险股份有限公司");
        insureComCode.put("DICC", "大众保险股份有限公司");
        insureComCode.put("FPIC", "富邦保险公司（商业险）");
        insureComCode.put("CATH", "国泰财产保险有限责任公司（商业险）");
        insureComCode.put("GYIC", "国元农业保险股份有限公司");
        insureComCode.put("HAIC", "华安财产保险股份有限公司");
        insureComCode.put("HNIC", "华农财产保险股份有限公司");
        insureComCode.put("HTIC", "华泰财产保险股份有限公司");
        insureComCode.put("LIHI", "利宝财险（商业险）");
        insureComCode.put("MACN", "民安保险(中国)有限公司");
        insureComCode.put("SPIC", "三星财险（商业险）");
        insureComCode.put("AAIC", "上海安信农业保险股份有限公司");
        insureComCode.put("TPIC", "太平保险有限公司");
        insureComCode.put("TSBX", "泰山财产保险股份有限公司");
        insureComCode.put("TAIC", "天安保险股份有限公司");
        insureComCode.put("TPBX", "天平汽车保险股份有限公司");
        insureComCode.put("XDCX", "信达财产保险股份有限公司");
        insureComCode.put("YGBX", "阳光财产保险股份有限公司");
        insureComCode.put("SMIC", "阳光农业相互保险公司");
        insureComCode.put("YDCX", "英大泰和财产保险股份有限公司");
        insureComCode.put("YAIC", "永安财产保险股份有限公司");
        insureComCode.put("AICS", "永诚财产保险股份有限公司");
        insureComCode.put("GPIC", "中国人寿财产保险公司");
        insureComCode.put("CICP", "中华联合财产保险公司");
        insureComCode.put("ZMBX", "中煤财产保险股份有限公司");
        insureComCode.put("ZYIC", "中意财产保险公司(商业险)");
        insureComCode.put("BOCI", "中银保险有限公司");
        insureComCode.put("ZSIC", "浙商财产保险股份有限公司");
        insureComCode.put("ZKIC", "紫金财产保险股份有限公司");
        insureComCode.put("UTIC", "众诚财产保险股份有限公司");
        insureComCode.put("CCIC", "中国大地财产保险股份有限公司");
        insureComCode.put("PAIC", "中国平安财产保险股份有限公司");
        insureComCode.put("CPIC", "中国太平洋财产保险股份有限公司");

        // 交强险承保公司：
        commComCode = new Dic();
        // The same pair list is repeated here, so positions match insureComCode one for one.
        commComCode.setTitle("交强险承保公司：");
        commComCode.put("", "");
        commComCode.put("PICC", "中国人民财产保险股份有限公司");
        commComCode.put("ABIC", "安邦财产保险股份有限公司");
        commComCode.put("ACIC", "安诚财产保险股份有限公司");
        commComCode.put("AHIC", "安华农业保险股份有限公司");
        commComCode.put("AZCN", "安联保险公司（商业险）");
        commComCode.put("AMIC", "安盟保险有限公司（商业险）");
        commComCode.put("BPIC", "渤海财产保险股份有限公司");
        commComCode.put("CAIC", "长安责任保险股份有限公司");
        commComCode.put("DBIC", "都邦财产保险股份有限公司");
        commComCode.put("DHIC", "鼎和财险保险股份有限公司");
        commComCode.put("DICC", "大众保险股份有限公司");
        commComCode.put("FPIC", "富邦保险公司（商业险）");
        commComCode.put("CATH", "国泰财产保险有限责任公司（商业险）");
        commComCode.put("GYIC", "国元农业保险股份有限公司");
        commComCode.put("HAIC", "华安财产保险股份有限公司");
        commComCode.put("HNIC", "华农财产保险股份有限公司");
        commComCode.put("HTIC", "华泰财产保险股份有限公司");
        commComCode.put("LIHI", "利宝财险（商业险）");
        commComCode.put("MACN", "民安保险(中国)有限公司");
        commComCode.put("SPIC", "三星财险（商业险）");
        commComCode.put("AAIC", "上海安信农业保险股份有限公司");
        commComCode.put("TPIC", "太平保险有限公司");
        commComCode.put("TSBX", "泰山财产保险股份有限公司");
        commComCode.put("TAIC", "天安保险股份有限公司");
        commComCode.put("TPBX", "天平汽车保险股份有限公司");
        commComCode.put("XDCX", "信达财产保险股份有限公司");
        commComCode.put("YGBX", "阳光财产保险股份有限公司");
        commComCode.put("SMIC", "阳光农业相互保险公司");
        commComCode.put("YDCX", "英大泰和财产保险股份有限公司");
        commComCode.put("YAIC", "永安财产保险股份有限公司");
        commComCode.put("AICS", "永诚财产保险股份有限公司");
        commComCode.put("GPIC", "中国人寿财产保险公司");
        commComCode.put("CICP", "中华联合财产保险公司");
        commComCode.put("ZMBX", "中煤财产保险股份有限公司");
        commComCode.put("ZYIC", "中意财产保险公司(商业险)");
        commComCode.put("BOCI", "中银保险有限公司");
        commComCode.put("ZSIC", "浙商财产保险股份有限公司");
        commComCode.put("ZKIC", "紫金财产保险股份有限公司");
        commComCode.put("UTIC", "众诚财产保险股份有限公司");
        commComCode.put("CCIC", "中国大地财产保险股份有限公司");
        commComCode.put("PAIC", "中国平安财产保险股份有限公司");
        commComCode.put("CPIC", "中国太平洋财产保险股份有限公司");

        /**
         * **************************************商业险承保机构******************************
         */
        commerceInsureComCode = new Dic();
        // The static block leaves this dictionary empty apart from its title. Until setDic fills
        // it, get returns "" for every key, getPosByCode returns 0, and getCodeByPos throws
        // IndexOutOfBoundsException for any position.
        commerceInsureComCode.setTitle("商业险承保机构：");

        /**
         * ********************************商业险承保机构 End********************************
         */

        /**
         * **************************************商业险承保公司******************************
         */
        commerceInsureCode = new Dic();
        // This one is also created empty with a title only, for setDic to fill by field name.
        commerceInsureCode.setTitle("商业险承保公司：");

        /**
         * ********************************商业险承保公司 End********************************
         */

        /**
         * **************************************交强险承保机构******************************
         */
        interweaveInsureComCode = new Dic();
        // This one is likewise empty until setDic is called with "interweaveInsureComCode".
        interweaveInsureComCode.setTitle("交强险承保机构：");

        /**
         * ********************************交强险承保机构 End********************************
         */

        /**
         * **************************************交强险承保公司******************************
         */
        interweaveInsureCode = new Dic();
        // This one stays empty until setDic is called with "interweaveInsureCode".
        interweaveInsureCode.setTitle("交强险承保公司：");
        /**
         * ********************************交强险承保公司 End********************************
         */

        /**
         * **************************************交强险承保地区******************************
         */
        intercommInsureComCode = new Dic();
        // The keys are compared as whole strings, so "210200" and "210000" are unrelated entries.
        intercommInsureComCode.setTitle("交强险承保地区：");
        intercommInsureComCode.put("", "");
        intercommInsureComCode.put("110000", "北京");
        intercommInsureComCode.put("310000", "上海");
        intercommInsureComCode.put("120000", "天津");
        intercommInsureComCode.put("500000", "重庆");
        intercommInsureComCode.put("230000", "黑龙江");
        intercommInsureComCode.put("220000", "吉林");
        intercommInsureComCode.put("210000", "辽宁");
        intercommInsureComCode.put("130000", "河北");
        intercommInsureComCode.put("140000", "山西");
        intercommInsureComCode.put("370000", "山东");
        intercommInsureComCode.put("340000", "安徽");
        intercommInsureComCode.put("320000", "江苏");
        intercommInsureComCode.put("330000", "浙江");
        intercommInsureComCode.put("350000", "福建");
        intercommInsureComCode.put("360000", "江西");
        intercommInsureComCode.put("440000", "广东");
        intercommInsureComCode.put("460000", "海南");
        intercommInsureComCode.put("450000", "广西");
        intercommInsureComCode.put("430000", "湖南");
        intercommInsureComCode.put("420000", "湖北");
        intercommInsureComCode.put("410000", "河南");
        intercommInsureComCode.put("530000", "云南");
        intercommInsureComCode.put("520000", "贵州");
        intercommInsureComCode.put("510000", "四川");
        intercommInsureComCode.put("610000", "陕西");
        intercommInsureComCode.put("620000", "甘肃");
        intercommInsureComCode.put("640000", "宁夏");
        intercommInsureComCode.put("650000", "新疆");
        intercommInsureComCode.put("210200", "大连");
        intercommInsureComCode.put("150000", "内蒙古");
        intercommInsureComCode.put("370200", "青岛");
        intercommInsureComCode.put("330200", "宁波");
        intercommInsureComCode.put("350200", "厦门");
        intercommInsureComCode.put("440300", "深圳");
        intercommInsureComCode.put("630000", "青海");
        // put finds the existing "630000" entry and overwrites its value in place, so the
        // dictionary still holds one entry for that key.
        intercommInsureComCode.put("630000", "青海");
        intercommInsureComCode.put("540000", "西藏");

        /**
         * **************************************商业险承保地区******************************
         */
        comminterInsureComCode = new Dic();
        // Filled with the same pairs in the same order as intercommInsureComCode, so positions
        // match between the two.
        comminterInsureComCode.setTitle("商业险承保地区：");
        comminterInsureComCode.put("", "");
        comminterInsureComCode.put("110000", "北京");
        comminterInsureComCode.put("310000", "上海");
        comminterInsureComCode.put("120000", "天津");
        comminterInsureComCode.put("500000", "重庆");
        comminterInsureComCode.put("230000", "黑龙江");
        comminterInsureComCode.put("220000", "吉林");
        comminterInsureComCode.put("210000", "辽宁");
        comminterInsureComCode.put("130000", "河北");
        comminterInsureComCode.put("140000", "山西");
        comminterInsureComCode.put("370000", "山东");
        comminterInsureComCode.put("340000", "安徽");
        comminterInsureComCode.put("320000", "江苏");
        comminterInsureComCode.put("330000", "浙江");
        comminterInsureComCode.put("350000", "福建");
        comminterInsureComCode.put("360000", "江西");
        comminterInsureComCode.put("440000", "广东");
        comminterInsureComCode.put("460000", "海南");
        comminterInsureComCode.put("450000", "广西");
        comminterInsureComCode.put("430000", "湖南");
        comminterInsureComCode.put("420000", "湖北");
        comminterInsureComCode.put("410000", "河南");
        comminterInsureComCode.put("530000", "云南");
        comminterInsureComCode.put("520000", "贵州");
        comminterInsureComCode.put("510000", "四川");
        comminterInsureComCode.put("610000", "陕西");
        comminterInsureComCode.put("620000", "甘肃");
        comminterInsureComCode.put("640000", "宁夏");
        comminterInsureComCode.put("650000", "新疆");
        comminterInsureComCode.put("210200", "大连");
        comminterInsureComCode.put("150000", "内蒙古");
        comminterInsureComCode.put("370200", "青岛");
        comminterInsureComCode.put("330200", "宁波");
        comminterInsureComCode.put("350200", "厦门");
        comminterInsureComCode.put("440300", "深圳");
        comminterInsureComCode.put("630000", "青海");
        // As in the other list, this put updates the existing "630000" entry and adds no entry.
        comminterInsureComCode.put("630000", "青海");
        comminterInsureComCode.put("540000", "西藏");
        /**
         * ********************************商业险承保地区 End********************************
         */
        categary = new Dic();
        categary.put("07", "本车上财产损失");
        categary.put("03", "第三者车上财产损失");
        categary.put("04", "第三者其他财产损失");

        // The keys are not consecutive ("43" and "98"), so position and code cannot be derived
        // from each other.
        money = new Dic();
        money.put("01", "修理费");
        money.put("02", "材料费");
        money.put("03", "施救费");
        money.put("43", "工时费");
        money.put("98", "财产损失");

        /**
         * ************************修理厂级别******************************
         */
        repairInfo = new Dic();
        // Two-digit string keys: get("1") returns "" here, because "01" is needed.
        repairInfo.put("01", "4s店");
        repairInfo.put("02", "一类修理厂");
        repairInfo.put("03", "二类修理厂");
        repairInfo.put("04", "三类修理厂");

        rejectionReason = new Dic();
        // Seven reasons, keys 1 to 7 in order, so position p holds code p+1.
        rejectionReason.put(1, "另约时间地点");
        rejectionReason.put(2, "客户要求销案");
        rejectionReason.put(3, "任务错派");
        rejectionReason.put(4, "联系不上");
        rejectionReason.put(5, "请求改派");
        rejectionReason.put(6, "已去远程定损点");
        rejectionReason.put(7, "其他");

        reply = new Dic();
        reply.setTitle("查勘回复：");
        // There is no key 3, so reply.get(3) returns "" and position 3 holds "4".
        reply.put(0, "正常");
        reply.put(1, "需再派定损");
        reply.put(2, "不在现场");
        reply.put(4, "待拆检");
        reply.put(5, "疑似骗赔");
        reply.put(6, "涉及人伤");
        reply.put(7, "放弃或拒赔");
        reply.put(8, "其它");
        claimType = new Dic();
        claimType.setTitle("赔案类别：");
        // The int keys 0 to 9 are stored as strings and share one list with the letter keys below.
        claimType.put(0, "一般");
        claimType.put(1, "特殊(简易)");
        claimType.put(2, "特殊(互碰)");
        claimType.put(3, "特殊(救助)");
        claimType.put(4, "特殊(疑难)");
        claimType.put(5, "特殊(逃逸)");
        claimType.put(6, "通赔(本代)");
        claimType.put(7, "通赔(外代)");
        claimType.put(8, "通赔");
        claimType.put(9, "特殊(其他)");

        // The letter keys come after the ten numeric ones, so "A" is at position 10.
        claimType.put("A", "互碰自赔");
        claimType.put("B", "代位求偿");
        claimType.put("C", "司内互碰快赔A(一方全责)");
        claimType.put("D", "司内互碰快赔B(双方有责)");

        LossType = new Dic();
        LossType.setTitle("损失类别：");
        // A blank entry at position 0 again serves as the default selection.
        LossType.put("", "");
        LossType.put("01", "非全损");
        LossType.put("02", "全损");
        LossType.put("03", "玻璃单独破碎");
        LossType.put("04", "全车盗抢");
        LossType.put("05", "车身划痕");
        LossType.put("06", "爆炸");
        LossType.put("07", "自燃");

        damageCase = new Dic();
        damageCase.setTitle("事故类型：");
        // These four keys are the ones damage_solution is keyed by, besides "".
        damageCase.put("01", "单方事故");
        damageCase.put("02", "双方事故");
        damageCase.put("03", "多方事故");
        damageCase.put("99", "其他");

        solutionUnit = new Dic();
        solutionUnit.setTitle("处理部门：");
        // The blank key carries a prompt label. damage_solution maps the blank case code to {""},
        // so solutionUnit.get("") returns this prompt.
        solutionUnit.put("", "<请先确定事故类型>");
        solutionUnit.put(0, "交警处理");
        solutionUnit.put(1, "保险公司");
        solutionUnit.put(2, "非交警处理");
        solutionUnit.put(3, "交警一般处理");
        solutionUnit.put(4, "交警简易处理");
        solutionUnit.put(5, "双方协商处理");
        solutionUnit.put(9, "其他部门");

        // Each damageCase code maps to the solutionUnit codes allowed for it. For example "02"
        // gives {"3","4","5"}, which solutionUnit.get turns into its labels for 3, 4 and 5.
        damage_solution = new HashMap<String, String[]>();
        damage_solution.put("", new String[]{""});
        damage_solution.put("01", new String[]{"0", "2"});
        damage_solution.put("02", new String[]{"3", "4", "5"});
        // "03" and "99" map to separate arrays with the same contents.
        damage_solution.put("03", new String[]{"0", "1", "9"});
        damage_solution.put("99", new String[]{"0", "1", "9"});

        damage = new Dic();
        damage.setTitle("出险原因：");
        // The keys are string codes, looked up by exact match; insertion order sets Spinner
        // positions.
        damage.put("A10029", "碰撞");
        damage.put("A10031", "倾覆");
        damage.put("A10061", "自燃");
        damage.put("A10001", "火灾");
        damage.put("A10023", "盗窃抢劫");
        damage.put("A10022", "玻璃单独破碎");
        damage.put("A10025", "外界物体坠落");
        damage.put("618", "资金周转不灵");
        damage.put("A10002", "爆炸");

        damage.put("A10003", "暴雨");
        damage.put("A10004", "暴风");
        damage.put("A10005", "雷击");

        damage.put("A10007", "地面下陷/地陷");
        damage.put("A10009", "雹灾");
        damage.put("A10011", "突发性滑坡");
        damage.put("A10012", "崖崩");
        damage.put("A10013", "泥石流");
        damage.put("A10014", "洪水");
        damage.put("A10015", "海啸");
        damage.put("A10017", "龙卷风");
        damage.put("A10030","倒塌");
        damage.put("A10056","冰陷");
        damage.put("A10057","雪崩");
        damage.put("A10060", "载运被保险机动车的渡船遭受自然灾害");
        damage.put("A10062","坠落");
        damage.put("A10063","玻璃自爆");
        damage.put("A10096", "其他意外事故");
        damage.put("A10099","其他");

        // 查勘类型
        checkType = new Dic();
        checkType.setTitle("查勘类型：");
        // The codes run "01" to "09" and then "99", so position 9 holds "99".
        checkType.put("01", "现场查勘");
        checkType.put("02", "修理厂查勘");
        checkType.put("03", "快速处理点查勘");
        checkType.put("04", "再约查勘");
        checkType.put("05", "免查勘");
        checkType.put("06", "复勘");
        checkType.put("07", "自助查勘");
        checkType.put("08", "事故停车场查勘");
        checkType.put("09", "交警队查勘");
        checkType.put("99", "其他");

        lossKind = new Dic();
        lossKind.setTitle("损失险别：");
        // "B" and "BZ" are separate keys. Exact matching keeps get("B") from ever returning the
        // "BZ" label.
        lossKind.put("A", "商业车损险");
        lossKind.put("BZ", "交强险");
        lossKind.put("B", "商业三者险");
        lossKind.put("F", "玻璃单独破碎险");
        lossKind.put("L", "车身划痕损失险");
        lossKind.put("E", "自燃损失险");
        lossKind.put("G", "盗抢险");
        lossKind.put("D2", "车上货物责任险");
        lossKind.put("D1", "车上人员责任险");
        lossKind.put("0", "其他");

        lossSubmit = new Dic();
        // lossSubmit reuses the same title text as lossKind but holds different codes.
        lossSubmit.setTitle("损失险别：");
        lossSubmit.put("02", "提交至核损环节");
        lossSubmit.put("03", "提交至报价环节");

        // 地址信息
        address = new Dic();
        // address and comName get titles only and no entries; they can be filled later with put,
        // add or setDic.
        address.setTitle("地址：");

        comName = new Dic();
        comName.setTitle("承保机构：");

        peopleType = new Dic();
        // Three keys, "01", "02" and "09", so position 2 holds "09".
        peopleType.put("01", "被保险人");
        peopleType.put("02", "被委托人");
        peopleType.put("09", "其他");

        peopleIdType = new Dic();
        // The codes skip from "10" to "15" and from "15" to "25", so positions and codes diverge
        // after "10".
        peopleIdType.put("01", "身份证");
        peopleIdType.put("02", "户口簿");
        peopleIdType.put("03", "护照");
        peopleIdType.put("04", "军人证件");
        peopleIdType.put("05", "驾驶执照");
        peopleIdType.put("06", "返乡证");
        peopleIdType.put("07", "港澳身份证");
        peopleIdType.put("08", "工号");
        peopleIdType.put("09", "赴台通行证");
        peopleIdType.put("10", "港澳通行证");
        peopleIdType.put("15", "士兵证");
        peopleIdType.put("25", "港澳居民来往内地通行证");
        peopleIdType.put("26", "台湾居民来往内地通行证");
        peopleIdType.put("31", "组织机构代码证");
        peopleIdType.put("99", "其他");

        peopleCharacter = new Dic();
        // peopleCharacter uses "1" and "2" while peopleSubCharacter uses "0" and "1" for the same
        // labels, so "1" has different labels in the two dictionaries.
        peopleCharacter.put("1", "个人");
        peopleCharacter.put("2", "单位");

        peopleSubCharacter = new Dic();
        peopleSubCharacter.put("0", "个人");
        peopleSubCharacter.put("1", "单位");

        peopleGender = new Dic();
        // "0" and "9" are separate keys with distinct labels.
        peopleGender.put("0", "未知");
        peopleGender.put("1", "男");
        peopleGender.put("2", "女");
        peopleGender.put("9", "未说明");

        ciDuty = new Dic();
        // ciDuty uses "100" and "0" where hasDuty uses "100.0" and "0.0".
        ciDuty.put("100", "有责");
        ciDuty.put("0", "无责");

        dutyCode = new Dic();
        dutyCode.setTitle("事故责任：");
        // These codes match the keys of dutyRate, so the rate for a chosen responsibility is
        // dutyRate.get(code). For example "1" gives "70.00".
        dutyCode.put("0", "全责");
        dutyCode.put("1", "主责");
        dutyCode.put("2", "同责");
        dutyCode.put("3", "次责");
        dutyCode.put("4", "无责");
        dutyCode.put("5", "单方肇事");
        dutyCode.put("6", "互碰");

        dutyRate = new Dic();
        // The values are percentage strings, not numbers; a caller that needs a number parses the
        // returned text. "5" and "6" also give "100.00".
        dutyRate.put("0", "100.00");// 全责
        dutyRate.put("1", "70.00");// 主责
        dutyRate.put("2", "50.00");// 同责
        dutyRate.put("3", "30.00");// 次责
        dutyRate.put("4", "0.00");// 无责
        dutyRate.put("5", "100.00");// 单方肇事
        dutyRate.put("6", "100.00");// 互碰

        submitType = new Dic();
        submitType.setTitle("发起定损：");
        // Key 5 is put before 4, so position 3 holds "5" and position 4 holds "4".
        submitType.put(1, "提交本人");
        submitType.put(2, "提交调度");
        submitType.put(3, "提交到组");
        submitType.put(5, "未指定接收人");
        submitType.put(4, "无需定损");

        submitTypeLoss = new Dic();
        submitTypeLoss.setTitle("无法立即定损：");
        // submitTypeLoss has the same first four entries as submitType but no key 4, so their
        // positions agree only for indexes 0 to 3.
        submitTypeLoss.put(1, "提交本人");
        submitTypeLoss.put(2, "提交调度");
        submitTypeLoss.put(3, "提交到组");
        submitTypeLoss.put(5, "未指定接收人");
        licenseColor = new Dic();
        licenseColor.setTitle("车牌底色：");
        // licenseColor shares codes "01" to "04" and "99" with carColorCode, but "05" exists only
        // here.
        licenseColor.put("01", "蓝");
        licenseColor.put("02", "黑");
        licenseColor.put("03", "白");
        licenseColor.put("04", "黄");
        licenseColor.put("05", "白蓝");
        licenseColor.put("99", "其他");

        carLicenseType = new Dic();
        carLicenseType.setTitle("车牌种类");
        // The codes run "01" to "22", then jump to "80" to "84".
        carLicenseType.put("01", "大型汽车号牌");
        carLicenseType.put("02", "小型汽车号牌");
        carLicenseType.put("03", "使馆汽车号牌");
        carLicenseType.put("04", "领馆汽车号牌");
        carLicenseType.put("05", "境外汽车号牌");
        carLicenseType.put("06", "外籍汽车号牌");
        carLicenseType.put("07", "两、三轮摩托车号牌");
        carLicenseType.put("08", "轻便摩托车号牌");
        carLicenseType.put("09", "使馆摩托车号牌");
        carLicenseType.put("10", "领馆摩托车号牌");
        carLicenseType.put("11", "境外摩托车号牌");
        carLicenseType.put("12", "外籍摩托车");
        carLicenseType.put("13", "农用运输车号牌");
        carLicenseType.put("14", "拖拉机号牌");
        carLicenseType.put("15", "挂车号牌");
        carLicenseType.put("16", "教练汽车号牌");
        carLicenseType.put("17", "教练摩托车号牌");
        carLicenseType.put("18", "试验汽车号牌");
        carLicenseType.put("19", "试验摩托车号牌");
        carLicenseType.put("20", "临时入境汽车号牌");
        carLicenseType.put("21", "临时入境摩托车号牌");
        carLicenseType.put("22", "临时行驶车号牌");
        carLicenseType.put("80", "警用汽车号牌");
        carLicenseType.put("81", "警用摩托车号牌");
        carLicenseType.put("82", "公安民用号牌");
        carLicenseType.put("83", "武警号牌");
        carLicenseType.put("84", "军队号牌");

        nature = new Dic();
        nature.setTitle("使用性质：");
        // nature holds a blank entry and a single code "1".
        nature.put("", "");
        nature.put("1", "未知字典");

        carKind = new Dic();
        carKind.setTitle("车辆类型：");
        // The letter-and-digit keys are matched exactly. "C61" is inserted before "C59", so the
        // two appear in that order in a Spinner.
        carKind.put("A01", "客车");
        carKind.put("B01", "货车");
        carKind.put("B02", "半挂牵引车");
        carKind.put("B11", "三轮汽车");
        carKind.put("B12", "低速货车");
        carKind.put("B13", "客货两用车");
        carKind.put("B91", "货车挂车");
        carKind.put("C01", "油罐车");
        carKind.put("C02", "气罐车");
        carKind.put("C03", "液罐车");
        carKind.put("C04", "冷藏车");
        carKind.put("C11", "罐车挂车");
        carKind.put("C20", "推土车");
        carKind.put("C22", "清障车");
        carKind.put("C23", "清扫车");
        carKind.put("C24", "清洁车");
        carKind.put("C25", "起重车");
        carKind.put("C26", "装卸车");
        carKind.put("C27", "升降车");
        carKind.put("C28", "搅拌车");
        carKind.put("C29", "挖掘车");
        carKind.put("C30", "专业拖车");
        carKind.put("C31", "特种车二挂车");
        carKind.put("C39", "特种车二类其它");
        carKind.put("C41", "电视转播车");
        carKind.put("C42", "消防车");
        carKind.put("C43", "医疗车");
        carKind.put("C44", "油气田操作用车");
        carKind.put("C45", "压路车");
        carKind.put("C46", "矿山车");
        carKind.put("C47", "运钞车");
        carKind.put("C48", "救护车");
        carKind.put("C49", "监测车");
        carKind.put("C50", "雷达车");
        carKind.put("C51", "X光检查车");
        carKind.put("C52", "电信抢修车/电信工程车");
        carKind.put("C53", "电力抢修车/电力工程车");
        carKind.put("C54", "专业净水车");
        carKind.put("C55", "保温车");
        carKind.put("C56", "邮电车");
        carKind.put("C57", "警用特种车");
        carKind.put("C58", "水泥泵车");
        carKind.put("C61", "特种车三类挂车");
        carKind.put("C59", "特种车三类其它");
        carKind.put("C90", "集装箱拖头");
        carKind.put("D01", "摩托车");
        carKind.put("D02", "正三轮摩托车");
        carKind.put("D03", "侧三轮摩托车");
        carKind.put("E01", "拖拉机");
        carKind.put("E11", "联合收割机");
        carKind.put("E12", "变形拖拉机/其它");
        carKind.put("Z99", "其它车辆");

        validity = new Dic();
        validity.setTitle("有效期限：");
        // validity codes run 0 to 2, so position and code are equal here.
        validity.put(0, "6年");
        validity.put(1, "10年");
        validity.put(2, "长期");

        useNature = new Dic();// 使用性质
        useNature.setTitle("使用性质：");
        // "85" is inserted first, so it is position 0. The keys "1" and "81" share a label:
        // getPosByValue on it returns "1", and getIndex returns 10, the position of "1".
        useNature.put("85", "家庭自用");
        useNature.put("01", "捕捞");
        useNature.put("02", "散装");
        useNature.put("03", "加工");
        useNature.put("04", "运输");
        useNature.put("05", "工作船");
        useNature.put("06", "油船(含供油船)");
        useNature.put("07", "考察船");
        useNature.put("08", "多用");
        useNature.put("09", "救助");
        useNature.put("1", "营运");
        useNature.put("10", "工程");
        useNature.put("11", "驳船");
        useNature.put("12", "拖轮");
        useNature.put("13", "化学品");
        useNature.put("14", "浮吊");
        useNature.put("15", "滚装客轮");
        useNature.put("16", "散杂货");
        useNature.put("17", "杂货");
        useNature.put("18", "集装");
        useNature.put("19", "冷藏");
        useNature.put("2", "非营运");
        useNature.put("20", "渔船");
        useNature.put("21", "载客");
        useNature.put("22", "散货");
        useNature.put("23", "客货两用");
        useNature.put("24", "游览船");
        useNature.put("25", "高速船");
        useNature.put("26", "机驳船(兼拖)");
        useNature.put("27", "货兼拖");
        useNature.put("28", "渡船");
        useNature.put("29", "趸船");
        useNature.put("3", "党政机关");
        useNature.put("30", "滚装船");
        useNature.put("31", "测量船");
        useNature.put("32", "挖泥船");
        useNature.put("33", "消防船");
        useNature.put("34", "交通船");
        useNature.put("35", "巡逻船");
        useNature.put("36", "供应船");
        useNature.put("37", "液化气船");
        useNature.put("38", "天然气船");
        useNature.put("39", "沙船");
        useNature.put("81", "营运");
        useNature.put("82", "非营运");
        useNature.put("83", "党政机关");
        useNature.put("84", "非营业用(不含家庭自用)");
        useNature.put("86", "出租客运");
        useNature.put("87", "公路客运");
        useNature.put("88", "旅游客运");
        useNature.put("89", "城市公交");
        useNature.put("90", "租赁车辆");
        useNature.put("91", "营业性货运");
        useNature.put("92", "兼用");
        useNature.put("93", "运输");
        useNature.put("99", "其他");

        gearboxType = new Dic();
        gearboxType.setTitle("变速箱类型：");
        // gearboxType keys 1 to 3, so position p holds code p+1.
        gearboxType.put(1, "手动档");
        gearboxType.put(2, "自动档");
        gearboxType.put(3, "手自一体");

        carColorCode = new Dic();
        carColorCode.setTitle("车身颜色：");
        // carColorCode has no "05" key, so a licenseColor "05" value has no label here.
        carColorCode.put("01", "蓝");
        carColorCode.put("02", "黑");
        carColorCode.put("03", "白");
        carColorCode.put("04", "黄");
        carColorCode.put("06", "红");
        carColorCode.put("07", "灰");
        carColorCode.put("08", "绿");
        carColorCode.put("09", "棕");
        carColorCode.put("10", "粉");
        carColorCode.put("11", "紫");
        carColorCode.put("99", "其他");

        isDeconstruct = new Dic();
        isDeconstruct.setTitle("车辆是否拆解：");
        // isDeconstruct puts 0 first, so position 0 means "0".
        isDeconstruct.put(0, "否");
        isDeconstruct.put(1, "是");

        drivingCarType = new Dic();
        drivingCarType.setTitle("准驾车型：");
        // Single and two-character codes such as "A" and "A1" are separate keys under exact
        // matching.
        drivingCarType.put("A", "A-大型客车和B");
        drivingCarType.put("A1", "A1-大型客车和A3、B1、B2");
        drivingCarType.put("A2", "A2-牵引车和B1、B2、M");
        drivingCarType.put("A3", "A3-城市公交车和C1");
        drivingCarType.put("B", "B-大型货车和CM");
        drivingCarType.put("B1", "B1-中型客车和C1、M");
        drivingCarType.put("B2", "B2-大型货车和C1、M");
        drivingCarType.put("C", "C-小型汽车(包括方向盘式三轮机动车)和G");
        drivingCarType.put("C1", "C1-小型汽车C2和C3");
        drivingCarType.put("C2", "C2-小型自动档汽车");
        drivingCarType.put("C3", "C3-低速载货汽车和C4");
        drivingCarType.put("C4", "C4-三轮汽车");
        drivingCarType.put("D", "D-方向把式三轮摩托车和EL");
        drivingCarType.put("E", "E-二轮摩托车和F");
        drivingCarType.put("F", "F-轻便摩托车");
        drivingCarType.put("G", "G-大型拖拉机、四轮农用运输车和H");
        drivingCarType.put("H", "H-小型拖拉机");
        drivingCarType.put("K", "K-手扶拖拉机");
        drivingCarType.put("L", "L-三轮式农用运输车");
        drivingCarType.put("M", "M-轮式自行专用机械");
        drivingCarType.put("N", "N-无轨电车");
        drivingCarType.put("P", "P-有轨电车");
        drivingCarType.put("Q", "Q-电瓶车");
        drivingCarType.put("Z", "Z-其它");

        lossLevel = new Dic();
        lossLevel.setTitle("损失程度：");
        // Codes "01" to "05" and then "99".
        lossLevel.put("01", "轻微受损");
        lossLevel.put("02", "轻度受损");
        lossLevel.put("03", "中度受损");
        lossLevel.put("04", "严重受损");
        lossLevel.put("05", "非常严重");
        lossLevel.put("99", "其他");

        lossSpeciesCode = new Dic();
        lossSpeciesCode.setTitle("损失种类：");
        // Same "01" to "08" plus "99" shape as lossLevel, but with different labels.
        lossSpeciesCode.put("01", "通讯设施");
        lossSpeciesCode.put("02", "绿化物");
        lossSpeciesCode.put("03", "农产品");
        lossSpeciesCode.put("04", "电力设施");
        lossSpeciesCode.put("05", "车载货物");
        lossSpeciesCode.put("06", "房屋设施");
        lossSpeciesCode.put("07", "随车物品");
        lossSpeciesCode.put("08", "建筑物");
        lossSpeciesCode.put("99", "其他");

        managerRate = new Dic();
        managerRate.setTitle("管理费比率：");
        // The keys are decimal strings matched exactly, so get("0.10") or get("0.50") returns "".
        // Callers must pass "0.1" and "0.05".
        managerRate.put("0", "0.0");
        managerRate.put("0.05", "5%");
        managerRate.put("0.1", "10%");
        managerRate.put("0.15", "15%");
        managerRate.put("0.2", "20%");
        managerRate.put("0.25", "25%");
        managerRate.put("0.3", "30%");

        setLossType = new Dic();
        setLossType.setTitle("定损方式：");
        // setLossType holds one entry, so getCodeByPos(0) is the only valid position lookup.
        setLossType.put("1", "修复定损");

        chgCompSet = new Dic();
        chgCompSet.setTitle("价格方案：");
        // chgCompSet and gongCompSet map the same code to different labels: 1 gives one label here
        // and the other in gongCompSet.
        chgCompSet.put(1, "4S店价");
        chgCompSet.put(3, "市场价");

        chgPartType = new Dic();
        chgPartType.setTitle("零件类型：");
        // There is no key 2, so chgPartType.get(2) returns "".
        chgPartType.put(1, "原厂件");
        chgPartType.put(3, "合格件");

        gongCompSet = new Dic();
        gongCompSet.setTitle("价格方案：");
        // gongCompSet uses keys 1 and 2, unlike chgCompSet's 1 and 3.
        gongCompSet.put(1, "市场价");
        gongCompSet.put(2, "4S店价");

        // 修复项目类型
        repairGroup = new Dic();
        // add appends without checking for an existing key, unlike put. The order 01, 05, 02, 03,
        // 04, 07 matches the order of repairGroupId, so position p names the same repair group in
        // both dictionaries.
        repairGroup.add("01", "钣金");
        repairGroup.add("05", "拆装");
        repairGroup.add("02", "喷漆");
        repairGroup.add("03", "机修");
        repairGroup.add("04", "电工");
        repairGroup.add("07", "低碳");

        // 修复项目类型ID
        repairGroupId = new Dic();
        // The keys are the repair_groupid_* constants, and getRepairGroupCode turns each of them
        // into the repairGroup code at the same position.
        repairGroupId.put(repair_groupid_banjin, "钣金");
        repairGroupId.put(repair_groupid_chaizhuang, "拆装");
        repairGroupId.put(repair_groupid_penqi, "喷漆");
        repairGroupId.put(repair_groupid_jixiu, "机修");
        repairGroupId.put(repair_groupid_diangong, "电工");
        repairGroupId.put(repair_groupid_ditan, "低碳");

        // 修复程度码
        repairGrade = new Dic();
        // repairGrade holds three codes, "1" to "3".
        repairGrade.put("1", "轻微");
        repairGrade.put("2", "一般");
        repairGrade.put("3", "较重");

        // 损失车型码：L为发动机排量；S为额定载客（单位：人）；T为吨位（单位：吨）。
        setLossCarKind = new Dic();
        // The "10" label is stored exactly as written; get("10") returns it unchanged.
        setLossCarKind.put("01", "微型轿车（L≤1.0）");
        setLossCarKind.put("02", "经济型轿车（1.0＜L≤1.8）");
        setLossCarKind.put("03", "中级轿车（1.8＜L≤2.5）");
        setLossCarKind.put("04", "中高级轿车（2.5＜L≤4.0）");
        setLossCarKind.put("05", "高级轿车（4.0≤L）");
        setLossCarKind.put("06", "出租车（5S）");
        setLossCarKind.put("07", "微面（S≤7）");
        setLossCarKind.put("08", "微型货车（T≤0.75）");
        setLossCarKind.put("09", "中巴（7＜S≤19）");
        setLossCarKind.put("10", "大巴（19");
        setLossCarKind.put("11", "皮卡");
        setLossCarKind.put("12", "多用途车（SUV、越野、商务）");
        setLossCarKind.put("13", "小货车（0.75＜T≤2T）");
        setLossCarKind.put("14", "中型自卸车");
        setLossCarKind.put("15", "重型自卸车");
        setLossCarKind.put("16", "搅拌车（含泵车）");
        setLossCarKind.put("17", "集装卡车");
        setLossCarKind.put("18", "平板拖车");
        setLossCarKind.put("19", "特种仪器车");
        setLossCarKind.put("20", "罐装车");
        setLossCarKind.put("21", "挖掘机");
        setLossCarKind.put("22", "装载机");
        setLossCarKind.put("99", "其他");

        // 免赔规则代码
        rule = new Dic();
        rule.setTitle("免赔规则：");
        // "120" and "121" carry the same label, so getPosByValue on it returns "120".
        rule.put("110", "单方肇事");
        rule.put("120", "无法找到第三方");
        rule.put("121", "无法找到第三方");
        rule.put("130", "违反装载规定");
        rule.put("140", "因违反装载规定导致保险事故发生");
        rule.put("150", "非约定驾驶人员使用保险车辆发生保险事故");
        rule.put("170", "缺少相关单证(数目)");
        rule.put("1901", "自行协商未协助查勘");
        rule.put("1902", "不能证明事故原因");
        rule.put("200", "约定行驶区域外出险");
        rule.put("999", "全车车损");
        rule.put("1600", "无免赔条款");

        // 查询进度条件1和进度条件2
        process = new Dic();
        // process keys 1 to 3 in order, so position p holds code p+1.
        process.put(1, "报案号");
        process.put(2, "保单号");
        process.put(3, "车牌号");
        download = new Dic();
        // download holds one entry whose key and value are both "0".
        download.put(0, "0");
        // car gets no entries; it stays empty until something fills it.
        car = new Dic();

        PolicyType = new Dic();
        // "00" is a separate key from "0" and from "", so get("") returns "" here.
        PolicyType.put("00", "无效保单");
        PolicyType.put("1", "商业险保单");
        PolicyType.put("2", "交强险保单");
        PolicyType.put("3", "混保保单");
    }

    /**
     * 根据修理项目代码获取对应的工种类型
     */
    public static String getRepairGroupCode(String code) {
        // ret stays "" when no constant matches. Each test calls equals on the constant, so a null
        // code also falls through to "". For example, repair_groupid_penqi gives "02", the
        // repairGroup key for the same label.
        String ret = "";
        if (repair_groupid_banjin.equals(code)) {
        	// 钣金
            ret = "01";
        } else if (repair_groupid_chaizhuang.equals(code)) {
        	// 拆装
            ret = "05";
        } else if (repair_groupid_penqi.equals(code)) {
            // 喷漆
            ret = "02";
        } else if (repair_groupid_jixiu.equals(code)) {
            // 机修
            ret = "03";
        } else if (repair_groupid_diangong.equals(code)) {
            // 电工
            ret = "04";
        } else if (repair_groupid_ditan.equals(code)) {
            // 低碳
            ret = "07";
        }
        return ret;
    }

    /**
     * Entry key-value封装类
     *
     */
    public static class Entry {

        /**
         * The key is compared with String.equals by every lookup in Dic. A null key in the list
         * would make put, get, getEntry, remove and getPosByCode throw when they reach it.
         */
        private String key;//内容key

        /**
         * Returns the stored key as set; no trimming or copying happens here.
         */
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * Returns the label. getPosByValue and getIndex call equals on it, so it is expected to be
         * non-null.
         */
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * value is declared after its accessors, but field position does not affect initialization
         * order for instance fields without initializers.
         */
        private String value;//内容value

        /**
         * Leaves both key and value null; set both before adding the entry to a Dic.
         */
        public Entry() {
        }

        /**
         * Sets both fields through the setters, so it gives the same result as the default
         * constructor followed by setKey and setValue.
         */
        public Entry(String key, String val) {
            setKey(key);
            setValue(val);
        }
    }

    /**
     * Empties the list but keeps the title. setDic calls this first, so the new pairs replace
     * rather than extend the old ones.
     */
    public void clear() {
        mList.clear();
    }

    /**
     * String.valueOf makes put(1, v) and put("1", v) address the same entry. Negative ints become
     * keys such as "-1".
     */
    public void put(int key, String value) {
        put(String.valueOf(key), value);
    }

    /**
     * add never searches the list, so calling it twice with the same key leaves two entries. get
     * and getPosByCode then find only the first.
     */
    public void add(String key, String value) {
        Entry entry = new Entry();
        entry.setKey(key);
        entry.setValue(value);
        mList.add(entry);
    }

    /**
     * The first entry with an equal key gets the new value and keeps its position. Only a missing
     * key appends, so repeating a put never changes a dictionary's length or order.
     */
    public void put(String key, String value) {
        boolean findFlag = false;
        for (Entry entry : mList) {
            if (entry.getKey().equals(key)) {
                entry.setValue(value);
                findFlag = true;
                break;
            }
        }
        if (!findFlag) {
            Entry entry = new Entry();
            entry.setKey(key);
            entry.setValue(value);
            mList.add(entry);
        }
    }

    /**
     * The loop breaks right after removing the first match, so the for-each iterator is not
     * advanced over the changed list. Only the first entry with that key goes.
     */
    public void remove(String key) {
        for (Entry entry : mList) {
            if (entry.getKey().equals(key)) {
                mList.remove(entry);
                break;
            }
        }
    }

    /**
     * Returns the live Entry object, so setValue on the result changes the dictionary. Unlike get,
     * the key is not trimmed, and a missing key gives null rather than "".
     */
    public Entry getEntry(String key) {
        for (Entry entry : mList) {
            if (entry.getKey().equals(key))
                return entry;
        }
        return null;
    }

    /**
     * A null key becomes "", so dictionaries with a blank first entry return that entry's label
     * for null.
     */
    public String get(String key) {
        if (key == null) {
            key = "";
        }
        // Trimming makes get(" 01 ") find "01". getEntry, put and getPosByCode do not trim.
        key = key.trim();
        // An unknown key yields "" rather than null, so callers can display the result directly.
        String ret = "";
        for (Entry entry : mList) {
            if (entry.getKey().equals(key)) {
                ret = entry.getValue();
                break;
            }
        }
        return ret;
    }

    /**
     * Converts through String.valueOf, so get(5) looks up "5", the same key put(5, ...) created.
     */
    public String get(int key) {
        return get(String.valueOf(key));
    }

    /**
     * Reads the key at list position pos. A pos outside 0 to size-1 makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public String getCodeByPos(int pos) {
        return mList.get(pos).key;
    }

    /**
     * Assumes the Spinner lists this dictionary's entries in the same order. With no selection,
     * getSelectedItemPosition returns -1 and getCodeByPos throws.
     */
    public String getCode(Spinner spn) {
        return getCodeByPos(spn.getSelectedItemPosition());
    }

    /**
     * Despite its name, this returns the key of the first entry whose label equals value, or ""
     * when value is null or not found. For example, on useNature the label shared by "1" and "81"
     * gives "1".
     */
    public String getPosByValue(String value) {
        String c = "";
        if (value != null) {
            for (Entry e : mList) {
                if (e.getValue().equals(value)) {
                    c = e.getKey();
                    break;
                }
            }
        }
        return c;
    }

    /**
     * Returns the position of the first entry with an equal key. Null or unknown codes also return
     * 0, so a result of 0 cannot tell a match at the first entry from no match.
     */
    public int getPosByCode(String code) {
        if (code != null) {
            for (int index = 0; index < mList.size(); index++) {
                if (mList.get(index).getKey().equals(code)) {
                    return index;
                }
            }
        }
        return 0;
    }

    /** code数组 **/
    public String[] getCodeArray() {
        // Builds a new array in list order, so index i here and in getTextArray refer to the same
        // entry. That is the same index getCodeByPos reads and getPosByCode returns.
        String[] texts = new String[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            texts[i] = mList.get(i).key;
        }
        return texts;
    }

    /** value数组 **/
    public String[] getTextArray() {
        // Labels in list order, parallel to getCodeArray; an empty dictionary yields a zero-length
        // array.
        String[] texts = new String[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            texts[i] = mList.get(i).value;
        }
        return texts;
    }

    /**
     * Returns the position of the first entry whose label equals value. A null or unmatched value
     * returns 0, which is also the first entry's position.
     */
    public int getIndex(String value) {
        if (value != null) {
            for (int index = 0; index < mList.size(); index++) {
                if (mList.get(index).getValue().equals(value)) {
                    return index;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the backing list itself, not a copy, so adding or removing through it changes this
     * dictionary and its positions.
     */
    public List<Entry> asList() {
        return mList;
    }

    /**
     * Stores the text that getTitle returns. clear does not reset it.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Returns "" for dictionaries whose title was never set, because mTitle starts as "".
     */
    public CharSequence getTitle() {
        return mTitle;
    }

    /**
     * The title has an empty default, so getTitle never returns null unless setTitle was passed
     * null.
     */
    private String mTitle = "";

    /**
     * 动态根据传入的字典类名称，以及字符串类型的字典，设置相应的字典类数据源
     *
     * @param dicName 字典类名称
     * @param dicInfo 字符串类型字典
     */
    public static void setDic(String dicName, String dicInfo)
            throws IllegalArgumentException, IllegalAccessException {
        // getDeclaredFields lists every field of Dic, including the String constants,
        // damage_solution and the instance fields. Only a name that belongs to a static Dic field
        // can be handled by the cast below.
        Class<?> c = Dic.class;
        Field f[] = c.getDeclaredFields();
        for (Field ff : f) {
            // Names are matched exactly and case-sensitively. The loop keeps scanning after a
            // match, but field names in one class are unique, so at most one dictionary is
            // refilled.
            if (dicName.equals(ff.getName())) {
                // For a static field the object argument of Field.get is ignored, so passing the
                // Class object reads the shared dictionary. A match on a field that is not a Dic
                // would throw ClassCastException here.
                Dic temp = (Dic) ff.get(c);
                // The existing entries are dropped before parsing, so the result holds only what
                // dicInfo supplies; the title is kept.
                temp.clear();
                // The input alternates label and code, as in "label,code,label,code". An empty
                // dicInfo splits into one empty element and leaves the dictionary empty.
                String s[] = dicInfo.split(",");
                String name = "";
                String code = "";
                for (int i = 0; i < s.length; i++) {
                    // Even indexes hold labels and odd indexes hold codes, so each label is
                    // remembered until the code that follows it arrives.
                    if (i % 2 == 0) {
                        name = s[i];
                    } else if (i % 2 == 1) {
                        // The code at the odd index completes the pair started by the label just
                        // before it.
                        code = s[i];
                    }
                    // A pair is stored only after its code is read. For "A,1,B,2", index 1 puts
                    // ("1","A") and index 3 puts ("2","B"). A trailing label with no code is
                    // dropped, and a repeated code keeps its first position with the later label.
                    if (i != 0 && i % 2 == 1) {
                        // put rather than add, so duplicate codes in dicInfo collapse into one
                        // entry.
                        temp.put(code, name);
                    }
                }
            }
        }
    }

    /**
     * The list order is the dictionary's order: Spinner positions, getCodeByPos, getPosByCode and
     * both array methods all index into it.
     */
    private ArrayList<Entry> mList = new ArrayList<Entry>();

}
