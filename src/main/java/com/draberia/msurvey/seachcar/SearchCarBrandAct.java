/*
 * Lists car brands whose grade is 'D', ordered by pinyin, in a grid, and returns the tapped brand
 * to the caller. onCreate fills the JpegInfo list from the vehicle database before handing it to
 * the GridAdapter. A tap puts the brand's name, id and type in a bundle, sets result code 1 on the
 * tab parent or on this activity, and finishes.
 */
package com.draberia.msurvey.seachcar;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.JpegInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class SearchCarBrandAct extends BaseActivity implements AdapterView.OnItemClickListener {

	private GridView gridView;
	private List<JpegInfo> jpegInfos = new ArrayList<JpegInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_smart_pic);

		gridView = (GridView) findViewById(R.id.gridView_brand);
		GridAdapter mAdapter = new GridAdapter(this);

		// The list is filled before setList, so the adapter sees every brand at once. The query
		// runs on the UI thread.
		searchCarName();

		mAdapter.setList(jpegInfos);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
	}

	private void searchCarName() {
		String sql = " SELECT * FROM pb_carbrand B WHERE B.brandgrade='D' ORDER BY B.pinyin ";
		Cursor countCursor = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sql, null);

		// Each row is read by position. The brand code goes through Vehicle.getString, while the
		// other columns are read directly.
		for (int i = 0; i < countCursor.getCount(); i++) {
			countCursor.moveToPosition(i);
			JpegInfo info = new JpegInfo();
			info.info = countCursor.getString(countCursor.getColumnIndex("brandname"));
			info.pngId = Vehicle.getString(countCursor, countCursor.getColumnIndex("brandcode"));
			info.brandid = countCursor.getString(countCursor.getColumnIndex("brandid"));
			info.brandType = countCursor.getString(countCursor.getColumnIndex("brandType"));
			jpegInfos.add(info);
		}
		countCursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		// The cast relies on GridAdapter returning the JpegInfo objects it was given.
		JpegInfo info = (JpegInfo) adapter.getAdapter().getItem(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("name", info.info);
		bundle.putString("brandid", info.brandid);
		bundle.putString("brandtype", info.brandType);
		intent.putExtras(bundle);
		// Uses result code 1 rather than RESULT_OK. When this activity is inside a tab, the result
		// goes to the parent so that the tab host's caller receives it.
		if (getParent() == null) {
			setResult(1, intent);
		} else {
			getParent().setResult(1, intent);
		}
		finish();

	}

}
