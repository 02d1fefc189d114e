/*
 * Lets the user pick a rejection reason from Dic.rejectionReason in a spinner, add free text, and
 * send both as NetTask "0102019". The OK button runs check and, if a reason is selected, calls
 * commit with getCheckId(). On a response, the task's local record is deleted and the app returns
 * to the saved list or the new-assignment list, depending on MSurvey.saved.
 */
package com.draberia.msurvey.assinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draberia.msurvey.AssSavedTabActivity;
import com.draberia.msurvey.AssignmentNewTabActivity;
import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.net.NetTask;

import org.w3c.dom.Element;

/**
 * 驳回界面
 */
public class RejectionActivity extends BaseActivity
{
	/**
	 * Free-text description, sent as backRsnDes.
	 */
	private EditText editText;
	Spinner spinner;
	/**
	 * spinId is the selected reason's code and spinInfo its text; both are refreshed from the
	 * spinner before commit reads spinInfo.
	 */
	private String spinId;
	private String spinInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rejection);
		setTitle(R.string.title_rejection);
		editText = (EditText) findViewById(R.id.rejection_edit);
		clearToolBar();
		addToolBarItem(R.id.btn_ok, R.string.ok);
		addBackToolBarItem();
		spinner = (Spinner) findViewById(R.id.rejection_sp);
		// The adapter lists reasons in Dic.rejectionReason order, so a spinner position maps back
		// to its code through getCodeByPos.
		spinner.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_ok:
			if (check())
			{
				spinId = Dic.rejectionReason.getCodeByPos(spinner.getSelectedItemPosition());
				spinInfo = Dic.rejectionReason.get(spinId);
				commit(getCheckId());
			}

			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 检查是否已选择驳回理由
	 */
	public boolean check()
	{
		boolean valid = false;
		// Goes from position to code to text; a null or empty text shows a toast and returns
		// false, which stops the submission.
		spinId = Dic.rejectionReason.getCodeByPos(spinner.getSelectedItemPosition());
		spinInfo = Dic.rejectionReason.get(spinId);
		if (spinInfo != null && spinInfo.length() != 0)
		{
			valid = true;
		} else
		{
			showToast("\u9000\u51fa\u7406\u7531\u4e0d\u80fd\u4e3a\u7a7a\uff01", 0);
		}
		return valid;
	}

	/**
	 * 驳回数据提交
	 */
	protected void commit(final long taskId)
	{
		NetTask task = new NetTask("0102019")
		{
			@Override
			protected void onResponse(NetTask task, Element result)
			{
				// Only task.retMsg is shown; the result element is not read here.
				RejectionActivity.this.showToast(task.retMsg, 1);
				// Removes the local assignment row for this taskId and group before leaving the
				// screen.
				SimpleAssInfo.deleteOne(RejectionActivity.this.getDBHelper().getWritableDatabase(), taskId, RejectionActivity.this.mGroup);
				// With saved equal to 1 it returns to the saved-assignments tab, otherwise to the
				// new-assignments tab. FLAG_ACTIVITY_CLEAR_TOP removes the activities above the
				// target when the target is already in the stack.
				if (((MSurvey) RejectionActivity.this.getApplication()).saved == 1)
				{
					Intent intent = new Intent(RejectionActivity.this, AssSavedTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					RejectionActivity.this.startActivity(intent);
				}else
				{
					Intent intent = new Intent(RejectionActivity.this, AssignmentNewTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					RejectionActivity.this.startActivity(intent);
				}
			}
		};
		String integratedFlag;
		// integratedFlag mirrors Config.CHECK_LOSS as "1" or "0".
		if(Config.CHECK_LOSS)
		{
			integratedFlag = "1";
		}else
		{
			integratedFlag = "0";
		}
		task.addParameter("taskId", taskId);
		task.addParameter("taskFlag", mGroup);
		task.addParameter("backRsnCode", 29);
		// The reason is sent as its display text, not as spinId.
		task.addParameter("backRsn", spinInfo);
		task.addParameter("integratedFlag", integratedFlag);
		task.addParameter("lflag", ((MSurvey) getApplication()).getlFlag());
		task.addParameter("backRsnDes", editText.getText().toString());
		sendTask(task);
	}

	/**
	 * Each call reads Dic.rejectionReason.asList() again. getItem returns an entry's key, while
	 * getView shows its value.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount()
		{
			return Dic.rejectionReason.asList().size();
		}
		@Override
		public Object getItem(int position)
		{
			String code = ((Dic.Entry) Dic.rejectionReason.asList().get(position)).getKey();
			return code;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView tv;
			// Reuses a recycled view when one is given and inflates a new item only otherwise.
			if (convertView == null)
			{
				tv = (TextView) View.inflate(RejectionActivity.this, R.layout.simple_spinner_item, null);
			} else
			{
				tv = (TextView) convertView;
			}
			tv.setText(((Dic.Entry) Dic.rejectionReason.asList().get(position)).getValue());
			return tv;
		}
	};
}
