package com.draberia.msurvey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draberia.msurvey.base.MSurvey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Not a test: starts the app from its launcher against a running server stand-in and prints what the
 * screens show. mvn -q test -Dtest=AppStartRun -Dserver.port=8443
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MSurvey app = (MSurvey) RuntimeEnvironment.getApplication();
		app.getConfig().setMainAddress("127.0.0.1");
		app.getConfig().setPortNumber(Integer.getInteger("server.port", 8443));
		// Reads the certificate of the running server and makes it the JVM's default trust store,
		// so the app's HTTPS calls accept it; this must happen before the login click.
		AppTestBase.trustServer(Integer.getInteger("server.port", 8443));
		app.getConfig().setPhoneNumber("13800000000");
		// Building LoginActivity from the launcher intent starts it the way the home screen would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		show(login);
		((EditText) login.findViewById(R.id.idEdt)).setText(System.getProperty("user.id", "test01"));
		((EditText) login.findViewById(R.id.passEdt)).setText(System.getProperty("user.pwd", "123456"));
		login.findViewById(R.id.loginBtn).performClick();
		Intent next = null;
		// Polls up to 300 times at 50 ms, about 15 s. Each pass idles the main looper so a reply
		// posted back from the network thread gets handled, then checks whether login started an
		// activity.
		for (int i = 0; i < 300 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(login).peekNextStartedActivity();
		}
		if (next == null) {
			System.out.println("login did not open a screen");
			return;
		}
		// The intent login started is handed to MainActivity whatever component it names, so its
		// extras arrive.
		show(Robolectric.buildActivity(MainActivity.class, next).setup().get());
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
	}

	/**
	 * An invisible or gone view is skipped together with its whole subtree. Any TextView subclass,
	 * such as a Button or EditText, prints its text when that text is non-empty.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
