/*
 * Supplies RepairBean suggestions to an auto-complete field. The adapter shows mList, and the
 * filter rebuilds mList from the full list mAll on each constraint, keeping beans whose name
 * contains the typed text. Both fields start as the same list object, so the full list is shown
 * until the first filter runs.
 */
package com.agimind.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.draberia.msurvey.txds.RepairBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动完成输入框的候选：名称含输入文字的 RepairBean，getItem 取过滤后的项。
 */
public class ReciListAdapter extends BaseAdapter implements Filterable {
	private ArrayList<RepairBean> mAll;
	/**
	 * Replaced as a whole by publishResults. Positions in getItem, getItemId and getView refer to
	 * this filtered list, not to mAll.
	 */
	private List<RepairBean> mList;
	private Context mContext;

	public ReciListAdapter(ArrayList<RepairBean> list, Context context) {
		mAll = list;
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Otherwise the platform one-line dropdown row is
		// inflated, and its root is a TextView, which is why the cast holds.
		TextView tv = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
				.inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
		tv.setText(mList.get(position).name);
		return tv;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence s) {
				List<RepairBean> list = new ArrayList<RepairBean>();
				for (RepairBean bean : mAll) {
					// A null constraint keeps every bean. The match is a case-sensitive substring
					// test, so "door" matches "front door" but not "Front Door".
					if (s == null || bean.name.contains(s))
						list.add(bean);
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence s, FilterResults results) {
				// The list built on the filter's worker thread is swapped in here, on the UI
				// thread, before the view is told to redraw.
				mList = (List<RepairBean>) results.values;
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// When a suggestion is picked, the bean's name is the text written into the input
				// box.
				return ((RepairBean) resultValue).name;
			}
		};
	}
}
