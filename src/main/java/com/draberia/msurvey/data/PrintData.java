/*
 * Holds the print details of one damage case, read from an XML element by set. Each scalar field
 * is taken from the child tag of the same name through XMLHelper, and damageTime is read as a
 * long. The policy entries are then rebuilt from the policyVo elements found under the
 * policyVoList child.
 */
package com.draberia.msurvey.data;

import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PrintData {
	public String demageCaseCode;
	public String registNo;
	public String insuredName;
	public String linkerMobile;
	public String checkDate;
	public String licenseNo;
	public String driversName;
	public long damageTime;
	public String damageAddress;
	public String context;
	public String remark;
	
	public List<PolicyVo> policyList = new ArrayList<PolicyVo>();
	
	public static class PolicyVo{
		public String policyFlag;
		public String responsType;
	}
	
	public void set(Element result) {
		// This field takes its value from the "damageCaseCode" tag; the tag spelling differs from
		// the field name.
		demageCaseCode = XMLHelper.get(result, "damageCaseCode");
		
		System.out.println("demageCaseCode:"+demageCaseCode);
		linkerMobile = XMLHelper.get(result, "linkerMobile");
	
		checkDate = XMLHelper.get(result, "checkDate");
		registNo = XMLHelper.get(result, "registNo");
		insuredName = XMLHelper.get(result, "insuredName");
		licenseNo = XMLHelper.get(result, "licenseNo");
		driversName = XMLHelper.get(result, "driversName");
		damageTime = XMLHelper.getL(result, "damageTime");
		damageAddress = XMLHelper.get(result, "damageAddress");
		context = XMLHelper.get(result, "context");
		remark = XMLHelper.get(result, "remark");
	
		// The list is replaced and not appended to, so calling set twice leaves only the second
		// element's policies.
		policyList = new ArrayList<PolicyVo>();
		Element policyNode = XMLHelper.getSub(result, "policyVoList");
		// getElementsByTagName matches policyVo elements at any depth below policyVoList, in
		// document order, and not only direct children.
		NodeList policyNodeList = policyNode.getElementsByTagName("policyVo");
		for (int i = 0; i < policyNodeList.getLength(); i++) {
			policyNode = (Element) policyNodeList.item(i);
			PolicyVo policy = new PolicyVo();
			policy.policyFlag = XMLHelper.get(policyNode, "policyFlag");
			policy.responsType = XMLHelper.get(policyNode, "responsType");
			policyList.add(policy);
		}

	}
		
}
