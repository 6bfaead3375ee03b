/*
 * Worker-queue task that FileLogger submits after each log call. process hands the shared pending
 * list to the owner's flushToFile only when entries exist and external storage is writable.
 * Otherwise it logs a warning and leaves the entries queued for a later task.
 */
package com.xiaomi.push.log;

import android.util.Log;

import com.xiaomi.channel.commonutils.file.StorageUtils;
import com.xiaomi.channel.commonutils.misc.AsyncTaskQueue;

class FlushTask extends AsyncTaskQueue.Task {
   private static final byte[] encoded = new byte[]{127, -41, -99, -120, 16, 2, -29, -16, 15, 69, -72, -9, 84, -84, 8, 14, -20, 22, -7, -2, 12, 0, -9, 8, 56};
   private static int seed = 26;
   final FileLogger owner;

   // Decodes a string from the encoded table.
   private static String decodeString(int first, short start, short halfLength) {
      byte[] src = encoded;
      // Produces halfLength * 2 + 22 bytes starting at first * 4 + 83. Each later byte is the
      // previous one minus src[srcIndex] plus 1, reading from index 4 - start * 2 onward.
      int srcIndex = 4 - start * 2;
      int dstLen = halfLength * 2 + 22;
      int dstIndex = 0;
      int value = first * 4 + 83;
      byte[] dst = new byte[dstLen];
      if (src == null) {
         srcIndex++;
         value = dstLen - value + 1;
      }

      while(true) {
         dst[dstIndex++] = (byte)value;
         if (dstIndex == dstLen) {
            return new String(dst, 0);
         }

         byte step = src[srcIndex];
         srcIndex++;
         value = value - step + 1;
      }
   }

   FlushTask(FileLogger fileLogger) {
      super();
      this.owner = fileLogger;
   }

   @Override
   public void process() {
      // Several tasks can be queued at once. Those running after the list was drained return here
      // without touching storage.
      if (!FileLogger.pendingLogs.isEmpty()) {
         try {
            if (StorageUtils.isExternalStorageWritable()) {
               this.owner.flushToFile();
               return;
            }

            Log.w(this.owner.packageName, decodeString(encoded[21], encoded[21], encoded[21]).intern());
            return;
         } catch (Exception e) {
            Log.e(this.owner.packageName, "", e);
         }
      }

   }
}
