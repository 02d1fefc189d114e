/*
 * Holds one line item, with its prices as strings and two three-slot string arrays. The
 * constructors that take an info object copy a few fields and zero the arrays. The direct
 * constructors also derive level from type, turn an empty money into "0" and copy it to localFee,
 * and, for two types, copy it into a localValue slot picked by weight. equals, isSame and
 * isSamePart compare fewer and fewer fields, and reset copies localValue back into value.
 */
package com.draberia.msurvey.txds;

import com.draberia.msurvey.data.SetLossAccInfo;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetLossRepairInfo;

public class RepairBean {
	public String name;
	public String level;
	public String repair_id;
	public String typeCode = "";

	// 修饰等
	public String detailPartId = "";
	public String orginalPartCode = "";

	/**
	 * Each constructor starts value as three "0" strings; reset overwrites it from localValue for
	 * two type values.
	 */
	public String[] value;
	/**
	 * The copy that reset restores from; the two direct constructors that parse weight write money
	 * into one of its slots.
	 */
	public String[] localValue;

	public String type;
	public String weight = "";
	public int mount = 1;
	public int total = 0;

	public int isRece = 0;
	public int vananddoors;
	public double remnant = 0;
	public String selfrate = "0";// 自付比例
	public int part;
	public int isAnd = 0;
	public int showFlag = 0;// 判断是否是修改事故信息
	public int isDef = 0;// 是否是对比修改
	public String money;

	public String show;
	public String localFee = "0";

	public String remark = "";
	
	//计算价格方式（无税算法、含税算法）
	public String priceType;
	//配件原始价格
	public String priceSource;

	/**
	 * Only name is taken from the info. Here and in the next two constructors repair_id and type
	 * stay null, so equals, isSame and isSamePart on such a bean throw NullPointerException once
	 * the name comparison passes.
	 */
	public RepairBean(SetLossAccInfo info) {
		name = info.name;
		value = new String[] { "0", "0", "0" };
		localValue = new String[] { "0", "0", "0" };
	}

	public RepairBean(SetLossPartInfo info) {
		name = info.partName;
		typeCode = info.typeCode;
		vananddoors = info.vananddoors;
		part = info.part;
		isRece = info.isRece;
		value = new String[] { "0", "0", "0" };
		localValue = new String[] { "0", "0", "0" };
		priceType = info.partType;
		priceSource = info.partPrice;
	}
	
	public RepairBean(SetLossRepairInfo info) {
		name = info.repairName;
		level = info.level;
		vananddoors = info.vananddoors;
		isAnd = info.isAnd;
		part = info.part;
		value = new String[] { "0", "0", "0" };
		localValue = new String[] { "0", "0", "0" };
	}
	
	public RepairBean(String name, String level, String repair_id,
			String typeCode, int vananddoors, String money, String type,
			int isAnd, int part, String weight, String priceType, String priceSource) {
		this.name = name;
		this.level = level;
		this.repair_id = repair_id;
		this.typeCode = typeCode;
		this.vananddoors = vananddoors;
		this.money = money;
		this.type = type;
		this.isAnd = isAnd;
		this.part = part;
		this.weight = weight;
		this.priceType = priceType;
		this.priceSource = priceSource;
		// Type overrides any passed level: "喷漆" gives "1", "钣金" gives "2" and "拆装" gives "3";
		// other types keep the argument. A null type throws here.
		if (type.equals("喷漆")) {
			this.level = "1";
		} else if (type.equals("钣金")) {
			this.level = "2";
		} else if (type.equals("拆装")) {
			this.level = "3";
		}
		// money must be non-null; only the empty string is normalised to "0" before localFee
		// copies it.
		if(this.money.equals("")){
			this.money  = "0";
		}
		this.value = new String[] { "0", "0", "0" };
		this.localFee = this.money;
		this.localValue = new String[] { "0", "0", "0" };
		// Example: type "钣金", weight "2" and money "150" leave localValue as {"0","150","0"}.
		// weight must parse as an integer; a value of 0 or below writes nothing, and a value above
		// 3 throws ArrayIndexOutOfBoundsException.
		if (type.equals("低碳") || type.equals("钣金")) {
			int index = Integer.parseInt(this.weight);
			if (index > 0) {
				localValue[index - 1] = this.money;
			}
		}
	}

