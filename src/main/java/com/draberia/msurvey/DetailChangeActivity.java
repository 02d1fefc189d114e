/*
 * Lists change details fetched from the server and lets the user download or open the file
 * attached to each one. Each of the two buttons reloads the list with request 0102086 and code "1"
 * or "2"; a sequence number drops replies to requests that a newer one has replaced.
 * DownloadAdapter shows each entry's name with two buttons. The download button hands the address,
 * name and size to DownloadFileService, and the view button opens the file if it is already in the
 * download folder. The static downTaskList holds queued downloads and refuses a new download while
 * it has any entry.
 */
package com.draberia.msurvey;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.DownloadFileService;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.XMLHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DetailChangeActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listView;
	private DownloadAdapter adapter;
	/**
	 * One flag per list entry, reset to false on every reload.
	 */
	private boolean[] isCurrentItems;
	/**
	 * Parsed entries, one map per changeDetail, keyed by the constants below. The adapter holds
	 * this same list object, so clearing and refilling it here changes what the list shows.
	 */
	private List<Map<String, String>> contentDefileList;
	public static final String URL = "url";
	public static final String FILESIZE = "filesize";
	public static final String FILENAME = "filename";
	public static final String CHANGEDESC = "changedesc";
	public static final String CHANGEMODEL = "changemodel";
	public static final String CHANGENAME = "changename";
	public static final String CHANGEREASON = "changereason";
	public static final String CHANGEDATE = "changedate";

	private Map<String, String> pathMap = null;

	public static final String ID = "id";
	private static String LAYOUT_INFLATER_SERVICE = "layout_inflater";
	private LayoutInflater mInflater;
	private Button ids_button_all, ids_button_fen;

	/**
	 * Shared by all instances of the screen. Download clicks are refused while it holds any entry.
	 */
	public static List<Map<String, String>> downTaskList = new ArrayList<Map<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compensation_policy);
		setTitle("变更详情");
		this.mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		listView = (ListView) findViewById(R.id.ids_list_compensation);
		contentDefileList = new ArrayList<Map<String, String>>();
		// Replaces the shared queue with an empty list, so entries left by an earlier instance no
		// longer block the download buttons.
		downTaskList = new ArrayList<Map<String, String>>();
		// Loads the same list as the ids_button_all button.
		init();
		listView.setCacheColorHint(0);
		listView.setOnScrollListener(this);

		ids_button_all = (Button) findViewById(R.id.ids_button_all);
		ids_button_fen = (Button) findViewById(R.id.ids_button_fen);
		ids_button_all.setOnClickListener(this);
		ids_button_fen.setOnClickListener(this);
		addBackToolBarItem();
	}
	private void init() {
		getData("1");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Swaps the two button backgrounds to mark the selected tab, then reloads with that tab's
		// code.
		case R.id.ids_button_all:
			view.setBackgroundResource(R.drawable.zuo_button_all);
			ids_button_fen.setBackgroundResource(R.drawable.youxuan_button_all);
			flag = -1;
			getData("1");
			break;
		case R.id.ids_button_fen:
			view.setBackgroundResource(R.drawable.you_button_all);
			ids_button_all.setBackgroundResource(R.drawable.zuoxuan_button_all);
			flag = -1;
			getData("2");
			break;
		}
		// Also passes the click on to the base class handler.
		super.onClick(view);
	}
	public void getData( String flag) {
		// Clears at once, so the old rows disappear while the new request is pending.
		contentDefileList.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// Each call takes a new number, and a reply whose number is no longer the latest is
		// ignored. For example, tapping both buttons quickly sends requests 1 and 2; if reply 1
		// arrives after request 2 was sent, it is dropped, so entries for the two codes never mix.
		final int seq = ++requestSeq;
		NetTask task = new NetTask("0102086") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				if (seq != requestSeq)
					return;
				// Shows the server's return message before parsing.
				showToast(task.retMsg, Toast.LENGTH_SHORT);
				Element changeDetaillist = XMLHelper.getSub(result, "changeDetailList");
				NodeList nodeList = changeDetaillist.getElementsByTagName("changeDetail");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element element = (Element) nodeList.item(i);
					Map<String, String> map = new HashMap<String, String>();
					String ideaType = XMLHelper.get(element, CHANGEDESC);
					String itemName = XMLHelper.get(element, CHANGEMODEL);
					String changename = XMLHelper.get(element, CHANGENAME);
					String changereason = XMLHelper.get(element, CHANGEREASON);

					// The download address is read from the address element but stored under URL.
					// The file size and name are also read from camel-case tags rather than the
					// key constants.
					String url = XMLHelper.get(element, "address");
					String changedate = XMLHelper.get(element, CHANGEDATE);

					String fileSize = XMLHelper.get(element, "fileSize");
					String fileName = XMLHelper.get(element, "fileName");
					map.put(CHANGEDESC, ideaType);
					map.put(CHANGEMODEL, itemName);
					map.put(CHANGENAME, changename);
					map.put(CHANGEREASON, changereason);
					map.put(URL, url);
					// 日期
					map.put(CHANGEDATE, changedate);

					map.put(FILESIZE, fileSize);
					map.put(FILENAME, fileName);
					contentDefileList.add(map);

				}
				isCurrentItems = new boolean[contentDefileList.size()];
				for (int i = 0; i < isCurrentItems.length; i++)
					isCurrentItems[i] = false;
				// The adapter is created only once; later loads reuse it and just notify it.
				if (adapter == null) {
					adapter = new DownloadAdapter(DetailChangeActivity.this, contentDefileList);
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		};
		task.addParameter("code", flag);
		sendTask(task);
	}

	class DownloadAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> data;

		public DownloadAdapter(Context context, List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ListItem mListItem;
			if (convertView == null) {
				mListItem = new ListItem();
				convertView = mInflater.inflate(R.layout.detail_change, null);
				mListItem.titleTextView = (TextView) convertView.findViewById(R.id.workDetailTitle);
				mListItem.downloadButton = (Button) convertView.findViewById(R.id.download);
				mListItem.checkButton = (Button) convertView.findViewById(R.id.check);
				convertView.setTag(mListItem);
			} else {
				mListItem = (ListItem) convertView.getTag();
			}
			// Rows are recycled, so the listeners are set again on every call to bind them to the
			// current position.
			mListItem.titleTextView.setText((String) data.get(pos).get(CHANGENAME));
			mListItem.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one download runs at a time: a non-empty queue refuses the click. A
					// position beyond the current data, as after a reload, does nothing.
					if (downTaskList.size() > 0) {
						showToast("有任务正在下载，稍后点击下载！", Toast.LENGTH_SHORT);
						return;
					}
					if (pos < data.size()) {
						if (isNetworkConnected(DetailChangeActivity.this)) {
							downloadDoc((String) data.get(pos).get(URL), (String) data.get(pos).get(FILENAME), (String) data.get(pos).get(FILESIZE));
						} else {
							showToast("下载失败，请检查本地网络或者联系系统管理员！", Toast.LENGTH_SHORT);
						}
					}

				}
			});
			String filePath = "/" + MSurvey.downloadDir + "/";
			if (pos < data.size()) {
				filePath += data.get(pos).get(FILENAME);
			}
			new File(Environment.getExternalStorageDirectory(), filePath);
			mListItem.checkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the file only if its name, which comes from the server, resolves
					// inside the download folder and the file exists. Otherwise it asks the user
					// to download the document first.
					if (pos < data.size()) {
						String path = "/" + MSurvey.downloadDir + "/" + (String) data.get(pos).get(FILENAME);
						File f = new File(Environment.getExternalStorageDirectory(), path);
						File baseDir = new File(Environment.getExternalStorageDirectory(), "/" + MSurvey.downloadDir);
						if (isInsideDir(baseDir, f) && f.exists()) {
							openFile(f);
						} else {
							showToast("请下载该文档", Toast.LENGTH_SHORT);
						}

					}
				}
			});
			return convertView;
		}
	}

	/**
	 * View holder stored as the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ListItem {
		public TextView titleTextView;
		public Button checkButton;
		public Button downloadButton;
	}

	/**
	 * 下载文档
	 */
	public void downloadDoc(String up_url, String file_name, String file_size)
	{

		String url = up_url;
		// Null and empty addresses are both refused.
		if (url == null || url != null && url.length() == 0) {
			showToast("下载地址为空，请检查！", Toast.LENGTH_SHORT);
		} else {
			Intent updateIntent = new Intent(this, DownloadFileService.class);
			Map<String, String> map = new HashMap<String, String>();
			map.put("file_name", file_name);
			map.put("url", url);
			map.put("file_size", file_size);
			// Queues the entry, which blocks further download clicks. It then starts
			// DownloadFileService with the same three extras, unless isServiceRunningJust reports
			// the service as running.
			downTaskList.add(map);
			updateIntent.putExtra("file_name", file_name);
			updateIntent.putExtra("url", url);
			updateIntent.putExtra("file_size", file_size);
			if (!isServiceRunningJust(this, "com.draberia.msurvey.base.DownloadFileService.class", updateIntent)) {
				startService(updateIntent);
			}
		}

	}

	int flag = -1;

	/**
	 * Number of the latest getData request, compared against in onResponse.
	 */
	private int requestSeq;

	/**
	 * True when the file's canonical path starts with the directory's canonical path plus a
	 * separator; the separator stops /x/dl from matching /x/dl2/f. An IOException while resolving
	 * counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * False for a null context or when there is no active network; otherwise it returns whether
	 * that network is available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

}
