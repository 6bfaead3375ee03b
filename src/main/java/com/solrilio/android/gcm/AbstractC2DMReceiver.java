/*
 * An IntentService base that handles cloud-to-device messaging broadcasts and reports this
 * device's registration to a server. runIntentInService takes a shared static partial wake lock
 * and starts the service named packageName + ".C2DMReceiver". onHandleIntent then sends each
 * intent, by its action, to handleRegistration, onMessage or a registration retry, and releases
 * the lock in finally. A SERVICE_NOT_AVAILABLE error schedules a RETRY alarm with a doubling
 * backoff. submitRegistrationIDInfo2RGH POSTs the body that the subclass builds in createRHGReg
 * and stores a "saveC2DM" flag, so a submission that succeeded is not sent again.
 */
package com.solrilio.android.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.zallerix.rfcepayment.util.ByteUtil;
import com.zallerix.rfcepayment.util.security.SecurityUtil;
import com.solrilio.android.location.util.CellLocationManager;
import com.solrilio.android.ui.util.RetrievePhoneInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Base class for C2D message receiver.
 */
public abstract class AbstractC2DMReceiver extends IntentService {

	/**
	 * Called when a cloud message has been received.
	 *
	 * @param context
	 * @param intent
	 *            the received message intent with its extras.
	 */
	protected abstract void onMessage(Context context, Intent intent);

	/**
	 * Called on registration error.
	 *
	 * This is called in the context of a Service - no dialog or UI.
	 */
	public abstract void onError(Context context, String errorId);

	/**
	 * Called when a registration token has been received.
	 *
	 * @param registrationId
	 *            the received registration ID.
	 */
	public abstract void onRegistered(Context context, String registrationId);

	/**
	 * Called when the device has been unregistered.
	 */
	public void onUnregistered(Context context) {
	}

	/**
	 * The sender id is kept so that a RETRY action can register again with the same sender.
	 */
	public AbstractC2DMReceiver(String senderId) {
		// senderId is used as base name for threads, etc.
		super(senderId);
		this.senderId = senderId;
	}

	/**
	 * Holds the status message of the last HTTP response, which is compared with "ok". It is an
	 * instance field and is not cleared at the start of each call.
	 */
	String response = null;

