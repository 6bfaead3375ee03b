/*
 * Queued job that builds a log archive for a date range and passes it on for upload. process
 * creates an output directory under external files storage and runs a LogArchiver capped at
 * maxBytes. postProcess then queues an UploadTask with the same URL, account and Wi-Fi rule when a
 * file was produced, and always advances the owner's queue.
 */
package com.xiaomi.push.log;

import com.xiaomi.channel.commonutils.file.StorageUtils;

import java.io.File;
import java.util.Date;

// 把Log打成Archive文件，并加入上传队列
class LogPackTask extends LogUploadManager.TimedTask {

	final LogUploadManager owner;
	final int maxBytes;
	final Date startDate;
	final Date endDate;
	final String uploadUrl;
	final String accountId;
	final boolean wifiOnly;
	/**
	 * Set by process; null when archiving was skipped or produced nothing.
	 */
	File archiveFile;
	private static final byte[] encodedBytes = {105, 125, -106, 61, 28, -35, 24, 35, 31, 29, 25, 22, 30};
	private static int decodeKey = 29;
	/**
	 * Yields count*2+10 chars, starting at 47-seed*2; each next one is the previous value minus
	 * the table byte plus 27, read from index shift*2+4 on.
	 */
	private static String decodeString(short shift, int count, short seed) {
		int value = 47- seed * 2;
		int pos = (shift * 2 + 4);
		byte[] source = encodedBytes;
		int length = (count * 2 + 10);
		byte[] out = new byte[length];



		int last = length - 1;
		if (source == null) {
			value = last - pos + 27;
			++pos;
		}

		String result = null;
		for (int index = 0; index < length; ++index) {
			out[index] = ((byte) value);
			if (index == last) {
				result = new String(out, 0);
				break;
			}
			value = value - source[pos] + 27;
			++pos;
		}

		return result;
	}

	LogPackTask(LogUploadManager owner, int size, Date start, Date end, String url, String accountId, boolean wifiOnly) {
		// The qualified super call gives the inner TimedTask its enclosing LogUploadManager.
		owner.super();
		this.owner = owner;
		maxBytes = size;
		startDate = start;
		endDate = end;
		uploadUrl = url;
		this.accountId = accountId;
		this.wifiOnly = wifiOnly;
	}

	@Override
	public void process() {
		if (!StorageUtils.isExternalStorageWritable()) return;
		try {
			File outputDir = new File(owner.context.getExternalFilesDir(null) + decodeString((short) 0, 0, (short) 0).intern());
			outputDir.mkdirs();
			if (outputDir.isDirectory()) {
				LogArchiver archiver = new LogArchiver();
				archiver.setMaxBytes(maxBytes);
				archiveFile = archiver.archive(owner.context, startDate, endDate, outputDir);
			}
		} catch (NullPointerException ex) {
			// archiveFile stays null here, so postProcess queues no upload.
			return;
		}
	}

	@Override
	public void postProcess() {
		if (archiveFile != null && archiveFile.exists()) owner.taskQueue.add(owner.new UploadTask(uploadUrl, accountId, archiveFile, wifiOnly));

		owner.runNextTask(0);
	}

}
