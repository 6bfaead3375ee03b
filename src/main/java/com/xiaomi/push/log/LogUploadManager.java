/*
 * Process-wide singleton that runs log cleanup, packing and upload jobs one at a time from a
 * concurrent queue. scheduleRun posts a DelegatingTask to a lazily created TaskScheduler; that
 * task runs the queue head if its canRun allows, and the postProcess of LogPackTask and UploadTask
 * calls runNextTask to chain the next run or shut the scheduler down. A head that cannot run
 * stalls the queue until flush or enqueueArchive schedules again. trimQueue drops tasks from the
 * head when they are older than 48 hours or the queue holds more than 6.
 */
package com.xiaomi.push.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.channel.commonutils.file.StorageUtils;
import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.channel.commonutils.misc.TaskScheduler;
import com.xiaomi.channel.commonutils.network.NetworkUtils;
import com.xiaomi.smack.util.SmackUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadManager {
	/**
	 * Shared with DelegatingTask, LogPackTask and UploadTask, which peek, remove and add on it.
	 */
	final ConcurrentLinkedQueue<TimedTask> taskQueue;
	/**
	 * Null while no work is pending; created by ensureScheduler, shut down and dropped by
	 * releaseScheduler.
	 */
	private TaskScheduler scheduler;
	/**
	 * Replaced on every getInstance call, so tasks use the latest context passed in.
	 */
	Context context;
	private static final byte[] encodedBytes = {84, -44, -45, -64, 8, -55, 4, 15, 11, 9, 5, 2, 10, 20, -1, 5, 0, 24, 76, -30, -44, 15, 14, -2, 20, 8, 75, -77, 26, -11, 15};
	private static int decodeKey = 105;

	/**
	 * Yields count*9+10 chars, the first seed*67+47; each next one is the previous value minus the
	 * table byte plus 7, read from index shift+5 on.
	 */
	private static String decodeString(short shift, int count, int seed) {
		int value = seed * 67 + 47;
		int index = 0;
		int pos = (shift + 4);
		byte[] source = encodedBytes;
		int length = count * 9 + 10;
		byte[] out = new byte[length];
		if (source == null) {
			value = (pos - length + 7);
		}

		while (true) {
			pos++;
			out[index] = ((byte) value);
			if (++index == length) {
				return new String(out, 0);
			}
			value = (value - source[pos] + 7);
		}
	}

	private LogUploadManager(Context context) {
		this.taskQueue = new ConcurrentLinkedQueue<LogUploadManager.TimedTask>();
		this.context = context;
		// Queued first, so cleanOldLogs runs once when the singleton is created.
		taskQueue.add(new CleanupTask());
		scheduleRun(0);
	}

	private static LogUploadManager instance = null;

	public static LogUploadManager getInstance(Context context) {
		if (instance == null) {
			synchronized (LogUploadManager.class) {
				// Checked again under the class lock so concurrent first calls create one
				// instance.
				if (instance == null) instance = new LogUploadManager(context);
			}
		}
		instance.context = context;
		return instance;
	}

	/**
	 * tail is the delay in ms; a head that cannot run yet shuts the scheduler down instead of
	 * polling.
	 */
	void runNextTask(long tail) {
		TimedTask task = taskQueue.peek();
		if (task != null && task.canRun()) {
			scheduleRun(tail);
		} else {
			releaseScheduler();
		}
	}


	private void cleanOldLogs() {
		if (StorageUtils.isExternalStorageUnavailable() || StorageUtils.isExternalStorageBusy()) return;

		try {
			byte k1 = encodedBytes[14];
			byte k2 = encodedBytes[16];
			File uploadDir = new File(context.getExternalFilesDir(null) + decodeString(k1, k2, k2).intern());
			if (uploadDir.exists() && uploadDir.isDirectory()) {
				// listFiles gives null on an I/O error; the resulting NullPointerException is
				// caught below.
				File[] files = uploadDir.listFiles();
				for (File file : files) {
					// Deletes direct entries only; the result of delete is ignored.
					file.delete();
				}
			}
		} catch (NullPointerException ex) {
			return;
		}
	}

	private void scheduleRun(long headStart) {
		if (!taskQueue.isEmpty()) {
			ensureScheduler();
			scheduler.schedule(new DelegatingTask(this), headStart);
		} else {
			releaseScheduler();
		}
	}

	private void ensureScheduler() {
		if (scheduler == null) scheduler = new TaskScheduler(true);
	}

	private void releaseScheduler() {
		if (scheduler != null) {
			scheduler.shutdown();
			scheduler = null;
		}
	}

	private void trimQueue() {
		// Only the head is examined: with 8 queued tasks the two at the head are dropped even if
		// fresh, while an expired task behind a fresh head stays.
		while (!taskQueue.isEmpty() && (taskQueue.peek().isExpired() || taskQueue.size() > 6)) {
            byte k1 = encodedBytes[4];
            byte k2 = (byte) -encodedBytes[14];
			CommonLogger.log(decodeString(k1, k2, k2).intern());
			taskQueue.remove();
		}
	}

	/**
	 * Restarts a queue that stalled on a head that could not run.
	 */
	public void flush() {
		trimQueue();
		runNextTask(0);
	}

	public void enqueueArchive(String uploadUrl, String accountId, Date startDate, Date endDate, int maxBytes, boolean uploadOnWifiOnly) {
		taskQueue.add(new LogPackTask(this, maxBytes, startDate, endDate, uploadUrl, accountId, uploadOnWifiOnly));
		scheduleRun(0);
	}

	class CleanupTask extends TimedTask {
		CleanupTask() {
		}

		@Override
		public void process() {
			cleanOldLogs();
		}
	}

	class TimedTask extends TaskScheduler.Task {
		/**
		 * Creation time used by isExpired; 172800000 ms is 48 x 3600 x 1000.
		 */
		long createdAt = System.currentTimeMillis();

		@Override
		public void process() {
		}

		/**
		 * Lets a task run at once by default; UploadTask overrides it with a network check.
		 */
		public boolean canRun() {
			return true;
		}

		final boolean isExpired() {
			return System.currentTimeMillis() - createdAt > 172800000;
		}

	}
	class UploadTask extends TimedTask {
		String uploadUrl;
		String accountId;
		File file;
		/**
		 * Failed attempts; at 3 the task is not re-queued and its file is deleted.
		 */
		int retryCount;
		/**
		 * Set whenever process ends without an IOException, including when recordAttempt refused.
		 */
		boolean uploaded;
		boolean wifiOnly;

		UploadTask(String uploadUrl, String accountId, File file, boolean wifiOnly) {
			this.uploadUrl = uploadUrl;
			this.accountId = accountId;
			this.file = file;
			this.wifiOnly = wifiOnly;
		}

		private static final byte[] encodedBytes = {122, -125, -79, -99, 9, -6, 6, -5, 6, 55, -70, 11, -14, -6, 0, -3, 7, -17, 3, 2, 4, -11, 9, -6, 6, -16, -11, 2, -1, 7, -53, 19, -4, -13, -6, 9, -8, -1, 76, -81, -1, 76, -82, -7, -1, 82, -5, -5, 5, 10, 3, -5, 6, 55, -72, 9, -6, 6, -16, -3, 17, -14, -5};
		private static int decodeKey = 148;

		/**
		 * Yields 21-trim chars, the first shift+74; each next one is the previous value minus the
		 * table byte and 2, read from index 51-start on.
		 */
		private static String decodeString(short shift, byte start, byte trim) {
			byte[] source = encodedBytes;
			int index = -1;
			int pos = 51 - start;
			int value = (shift + 74);
			int length = (21 - trim);
			byte[] str = new byte[length];
			int last = length - 1;

			if (source == null) {
				int previous = pos;
				pos++;
				value = previous + -value - 2;
			}
			while (true) {
				index++;
				str[index] = ((byte) value);
				if (index == last) {
					return new String(str, 0).intern();
				}
				byte step = source[pos];
				pos++;
				value = value + -step - 2;
			}
		}

		/**
		 * Rate limit kept in shared preferences as a JSON record of a window start time and a
		 * count; an absent or unreadable record starts a fresh window. Within 86400000 ms (24
		 * hours) of the window start, a stored count above 10 refuses; otherwise the count rises
		 * by one. Example: stored 10 allows and stores 11, so the next call in that window returns
		 * false.
		 */
		private boolean recordAttempt() {
            byte k1 = encodedBytes[14];
            byte k2 = encodedBytes[36];
			SharedPreferences prefs = context.getSharedPreferences(decodeString((short) 34, k1, (byte) -k2), 0);
            byte k3 = encodedBytes[11];
			String record = prefs.getString(decodeString((short) 34, (byte) 44, k3), "");
			long now = System.currentTimeMillis();
			int attempts = 0;
			try {
				JSONObject recordObj = new JSONObject(record);
				now = recordObj.getLong(decodeString((short) 42, (byte) 47, encodedBytes[60]));
				attempts = recordObj.getInt(decodeString((short) 42, (byte) 29, (byte) -encodedBytes[25]));
			} catch (JSONException e) {
			}
			if (System.currentTimeMillis() - now < 86400000) {
				if (attempts > 10) return false;
			} else {
				now = System.currentTimeMillis();
				attempts = 0;
			}
			JSONObject retry = new JSONObject();
			try {
				retry.put((decodeString((short) 42, (byte) 47, encodedBytes[60])), now);
				retry.put(decodeString((short) 42, (byte) 29, (byte) -encodedBytes[25]), attempts + 1);
				prefs.edit().putString(decodeString((short) 34, (byte) 44, encodedBytes[11]), retry.toString()).commit();
			} catch (JSONException e) {
                byte k = encodedBytes[14];
				// A failure to store the record is only logged; the attempt is still allowed.
				CommonLogger.log(decodeString(k, (byte) (k | 25), k) + e.getMessage());
			}
			return true;
		}

		@Override
		public void process() {
			try {
				// When refused, nothing is sent, yet uploaded is still set, so postProcess deletes
				// the file.
				if (recordAttempt()) {
					HashMap<String, String> params = new HashMap<String, String>();
                    byte k = encodedBytes[19];
                    params.put(decodeString((short) 43, k, (byte) (k | 16)), SmackUtils.getDeviceId());
                    params.put(decodeString((short) 42, (byte) 33, (byte) -encodedBytes[25]), accountId);
                    params.put(decodeString((short) 36, (byte) 35, (byte) (encodedBytes[31] - 1)), NetworkUtils.getNetworkName(context));
					String t = decodeString((short) 28,encodedBytes[48], encodedBytes[60]);
					// The parameter values are the device id, accountId and network name; their
					// keys come from decodeString.
					NetworkUtils.uploadFile(uploadUrl, params, file, t);
				}
				uploaded = true;
			} catch (IOException ex) {
				// uploaded stays false, so postProcess counts a failure.
				return;
			}
		}

		@Override
		public void postProcess() {
			if (!uploaded) {
				retryCount++;
				// Re-added at the tail, behind any tasks queued meanwhile.
				if (retryCount < 3) taskQueue.add(this);
			}

			if (uploaded || retryCount >= 3) file.delete();

			// Delay of (1 << retryCount) seconds: 1000 ms with no failures, then 2000, 4000 or
			// 8000 ms after one, two or three; it applies to whichever task is now at the head.
			runNextTask((1 << retryCount) * 1000);
		}

		@Override
		public boolean canRun() {
			// Always allowed on Wi-Fi. On any other connection it runs only when wifiOnly is false.
			return NetworkUtils.isWifiConnected(context) || !wifiOnly && NetworkUtils.isConnected(context);
		}

	}
}
