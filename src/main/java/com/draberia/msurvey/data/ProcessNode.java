/*
 * Holds one node of a task process as plain string fields, such as task and previous-task ids,
 * node id, in and out dates, state, the user code and phone numbers.
 */
package com.draberia.msurvey.data;

public class ProcessNode {
	/**
	 * Every field defaults to the empty string, so an instance from the no-arg constructor holds
	 * no nulls.
	 */
	public String	taskid="";
	public String 	preptaskid="";
	public String 	nodeid="";
	public String 	indate="";
	public String 	outdate="";
	public String  	state="";
	public String 	valid="";
	public String 	cancelState="";//撤销节点
	public String 	usercode="";
	public String 	phoneNumber="";
	public String 	mobilePhone="";

	public ProcessNode() {
		super();
	};
	
	/**
	 * Copies the eleven arguments into the same-named fields, in declaration order; a null
	 * argument replaces the empty-string default.
	 */
	public ProcessNode(String taskid, String preptaskid, String nodeid,
			String indate, String outdate, String state, String valid,
			String cancelState,String usercode,String phoneNumber,String mobilePhone) {
		super();
		this.taskid = taskid;
		this.preptaskid = preptaskid;
		this.nodeid = nodeid;
		this.indate = indate;
		this.outdate = outdate;
		this.state = state;
		this.valid = valid;
		this.cancelState = cancelState;
		this.usercode = usercode;
		this.phoneNumber = phoneNumber;
		this.mobilePhone = mobilePhone;
	}

	
}
