package com.unionpay.mobile.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnerio.android.hceclient.CPSClient;
import com.melnerio.android.hceclient.CPSHelper;

import cmb.pb.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The UnionPay glue: device information through UPPluginDeviceInfo, and the HCE client through CPSHelper. */
public class UnionPayPartsTest extends AppTestCase {

	@Test
	public void deviceInfoIsCollectedPerKeyAndRefusedWithoutData() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		JSONObject info = new JSONObject(UPPluginDeviceInfo.getDeviceInfo(1, context, "k", "d", "", null, true));
		assertEquals("k", info.getString("key"));
		assertEquals(context.getPackageName(), info.getString("package"));
		final StringBuilder error = new StringBuilder();
		assertEquals("13", UPPluginDeviceInfo.getDeviceInfo(1, context, "k", "", "", new UPDeviceInfoCallback() {
			public void onError(String message) {
				error.append(message);
			}
		}));
		assertEquals("13: illegal params.", error.toString());
	}

	@Test
	public void cpsHelperHandsOutARunningClient() throws Exception {
		CPSHelper helper = CPSHelper.getInstance(RuntimeEnvironment.getApplication());
		assertSame(helper, CPSHelper.getInstance(null));
		CPSClient client = helper.getRunningCpClient();
		assertEquals(CPSClient.ClientState.READY, client.getState());
		helper.close();
		assertNull(CPSHelper.getInstance(null));
		assertTrue(CPSHelper.getInstance(RuntimeEnvironment.getApplication()) != helper);
	}
}
