/*
 * Collects titled items and shows them as a list dialog, reporting the tapped item back to the
 * caller's listener.
 */
package com.draberia.msurvey.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按弹出的菜单：先 add 菜单项，再 show，点中的项交给监听器
 */
public class CustMenu {

	public static class CustMenuItem {
		private String mTitle;

		CustMenuItem(String title) {
			mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}
	}

	public interface OnCustMenuItemClickListener {
		void onItemClick(CustMenuItem item);
	}

	private Context mContext;
	private List<CustMenuItem> mItems = new ArrayList<CustMenuItem>();

	public CustMenu(Context context) {
		mContext = context;
	}

	public CustMenuItem add(String title) {
		CustMenuItem item = new CustMenuItem(title);
		// Items keep insertion order, which is also their row index in the dialog.
		mItems.add(item);
		return item;
	}

	/** 弹出菜单；没有菜单项时不弹 */
	public void show(final OnCustMenuItemClickListener listener) {
		if (mItems.isEmpty()) {
			return;
		}
		// Titles are copied when show runs, so items added afterwards do not appear in a dialog
		// already open.
		String[] titles = new String[mItems.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = mItems.get(i).getTitle();
		}
		new AlertDialog.Builder(mContext).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row index, matched to the item at the same index in mItems.
				listener.onItemClick(mItems.get(which));
			}
		}).show();
	}
}
