/*
 * Carries one process record: a type, key info, a uuid and a list of process nodes. The strings
 * start as "" and the list starts empty, so none is null before assignment.
 */
package com.draberia.msurvey.data;

import java.util.ArrayList;

public class DefLossBpmVo {
	public String bpmType = "";
	public String keyInfo = "";
	public String uuid = "";
	public ArrayList<ProcessNode> node = new ArrayList<ProcessNode>();
}
