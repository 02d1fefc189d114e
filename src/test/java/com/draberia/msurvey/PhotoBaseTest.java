package com.draberia.msurvey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draberia.msurvey.data.CheckInfo;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

/** The photo screens under the host's camera: a task in hand, the preview up, a shot taken. */
@Config(shadows = PhotoBaseTest.FocusingCamera.class)
public abstract class PhotoBaseTest extends AppTestBase {

	/** The host's camera, which focuses at once and hands the app a real JPEG. */
	@Implements(Camera.class)
	public static class FocusingCamera extends ShadowCamera {
		@RealObject
		Camera camera;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback cb) {
			cb.onAutoFocus(true, camera);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.BLUE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}

	/** The task the list screen would have loaded: app state, global case info. */
	protected CheckInfo task(long taskId, String registNo, int state) {
		CheckInfo info = new CheckInfo();
		info._id = taskId;
		info.registNo = registNo;
		info.damageCaseCode = "01";
		app.setGlobalCheckInfo(info);
		app.state = state;
		return info;
	}

	protected static Intent extras(Intent i, long assId, int group) {
		return i.putExtra("ASS_ID", assId).putExtra("ASS_GROUP", group).putExtra("ASS_TYPE", "");
	}

	protected <T extends Activity> T open(Class<T> cls, long assId, int group) {
		return Robolectric.buildActivity(cls, extras(new Intent(app, cls), assId, group)).setup().get();
	}

	/** Opens the screen a tap started (the next started intent of from). */
	protected <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but started " + i);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The preview surface comes up, so the screen opens the camera. */
	protected static void surfaceUp(Activity a, int surfaceId) {
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(surfaceId)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : h.getCallbacks()) {
			cb.surfaceCreated(h);
			cb.surfaceChanged(h, 0, 640, 480);
		}
	}

	protected static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Long-presses v and picks item of the menu that opens. */
	protected static void menu(View v, int item) {
		v.performLongClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The file names in msurvey/path on the SD card, sorted. */
	protected static String[] files(String path) {
		String[] l = new File(Environment.getExternalStorageDirectory(), "msurvey/" + path).list();
		if (l == null) {
			return new String[0];
		}
		Arrays.sort(l);
		return l;
	}

	protected static File sd(String path) {
		return new File(Environment.getExternalStorageDirectory(), "msurvey/" + path);
	}

	/** The toolbar button with this text. */
	protected static View toolbar(Activity a, String text) {
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.layout_toolbar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof TextView && text.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
				return bar.getChildAt(i);
			}
		}
		throw new AssertionError("no toolbar button " + text);
	}

	/** The titles of an expandable list's groups: "group: child, child". */
	protected static String listed(ExpandableListView l) {
		ExpandableListAdapter ad = l.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			if (ad.getChildrenCount(g) == 0) {
				continue;
			}
			sb.append(sb.length() > 0 ? "; " : "").append(((TextView) ad.getGroupView(g, false, null, l)).getText()).append(":");
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				sb.append(c > 0 ? "," : "").append(" ").append(((TextView) ad.getChildView(g, c, false, null, l).findViewById(titleId(l))).getText());
			}
		}
		return sb.toString();
	}

	private static int titleId(ExpandableListView l) {
		return l.getId() == R.id.modify_layoutExListView ? R.id.modifychild_title : R.id.child_title;
	}

	/** The row of a child as the list shows it (its views answer findViewById). */
	protected static View child(ExpandableListView l, int g, int c) {
		return l.getExpandableListAdapter().getChildView(g, c, false, null, l);
	}

	/** Taps a child of an expandable list. */
	protected static void tapChild(ExpandableListView l, int g, int c) {
		l.expandGroup(g);
		int flat = l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		l.performItemClick(child(l, g, c), flat, 0);
		idle();
	}

	/** The n-th view with this id inside the strip (the app gives thumbnails and their buttons their position as id). */
	protected static View strip(Activity a, int stripId, int n, int childId) {
		ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(stripId)).getChildAt(n);
		return ((ViewGroup) row.getChildAt(0)).getChildAt(childId);
	}
}
