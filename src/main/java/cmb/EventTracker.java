package cmb;

import java.util.LinkedList;

/**
 * Keeps the latest request records (time, address, request) of the app; they go out with the next
 * login-configuration request (getTrackInfo) and are then dropped.
 */
public class EventTracker {

	private static final String TAG = "EventTracker";
	private static final int MAX_RECORDS = 20;

	private static final LinkedList<String> records = new LinkedList<String>();

	public static void record(String event) {
		AppUtils.logDebug(TAG, event);
		synchronized (records) {
			records.add(event == null ? "" : event);
			while (records.size() > MAX_RECORDS) {
				records.removeFirst();
			}
		}
	}

	/** The records kept so far, one per line; the list is emptied. */
	public static String getTrackInfo() {
		StringBuilder sb = new StringBuilder();
		synchronized (records) {
			for (String r : records) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(r);
			}
			records.clear();
		}
		return sb.toString();
	}
}