	/**
	 * Returns true when a registration ID is stored and either an earlier call already succeeded
	 * or this call got "ok" in any letter case. Returns false when no ID is stored or the POST did
	 * not get "ok". Each call that sends writes saveC2DM back, so a failure stores false and a
	 * later call tries again.
	 */
	public boolean submitRegistrationIDInfo2RGH(final Context context,
			String url) {

		Log.i(TAG, "submit registration.");
		SharedPreferences prefs = context.getSharedPreferences(
				"com.google.android.c2dm", 0);
		String registrationId = prefs.getString(
				"registration_id", null);
		// A null or empty ID returns false without any network access or preference change.
		if (registrationId != null && !registrationId.equalsIgnoreCase("")) {
			Log.i(TAG, "registration_id: " + registrationId);
			boolean isSaveC2DMInfo = prefs
					.getBoolean("saveC2DM", false);

			if (isSaveC2DMInfo) {
				Log.i(TAG, "Already submit before.");
			} else {
				URL server_url;
				try {
					server_url = new URL(url);
					if (url.substring(0, 5).equalsIgnoreCase("https")) {

						// If the TLS context cannot be created, sc stays null and the existing
						// default socket factory is left as it is.
						SSLContext sc = null;
						try {
							sc = SSLContext
									.getInstance("TLS");
							// platform default trust managers verify the server chain
							sc.init(null, null, new SecureRandom());
						} catch (GeneralSecurityException e) {
						}

						if (sc != null) {
							// This changes the process-wide default factory, so it affects every
							// HttpsURLConnection opened later, not only this one.
							HttpsURLConnection.setDefaultSSLSocketFactory(sc
									.getSocketFactory());
						}

						HttpsURLConnection c = (HttpsURLConnection) server_url
								.openConnection();
						c.setRequestMethod("POST");
						c.setDoOutput(true);
						c.setDoInput(true);
						c.setUseCaches(false);
						c.addRequestProperty("POST", "/  HTTP/1.1");
						c.addRequestProperty("Content-Type",
								"application/client");
						c.addRequestProperty("Content-Lengt", "620");

						// The body comes from the subclass. getBytes uses the platform default
						// charset.
						String request = createRHGReg(context, registrationId);
						Log.i(TAG, "request: " + request);
						byte[] outByte = request.getBytes();
						Log.i(TAG, "outByte: " + outByte.length);

						try {
						OutputStream out = c.getOutputStream();
						Log.i(TAG, "out is create ");
						out.write(outByte);
						out.flush();
						out.close();
						// getResponseCode waits for the response. Its reason phrase, read next, is
						// the value checked against "ok".
						Log.i(TAG, "code   " + c.getResponseCode());
						response = c.getResponseMessage();
						} finally {
							c.disconnect();
						}

					} else {

						HttpURLConnection conn = (HttpURLConnection) server_url
								.openConnection();
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setRequestMethod("POST");
						conn.setUseCaches(false);
						conn.setInstanceFollowRedirects(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						conn.connect();

						String request = createRHGReg(context, registrationId);
						Log.i(TAG, "request: " + request);
						byte[] outByte = request.getBytes();
						Log.i(TAG, "outByte: " + outByte.length);

						try {
						OutputStream out = conn.getOutputStream();
						Log.i(TAG, "out is create ");
						out.write(outByte);
						out.flush();
						out.close();
						Log.i(TAG, "code   " + conn.getResponseCode());
						response = conn.getResponseMessage();
						} finally {
							conn.disconnect();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.d(TAG, "response :" + response);
				if (response != null && response.equalsIgnoreCase("ok")) {
					isSaveC2DMInfo = true;
					Log.i(TAG,
							"Succeed to submit registrationID and device informaiton.");
				}
				// The flag is written even when it is false; commit writes it synchronously.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("saveC2DM", isSaveC2DMInfo);
				editor.commit();
			}
			return isSaveC2DMInfo;
		} else {
			return false;
		}
	}

	/**
	 * Builds the POST body for submitRegistrationIDInfo2RGH; subclasses can build it with
	 * generateRHGReg.
	 */
	public abstract String createRHGReg(Context context, String registrationId);

	/**
	 * Builds the TSMPushReq XML: a random session key encrypted under the
	 * master key, and a MAC over the registration ID with that session key.
	 */
	protected String generateRHGReg(Context context, String registrationId,
			String uid, String longitude, String latitude) throws Exception {
		String INIT_MAST_KEY = "404142434445464748494A4B4C4D4E4F";
		byte[] mast = ByteUtil.hexToByteArray(INIT_MAST_KEY);
		// nextInt(255) yields 0 to 254, so each random byte ranges from 0x00 to 0xFE.
		byte[] rnd = new byte[8];
		SecureRandom random = new SecureRandom();
		for (byte idx = 0; idx < 8; idx++) {
			rnd[idx] = (byte) random.nextInt(255);
		}
		byte[] encryptedMast = new byte[8];
		// The 8 random bytes are encrypted in a single DES-ECB block with mast as the key
		// material, so enNewMast is 16 hex characters.
		SecurityUtil.encryptDES_ECB_NoPadding(mast, rnd, 0, 8,
				encryptedMast, 0);
		String enNewMast = ByteUtil.byteArrayToHex(encryptedMast);

		// The same random bytes are also the MAC key, which ties en_mast_key to mac.
		byte[] key = rnd;
		byte[] macByte = calculateMac(registrationId.getBytes(), key);
		String mac = ByteUtil.byteArrayToHex(macByte);

		String meid = RetrievePhoneInfo.retrievePhoneMeid(context);

		String apk_pid = context.getPackageName();
		String tellno = RetrievePhoneInfo.retrievePhoneNum(context);

		String phoneMode = RetrievePhoneInfo.retrievePhoneModel();
		String manufacture = RetrievePhoneInfo.retrievePhoneManufacture();

		String version = "1.0.0";
		// Field values are concatenated without XML escaping, and release_time is always sent
		// empty.
		String TSMPushReq = "<TSMPushReq>" + "<version>" + version
				+ "</version>";
		TSMPushReq += "<apk_pid>" + apk_pid + "</apk_pid>";
		TSMPushReq += "<uid>" + uid + "</uid>";
		TSMPushReq += "<meid>" + meid + "</meid>";
		TSMPushReq += "<registration_id>" + registrationId
				+ "</registration_id>";
		TSMPushReq += "<tell_no>" + tellno + "</tell_no>";
		TSMPushReq += "<phone_mode>" + phoneMode + "</phone_mode>";
		TSMPushReq += "<Manufacture>" + manufacture + "</Manufacture>";
		TSMPushReq += "<release_time>" + "</release_time>";
		TSMPushReq += "<longitude>" + longitude + "</longitude>";
		TSMPushReq += "<latitude>" + latitude + "</latitude>";
		TSMPushReq += "<en_mast_key>" + enNewMast + "</en_mast_key>";
		TSMPushReq += "<mac>" + mac + "</mac>";
		TSMPushReq += "</TSMPushReq>";
		Log.d("C2DMBaseReceiver", "TSM C2DM request :" + TSMPushReq);
		return TSMPushReq;
	}

	// DES-CBC MAC: last 8 bytes of the padded data encrypted with a zero IV
	private static byte[] calculateMac(byte[] pan, byte[] mastKey) {
		// If an exception occurs, the method prints it and returns null instead of a MAC. Example:
		// if padding yields 24 bytes, CBC produces three blocks and the MAC is encrypted[16..23].
		byte[] init_vector = SecurityUtil.ZERO_8BYTES;
		byte[] mac = new byte[8];
		byte[] tmp = SecurityUtil.pad8LSB(pan, (short) 0, pan.length);
		byte[] encrypted = new byte[tmp.length];
		try {
			SecurityUtil.encryptDES_CBC_NoPadding(mastKey, init_vector, tmp, 0,
					tmp.length, encrypted, 0);
			System.arraycopy(encrypted, encrypted.length - 8, mac, 0, 8);

		} catch (Exception e) {
			e.printStackTrace();
			mac = null;
		}

		return mac;
	}

	/**
	 * "unregistered" takes precedence over "error". Any intent with neither extra is treated as a
	 * successful registration, even if registration_id is null.
	 */
	private void handleRegistration(final Context context, Intent intent) {
		String registrationId = intent
				.getStringExtra("registration_id");
		String error = intent
				.getStringExtra("error");
		String removed = intent
				.getStringExtra("unregistered");
		Log.v(TAG, "handleRegistration");
		Log.v(TAG, "dmControl: registrationId = " + registrationId
				+ ", error = " + error + ", removed = " + removed);

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "dmControl: registrationId = " + registrationId
					+ ", error = " + error + ", removed = " + removed);
		}

		if (removed != null) {
			// Remember we are unregistered
			C2DMHelper.clearRegistrationId(context);
			onUnregistered(context);
			return;
		} else if (error != null) {
			// we are not registered, can try again
			C2DMHelper.clearRegistrationId(context);
			// Registration failed
			Log.e(TAG, "Registration error " + error);
			onError(context, error);
			// Only this error is retried; any other error is just cleared and reported.
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				long backoff = C2DMHelper.getBackoff(context);

				Log.d(TAG, "Scheduling registration retry, backoff = "
						+ backoff);
				Intent retryIntent = new Intent(
						"com.google.android.c2dm.intent.RETRY");
				// The same action, request code and flags return the same PendingIntent, so a new
				// alarm replaces a pending retry instead of adding a second one.
				PendingIntent retryPIntent = PendingIntent.getBroadcast(context,
						0 /* request code */, retryIntent, 0 /* flags */);

				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// ELAPSED_REALTIME does not wake the device; the retry runs once the delay has
				// passed and the device is awake.
				am.set(AlarmManager.ELAPSED_REALTIME,
						SystemClock.elapsedRealtime() + backoff,
						retryPIntent);

				// Next retry should wait longer.
				backoff *= 2;
				// Example: a backoff of 30000 retries after 30 s and stores 60000 for the next
				// failure. No upper bound is applied here.
				C2DMHelper.setBackoff(context, backoff);
			}
		} else {
			try {
				// If storing the ID throws IOException, onRegistered is skipped and the error is
				// only logged.
				C2DMHelper.setRegistrationId(context, registrationId);
				Log.i(TAG, "Call registration callback");
				onRegistered(context, registrationId);
			} catch (IOException ex) {
				Log.e(TAG, "Registration error " + ex.getMessage());
			}

		}
	}

	/**
	 * Shared by every instance and created lazily on first use; each acquire in runIntentInService
	 * is matched by one release in onHandleIntent.
	 */
	private static PowerManager.WakeLock mWakeLock;

	/**
	 * Must start every intent this service handles, so that the release in onHandleIntent has a
	 * matching acquire. The target class is the package name plus ".C2DMReceiver": for package
	 * a.b, that is a.b.C2DMReceiver.
	 */
	protected static void runIntentInService(Context context, Intent intent) {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"C2DM_LIB");
		}
		mWakeLock.acquire();
		intent.setClassName(context, context.getPackageName()
				+ ".C2DMReceiver");
		context.startService(intent);
	}

	/**
	 * Processes the received intent in a background thread and releases the
	 * wake lock acquired in runIntentInService().
	 */
	@Override
	public final void onHandleIntent(Intent intent) {
		try {
			Log.v(TAG, "onNewIntent");
			Context context = getApplicationContext();

			// An intent with no action throws here, but the finally block still releases the lock.
			// Unknown actions do nothing.
			if (intent.getAction().equals(
					"com.google.android.c2dm.intent.REGISTRATION")) {
				handleRegistration(context, intent);
			} else if (intent
					.getAction()
					.equals("com.google.android.c2dm.intent.RECEIVE")) {
				Log.i("C2DMBaseReceiver", "Call Push Message callback");
				onMessage(context, intent);
			} else if (intent.getAction().equals(
					"com.google.android.c2dm.intent.RETRY")) {
				// Retry a registration
				C2DMHelper.register(context, senderId);
			}
		} finally {
			// Release the power lock, so phone can get back to sleep.
			// The lock is reference counted by default, so multiple 
			// messages are ok.

			// If the onMessage() needs to spawn a thread or do something else,
			// it should use it's own lock.
			mWakeLock.release();
		}

	}

	public static final String TAG = "C2DMBaseReceiver";

	private static final String INIT_MAST_KEY = "404142434445464748494A4B4C4D4E4F";

	// Sender id used for registration retries
	private final String senderId;

	private CellLocationManager locationManager;

}
