package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void goodPasswordStoresDictionariesAndOpensMainMenu() throws Exception {
		LoginActivity login = login("test01", "123456");
		waitForRequests("0102096", 1);
		assertEquals("MTIzNDU2", server.received("0102022").get(0).get("pwd"));
		assertTrue(app.getTokenId().length() > 0);
		assertEquals(MainActivity.class, nextStarted(login));
		Cursor c = app.getDBHelper().getReadableDatabase().rawQuery("SELECT count(*) FROM DicInfo", null);
		c.moveToFirst();
		assertTrue(c.getInt(0) > 1);
		c.close();
	}
}
