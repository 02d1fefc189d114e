/*
 * Exercises LoginActivity against server method 0102022 in four cases: a good password, a wrong
 * password, empty fields, and a password that leads to the change screen. Comparing the server's
 * request count before and after each click shows whether the app sent a request at all.
 */
package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

	@Test
	public void goodPasswordStoresDictionariesAndOpensMainMenu() throws Exception {
		LoginActivity login = login("test01", "123456");
		// The pwd field the server received is not the typed text; the test pins its exact sent
		// form.
		assertEquals("MTIzNDU2", lastRequest("0102022").get("pwd"));
		assertTrue(app.getTokenId().length() > 0);
		assertEquals(MainActivity.class, nextStarted(login));
		Cursor c = app.getDBHelper().getReadableDatabase().rawQuery("SELECT count(*) FROM DicInfo", null);
		c.moveToFirst();
		// More than one DicInfo row means the login reply's dictionaries were stored.
		assertTrue(c.getInt(0) > 1);
		c.close();
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		LoginActivity login = login("test01", "654321");
		assertTrue(toasts().contains("用户名或密码错误"));
		assertNull(nextStarted(login));
		// A rejected login leaves the session token empty.
		assertEquals("", app.getTokenId());
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.idEdt)).setText("");
		// Counted before both clicks; it is unchanged at the end, so neither refusal reached the
		// server.
		int before = server.received("0102022").size();
		login.findViewById(R.id.loginBtn).performClick();
		// With the id empty, the id-required toast shows. The second click, with an id but no
		// password text, shows the password-required toast.
		assertTrue(toasts().contains("工号不能为空"));
		((EditText) login.findViewById(R.id.idEdt)).setText("test01");
		login.findViewById(R.id.loginBtn).performClick();
		assertTrue(toasts().contains("密码不能为空"));
		assertEquals(before, server.received("0102022").size());
	}

	@Test
	public void expiredOrShortPasswordLeadsToPasswordChange() throws Exception {
		// For test02 with 888888, the server's reply makes the app open PasswordModifyActivity and
		// pass the user id as userID.
		LoginActivity login = login("test02", "888888");
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(PasswordModifyActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("test02", i.getStringExtra("userID"));

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.idEdt)).setText("test01");
		((EditText) login.findViewById(R.id.passEdt)).setText("12345");
		// The password 12345 has only five characters; the unchanged count shows the app opens the
		// change screen without sending 0102022.
		int before = server.received("0102022").size();
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals(PasswordModifyActivity.class, nextStarted(login));
		assertEquals(before, server.received("0102022").size());
	}
}
