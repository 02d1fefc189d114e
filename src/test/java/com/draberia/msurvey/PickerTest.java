package com.draberia.msurvey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Shared steps of the picker tests: log in, put the car library on the SD card and a loss car on the app,
 * start a screen with the extras its caller gives it.
 */
public abstract class PickerTest extends AppTestBase {
	private static byte[] carLibrary;

	/**
	 * Logs in as test01 and puts the car library on the SD card: car_url of the login reply, unzipped
	 * under &lt;SD&gt;/msurvey/ (what the app's 系统升级 does once that lands). Then the loss car of the
	 * given model (vehiclecode), as the car loss form sets it.
	 */
	protected SetlossCarInfo lossCar(String modelCode) throws Exception {
		login("test01", "123456");
		if (carLibrary == null) {
			carLibrary = download(app.carUrl);
		}
		ZipInputStream z = new ZipInputStream(new java.io.ByteArrayInputStream(carLibrary));
		for (ZipEntry e; (e = z.getNextEntry()) != null;) {
			File f = new File(Util.getSDPath() + "/msurvey/" + e.getName());
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			copy(z, out);
			out.close();
		}
		SetlossCarInfo car = new SetlossCarInfo();
		app.setSetLossCar(car);
		car.setCarType(app, modelCode, "");
		return car;
	}

	private static byte[] download(String url) throws Exception {
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(null, new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			public void checkServerTrusted(X509Certificate[] chain, String type) {
			}

			public void checkClientTrusted(X509Certificate[] chain, String type) {
			}
		} }, null);
		HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
		c.setSSLSocketFactory(ssl.getSocketFactory());
		c.setHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String host, SSLSession s) {
				return true;
			}
		});
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		InputStream in = c.getInputStream();
		copy(in, bs);
		in.close();
		return bs.toByteArray();
	}

	private static void copy(InputStream in, java.io.OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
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
