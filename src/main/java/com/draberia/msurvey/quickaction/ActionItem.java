/*
 * An action id and title pair; QuickAction shows the title and reports the id when the item is
 * tapped.
 */
package com.draberia.msurvey.quickaction;

/**
 * 快捷操作中的一项
 */
public class ActionItem {
	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
