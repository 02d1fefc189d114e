/*
 * Feeds an autocomplete list from SQLite. Each time the filter runs, the typed text is wrapped in
 * % wildcards and bound to the single parameter of the stored query. The chosen column fills the
 * adapter with names, and the column after it is kept as a parallel list of codes. getCode reads
 * that list at the position of a shown name, so it only matches once results have been published.
 */
package com.draberia.msurvey.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入提示：按所输文字查库（sql 带一个 LIKE ?），列出第 column 列，下一列为代码
 */
public class SqliteArrayAdapter extends ArrayAdapter<String> {
	private SQLiteDatabase mDb;
	private String mSql;
	private int mColumn;
	/**
	 * Index i holds the code of the name at adapter position i. It is replaced as a whole on each
	 * publish, never edited in place.
	 */
	private List<String> mCodes = new ArrayList<String>();

	public SqliteArrayAdapter(Context context, int resource, SQLiteDatabase db, String sql, int column) {
		super(context, resource, new ArrayList<String>());
		mDb = db;
		mSql = sql;
		mColumn = column;
	}

	public String getCode(int position) {
		return mCodes.get(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence s) {
				List<String> names = new ArrayList<String>();
				List<String> codes = new ArrayList<String>();
				// Runs on the Filter's worker thread, and mSql must hold exactly one ?
				// placeholder. Typing "ab" binds "%ab%", which matches any value containing ab.
				Cursor c = mDb.rawQuery(mSql, new String[] { "%" + s + "%" });
				while (c.moveToNext()) {
					names.add(c.getString(mColumn));
					codes.add(c.getString(mColumn + 1));
				}
				c.close();
				FilterResults results = new FilterResults();
				// FilterResults carries a single value, so both lists travel in one array: index 0
				// holds the names and index 1 the codes, in the same row order.
				results.values = new List[] { names, codes };
				results.count = names.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence s, FilterResults results) {
				if (results.values == null) {
					return; // 查询失败（没有库）
				}
				List<String>[] lists = (List<String>[]) results.values;
				mCodes = lists[1];
				// Turning notification off stops clear and addAll from each refreshing the list;
				// the one notifyDataSetChanged afterwards refreshes it once with the full new set.
				setNotifyOnChange(false);
				clear();
				addAll(lists[0]);
				notifyDataSetChanged();
			}
		};
	}
}
