package com.solrilio.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * The C2DM registration state in the preferences that AbstractC2DMReceiver reads
 * ("com.google.android.c2dm": registration_id, backoff), and the registration request.
 */
public class C2DMHelper {
	static final String PREFS = "com.google.android.c2dm";
	static final String REGISTRATION_ID = "registration_id";
	static final String BACKOFF = "backoff";
	static final long DEFAULT_BACKOFF = 30000L;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Asks the C2DM service to register this app for the sender. */
	public static void register(Context context, String senderId) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}

	/** Keeps the registration id; a new id must be submitted again, so the submitted flag is cleared. */
	public static void setRegistrationId(Context context, String registrationId) throws IOException {
		if (registrationId == null || registrationId.length() == 0) {
			throw new IOException("empty registration id");
		}
		if (!prefs(context).edit().putString(REGISTRATION_ID, registrationId).putBoolean("saveC2DM", false).commit()) {
			throw new IOException("registration id not saved");
		}
	}

	public static void clearRegistrationId(Context context) {
		prefs(context).edit().remove(REGISTRATION_ID).putBoolean("saveC2DM", false).commit();
	}

	public static long getBackoff(Context context) {
		return prefs(context).getLong(BACKOFF, DEFAULT_BACKOFF);
	}

	public static void setBackoff(Context context, long backoff) {
		prefs(context).edit().putLong(BACKOFF, backoff).commit();
	}
}
