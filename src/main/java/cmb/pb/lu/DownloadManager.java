/*
 * Runs file downloads one at a time on background threads and gives up on a key after MAX_RETRIES
 * attempts. enqueue skips a key already waiting and starts a thread that polls the shared busy
 * flag every 200 ms before calling downloadWithRetry. That method skips keys in activeDownloads
 * and counts each attempt per key in retryCounts. Nothing here resets the counts.
 */
package cmb.pb.lu;

import cmb.AppUtils;
import cmb.StringDecoder;

import java.util.Hashtable;

/**
 * <p>
 * Class: DownloadManager
 * </p>
 * <p>
 * Description: 列队依次下载文件, 带循环次数限制
 * </p>
 */
public class DownloadManager {
	
	public static final int MAX_RETRIES = 5;

	public static Hashtable<String, String> activeDownloads = new Hashtable<String, String>();
	public static Hashtable<String, Integer> retryCounts = new Hashtable<String, Integer>();

	public static boolean busy = false;
	public static Hashtable<String, String> pendingKeys = new Hashtable<String, String>();

	public static synchronized void downloadWithRetry(String key) {
		Integer count = retryCounts.get(key);
		if (count != null) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + count + StringDecoder.toString("") + (count >= MAX_RETRIES));
			if (count >= MAX_RETRIES) {
				return;
			}
		} else {
			count = 0;
		}

		if (activeDownloads.containsKey(key)) return;

		activeDownloads.put(key, "");
		PBCommonLoginFunc.downloadFile(key, new StringBuffer());
		activeDownloads.remove(key);
		// Each call that reaches the download counts as an attempt, whatever downloadFile did.
		count++;
		retryCounts.put(key, count);
	}

	public static void enqueue(final String key) {
		if (pendingKeys.containsKey(key)) return;
		pendingKeys.put(key, "");
		new Thread() {
			public void run() {
				// wait until no other download runs
				while (busy) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				busy = true;
				pendingKeys.remove(key);
				try {
					downloadWithRetry(key);
				} catch (Exception e) {
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
				}
				busy = false;
			}
		}.start();
	}
}
