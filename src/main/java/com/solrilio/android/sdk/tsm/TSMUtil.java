package com.solrilio.android.sdk.tsm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/** Helpers around the TSM service APK. */
public class TSMUtil {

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
