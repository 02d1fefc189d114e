/*
 * Reads the raw readme resource as UTF-8 text and shows it in a text view under the help title,
 * with a back button.
 */
package com.draberia.msurvey;

import android.os.Bundle;
import android.widget.TextView;

import com.draberia.msurvey.base.BaseActivity;

import java.util.Scanner;

/**
 * 帮助：显示 res/raw/readme 的文字
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setTitle(R.string.help_title);
		// The \A delimiter makes the whole stream one token. An empty resource has no token, so
		// the view gets an empty string.
		Scanner s = new Scanner(getResources().openRawResource(R.raw.readme), "UTF-8").useDelimiter("\\A");
		((TextView) findViewById(R.id.readme)).setText(s.hasNext() ? s.next() : "");
		s.close();
		addBackToolBarItem();
	}
}
