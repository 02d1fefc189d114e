package com.draberia.msurvey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberia.msurvey.data.SetlossCarInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Shared steps of the picker tests: log in, put the car library on the SD card and a loss car on the app,
 * start a screen with the extras its caller gives it.
 */
public abstract class PickerTest extends AppTestBase {
	/**
	 * Logs in as test01 and puts the car library on the SD card: car_url of the login reply, unzipped
	 * under &lt;SD&gt;/msurvey/ (what the app's 系统升级 does once that lands). Then the loss car of the
	 * given model (vehiclecode), as the car loss form sets it.
	 */
	protected SetlossCarInfo lossCar(String modelCode) throws Exception {
		login("test01", "123456");
		installCarLibrary();
		SetlossCarInfo car = new SetlossCarInfo();
		app.setSetLossCar(car);
		car.setCarType(app, modelCode, "");
		return car;
	}

	/** The task extras a screen passes on with putExtra (a set-loss task). */
	protected static Intent task(Class<?> screen) {
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("ASS_ID", 101L)
				.putExtra("ASS_GROUP", 2).putExtra("ASS_TYPE", "1");
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent i) {
		ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** Idles until the layout holds at least n children (background queries post their rows). */
	protected static void waitChildren(final ViewGroup g, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return g.getChildCount() >= n;
			}
		});
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The intent a tab of a tab screen starts (the host runs no tab activities here: tests start them with it). */
	protected static Intent tab(android.app.TabActivity t, String tag) {
		android.widget.TabHost.TabSpec spec = shadowOf(t.getTabHost()).getSpecByTag(tag);
		return ((org.robolectric.shadows.ShadowTabHost.ShadowTabSpec) org.robolectric.shadow.api.Shadow.extract(spec)).getContentAsIntent();
	}

	/** Taps a toolbar item (they are found by id in the screen). */
	protected static void tool(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
