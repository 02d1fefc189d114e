/*
 * Shows the current CheckInfo as one styled block of text and builds a toolbar whose buttons
 * depend on the setLossTab intent extra, the application's state and this activity's mGroup.
 * setText reads the shared CheckInfo from getGlobalCheckInfo. It scans the policies to decide
 * whether the damage time is shown in red, and when state is 1 it turns the two phone numbers into
 * tappable tel: links. onResume, onPause and the check button together add the time spent on this
 * screen to CheckInfo.registTime; the other two rely on onResume having set timeStart first.
 */
package com.draberia.msurvey.assinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.PolicyInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
   报案信息查看界面
 */
public class RegistInfoActivity extends BaseActivity
{
    /**
     * Wall-clock ms set in onResume and restarted by the check button; onPause and the check
     * button add the time elapsed since then to registTime.
     */
    long timeStart = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registinfo);
        // setText looks up R.id.asssummary_text, so it must run after setContentView has inflated
        // the layout.
        setText();
        clearToolBar();
        // setLossTab is 0 when there is no intent or no extra; any other value skips every
        // optional button and leaves only the back button.
        int setLossTab = 0;
        if(getIntent()!=null)
        {
        	setLossTab = getIntent().getIntExtra("setLossTab",0);
        }
        if(setLossTab==0)
        {
	        if(((MSurvey)getApplication()).state==1){
	        	addToolBarItem(R.id.btn_dial, R.string.dial);
	        }
	        // When state is 2, neither the check nor the setloss button is added; an mGroup other
	        // than 1 or 2 also adds neither.
	        if(((MSurvey)getApplication()).state!=2){
	        	if(mGroup == 1){
	        		this.addToolBarItem(R.id.btn_check,R.string.check);
	        	}else if(mGroup == 2){
	        		this.addToolBarItem(R.id.btn_setloss_next, R.string.setloss);
	        	}
	        }
	        if(((MSurvey)getApplication()).state==1){
	        	addToolBarItem(R.id.btn_rejection, R.string.rejection);
	        }
        }
        // The back button is added in every case, whatever the extra, state or group.
        addBackToolBarItem();
    }

    /**
       填充界面显示的数据
     */
    private void setText()
    {
        CheckInfo info = getGlobalCheckInfo();
        boolean redFlag = false;
        Calendar calendar = Calendar.getInstance();
        // Marks the damage time red when it lies strictly inside the first month after any
        // policy's start or the last month before its end, and stops at the first such policy.
        // Because before and after are strict, damage exactly at startTime or endTime does not
        // count.
        for(int i = 0 ; i < info.policyInfoList.size(); i++)
        {
            Date damageTime = new Date(info.damageTime);
            PolicyInfo policy = info.policyInfoList.get(i);
            Date startTime = new Date(policy.startTime);
            Date endTime = new Date(policy.endTime);
            calendar.setTime(startTime);
            // Calendar.add clamps the day of month: a start on the 31st followed by a 30-day month
            // gives a window ending on the 30th.
            calendar.add(Calendar.MONTH, 1);
            if(damageTime.before(calendar.getTime()) &&
               damageTime.after(startTime))
            {
                redFlag = true;
                break;
            }
            calendar.setTime(endTime);
            // The same one-month window is measured back from the policy end.
            calendar.add(Calendar.MONTH, -1);
            if(damageTime.after(calendar.getTime()) &&
               damageTime.before(endTime))
            {
                redFlag = true;
                break;
            }
        }
        // Uses the device's default locale and time zone with a 24-hour clock, giving 19
        // characters per timestamp.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Keeps only the last six characters of registNo; null values and values of six characters
        // or fewer are left unchanged.
        String last6RegistNo = info.registNo;
        if(last6RegistNo != null)
        {
            if(last6RegistNo.length() > 6)
            {
                last6RegistNo = last6RegistNo.substring(last6RegistNo.length()-6);
            }
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        append(sb, "\u62a5\u6848\u65f6\u95f4 \uff1a");
        append(sb, df.format(new Date(info.reportTime)));
        append(sb, '\n');
        append(sb, "\u51fa\u9669\u65f6\u95f4 \uff1a");
        // start and end span the damage time text plus its newline, which is the range turned red
        // below.
        int start = sb.length();
        append(sb, df.format(new Date(info.damageTime)));
        append(sb, '\n');
        int end = sb.length();
        append(sb, "\u62a5\u6848\u4eba\uff1a");
        append(sb, info.reportName);
        append(sb, '\n');
        append(sb, "\u62a5\u6848\u4eba\u7535\u8bdd\uff1a");
        // start_M and end_M span the reporter's phone number plus its newline and receive the link
        // styling when state is 1.
        int start_M = sb.length();
        append(sb, info.reportMobile);
        append(sb, '\n');
        int end_M = sb.length();
        append(sb, "\u8054\u7cfb\u4eba\uff1a");
        append(sb, info.linkerName);
        append(sb, '\n');
        append(sb, "\u8054\u7cfb\u7535\u8bdd\uff1a");
        int start_LM = sb.length();
        append(sb, info.linkerMobile);
        append(sb, '\n');
        int end_LM = sb.length();
        append(sb, "\u9a7e\u9a76\u4eba\u59d3\u540d\uff1a");
        append(sb, info.driversName);
        append(sb, '\n');
        // The accident-type line appears only for a non-empty code; a code missing from
        // Dic.damageType prints the label with an empty value, because append writes null as "".
        if(info.registDamageTypeCode!=null && info.registDamageTypeCode.length() >0){
        append(sb, "\u4e8b\u6545\u7c7b\u578b\uff1a"); 
        append(sb, Dic.damageType.get(info.registDamageTypeCode));
        append(sb, '\n');
        }
        append(sb, "\u67e5\u52d8\u5730\u70b9\uff1a"); 
        append(sb, info.checkAddress);
        append(sb, '\n');
        append(sb, "\u51fa\u9669\u7ecf\u8fc7\uff1a"); 
        append(sb, info.registRemark);
        append(sb, '\n');
        append(sb, "\u88ab\u4fdd\u9669\u4eba\u7535\u8bdd\uff1a"); 
        append(sb, info.reportorMobile);
        append(sb, '\n');
        // These fixed labels cannot be null, so they are appended directly rather than through the
        // null-safe helper.
        sb.append("\u7701\u95f4\u901a\u8d54\u6807\u5fd7\uff1a");
        if("S".equals(((MSurvey)getApplication()).getlFlag())){
        	sb.append("\u662f");
        }else{
        	sb.append("\u5426");
        }
        sb.append('\n');
        // insu stays empty when claimType is null or empty; otherwise it holds the dictionary text
        // for that code.
        String insu = "";
        if(info.claimType!=null &&info.claimType.length()>0){
        	insu = Dic.claimType.get(info.claimType);
        }
        // The claim type is the last line and has no trailing newline, so the text ends exactly
        // with insu.
        append(sb,"\u8d54\u6848\u7c7b\u522b\uff1a");
        append(sb,insu);
        // The spans are set only after all text has been added; later appends would not move the
        // earlier offsets, so the recorded ranges stay valid.
        if(redFlag)
        {
            sb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Links exist only when state is 1. Each number gets green underline styling and a URLSpan
        // with a tel: URI over the same range.
        if(((MSurvey)getApplication()).state==1){
        	setMoble(sb,start_M,end_M);
        	sb.setSpan(new URLSpan("tel:"+info.reportMobile), start_M, end_M, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	setMoble(sb,start_LM,end_LM);
        	sb.setSpan(new URLSpan("tel:"+info.linkerMobile), start_LM, end_LM, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView tv = (TextView) findViewById(R.id.asssummary_text);
        if("B".equals(info.claimType)){
        	// For claim type "B", passes the range of the claim-type text to textColor. For
        	// example, with sb length 200 and a 4-character insu, the range is 196 to 200.
        	tv.setText(this.textColor(sb, sb.length()-insu.length(), sb.length()));
        }else{
        	tv.setText(sb);
        }
        // LinkMovementMethod makes the URLSpans respond to taps; without it the numbers would only
        // look like links.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Writes null as an empty string, so a missing field leaves its label with a blank value
     * instead of the text "null"; chars are appended through their toString.
     */
    private void append(SpannableStringBuilder sb, Object o)
    {
        sb.append((o == null ? "" : o).toString());
    }

    @Override
    protected void onPause()
    {
        CheckInfo checkInfo = getGlobalCheckInfo();
        // Adds the time since onResume, or since the last check click, to the accumulated
        // registTime.
        checkInfo.registTime += System.currentTimeMillis() - timeStart;
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        // Starts a new timing interval each time the screen returns to the foreground.
        timeStart = System.currentTimeMillis();
        super.onResume();
    }
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        // Adds the interval so far and restarts timeStart at the same instant, so the next onPause
        // does not count that time twice.
        case R.id.btn_check:
            CheckInfo checkInfo = getGlobalCheckInfo();
            long now = System.currentTimeMillis();
            checkInfo.registTime += now - timeStart;
            timeStart = now;
            break;
        default:
            break;
        }
        // Every click, including the check button, is still passed on to BaseActivity.onClick.
        super.onClick(v);
    }
    /**
     * Applies green text and an underline to the same [start, end) range.
     */
    public void setMoble(SpannableStringBuilder sb,int start,int end){
    	sb.setSpan(new ForegroundColorSpan(Color.GREEN), start, end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
