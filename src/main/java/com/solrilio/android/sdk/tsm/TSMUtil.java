package com.solrilio.android.sdk.tsm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.solrilio.android.sdk.se.SEConnection;

import java.io.IOException;
import java.util.List;

/** Helpers around the TSM service APK and the applets on the SE. */
public class TSMUtil {

	static final String TSM_SERVICE_PACKAGE = "com.solrilio.android.sei20.tsm.service";
	static final String[] SE_SERVICE_PACKAGES = { "org.simalliance.openmobileapi.service", "com.ralvelor.nfceeapi.service",
			TSM_SERVICE_PACKAGE };

	/**
	 * True when the applet of the AID (hex) answers its selection over the connection with 9000, or
	 * with 6283 (the applet is there but locked).
	 */
	public static boolean isInstanceExisted(SEConnection connection, String aidHex) {
		if (connection == null || aidHex == null) {
			return false;
		}
		int n = aidHex.length() / 2;
		byte[] select = new byte[n + 6];
		select[1] = (byte) 0xA4;
		select[2] = 0x04;
		select[4] = (byte) n;
		for (int i = 0; i < n; i++) {
			select[5 + i] = (byte) Integer.parseInt(aidHex.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] rsp = connection.exchange(select);
		return rsp != null && rsp.length >= 2 && (rsp[rsp.length - 2] == (byte) 0x90 && rsp[rsp.length - 1] == 0x00
				|| rsp[rsp.length - 2] == 0x62 && rsp[rsp.length - 1] == (byte) 0x83);
	}

	/** Installs the TSM service APK at the path with the package manager's shell command; true when it said so. */
	public static boolean installRHGTSMServiceAPK(String apkPath) throws IOException, InterruptedException {
		Process p = new ProcessBuilder("pm", "install", "-r", apkPath).redirectErrorStream(true).start();
		return p.waitFor() == 0;
	}

	/** True when one of the services that reach the SE (Open Mobile API, NXP's, the TSM service) is installed. */
	public static boolean isSESupported(Context context) {
		for (String pkg : SE_SERVICE_PACKAGES) {
			if (isInstalled(context, pkg)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTSMServiceAPKExist(Context context) {
		return isInstalled(context, TSM_SERVICE_PACKAGE);
	}

	private static boolean isInstalled(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The intent made explicit for the one installed service that handles it; the intent itself when
	 * none or more than one does (binding it then fails as Android refuses implicit service intents).
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(implicitIntent, 0);
		if (found == null || found.size() != 1) {
			return implicitIntent;
		}
		ResolveInfo info = found.get(0);
		Intent explicit = new Intent(implicitIntent);
		explicit.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
		return explicit;
	}
}
