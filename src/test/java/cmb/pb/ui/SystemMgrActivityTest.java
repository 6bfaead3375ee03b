package cmb.pb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cmb.AppUtils;
import cmb.Crypto;
import cmb.StringDecoder;
import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SystemMgrActivityTest extends AppTestCase {

	@Test
	public void passwordScreenFindsNoFormUnderItsHiddenLayoutName() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemMgrActivity.class);
		intent.putExtra(StringDecoder.toString(""), "1");

		Activity screen = launch(intent);

		Dialog alert = shownDialog();
		assertNotNull(alert);
		assertEquals(1, texts(alert).size());
		assertNull(screen.findViewById(R.id.txtOldPWD));
		assertNull(screen.findViewById(R.id.btnSystemMgrOK));
	}

	@Test
	public void changePasswordNeedsTheCurrentPassword() {
		Crypto crypto = Crypto.getInstance();
		StringBuffer msg = new StringBuffer();
		assertEquals(0, crypto.changePassword("", "abc123", msg));
		assertEquals(-1, crypto.changePassword("abc124", "xyz789", msg));
		assertTrue(msg.length() > 0);
		assertEquals(0, crypto.changePassword("abc123", "xyz789", new StringBuffer()));
		assertEquals(-1, crypto.changePassword("abc123", "qqq111", new StringBuffer()));
		assertEquals(-1, crypto.changePassword("xyz789", "", new StringBuffer()));
		assertEquals(0, crypto.changePassword("xyz789", "qqq111", new StringBuffer()));
	}

	@Test
	public void newPasswordMixesLettersAndDigitsOnly() {
		assertTrue(AppUtils.isValidPassword("abc123"));
		assertTrue(AppUtils.isValidPassword("1A2b3C"));
		assertFalse(AppUtils.isValidPassword("123456"));
		assertFalse(AppUtils.isValidPassword("abcdef"));
		assertFalse(AppUtils.isValidPassword("abc 123"));
		assertFalse(AppUtils.isValidPassword("abc12!"));
		assertFalse(AppUtils.isValidPassword(""));
		assertFalse(AppUtils.isValidPassword(null));
	}
}
