/*
 * Queues timestamped log lines in a shared list and appends them to a file under the app's
 * external files directory on a background queue. log formats each entry and submits a FlushTask
 * to the static worker. That task calls flushToFile, which drains the list under an exclusive file
 * lock and appends each entry. It then moves the file to a backup once it grows large. pendingLogs
 * and worker are static, so every instance in a process shares one queue.
 */
package com.xiaomi.push.log;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.channel.commonutils.misc.AsyncTaskQueue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.ui.LogInterface;

public class FileLogger implements LogInterface {
   /**
    * Must stay declared before dateFormat: static fields initialize in textual order, and
    * dateFormat's initializer already reads this table through decodeString.
    */
   private static final byte[] encoded = new byte[]{110, -34, 75, -12, 8, -3, -49, 2, 75, 9, 1, 8, -3, -52, 67, 8, -7, 13, 5, 5, 5, -71, 37, 5, -27, 60, 5, -63, 45, 5, -9, 56, 5, -46, 62, 5, -78, 70, 5, 5, 10, 17, -8, 84, -78, 10, 18, -9, 84, -78, 10, 19, -10, 84, -78, 8, -3, -50, 3, 75, 9, 1, 52, -8, 1, 24, -10, -64, 82, 1, 12, 10, 3, -6, 9, 8, -3, -66, 73, 10, 14, -8, 3, 22, 0, 8, 12, -84, 75, 0, 13, 8, -57, 35, 33, -20, 42, 3, -6, -23, 40, -3};
   private static int seed = 239;
   private static final SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(encoded[83], encoded[2], encoded[84]));
   private static AsyncTaskQueue worker;
   private static String logDir;
   static List<Pair<String, Throwable>> pendingLogs;
   String packageName;
   private Context context;

   // Decodes a string from the encoded table.
   private static String decodeString(int lastIndex, byte start, byte first) {
      // Builds lastIndex + 1 bytes. The first is 121 - first, and each later byte adds src[92 -
      // start + k] - 5 for k = 1, 2, and so on. String(byte[], 0) maps each byte to one char, and
      // the result is interned.
      byte[] src = encoded;
      int dstLen = lastIndex + 1;
      int value = 121 - first;
      int srcIndex = 92 - start;
      int dstIndex = 0;
      byte[] dst = new byte[dstLen];
      if (src == null) {
         value = dstLen + srcIndex - 5;
      }

      while(true) {
         dst[dstIndex++] = (byte)value;
         srcIndex++;
         if (dstIndex == dstLen) {
            return (new String(dst, 0)).intern();
         }

         value = value + src[srcIndex] - 5;
      }
   }

   public FileLogger(Context context) {
      // Keeps the application context when one exists, so the logger does not hold a shorter-lived
      // context.
      this.context = context;
      if (this.context.getApplicationContext() != null) {
         this.context = this.context.getApplicationContext();
      }

      this.packageName = this.context.getPackageName();
   }

   @Override
   public final void log(String message) {
      this.log(message, null);
   }

   /**
    * Entries added while the loop runs are written in the same pass, because the loop rechecks
    * pendingLogs until it is empty.
    */
   final void flushToFile() {
      RandomAccessFile lockAccess = null;
      FileLock lock = null;
      BufferedWriter writer = null;

      try {
         // If the directory is missing and cannot be made, the method returns before touching
         // pendingLogs, so the entries wait for a later flush.
         File dir = new File(this.context.getExternalFilesDir(null) + logDir);
         if ((!dir.exists() || !dir.isDirectory()) && !dir.mkdirs()) {
            Log.w(this.packageName, decodeString(31, (byte)31, (byte)54));
            return;
         }

         File lockFile = new File(dir, decodeString((byte)-encoded[16], encoded[68], encoded[17]));
         if (!lockFile.exists() || lockFile.isDirectory()) {
            lockFile.createNewFile();
         }

         // Holds an exclusive file lock while the pending entries are written.
         lockAccess = new RandomAccessFile(lockFile, decodeString(encoded[10], (byte)(encoded[10] | 0x34), (byte)-encoded[16]));
         // lock() blocks until the exclusive lock is granted, so this flush waits for any other
         // holder instead of failing.
         lock = lockAccess.getChannel().lock();
         // Opened in append mode, so each flush adds to the end of the existing file.
         writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, decodeString((byte)-encoded[16], (byte)89, encoded[17])), true)));

         while(!pendingLogs.isEmpty()) {
            // An entry leaves the list before it is written, so an entry whose write throws is not
            // written again later.
            Pair<String, Throwable> entry = pendingLogs.remove(0);
            String line = entry.first;
            if (entry.second != null) {
               line = line + decodeString(encoded[84], (byte)(encoded[84] | 0x59), (byte)(seed & 0x17f)) + Log.getStackTraceString(entry.second);
            }

            writer.write(line + decodeString(encoded[84], (byte)(encoded[84] | 0x59), (byte)(seed & 0x17f)));
         }

         writer.flush();
         // Closing before the length check makes buffered bytes count toward the size. Setting
         // writer to null stops the finally block from closing it a second time.
         writer.close();
         writer = null;
         File logFile = new File(dir, decodeString((byte)-encoded[16], (byte)89, encoded[17]));
         // Rotates the log once it reaches 1 MB.
         if (logFile.length() >= 1048576L) {
            // Any old backup is deleted so the rename has a free target. Only one backup is kept,
            // and the next append starts a new file.
            File backupFile = new File(dir, decodeString((byte)-encoded[16], (byte)(seed & 0x36), encoded[17]));
            if (backupFile.exists() && backupFile.isFile()) {
               backupFile.delete();
            }

            logFile.renameTo(backupFile);
         }
      } catch (Exception e) {
         Log.e(this.packageName, "", e);
      } finally {
         if (writer != null) {
            try {
               writer.close();
            } catch (IOException e) {
               Log.e(this.packageName, "", e);
            }
         }

         if (lock != null && lock.isValid()) {
            try {
               lock.release();
            } catch (IOException e) {
               Log.e(this.packageName, "", e);
            }
         }

         if (lockAccess != null) {
            try {
               lockAccess.close();
            } catch (IOException e) {
               Log.e(this.packageName, "", e);
            }
         }
      }
   }

   @Override
   public final void log(String message, Throwable throwable) {
      // Every call submits its own FlushTask. Tasks that find the list already drained do nothing.
      pendingLogs.add(new Pair(String.format(decodeString(encoded[80], encoded[62], encoded[43]), dateFormat.format(new Date()), this.packageName, message), throwable));
      worker.submit(new FlushTask(this));
   }

   static {
      worker = new AsyncTaskQueue(true);
      logDir = decodeString(encoded[9], encoded[84], (byte)(encoded[84] | 74));
      // Synchronized because log adds entries from caller threads while flushToFile removes them
      // on the worker.
      pendingLogs = Collections.synchronizedList(new ArrayList());
   }
}
