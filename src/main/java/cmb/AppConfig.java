package cmb;

import android.content.Context;
import android.content.pm.PackageInfo;

import cmb.pb.R;

/**
 * The app's fixed settings. The backend address comes from the string resource
 * R.string.server_base_url and the version from the manifest, both read by load(Context) at start.
 */
public class AppConfig {

	/** The app version (manifest versionName). */
	public static String appVersion = "";
	/** Backend address; empty until load(Context) reads the setting. */
	public static String baseUrl = "";
	/** Path (below baseUrl) of the login configuration. */
	public static String loginConfigPath = "login/config";
	/** Path (below baseUrl) of the binary channel. */
	public static String channelPath = "";

	public static String clientId = "";
	public static String clientType = "";
	public static String clientName = "";
	public static String defaultAppId = "";
	public static String defaultGroup = "";
	public static String defaultServerId = "";
	public static String defaultLoginId = "";
	public static String[] defaultCustomerIds = new String[] { "", "", "", "" };
	public static String DEFAULT_ACCOUNT = "";
	public static String urlParam = "";
	public static String messageSuffix = "";
	public static String keyRoot = "";
	public static String[] EXCLUDED_SCRIPTS = new String[0];

	/** The login types (the login screen's tabs): cert, ykt, xyk, ywt. */
	public static final String[] tabTags = new String[] { "cert", "ykt", "xyk", "ywt" };
	/** Tab spec tags of the two tab frames. */
	public static final String[] tabIds = new String[] { "favorite", "life", "bank", "tool", "mine", "home" };
	/** Names of the credit card types on the login screen (LoginActivity sends index + 1; the fourth allows 16 characters). */
	public static String[] xykTypeNames = new String[] { "Type 1", "Type 2", "Type 3", "Type 4" };

	private static boolean loaded = false;

	/** Reads the settings: backend address from the R.string.server_base_url string, version from the manifest. */
	public static synchronized void load(Context context) {
		if (loaded || context == null) {
			return;
		}
		try {
			baseUrl = context.getString(R.string.server_base_url).trim();
		} catch (Exception e) {
		}
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (pi.versionName != null) {
				appVersion = pi.versionName;
			}
		} catch (Exception e) {
		}
		loaded = true;
	}
}
