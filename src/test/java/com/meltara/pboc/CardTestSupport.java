package com.meltara.pboc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import secureelement.EcashApplet;
import tsmservice.SeiTsmService;

/** Puts the stand-in card in the phone and installs the stand-in TSM service APK, as a phone would have them. */
public final class CardTestSupport {

	public static final String PAN = "6225880112345678";
	public static final byte[] KEY = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

	private CardTestSupport() {
	}

	/** A card with the balance and limit (cents) in the SE, and the TSM service installed. */
	public static EcashApplet phoneWithCard(long balance, long limit) {
		EcashApplet card = new EcashApplet(PAN, balance, limit, KEY);
		EcashApplet.insert(card);
		Application app = RuntimeEnvironment.getApplication();
		ComponentName cn = new ComponentName("com.solrilio.android.sei20.tsm.service", SeiTsmService.class.getName());
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addServiceIfNotPresent(cn);
		pm.addIntentFilterForService(cn, new IntentFilter(SeiTsmService.ACTION));
		shadowOf(app).setComponentNameAndServiceForBindService(cn, new SeiTsmService().onBind(null));
		return card;
	}

	/** Runs the main thread's work (binds, callbacks and polls) for a few seconds of its clock. */
	public static void idle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
