/*
 * Downloads a network URL to a temporary file and starts an activity to open it. openFile first
 * calls downloadToTemp, which checks the URL, copies the response body into a temp file named from
 * the URL, and returns that file. openFile then takes the file's extension and compares it with a
 * fixed set of strings to choose the type passed to setDataAndType, and starts the intent. Every
 * literal string comes from decodeString over encodedTable. Any failure inside downloadToTemp,
 * checked or not, propagates unchanged through sneakyThrow.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class FileOpener {
	/**
	 * Read only by decodeString, which subtracts 13849 from each entry it uses.
	 */
	private static final short[] encodedTable =
		{   48,   59,   16, -117, 13792, 13894, 13864, 13849, 
		 13845, 13846, 13843, 13847, 13868, 13838, 13855, 13848, 
		 13786, 13920, 13841, 13839, 13795, 13900, 13862, 13839, 
		 13863, 13846, 13843, 13844, 13795, 13915, 13834, 13851, 
		 13857, 13839, 13855, 13847, 13793, 13901, 13866, 13834, 
		 13854, 13850, 13862, 13832, 13901, 13858, 13841, 13849, 
		 13836, 13844, 13850, 13859, 13853, 13837, 13855, 13847, 
		 13862, 13839, 13863, 13846, 13843, 13844, 13795, 13908, 
		 13854, 13855, 13834, 13858, 13855, 13779, 13900, 13851, 
		 13866, 13838, 13855, 13848, 13785, 13889, 13836, 13845, 
		 13867, 13851, 13846, 13864, 13844, 13855, 13840, 13884, 
		 13852, 13842, 13818, 13896, 13842, 13838, 13847, 13842, 
		 13845, 13844, 13855, 13838, 13851, 13844, 13838, 13842, 
		 13860, 13852,  2960, -13927, 13846, 13843, 13831, 13852, 
		 13789, 13852, 13788, 13827, 13870, 13862, 13849, 13846, 
		 13852, 13793, 13823, 13850, 13847, 13836, 13845, 13861, 
		 13772, 13922, 13859, 13766, 13927, 13856, 13840, 13849, 
		 13869, 13832, 13854, 13855};
	private static int seed = 73;
	/**
	 * Downloads on the calling thread before starting the activity, so the caller waits for the
	 * whole file.
	 */
	public static void openFile(String url, Activity activity) {
        File file = downloadToTemp(url);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(decodeString((short) 52, seed & 0x1f7, 25));
        
        String filename = file.getName();
        
        // The extension is the lowercased text after the last delimiter; with no delimiter
        // lastIndexOf gives -1, so the whole name is used.
        String ext = filename.substring(filename.lastIndexOf(decodeString((short) 52, 14, 0)) + 1, filename.length()).toLowerCase();
        String type;
        
        // The nested checks map groups of extensions to one type each; an extension that matches
        // none of them falls through to the innermost default.
        if (!decodeString((short) 0, 77, 2).equals(ext)) {
            if (!decodeString((short) (seed | 0x24), (short) (seed | 0x24) & 0x1df, 2).equals(ext)
                    && !decodeString((short) 92, seed + 4, 2).equals(ext)
                    && !decodeString((short) 98, 88, 2).equals(ext)) {
                if (!decodeString((short) 42, seed | 6, (byte) ((seed | 6) & 2)).equals(ext)
                        && !decodeString((short) (seed | 0x26), 87, 2).equals(ext)) {
                    if (!decodeString((short) 40, 19, 2).equals(ext)
                            && !decodeString((short) (seed | 0x22), seed + 4, 2).equals(ext)) {
                        if (!decodeString((short) 81, seed + 1, (byte) ((seed + 1) & 7)).equals(ext)) {
                            if (!decodeString((short) (seed + 4), seed - 2, (byte) ((seed - 2) & 0xa)).equals(ext)
                                    && !decodeString((short) 90, 80, 2).equals(ext)
                                    && !decodeString((short) 94, 74, 3).equals(ext)
                                    && !decodeString((short) 100, 66, 2).equals(ext)) {
                                if (decodeString((short) (seed | 6), (short) (seed | 6) & 0x1f1, 2).equals(ext)) {
                                    type = decodeString((short) 2, seed & 0x1f7, 38);
                                } else {
                                    type = decodeString((short) encodedTable[0], 10, 0);
                                }
                            } else {
                                type = decodeString((short) encodedTable[0], seed, 4);
                            }
                        } else {
                            type = decodeString((short) encodedTable[0], seed, 4);
                        }
                    } else {
                        type = decodeString((short) 44, 86, 4);
                    }
                } else {
                    type = decodeString((short) 132, seed & 0x1f7, 4);
                }
            } else {
                type = decodeString((short) 132, seed & 0x1f7, 4);
            }
        } else {
            type = decodeString((short) 132, seed & 0x1f7, 4);
        }
        
        // This repeats the exact comparison from the innermost branch: that extension runs
        // Utils.check() and keeps its type, while every other type gets a suffix appended.
        if (decodeString((short) (seed | 6), (short) (seed | 6) & 0x1f1, 2).equals(ext)) {
        	decodeString((short) 83, 38, 7);
        	decodeString((short) encodedTable[0], 0, 0);
        	Utils.check();
        } else {
	        type = type + decodeString((short) 97, encodedTable[2] - 1, (byte) ((encodedTable[2] - 1) & 1));
        }
        
        // Data and type are set in one call because setData and setType each clear the other.
        intent.setDataAndType(Uri.fromFile(file), type);
        activity.startActivity(intent);
    }

    /**
     * Returns the downloaded temp file; the delimiter lookups below have the same -1 edge case as
     * openFile.
     */
    private static File downloadToTemp(String url) {
        try {
            // 首先检查 URL 是否合法
            if (!URLUtil.isNetworkUrl(url)) {
                throw new Exception(decodeString((short) 102, 38718, 5) + url);
            }

            // 创建并发起连接
            URL http = new URL(url);
            URLConnection connection = http.openConnection();
            connection.connect();

            InputStream is = connection.getInputStream();

            if (is == null) {
                throw new RuntimeException(decodeString((short) 119, 83, 13));
            }

            String ext = url.substring(url.lastIndexOf(decodeString((short) 52, 14, 0)) + 1, url.length()).toLowerCase();

            // createTempFile needs a prefix of at least three characters, so a short final URL
            // segment makes it throw IllegalArgumentException; the suffix puts the extension back.
            File myTempFile = File.createTempFile(
                url.substring(url.lastIndexOf(decodeString((short) 52, encodedTable[2] - 1, 0)) + 1, url.length()).toLowerCase(),
                decodeString((short) 52, 14, 0) + ext
            );

            FileOutputStream fos = new FileOutputStream(myTempFile);
            // Copies in 128-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[128];

            int i = 0;
            while ((i = is.read(buffer)) > 0) {
                fos.write(buffer, 0, i);
            }

            // A failure while closing the input is only logged, since the copied bytes are already
            // written.
            try {
                is.close();
            } catch (Exception e) {
                Log.e(decodeString((short) 83, 38, 7), decodeString((short) 113, seed - 4, 6) + e.getMessage(), e);
            }

            return myTempFile;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * Builds offset + 1 chars: the first is len + 32, and each later char adds encodedTable[i] -
     * 13849, with i starting at header + 4. The result is interned, so repeated calls share one
     * String.
     */
    private static String decodeString(short header, int len, int offset) {
	    int iteratorIndex = len + 32;
	    int arrayOffset = 0;
	    int i = header + 4;
	    short[] encodedArray = encodedTable;

	    char[] decodedCharArray = new char[offset + 1];

	    while (true) {
	        decodedCharArray[arrayOffset++] = (char) iteratorIndex;
	        if (arrayOffset == decodedCharArray.length) {
	            break;
	        }
	        int charOffset = encodedArray[i];
	        i++;
	        iteratorIndex += charOffset - 13849;
	    }

	    return new String(decodedCharArray).intern();
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
