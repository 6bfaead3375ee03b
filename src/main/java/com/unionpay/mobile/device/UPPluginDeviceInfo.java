/*
 * Checks the key, data and context, then hands each device-info request to a collector cached per
 * key in a shared map. The six-argument overload calls the seven-argument one with withContext
 * false. Bad input reports "13: illegal params." to any callback and returns "13" without touching
 * the map.
 */
package com.unionpay.mobile.device;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UPPluginDeviceInfo
{
  // One collector per key, created on first use
  private static Map collectors = new HashMap();

  public static String getDeviceInfo(int type, Context context, String key, String data, String extra, UPDeviceInfoCallback callback)
  {
    return getDeviceInfo(type, context, key, data, extra, callback, false);
  }

  public static String getDeviceInfo(int type, Context context, String key, String data, String extra, UPDeviceInfoCallback callback, boolean withContext)
  {
    if ((TextUtils.isEmpty(key)) || (TextUtils.isEmpty(data)) || (context == null))
    {
      if (callback != null)
        callback.onError("13: illegal params.");
      return "13";
    }
    DeviceInfoCollector collector;
    // Lookup and insert share one lock so concurrent first calls with one key keep a single
    // collector; collect itself runs outside it.
    synchronized (collectors)
    {
      collector = (DeviceInfoCollector)collectors.get(key);
      if (collector == null)
      {
        // withContext only picks the constructor on first creation; later calls with that key
        // reuse whichever collector exists.
        if (withContext)
          collector = new DeviceInfoCollector(context);
        else
          collector = new DeviceInfoCollector();
        collectors.put(key, collector);
      }
    }
    return collector.collect(type, context, key, data, extra, callback, withContext);
  }
}
