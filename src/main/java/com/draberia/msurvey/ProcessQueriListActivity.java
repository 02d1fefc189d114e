/*
 * Lists tasks from the shared map list ProcessSqueriActivity.list, showing the values under three
 * keys in each row, and passes the tapped row's "processNum" value to requestCheck.
 */
package com.draberia.msurvey;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.draberia.msurvey.base.BaseActivity;

public class ProcessQueriListActivity extends BaseActivity {

	ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_queri_list);
		setTitle("任务列表");
		this.clearToolBar();
		this.addBackToolBarItem();
		
		listView = (ListView)findViewById(R.id.list_id);
		
		// The adapter reads the shared list directly, so the click position indexes that same
		// list.
		SimpleAdapter adapter = new SimpleAdapter(this, ProcessSqueriActivity.list,
											R.layout.process_squeri_adapter,
											new String[]{"processNum","processDate","processDate_1"},
											new int[]{R.id.adpter_id_1,R.id.adpter_id_2,R.id.adpter_id_3});

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				requestCheck(ProcessSqueriActivity.list.get(position).get("processNum"));
			}
		});
	}
}
