/*
 * An auto-complete adapter whose filter keeps every item whose text contains the typed characters
 * anywhere; the full array is held separately so each filter pass starts from all items.
 */
package com.draberia.msurvey.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 输入提示：列出包含所输文字的项（不限于开头匹配）
 */
public class CustArrayAdapter<T> extends ArrayAdapter<T> {
	private T[] mAll;

	public CustArrayAdapter(Context context, int resource, T[] objects) {
		// The items are copied into an ArrayList because clear and addAll in publishResults need a
		// resizable list.
		super(context, resource, new ArrayList<T>(Arrays.asList(objects)));
		mAll = objects;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence s) {
				List<T> list = new ArrayList<T>();
				for (T t : mAll) {
					// A null constraint keeps everything; matching is case-sensitive.
					if (s == null || t.toString().contains(s)) {
						list.add(t);
					}
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence s, FilterResults results) {
				// Turning off automatic notification makes clear and addAll produce one refresh at
				// the end instead of one each.
				setNotifyOnChange(false);
				clear();
				addAll((List<T>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
