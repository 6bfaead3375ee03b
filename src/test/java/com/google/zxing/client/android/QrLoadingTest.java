package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mb.zhaohusdk.utils.QRCodeManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cmb.pb.AppTestCase;

/** The QR loading screen: the network check, then the scanned code's type; only type 18 channels pass. */
public class QrLoadingTest extends AppTestCase {

	private static ShadowActivity load(String scanned) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRLoadingActivity.class)
				.putExtra(QRCodeManager.SCAN_RESULT, scanned);
		Activity activity = Robolectric.buildActivity(QRLoadingActivity.class, intent).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity);
	}

	@Test
	public void aPublicChannelCodeIsAcceptedWithItsId() {
		Intent result = load("zhaohu://qr?type=18&id=42").getResultIntent();
		assertEquals(QRLoadingActivity.RESULT_TYPE_PUBLIC, result.getIntExtra("result", -9));
		assertEquals(42L, result.getLongExtra("publicId", 0));
	}

	@Test
	public void withoutNetworkTheCodeIsNotRead() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent result = load("zhaohu://qr?type=18&id=42").getResultIntent();
		assertEquals(QRLoadingActivity.RESULT_TYPE_NETWORK_NA, result.getIntExtra("result", -9));
	}

	/** The type-18 check: another type, no id, or another SDK's channel code is refused. */
	@Test
	public void otherCodesAreRefused() {
		for (String code : new String[] { "zhaohu://qr?type=3&id=42", "zhaohu://qr?type=18", "https://example.org/qr?type=18&id=42", "plain text" }) {
			Intent result = load(code).getResultIntent();
			assertEquals(code, QRLoadingActivity.RESULT_TYPE_QR_ERROR, result.getIntExtra("result", -9));
			assertTrue(code, !result.hasExtra("publicId"));
		}
	}
}
