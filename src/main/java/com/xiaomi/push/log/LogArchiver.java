/*
 * Gathers log text for a date range into one zip. archive picks the source files by package name,
 * checks that the source directory exists and that the target zip is new, then has setDateRange
 * turn both dates into string keys. writeArchive writes a device header and streams each source
 * through copyMatchingLines, which keeps the text whose keys fall between startKey and endKey and
 * stops near maxBytes. The temporary text file is zipped and deleted. sourceFiles, started and
 * writtenBytes persist on the instance, so one instance serves one archive run.
 */
package com.xiaomi.push.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.xiaomi.channel.commonutils.file.FileUtils;
import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.smack.util.SmackUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 往Archive文件里写数据，并压缩成zip
class LogArchiver {

	/**
	 * Holds existing files only, in the order added; their kept text is concatenated in this
	 * order.
	 */
	private ArrayList<File> sourceFiles = new ArrayList<File>();
	/**
	 * Cap on characters counted by copyMatchingLines, 2097152 (2 MiB) by default; setMaxBytes
	 * replaces it unless given 0.
	 */
	private int maxBytes = 2097152;
	private String startKey;
	private String endKey;
	/**
	 * Characters copied across all sources of a run; reset only in writeArchive, after the header.
	 */
	private int writtenBytes;
	/**
	 * Never cleared, so once one source reaches startKey, every later source is copied from its
	 * beginning.
	 */
	private boolean started;
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(18, 111, (short) LogArchiver.encodedBytes[2]));
	private static final byte[] encodedBytes = {62, -21, 114, 34, -4, 7, 12, 25, -91, 16, -8, 79, -68, -13, -5, -2, 83, -30, 28, 26, -77, -3, 6, 70, -27, 10, -7, 12, 55, -63, -4, 7, -77, 16, -8, 10, -7, 12, 55, -63, -4, 7, 56, -3, -4, 7, 12, 25, -71, -4, -4, -9, 14, -14, 81, -68, -13, -5, -2, 83, -30, 28, -4, 7, 56, -71, -5, 3, -4, 7, 53, 2, -71, -5, 3, -4, 7, 12, 25, -71, -4, -4, -9, 14, -14, 81, -70, -14, -1, 2, -4, 81, -30, 28, 26, -80, -5, 82, -27, -3, 10, -2, -8, 75, -27, -13, 1, 62, -75, 14, 7, -15, 1, 3, 58, -75, 10, -7, 12, -1, -1, -1, 75, -33, -1, 31, -56, -1, 67, -41, -1, 13, -52, -1, 50, -58, -1, -9, -24, 70, -74, 79, -48, -9, -24, 72, -76, 79, -48, -9, -24, 72, -76, 92, -61, -9, -24, 72, -76, 66, -35, -9, -24, 72, -76, 66, -35, -9, -24, 72, -76, -4, 7, 54, 1, -71, -5, 3, -31, -29, 24, -38, 1, 10, 27, -36, 7, 26, -84, 14, -8, 74, -27, 26, -86, 11, 4, 67, -27};
	private static int decodeKey = 140;

	/**
	 * Builds count+1 chars: the first is seed+10, and each next one is the previous value minus
	 * the table byte and 1, reading the table from index shift+5 onward.
	 */
	private static String decodeString(int count, int seed, short shift) {
		int value = seed + 10;
		byte[] source = encodedBytes;
		int index = -1;
		int pos = shift + 4;
		int length = count + 1;
		byte[] out = new byte[length];
		int last = length - 1;
		if (source == null) {
			value = last - value - 1;
		}
		while (true) {
			index++;
			out[index] = ((byte) value);
			pos++;
			if (index == last) {
				// The (byte[], int) String constructor puts each byte in a char's low half with a
				// zero high byte; intern lets repeated calls share one instance.
				return new String(out, 0).intern();
			}
			value = value - source[pos] - 1;
		}
	}

	// Copies the log text between startKey and endKey; stops once more than maxBytes were written
	private void copyMatchingLines(BufferedReader sourceReader, BufferedWriter destWriter, Pattern pattern) throws IOException {
		int read;
		int head;
		char[] buffer = new char[4096];
		int headIndex = 0;
		read = sourceReader.read(buffer);
		while (read != -1 && headIndex != 1) {
			String chunk = new String(buffer, 0, read);
			Matcher matcher = pattern.matcher(chunk);
			head = 0;
			int tailIndex = 0;
			// Each match is taken as the start of a key of startKey's length; String.compareTo
			// makes the range test lexicographic.
			while (head < read && matcher.find(head)) {
				int matchStart = matcher.start();
				head = matchStart + startKey.length();
				String text = chunk.substring(matchStart, head);
				if (!started) {
					if (text.compareTo(startKey) >= 0) {
						started = true;
						// Copying starts at the first match at or after startKey. Text before it
						// in this chunk is dropped; that match is checked against endKey too.
						tailIndex = matchStart;
					}
				}
				if (started && text.compareTo(endKey) > 0) {
					headIndex = 1;
					// Cutting read at the match makes the write below end just before the first
					// line past endKey.
					read = matchStart;
					break;
				}
				// Resuming at the line's newline means at most one key per line is examined.
				int lf = chunk.indexOf('\n', matchStart);
				if (lf != -1) head = lf;
				else head = matchStart + startKey.length();
			}
			if (started) {
				// tailIndex is the copy start in the chunk where copying began and 0 in later
				// chunks; e.g. read 4096 and tailIndex 1000 write 3096 chars.
				head = read - tailIndex;
				writtenBytes += head;
				if (headIndex != 0) {
					destWriter.write(buffer, tailIndex, head);
					return;
				}
				destWriter.write(buffer, tailIndex, head);
				// The cap is checked only after a whole chunk, so output may pass maxBytes by up
				// to 4095 chars; this ends the current source only, and each later source still
				// adds one chunk before the same check.
				if (writtenBytes > maxBytes) return;
			}
			read = sourceReader.read(buffer);
		}
	}

	private void writeArchive(File targetFile) {
		decodeString((byte) encodedBytes[3], (byte) encodedBytes[97], (short) (decodeKey & 1015));
		Pattern pattern = Pattern.compile(decodeString((byte) encodedBytes[3], encodedBytes[97], (short) (decodeKey & 1015)));
		BufferedWriter writer = null;
		BufferedReader reader = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile)));
			StringBuilder sb = new StringBuilder();
			// The header holds decoded strings with the device model, build incremental, device
			// id, default locale and the constant 5.
			sb.append(decodeString((byte) encodedBytes[22], 99, (short) 94)).append(Build.MODEL);
			sb.append(decodeString((byte) -encodedBytes[14], encodedBytes[134] - 1, (short) 89)).append(Build.VERSION.INCREMENTAL);
			sb.append(decodeString((byte) encodedBytes[22], encodedBytes[134] - 1, (short) (decodeKey | 48))).append(SmackUtils.getDeviceId());
			sb.append(decodeString((byte) encodedBytes[22], encodedBytes[134] - 1, (short) encodedBytes[52])).append(Locale.getDefault().toString());
			sb.append(decodeString((byte) encodedBytes[22], encodedBytes[134] - 1, (short) 182)).append(5);
			sb.append(decodeString((byte) (encodedBytes[106] - 1), (byte) (encodedBytes[106] - 1), (short) encodedBytes[52]));
			writer.write(sb.toString());
			// Reset after the header, so the header does not count toward maxBytes.
			writtenBytes = 0;
			for (File sourceFile : sourceFiles) {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile)));
				copyMatchingLines(reader, writer, pattern);
				// If copyMatchingLines throws, this close is skipped and the finally block closes
				// the last opened reader.
				reader.close();
			}
		} catch (FileNotFoundException ex) {
			// Errors are only logged; whatever was written stays in the target, and archive zips
			// it if the file exists.
			CommonLogger.log(decodeString(19, encodedBytes[159], (short) encodedBytes[23]) + ex.getMessage());
		} catch (IOException ex2) {
			CommonLogger.log(decodeString(19, encodedBytes[159], (short) encodedBytes[23]) + ex2.getMessage());
		} finally {
			FileUtils.closeQuietly(writer);
			FileUtils.closeQuietly(reader);
		}
	}

	LogArchiver addSource(File file) {
		// A missing file is ignored, so a run can end with no sources and only the header.
		if (file.exists()) sourceFiles.add(file);
		return this;
	}

	LogArchiver setDateRange(Date startDate, Date endDate) {
		// Swapped so that startKey never sorts after endKey when the start date is later than the
		// end date.
		if (startDate.after(endDate)) {
			startKey = dateFormat.format(endDate);
			endKey = dateFormat.format(startDate);
		} else {
			startKey = dateFormat.format(startDate);
			endKey = dateFormat.format(endDate);
		}
		return this;
	}

	File archive(Context context, Date startDate, Date endDate, File outputDir) {
		File sourceRoot;
		// The package-name test chooses internal storage sources in filesDir or sources inside an
		// external sourceRoot; both branches build sourceRoot as that root plus logDirSuffix.
		if (decodeString((byte) encodedBytes[52], 89, (short) 100).equalsIgnoreCase(context.getPackageName())) {
			File filesDir = context.getFilesDir();
			addSource(new File(filesDir, decodeString(-encodedBytes[51], 110, (short) (-encodedBytes[17]))));
			addSource(new File(filesDir, decodeString(encodedBytes[5], 110, (short) 20)));
			sourceRoot = new File(context.getFilesDir() + logDirSuffix);
		} else {
			sourceRoot = new File(context.getExternalFilesDir(null) + logDirSuffix);
			addSource(new File(sourceRoot, decodeString(encodedBytes[5], 98, (short) 166)));
			addSource(new File(sourceRoot, decodeString(encodedBytes[5], 98, (short) (-encodedBytes[29]))));
		}

		// Null when that directory is absent, even if the added files exist.
		if (!sourceRoot.isDirectory()) return null;
		// Built from the millis as passed, before any swap, so the same range given in reverse
		// order gets a different name.
		File archiveName = new File(outputDir, startDate.getTime() + decodeString((byte) (encodedBytes[106] - 1), (byte) (-encodedBytes[160]), (short) encodedBytes[52]) + endDate.getTime() + decodeString((byte) encodedBytes[67], -encodedBytes[185], (short) encodedBytes[184]));
		// An existing archive is not rebuilt; null tells the caller there is nothing new to
		// upload.
		if (archiveName.exists()) return null;
		// Must precede writeArchive, which compares against startKey and endKey.
		setDateRange(startDate, endDate);
		long start = System.currentTimeMillis();
		// Fixed temporary name in outputDir, overwritten by each run and deleted after zipping.
		File tmpArchive = new File(outputDir, decodeString((byte) encodedBytes[22],98, (short) (encodedBytes[114] - 1)));
		writeArchive(tmpArchive);
		CommonLogger.log(decodeString(18, encodedBytes[159], (short) 39) + (System.currentTimeMillis() - start));
		if (tmpArchive.exists()) {
			long end = System.currentTimeMillis();
			FileUtils.zipFile(archiveName, tmpArchive);
			CommonLogger.log(decodeString(-encodedBytes[111], encodedBytes[159], (short) encodedBytes[88]) + (System.currentTimeMillis() - end));
			tmpArchive.delete();
			if (archiveName.exists()) return archiveName;
		}
		return null;
	}

	void setMaxBytes(int target) {
		if (target != 0) maxBytes = target;
	}

	/**
	 * Must stay below the encodedBytes declaration: static fields initialise in textual order and
	 * decodeString reads that table.
	 */
	private static String logDirSuffix = decodeString((byte) -LogArchiver.encodedBytes[51], 37, (short) 173);

}
