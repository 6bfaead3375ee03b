package app.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import cmb.AppUtils;
import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppUiPhoneVerifyActivityTest extends AppTestCase {

	private static final String PHONE = "13800000000";


	/**
	 * The screen with a code sent to PHONE: the phone number and code come in extras under hidden
	 * names, so they are set on the screen directly. Returns the code that the stand-in sent.
	 */
	private static String screenWithCodeSent(BankServer server, PhoneVerifyActivity screen) throws Exception {
		screen.phoneNumber = PHONE;
		PhoneVerifyActivity.startQuery(screen, PHONE);
		settle(1000);
		return AppUtils.getTagValue(server.requests(QueryThread.PATH).get(0).reply, "code");
	}

	/** A reading of the accelerometer starts the one verification: location, then the request. */
	private static void verify(PhoneVerifyActivity screen) throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.05);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).simulateLocation(fix);
		screen.sensorSession.sensorListener.onSensorChanged(null);
		settle(2500);
	}

	@Test
	public void theRightCodeIsVerifiedByTheBackendAndStopsAtTheHiddenReplyCheck() throws Exception {
		BankServer server = BankServer.start();
		PhoneVerifyActivity screen = (PhoneVerifyActivity) launch(PhoneVerifyActivity.class);
		screen.verifyCode = screenWithCodeSent(server, screen);

		verify(screen);

		BankServer.Request check = server.requests(VerifyRequestThread.PATH).get(0);
		assertEquals(PHONE, check.fields.get("target"));
		assertEquals("10100001", AppUtils.getTagValue(check.reply, "result"));
		assertTrue(screen.verified);
		assertFalse(screen.busy);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aWrongCodeIsRefusedAndSaysWhy() throws Exception {
		BankServer server = BankServer.start();
		PhoneVerifyActivity screen = (PhoneVerifyActivity) launch(PhoneVerifyActivity.class);
		String code = screenWithCodeSent(server, screen);
		screen.verifyCode = code.equals("000000") ? "000001" : "000000";

		verify(screen);

		assertFalse(screen.verified);
		assertFalse(screen.isFinishing());
		assertEquals("wrong code", ((TextView) screen.findViewById(R.id.text_verify_status)).getText().toString());
		ImageView icon = (ImageView) screen.findViewById(R.id.image_verify_status);
		assertEquals(R.drawable.ui_verify_failure, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