	/**
	 * 修饰
	 * 
	 * @param name
		 * @param level
		 * @param repair_id
		 * @param detailPartId
		 * @param orginalPartCode
		 *            修饰和配件是一种
		 * @param vananddoors
		 * @param money
		 * @param type
		 * @param isAnd
		 * @param part
		 * @param weight
		 *            与provider中weight含义相同
		 * @param remark
		 *            工种代码
	 */
	public RepairBean(String name, String level, String repair_id,
			String detailPartId, String orginalPartCode, int vananddoors,
			String money, String type, int isAnd, int part, String weight,
			String remark, String priceType, String priceSource) {
		this.name = name;
		this.level = level;
		this.repair_id = repair_id;
		this.detailPartId = detailPartId;
		this.orginalPartCode = orginalPartCode;
		this.vananddoors = vananddoors;
		this.money = money;
		this.type = type;
		this.isAnd = isAnd;
		this.part = part;
		this.weight = weight;
		this.remark = remark;
		this.priceType = priceType;
		this.priceSource = priceSource;
		if (type.equals("喷漆")) {
			this.level = "1";
		} else if (type.equals("钣金")) {
			this.level = "2";
		} else if (type.equals("拆装")) {
			this.level = "3";
		}
		if(this.money.equals("")){
			this.money  = "0";
		}
		this.value = new String[] { "0", "0", "0" };
		this.localFee = this.money;
		this.localValue = new String[] { "0", "0", "0" };
		if (type.equals("低碳") || type.equals("钣金")) {
			int index = Integer.parseInt(this.weight);
			if (index > 0) {
				localValue[index - 1] = this.money;
			}
		}
	}

	/**
	 * 配件
	 * 
	 * @param name
		 * @param level
		 * @param repair_id
		 * @param detailPartId
		 * @param originalPartCode
		 * @param money
		 * @param type
		 * @param part
		 * @param mount
	 */
	public RepairBean(String name, String level, String repair_id,
			String detailPartId, String originalPartCode, String money,
			String type, int part, int mount, String priceType, String priceSource) {
		// Unlike the other direct constructors, weight stays "" and localValue is left as all "0",
		// so reset on such a bean copies back zeros.
		this.name = name;
		this.level = level;
		this.repair_id = repair_id;
		this.detailPartId = detailPartId;
		this.orginalPartCode = originalPartCode;
		this.money = money;
		this.type = type;
		this.part = part;
		this.mount = mount;
		this.priceType = priceType;
		this.priceSource = priceSource;
		if (type.equals("喷漆")) {
			this.level = "1";
		} else if (type.equals("钣金")) {
			this.level = "2";
		} else if (type.equals("拆装")) {
			this.level = "3";
		}
		if(this.money.equals("")){
			this.money  = "0";
		}
		this.value = new String[] { "0", "0", "0" };
		this.localFee = this.money;
		this.localValue = new String[] { "0", "0", "0" };
	}
	
	/**
	 * Takes a RepairBean, so it overloads rather than overrides Object.equals. It matches on eight
	 * fields; this bean's name, level, repair_id, orginalPartCode and type must be non-null, while
	 * the other bean's may be null.
	 */
	public boolean equals(RepairBean info) {
		if (name.equals(info.name) && level.equals(info.level)
				&& repair_id.equals(info.repair_id)
				&& orginalPartCode.equals(info.orginalPartCode)
				&& vananddoors == info.vananddoors && type.equals(info.type)
				&& isAnd == info.isAnd && part == info.part) {
			return true;
		}
		return false;
	}

	/**
	 * Drops level, vananddoors, isAnd and part from the equals test, so two beans that differ only
	 * in level still match.
	 */
	public boolean isSame(RepairBean info) {
		if (name.equals(info.name) && repair_id.equals(info.repair_id)
				&& orginalPartCode.equals(info.orginalPartCode)
				&& type.equals(info.type))
			return true;
		return false;
	}

	/**
	 * Drops type as well, matching any bean with the same name, repair_id and orginalPartCode.
	 */
	public boolean isSamePart(RepairBean info) {
		if (name.equals(info.name) && repair_id.equals(info.repair_id)
				&& orginalPartCode.equals(info.orginalPartCode)) {
			return true;
		}
		return false;
	}

	/**
	 * "钣金" copies localValue back into value. "低碳" does the same, then sets money to the first
	 * slot and weight to "1". Every other type instead clears selfrate, remnant and isRece, and
	 * showFlag is cleared in all cases.
	 */
	public void reset() {
		if ("钣金".equals(type)) {
			for (int i = 0; i < value.length; i++) {
				value[i] = localValue[i];
			}
		} else if ("低碳".equals(type)) {
			for (int i = 0; i < value.length; i++) {
				value[i] = localValue[i];
				// Assigned on each pass but always to value[0]; for example, localValue
				// {"80","0","0"} leaves money as "80".
				money = value[0];
			}
			weight = "1";
		} else {
			selfrate = "0";
			remnant = 0;
			isRece = 0;
		}
		showFlag = 0;
	}

}
