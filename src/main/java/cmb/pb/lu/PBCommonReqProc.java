/*
 * Builds a form-style parameter list for a server event, posts it, and returns the response body
 * as text. requestWithParams first adds a fixed set of client fields: the session token when
 * addToken is set, then the client id, device id, cached info, tracker info and two stored
 * preferences with fallbacks. It then appends caller-supplied name/value pairs from the args
 * array, records the event through EventTracker, and posts through the shared HttpClient2
 * instance. request is the common entry point; it reads the caller pairs from index 2 and always
 * includes the token.
 */
package cmb.pb.lu;

import cmb.pb.util.CrashApplication;
import cmb.AppConfig;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.EventTracker;
import cmb.AppUtils;
import cmb.HttpClient2;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PBCommonReqProc {
	/**
	 * Indexes 0 and 1 of args are skipped by this default, so the name list is expected at
	 * args[2].
	 */
	public static String request(String eventName, Object[] args) throws Exception {
		return requestWithParams(eventName, args, 2, true);
	}

	public static String requestWithParams(String eventName, Object[] args, int paramStart, boolean addToken) throws Exception {
		String r;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (addToken) params.add(new BasicNameValuePair(StringDecoder.toString(""), AppState.getInstance().token));
		params.add(new BasicNameValuePair(StringDecoder.toString(""), AppConfig.clientId));
		params.add(new BasicNameValuePair(StringDecoder.toString(""), AppUtils.getDeviceId()));
		String cachedVersion;
		{
			CrashApplication app = CrashApplication.getInstance();
			cachedVersion = app.getCachedInfo();
		}
		params.add(new BasicNameValuePair(StringDecoder.toString(""), cachedVersion));
		{
			String trackerInfo = EventTracker.getTrackInfo();
			params.add(new BasicNameValuePair(StringDecoder.toString(""), trackerInfo));
		}
		String someParam1;
		// A failed preference lookup and an empty result both fall back to a default, so this
		// parameter is always present in the list.
		try { someParam1 = PrefStore.getInstance().getString(StringDecoder.toString("")); }
		catch (Exception ignore) { someParam1 = StringDecoder.toString(""); }
		if (AppUtils.isEmpty(someParam1)) someParam1 = StringDecoder.toString("");
		params.add(new BasicNameValuePair(StringDecoder.toString(""), someParam1));
		String sResId;
		try { sResId = PrefStore.getInstance().getString(StringDecoder.toString("")); }
		catch (Exception ignore) { sResId = StringDecoder.toString(""); }
		if (AppUtils.isEmpty(sResId)) sResId = StringDecoder.toString("");
		params.add(new BasicNameValuePair(StringDecoder.toString(""), sResId));
		// args[paramStart] holds the parameter names and the values follow in order. For example,
		// with paramStart 2 and four names, args needs at least 7 entries, with indexes 3 to 6
		// supplying the values; otherwise no caller pairs are added at all.
		if (args.length >= paramStart + 1) {
			String names = (String)args[paramStart];
			// A blank name list is treated as a caller error and raises an exception instead of
			// being skipped.
			if (names.trim().length() <= 0) throw new Exception(StringDecoder.toString(""));
			StringTokenizer tkzr = new StringTokenizer(names, "");
			// only add the named values when enough arguments follow the name list
			if (args.length >= paramStart + 1 + tkzr.countTokens()) {
				int ai = paramStart + 1;
				while (tkzr.hasMoreTokens()) {
					String varName = tkzr.nextToken();
					String arg = (String)args[ai++];
					// Null values become empty strings and other values are trimmed before they
					// are sent.
					String varValue = (arg == null ? "" : arg.trim());
					params.add(new BasicNameValuePair(varName, varValue));
				}
			}
		}
		
		EventTracker.record(StringDecoder.toString("") + AppUtils.getTimestamp() + StringDecoder.toString("") + eventName + StringDecoder.toString("") + params.toString());
		byte[] response = HttpClient2.getInstance().post(eventName, params);
		// A null body from the client is passed through as null rather than turned into an empty
		// string, so callers must check for it.
		if (response == null) {
			return null;
		}
		r = new String(response, StringDecoder.toString(""));
		
		return r;
	}
}
