/*
 * Covers PasswordModifyActivity, which sends 0102056, and PhoneNumberActivity. A mismatched
 * confirmation sends nothing, while a matching one changes the password on the server so that the
 * new one logs in. The phone screen refuses a number it does not accept and stores an accepted one
 * with its spaces trimmed.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PasswordAndPhoneTest extends AppTestBase {

	@Test
	public void changedPasswordIsStoredByServerAndLetsTheUserIn() throws Exception {
		Intent i = new Intent(app, PasswordModifyActivity.class).putExtra("userID", "test02");
		PasswordModifyActivity pm = Robolectric.buildActivity(PasswordModifyActivity.class, i).setup().get();
		((EditText) pm.findViewById(R.id.oldpassword)).setText("888888");
		((EditText) pm.findViewById(R.id.newpassword)).setText("abcdef");
		((EditText) pm.findViewById(R.id.confirmpassword)).setText("abcdeg");
		// The confirmation differs from the new password, so the click sends no request, as the
		// zero count shows.
		okButton(pm).performClick();
		assertEquals(0, server.received("0102056").size());
		((EditText) pm.findViewById(R.id.confirmpassword)).setText("abcdef");
		okButton(pm).performClick();
		waitForRequests("0102056", 1);
		assertTrue(pm.isFinishing());
		// A login with the new password reaching MainActivity shows the server stored it.
		assertEquals(MainActivity.class, nextStarted(login("test02", "abcdef")));
	}

	@Test
	public void mainMenuAsksForPhoneNumberUntilAValidOneIsStored() throws Exception {
		// An empty phone number together with a token makes the menu open PhoneNumberActivity at
		// once.
		app.getConfig().setPhoneNumber("");
		app.setTokenId("t");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent i = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(PhoneNumberActivity.class.getName(), i.getComponent().getClassName());

		PhoneNumberActivity pn = Robolectric.buildActivity(PhoneNumberActivity.class, i).setup().get();
		((EditText) pn.findViewById(R.id.phonenumber)).setText("2380000000");
		// With this number not accepted, back does not leave the screen.
		pn.onBackPressed();
		assertTrue(!pn.isFinishing());
		((EditText) pn.findViewById(R.id.phonenumber)).setText("13912345678");
		okButton(pn).performClick();
		assertTrue(pn.isFinishing());
		assertEquals("13912345678", app.getConfig().getPhoneNumber());
	}

	@Test
	public void phoneNumberIsStoredWithoutSpaces() throws Exception {
		app.setTokenId("t");
		PhoneNumberActivity pn = Robolectric.buildActivity(PhoneNumberActivity.class, new Intent(app, PhoneNumberActivity.class)).setup().get();
		((EditText) pn.findViewById(R.id.phonenumber)).setText(" 13912345678 ");
		okButton(pn).performClick();
		assertEquals("13912345678", app.getConfig().getPhoneNumber());
	}

	/**
	 * Takes the toolbar's first child as OK, so the OK button must stay the first one added.
	 */
	private static android.view.View okButton(android.app.Activity a) {
		return ((ViewGroup) a.findViewById(R.id.layout_toolbar)).getChildAt(0);
	}
}
