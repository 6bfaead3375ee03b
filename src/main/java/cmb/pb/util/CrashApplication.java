/*
 * Runs as the app's Application object: on creation it starts an SDK, builds a Baidu location
 * client wired to an inner listener, and records itself as the shared instance. requestLocation
 * starts the client when needed and then polls a static slot that the listener fills, every 100 ms
 * for up to 60 s, returning the newest fix or one cached within five minutes. It also holds state
 * the rest of the app shares: config and result XML elements parsed lazily from PrefStore, a
 * capture AppState, a cached info string, a log buffer and a tag.
 */
package cmb.pb.util;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import cmb.AppState;
import cmb.AppUtils;
import cmb.PrefStore;
import cmb.SdkInitializer;
import cmb.StringDecoder;
import cmb.XmlUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.dom4j.Element;

public class CrashApplication extends Application {

	/**
	 * Empty means getCachedInfo rebuilds the value from AppState on its next call.
	 */
	private static String cachedInfo = "";

	public static LocationClient locationClient = null;
	
	/**
	 * Hand-off slot: the listener writes each new fix here, and requestLocation takes it and
	 * clears it, so every call waits for a fresh delivery.
	 */
	private static Location pendingLocation = null;
	/**
	 * Last fix handed out and when it was taken; together they serve as a fallback for 300000 ms
	 * after a timeout.
	 */
	private static Location cachedLocation = null;
	private static long lastLocationTime = 0;
	/**
	 * Upper bound for the polling loop in requestLocation.
	 */
	private static long locationTimeoutMillis = 60000;
	
	private static CrashApplication instance = null;
	public MyLocationListenner locationListener = new MyLocationListenner();

	private Element configElement = null;

	private Element resultElement = null;

	private StringBuilder logBuffer = null;

	private String tag = null;

	private AppState captureConfig = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		SdkInitializer.getInstance().init(getApplicationContext());

		// The listener is registered before any request, so every fix the client reports reaches
		// pendingLocation.
		locationClient = new LocationClient(getApplicationContext());
		locationClient.m(locationListener);

		// Set here so getInstance returns the object the framework created rather than building
		// one.
		instance = this;
		logBuffer = new StringBuilder();
	}

	public Location requestLocation(Context context) {
		try {
			// Rebuilds the client if onCreate has not run or the field was cleared.
			if (locationClient == null) {
				locationClient = new LocationClient(context.getApplicationContext());
				locationClient.m(locationListener);
			}

			// configureClient and r() run only when l() returns false.
			if (!locationClient.l()) {
				configureClient();
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				locationClient.r();
			}

			long startTime = System.currentTimeMillis();
			long elapsedTime = 0;

			// Poll for a fix delivered by the listener until the timeout expires
			while (elapsedTime < locationTimeoutMillis) {
				if (pendingLocation != null) {
					cachedLocation = pendingLocation;
					lastLocationTime = System.currentTimeMillis();
					pendingLocation = null;
					
					if (locationClient != null && locationClient.l()) {
						locationClient.n();
					}
					
					return cachedLocation;
				}

				// At 100 ms per pass, the 60000 ms timeout allows about 600 checks before giving
				// up.
				Thread.sleep(100);
				elapsedTime = System.currentTimeMillis() - startTime;
			}

			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

			// Fall back to a fix obtained within the last five minutes
			if (cachedLocation != null && System.currentTimeMillis() - lastLocationTime < 300000) {
				return cachedLocation;
			}

			return null;

		} catch (Exception e) {
			return null;
		} finally {
			// This runs on every exit, including after the success path; l() is checked again, so
			// n() is called only while l() still returns true.
			if (locationClient != null && locationClient.l()) {
				locationClient.n();
			}
		}
	}

	/**
	 * Uses the static client, so it must run after locationClient is non-null, as requestLocation
	 * ensures.
	 */
	private static void configureClient() {
		LocationClientOption option = new LocationClientOption();

		option.w(true);
		option.u(StringDecoder.toString(""));
		option.g(StringDecoder.toString(""));
		option.n(5000);
		option.v(true);
		option.a(5);
		option.w(1000.f);
		option.q(true);
		option.o(1);

		locationClient.y(option);
	}

	/**
	 * An instance built here has had no onCreate call, so its logBuffer starts null; that is why
	 * the log methods check for null.
	 */
	public static CrashApplication getInstance() {
	    if (instance == null) {
	        AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
	        instance = new CrashApplication();
	    }
		
        return instance;
	}

	public AppState getCaptureConfig() {
		if (captureConfig == null) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			captureConfig = new AppState();
		}
		
		return captureConfig;
	}

	public void setCaptureConfig(AppState captureConfig) {
		this.captureConfig = captureConfig;
	}

	/**
	 * Parsed on first use; if parsing throws, the field stays null and the next call tries again.
	 */
	public Element getConfigElement() throws Exception {
		if (configElement == null) {
			configElement = XmlUtils.parse(PrefStore.getInstance().getString(StringDecoder.toString("")));
		}

		return configElement;
	}

	public void setConfigElement(Element configElement) {
		this.configElement = configElement;
	}

	public Element getResultElement() throws Exception {
		if (resultElement == null) {
			resultElement = XmlUtils.parse(PrefStore.getInstance().getString(StringDecoder.toString("")));
		}

		return resultElement;
	}

	public void setResultElement(Element resultElement) {
		this.resultElement = resultElement;
		// The same element is also stored in the AppState singleton's initData, so both refer to
		// one object.
		AppState.getInstance().initData = resultElement;
	}

	public String getCachedInfo() {
		// Rebuilt whenever the value is empty, so setCachedInfo("") forces a fresh conversion on
		// the next get.
		if (AppUtils.isEmpty(cachedInfo)) {
			cachedInfo = AppUtils.convert(AppState.getInstance().info);
		}

		return cachedInfo;
	}

	public void setCachedInfo(String encryptedData) {
		cachedInfo = encryptedData;
	}

	public String getLogText() {
		return logBuffer != null ? logBuffer.toString() : null;
	}

	public void setLogText(String logContent) {
		if (logBuffer == null) {
			logBuffer = new StringBuilder();
		}
		
		// Clearing before appending makes this a replace, unlike appendLogText.
		logBuffer.setLength(0);
		logBuffer.append(logContent);
	}

	public void appendLogText(String logContent) {
		if (logBuffer == null) {
			logBuffer = new StringBuilder();
		}
		
		logBuffer.append(logContent);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

			// A null delivery is ignored, and any fix still waiting in pendingLocation is kept.
			if (location != null) {
				AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(location.a()).toString());
				AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(location.y()).toString());

				// The value of a() becomes the latitude and y() the longitude; the time is the
				// device clock at receipt.
				Location newLocation = new Location(StringDecoder.toString(""));
				newLocation.setLatitude(location.a());
				newLocation.setLongitude(location.y());
				newLocation.setTime(System.currentTimeMillis());
				pendingLocation = newLocation;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
