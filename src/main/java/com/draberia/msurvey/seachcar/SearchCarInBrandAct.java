/*
 * Lets the user pick a car brand from a grid and returns that choice to the screen that opened it.
 * On creation it queries the car vehicle database for brands whose grade is 'I', sorted by pinyin.
 * It builds one JpegInfo per row and gives the list to a grid adapter. Tapping a cell puts that
 * brand's name, id and type into an intent, sets result code 1 and closes the activity.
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

public class SearchCarInBrandAct extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private GridView gridView ;
	private List<JpegInfo> jpegInfos = new ArrayList<JpegInfo>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_smart_pic);
		gridView = (GridView) this.findViewById(R.id.gridView_brand);
		GridAdapter adapter = new GridAdapter(this);
		// The list is filled here, before the adapter receives it and the grid is shown.
		this.searchCarName();
		adapter.setList(jpegInfos);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(this);
	}
	
	
	private void searchCarName() {
		String sql = " SELECT * FROM pb_carbrand B WHERE B.brandgrade='I' ORDER BY B.pinyin ";
		Cursor countCursor = this.getDB(
				this.getResources().getString(R.string.car_vehicle)).rawQuery(
						sql, null);
		// Walks the cursor by position over every row. If no rows come back, jpegInfos stays empty
		// and the grid shows nothing.
		for (int i = 0; i < countCursor.getCount(); i++) {
			countCursor.moveToPosition(i);

			JpegInfo jpegInfo = new JpegInfo();
			jpegInfo.info = countCursor.getString(countCursor
					.getColumnIndex("brandname"));
			
			jpegInfo.pngId = Vehicle.getString(countCursor,countCursor
					.getColumnIndex("brandcode"));
			
			jpegInfo.brandid = countCursor.getString(countCursor
					.getColumnIndex("brandid"));

			jpegInfo.brandType= countCursor.getString(countCursor.getColumnIndex("brandType"));
			jpegInfos.add(jpegInfo);

		}
		countCursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		JpegInfo jpegInfo= (JpegInfo) parent.getAdapter().getItem(position);
		
		Intent intent  = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("name", jpegInfo.info);
		bundle.putString("brandid", jpegInfo.brandid);
		bundle.putString("brandtype", jpegInfo.brandType);
		intent.putExtras(bundle);
		// When this activity is embedded in a parent activity, the result is set on the parent
		// instead.
		if (getParent() == null) {
			setResult(1, intent);
		} else {
			getParent().setResult(1, intent);
		}
		finish();
	}
	
	
	
	
}
