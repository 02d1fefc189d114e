/*
 * Shows a JpegInfo list as a grid of centred TextViews, one per entry's info text. getItem returns
 * the entry itself and getItemId its position.
 */
package com.draberia.msurvey.seachcar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberia.msurvey.data.JpegInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌网格：每格显示一个品牌名称，getItem 返回该品牌的 JpegInfo
 */
public class GridAdapter extends BaseAdapter {
	private Context mContext;
	private List<JpegInfo> mList = new ArrayList<JpegInfo>();

	public GridAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<JpegInfo> list) {
		// The given list is stored as is, not copied, and must not be null because getCount calls
		// size on it.
		mList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Casting convertView is valid because every view this adapter creates is a TextView.
		TextView view = convertView == null ? new TextView(mContext) : (TextView) convertView;
		view.setGravity(Gravity.CENTER);
		view.setPadding(4, 16, 4, 16);
		view.setText(mList.get(position).info);
		return view;
	}
}
