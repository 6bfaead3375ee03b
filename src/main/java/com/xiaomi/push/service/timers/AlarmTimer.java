/*
 * Schedules a broadcast of ServiceConstants.ACTION_TIMER to the app's own package, spaced by
 * ConfigLoader.getPingInterval. start computes the next wall-clock trigger into the static
 * triggerAtMillis and passes it to schedule. schedule sets an alarm only while no PendingIntent is
 * held. cancel removes the alarm and resets both fields. Methods are synchronized per instance,
 * but triggerAtMillis is static and volatile, so it is shared by all instances.
 */
package com.xiaomi.push.service.timers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.push.service.ServiceConstants;
import com.xiaomi.smack.ConfigLoader;

import java.lang.reflect.Method;

public class AlarmTimer {
   private static final byte[] encoded = new byte[]{30, 82, -91, 118, 14, -1, -1, -9, 0, 16, -12, 83, -83, 12, -3, 9, -12, 83, 8, -3, 14, -1, -1, -9, 0, 16, -12, 83, -83, 12, -3, 9, -12, -10, 12, -16, 6, 15, -14, 48, -50, 24, -1, -16};
   private static int seed = 56;
   /**
    * 0 means no chain is running, so start aligns a fresh trigger instead of advancing the old
    * one.
    */
   private static volatile long triggerAtMillis = 0L;
   private PendingIntent pendingIntent = null;
   private Context context = null;

   // Decodes a string from the encoded table.
   private static String decodeString(byte lengthOffset, byte start, byte first) {
      // Produces 16 - lengthOffset bytes starting at 117 - first. Each later byte is the previous
      // one minus src[srcIndex] plus 1, with srcIndex starting at 37 - start.
      int value = 117 - first;
      int dstIndex = 0;
      int dstLen = 16 - lengthOffset;
      byte[] src = encoded;
      int srcIndex = 37 - start;
      byte[] dst = new byte[dstLen];
      int lastIndex = dstLen - 1;
      if (src == null) {
         value = srcIndex - lastIndex + 1;
         srcIndex++;
      }

      while(true) {
         dst[dstIndex] = (byte)value;
         if (dstIndex++ == lastIndex) {
            return new String(dst, 0);
         }

         value = value - src[srcIndex] + 1;
         srcIndex++;
      }
   }

   public AlarmTimer(Context context) {
      this.context = context;
   }

   /**
    * Looks up a method taking (int, long, PendingIntent) by reflection and calls it with type 0. A
    * failure is logged, and pendingIntent is cleared.
    */
   private void setExactAlarm(AlarmManager alarmManager, long triggerAt, PendingIntent operation) {
      try {
         Method setMethod = AlarmManager.class.getMethod(decodeString(encoded[18], encoded[8], (byte)(encoded[8] + 2)).intern(), Integer.TYPE, Long.TYPE, PendingIntent.class);
         // Type 0 is AlarmManager.RTC_WAKEUP, so triggerAt is read as wall-clock milliseconds.
         setMethod.invoke(alarmManager, 0, triggerAt, operation);
      } catch (Exception e) {
         CommonLogger.logException(e);
         // With the field cleared, isScheduled reports false and the next schedule call tries
         // again.
         this.pendingIntent = null;
      }
   }

   public synchronized void cancel() {
      if (this.pendingIntent != null) {
         ((AlarmManager)this.context.getSystemService(decodeString((byte)(encoded[13] - 1), (byte)4, (byte)20).intern())).cancel(this.pendingIntent);
         this.pendingIntent = null;
         CommonLogger.logMessage(decodeString(encoded[8], (byte)(encoded[8] | 0x13), encoded[8]).intern());
         triggerAtMillis = 0L;
      }

   }

   public synchronized void schedule(Intent intent, long triggerAt) {
      // A call while an alarm is held is ignored, even though start has already moved
      // triggerAtMillis.
      if (this.pendingIntent == null) {
         AlarmManager alarmManager = (AlarmManager)this.context.getSystemService(decodeString((byte)(encoded[13] - 1), (byte)4, (byte)20).intern());
         // From Android 12 on, a PendingIntent must say whether it is mutable.
         this.pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
         if (Build.VERSION.SDK_INT >= 19) {
            this.setExactAlarm(alarmManager, triggerAt, this.pendingIntent);
         } else {
            alarmManager.set(0, triggerAt, this.pendingIntent);
         }

         CommonLogger.logMessage(decodeString((byte)-encoded[5], (byte)((byte)-encoded[5] | 0x20), (byte)-encoded[14]).intern() + triggerAtMillis);
      }

   }

   public synchronized void start(boolean force) {
      Intent intent = new Intent(ServiceConstants.ACTION_TIMER);
      intent.setPackage(this.context.getPackageName());
      long interval = ConfigLoader.getPingInterval();
      // Advances by one interval, or aligns a fresh start to the interval boundary.
      if (!force && triggerAtMillis != 0L) {
         // With a 300000 ms interval, trigger T becomes T + 300000. If that time is already past,
         // the next trigger becomes now + 300000.
         triggerAtMillis += interval;
         if (triggerAtMillis < System.currentTimeMillis()) {
            triggerAtMillis = System.currentTimeMillis() + interval;
         }
      } else {
         // If elapsedRealtime is 1000000, then 1000000 % 300000 = 100000, so the trigger is now +
         // 200000. An interval of 0 makes % throw ArithmeticException.
         triggerAtMillis = System.currentTimeMillis() + (interval - SystemClock.elapsedRealtime() % interval);
      }

      this.schedule(intent, triggerAtMillis);
   }

   public synchronized boolean isScheduled() {
      boolean scheduled = false;
      if (this.pendingIntent != null) {
         scheduled = true;
      }

      return scheduled;
   }
}
