package com.draberia.msurvey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.draberia.msurvey.base.MSurvey;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import stubserver.MapServer;

/** Starts the server stand-in once, points the app's settings at it, and logs in through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static MapServer server;
	protected MSurvey app;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server != null) {
			server.stop(); // each test class starts from the seed data
		} else {
			// The server stand-in speaks the JDK's TLS, whose tables can't be built through the
			// Conscrypt provider that Robolectric puts first: build them once, in a loopback
			// handshake, without Conscrypt.
			withoutConscrypt(new Callable<Object>() {
				public Object call() throws Exception {
					handshakeOnce();
					return null;
				}
			});
		}
		server = MapServer.start(Integer.getInteger("server.port", 0));
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			trustServer(server.getPort());
		}
	}

	/** Makes the stand-in's self-signed certificate the phone's trusted one, as a CA installed on the device would be. */
	static void trustServer(final int port) throws Exception {
		SSLSocket s = withoutConscrypt(new Callable<SSLSocket>() {
			public SSLSocket call() throws Exception {
				SSLSocket s = (SSLSocket) trustAll().getSocketFactory().createSocket("127.0.0.1", port);
				s.startHandshake();
				return s;
			}
		});
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setCertificateEntry("server", s.getSession().getPeerCertificates()[0]);
		s.close();
		File f = File.createTempFile("trust", ".p12");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		store.store(out, "trust".toCharArray());
		out.close();
		System.setProperty("javax.net.ssl.trustStore", f.getPath());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", "trust");
	}

	@Before
	public void pointAppAtServer() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (MSurvey) RuntimeEnvironment.getApplication();
		app.getConfig().setMainAddress("127.0.0.1");
		app.getConfig().setPortNumber(server.getPort());
		app.getConfig().setPhoneNumber("13800000000");
	}

	/** Puts the server's car library (car_url, a zip of paths under <SD>/msurvey/) on the SD card, as 系统升级 does. */
	protected static void installCarLibrary() throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.getPort() + server.setting("car_url")).openConnection();
		c.setSSLSocketFactory(trustAll().getSocketFactory());
		c.setHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String host, SSLSession s) {
				return true;
			}
		});
		ZipInputStream zip = new ZipInputStream(c.getInputStream());
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + e.getName());
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			for (int n; (n = zip.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
		}
		zip.close();
	}

	private static <T> T withoutConscrypt(Callable<T> c) throws Exception {
		java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
		java.security.Security.removeProvider("Conscrypt");
		try {
			return c.call();
		} finally {
			if (conscrypt != null) {
				java.security.Security.insertProviderAt(conscrypt, 1);
			}
		}
	}

	private static SSLContext trustAll() throws Exception {
		SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
		client.init(null, new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			public void checkServerTrusted(X509Certificate[] chain, String type) {
			}

			public void checkClientTrusted(X509Certificate[] chain, String type) {
			}
		} }, null);
		return client;
	}

	private static void handshakeOnce() throws Exception {
		final SSLServerSocket ss = (SSLServerSocket) MapServer.selfSignedContext().getServerSocketFactory().createServerSocket(0);
		Thread t = new Thread() {
			public void run() {
				try {
					((SSLSocket) ss.accept()).startHandshake();
				} catch (Exception e) {
				}
			}
		};
		t.start();
		SSLContext client = trustAll();
		SSLSocket s = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", ss.getLocalPort());
		s.startHandshake();
		s.close();
		t.join();
		ss.close();
	}

	/** Idles the main looper until the condition holds (NetTask answers on its own thread). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the server has received count requests of methodId and the app has handled the replies. */
	protected void waitForRequests(final String methodId, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.received(methodId).size() >= count && app.mProgressTaskList.isEmpty();
			}
		});
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static java.util.Map<String, String> lastRequest(String methodId) {
		java.util.List<java.util.Map<String, String>> l = server.received(methodId);
		return l.get(l.size() - 1);
	}

	/** Fills the login form and taps 登录; returns the login screen. */
	protected LoginActivity login(String user, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.idEdt)).setText(user);
		((EditText) login.findViewById(R.id.passEdt)).setText(pwd);
		int before = server.received("0102022").size();
		login.findViewById(R.id.loginBtn).performClick();
		waitForRequests("0102022", before + 1);
		if (app.getTokenId().length() > 0) { // the main menu opens once the dictionaries have come
			final LoginActivity l = login;
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(l).peekNextStartedActivity() != null;
				}
			});
		}
		return login;
	}

	/** The texts of the app's overlay toasts now on screen (MSurvey.showToast). */
	protected static String toasts() {
		StringBuilder sb = new StringBuilder();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			TextView t = (TextView) v.findViewById(R.id.toast_message);
			if (t != null) {
				sb.append(t.getText()).append('\n');
			}
		}
		return sb.toString();
	}

	protected static Class<?> nextStarted(Activity a) {
		android.content.Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : (i.getComponent() == null ? null : classOf(i.getComponent().getClassName()));
	}

	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
