/*
 * Shows a tabbed process-flow screen built from the shared list ProcessSqueriActivity.node.
 * onCreate calls findView, which counts how many entries share each of five bpmType values and
 * adds one tab per entry. A tab's title gets a running number when its type occurs more than once,
 * and the tab widths are then set to fit the screen. The TabHost calls createTabContent for each
 * tab with the entry's uuid as its tag; that method finds the matching entry and stacks one
 * inflated row per ProcessNode, styled by getFinishStr from the node's state.
 */
package com.draberia.msurvey;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.DefLossBpmVo;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.ProcessNode;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementing TabContentFactory lets setContent(this) hand the building of each tab body to
 * createTabContent.
 */
public class ProcesSqueriItemActivity extends BaseActivity implements TabHost.TabContentFactory {
	LinearLayout layout;
	Button button;
	Button button_0;

	//标志
	private int caiFlag = 1;
	/**
	 * These counters start at 1 and advance once per tab of their type, but only when that type
	 * occurs more than once, giving suffixes 1, 2, 3 in list order.
	 */
	private int peopleFlag = 1;
	private int checkFlag = 1;
	private int regFlag = 1;
	private int printFlag = 1;  //单证收集
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findView, because findView looks up R.id.tabhost inside
		// it.
		setContentView(R.layout.processqueri_item_new);
		findView();
	}
	
	
	private void initData(){
		for(int i=0;i<3;i++){
			DefLossBpmVo bean = new DefLossBpmVo();
			bean.bpmType = (i+1)+"";
			bean.keyInfo = "京A1234"+i;
			
			ProcessNode node1 = new ProcessNode("1", "", "调度"+i, "2014-01-09 00:00:00", "2014-01-09 00:00:00", "1", "1", "0", "张一", "00000000000","00000000000");
			ProcessNode node2 = new ProcessNode("2", "1", "查勘"+i, "2014-01-09 00:00:00", "2014-01-09 00:00:00", "1", "1", "0", "张二", "00000000000","00000000000");
			ProcessNode node3 = new ProcessNode("3", "2", "定损"+i, "2014-01-09 00:00:00", "2014-01-09 00:00:00", "1", "1", "0", "张三", "00000000000","00000000000");
			ProcessNode node4 = new ProcessNode("4", "3", "核损"+i, "2014-01-09 00:00:00", "2014-01-09 00:00:00", "1", "1", "0", "张四", "00000000000","00000000000");
			ProcessNode node5 = new ProcessNode("5", "4", "报价"+i, "2014-01-09 00:00:00", "2014-01-09 00:00:00", "2", "1", "0", "张五", "00000000000","00000000000");
			ProcessNode node6 = new ProcessNode("6", "5", "单证收集", "2014-01-09 00:00:00", "2014-01-09 00:00:00", "0", "1", "0", "张六", "00000000000","00000000000");
			ProcessNode node7 = new ProcessNode("7", "6", "理算", "2014-01-09 00:00:00", "2014-01-09 00:00:00", "0", "1", "0", "张七", "00000000000","00000000000");
			ProcessNode node8 = new ProcessNode("8", "7", "核赔", "2014-01-09 00:00:00", "2014-01-09 00:00:00", "0", "1", "0", "张八", "00000000000","00000000000");
			ProcessNode node9 = new ProcessNode("9", "8", "结案", "2014-01-09 00:00:00", "2014-01-09 00:00:00", "0", "1", "0", "张九", "00000000000","00000000000");
			
			bean.node.add(node2);
			bean.node.add(node1);
			bean.node.add(node4);
			bean.node.add(node6);
			bean.node.add(node5);
			bean.node.add(node3);
			
			bean.node.add(node7);
			bean.node.add(node9);
			bean.node.add(node8);
			
			
			
			ProcessSqueriActivity.node.add(bean);
		}
	}
	
	
	private void findView(){
		setTitle("流程图");
		this.clearToolBar();
		this.addBackToolBarItem();
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() is required before addTab when the TabHost is found by id rather than hosted by
		// a TabActivity.
		tabHost.setup(); 
		
		int size = ProcessSqueriActivity.node.size();
		
		//重复个数控制
		SparseArray<Integer> mTypeCount = new SparseArray<Integer>(5);
		// Seeds zero for the five types that get numbered titles; SparseArray.get returns null for
		// an unseeded key, so without this the increments and the greater-than-one checks below
		// would unbox null.
		mTypeCount.put(2, 0);
		mTypeCount.put(3, 0);
		mTypeCount.put(5, 0);
		mTypeCount.put(6, 0);
		mTypeCount.put(7, 0);
		
		// First pass: counts the entries of each seeded type; entries of other types are not
		// counted.
		Iterator<DefLossBpmVo> iterator = ProcessSqueriActivity.node.iterator();  
	     while (iterator.hasNext()) {  
	    	  DefLossBpmVo bean = iterator.next();
	    	  if("2".equals(bean.bpmType)){
	    		  mTypeCount.put(2, mTypeCount.get(2) + 1);
	    	  }else if("3".equals(bean.bpmType)){
	    		  mTypeCount.put(3, mTypeCount.get(3) + 1);
	    	  }else if("5".equals(bean.bpmType)){
	    		  mTypeCount.put(5, mTypeCount.get(5) + 1);
	    	  }else if("6".equals(bean.bpmType)){
	    		  mTypeCount.put(6, mTypeCount.get(6) + 1);
	    	  }else if("7".equals(bean.bpmType)){
	    		  mTypeCount.put(7, mTypeCount.get(7) + 1);
	    	  }
		}
		
	
		 // Second pass: adds one tab per entry in list order; for example, three type "2" entries
		 // get titles ending in 1, 2 and 3, while a lone type "3" entry gets the bare title.
		 for(int i=1;i<=size;i++){
			DefLossBpmVo bean = ProcessSqueriActivity.node.get(i-1);
			RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tabwidget, null);
			TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_title);
			//同类型多于一个时标题加序号
			if("2".equals(bean.bpmType)){
				if(mTypeCount.get(2) > 1){
					tvTab.setText("财损"+caiFlag);
					caiFlag++;
				}else{
					tvTab.setText("财损");
				}
			}else if("3".equals(bean.bpmType)){
				if(mTypeCount.get(3) > 1){
					tvTab.setText("人伤"+peopleFlag);
					peopleFlag++;
				}else{
					tvTab.setText("人伤");
				}
			}else if("5".equals(bean.bpmType)){
				if(mTypeCount.get(5) > 1){
					tvTab.setText("查勘"+checkFlag);
					// Types 5, 6 and 7 also append the counter to keyInfo, which changes the
					// shared entry in place, so the suffix stays on it after this screen closes.
					bean.keyInfo = bean.keyInfo + checkFlag;
					checkFlag++;
				}else{
					tvTab.setText("查勘");
				}
			}else if("6".equals(bean.bpmType)){
				if(mTypeCount.get(6) > 1){
					tvTab.setText("立案"+regFlag);
					bean.keyInfo = bean.keyInfo + regFlag;
					regFlag++;
				}else{
					tvTab.setText("立案");
				}
			}else if("7".equals(bean.bpmType)){
				if(mTypeCount.get(7) > 1){
					tvTab.setText("单证收集"+printFlag);
					bean.keyInfo = bean.keyInfo + printFlag;
					printFlag++;
				}else{
					tvTab.setText("单证收集");
				}
			}else{
				// Every other type, including any type not seeded above, uses keyInfo as the tab
				// title.
				tvTab.setText(bean.keyInfo);
			}
			// The uuid becomes the tab tag that createTabContent matches on; if two entries share
			// a uuid, both tabs show the first match's content.
			tabHost.addTab(tabHost.newTabSpec(bean.uuid).setIndicator(tabIndicator).setContent(this));
		}
		 
		 // The counts are needed only for titling, so they are dropped once all tabs exist.
		 mTypeCount.clear();
		
		  // 获取到tabwidget 标签，也就是选项卡的容器，是一个线性布局  

                WindowManager wm = (WindowManager) this  
                        .getSystemService(Context.WINDOW_SERVICE);
                int w = 0;
                // At most three tabs share the screen width; for example, 1080 px with five tabs
                // gives 360 px each, and with two tabs gives 540 px.
                if(size > 3){
                	w =(int)(wm.getDefaultDisplay().getWidth()/3);
                }else{
                	w = (int)(wm.getDefaultDisplay().getWidth()/size);
                }

                
                // Each indicator's existing LayoutParams object gets the new width; only the width
                // is changed.
                TabWidget tabWidget = tabHost.getTabWidget();  
  
                // 改变tabwidget 选项卡的宽度  
                for (int i = 0; i < tabWidget.getChildCount(); i++) {  
                    // 获取到tabWidget 中的每个view  
                    View mView = tabWidget.getChildAt(i);  
                    // 获取到该view 的布局参数
                    ViewGroup.LayoutParams layout = mView.getLayoutParams();  
                    layout.width = w;  
                }  
	     	
	}

	@Override
	public View createTabContent(String tag) {
		LinearLayout layout = null;
		ProcessNode processNode = null;
		
		
		String mType = "";
		String mKeyInfo = "";
		// Copies the matched entry's nodes; if no uuid matches the tag, the list stays empty, type
		// and keyInfo stay empty strings, and an empty centered layout is returned.
		ArrayList<ProcessNode> pnodeTemp = new ArrayList<ProcessNode>();
		Iterator<DefLossBpmVo> iterator = ProcessSqueriActivity.node.iterator(); 
		 while (iterator.hasNext()) {  
			 DefLossBpmVo bean = iterator.next();
			 if(tag.equals(bean.uuid)){
				pnodeTemp.addAll(bean.node);
				mType = bean.bpmType;
				mKeyInfo = bean.keyInfo;
				break;
			 }
		 }
		
		
			layout = new LinearLayout(this);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(p);
			
			//添加 keyInfo
			if("2".equals(mType) || "3".equals(mType)){  //财损 人伤
				// Only types "2" and "3" show their keyInfo in red above the node rows.
				TextView tv_Info = new TextView(this);
				ViewGroup.LayoutParams pp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tv_Info.setLayoutParams(pp);
				tv_Info.setGravity(Gravity.CENTER);
				tv_Info.setTextColor(getResources().getColorStateList(R.color.red_red));
				tv_Info.setText(mKeyInfo);
				layout.addView(tv_Info);
			}
			
		int size = pnodeTemp.size();
		// Nodes are drawn in their stored list order, not sorted by node id or parent id.
		for(int i=1;i<=size;i++){
			processNode = pnodeTemp.get(i-1);
			View inflate = View.inflate(this, R.layout.processqueri_item_node, null);
			LinearLayout mLayout = (LinearLayout)inflate.findViewById(R.id.layout_item_node);
			
			TextView mNode_name = (TextView)inflate.findViewById(R.id.tv_process_item_node_name);
			// The node's display name comes from the Dic.process_Node lookup keyed by nodeid.
			mNode_name.setText(Dic.process_Node.get(processNode.nodeid));
			TextView mName = (TextView)inflate.findViewById(R.id.tv_process_item_name);
			mName.setText(processNode.usercode);
			TextView mPhone = (TextView)inflate.findViewById(R.id.tv_process_item_phone);
			String mPhoneStr = "无"; 
			// Falls back from mobile phone to phone number to the placeholder; trim makes a
			// whitespace-only value count as empty.
			if(processNode.mobilePhone.trim().length() > 0){
				mPhoneStr = processNode.mobilePhone;
			}else if(processNode.phoneNumber.trim().length() > 0){
				mPhoneStr = processNode.phoneNumber;
			}
			
			mPhone.setText("电话（"+mPhoneStr+"）");
			TextView mIn_time = (TextView)inflate.findViewById(R.id.tv_process_item_node_in_time);
			mIn_time.setText(processNode.indate);
			TextView mOut_time = (TextView)inflate.findViewById(R.id.tv_process_item_node_out_time);
			mOut_time.setText(processNode.outdate);
			TextView mFinish = (TextView)inflate.findViewById(R.id.tv_process_item_node_finish);
			// getFinishStr returns the state label and, as a side effect, sets the row background
			// and may hide the out-time view.
			mFinish.setText(getFinishStr(processNode.state, mLayout,mName,mIn_time,mOut_time));
			
			Button mBtn_down = (Button)inflate.findViewById(R.id.btn_down);
			// The down arrow is hidden only on the last row, so arrows appear between consecutive
			// nodes.
			if(size == i){
				mBtn_down.setVisibility(View.GONE);
			}else{
				mBtn_down.setVisibility(View.VISIBLE);
			}
			
			layout.addView(inflate);
		}
		return layout;
	}
	
	/**
	 * States "0" and "2" use the in-progress drawable and hide the out time, while "1" uses the
	 * finished drawable and keeps it; any other value returns an empty string and leaves the views
	 * untouched.
	 */
	private String getFinishStr(String flag,View v,View name,View in,View out ){
		String str = "";
		if("0".equals(flag)){
			str = "未处理";
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.process_now_work));
			out.setVisibility(View.GONE);
		}else if("1".equals(flag)){
			str = "已经处理";
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.process_finished));
		}else if("2".equals(flag)){
			str = "正在处理";
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.process_now_work));
			out.setVisibility(View.GONE);
		}
		return str;
	}
	
}
