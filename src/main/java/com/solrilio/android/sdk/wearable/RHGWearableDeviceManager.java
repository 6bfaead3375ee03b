package com.solrilio.android.sdk.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cmb.shield.InstallDex;

import com.solrilio.android.sdk.tsm.TSMUtil;

/**
 * This class is for wearable device management such as scan, bind and unbind the wearable device
 */
public class RHGWearableDeviceManager {
	static {
		InstallDex.stub();
	}

	/**
	 * The bound device is stored in this private preferences file under the MACADDRESS and
	 * DEVICENAME keys.
	 */
	private static String ADDRESS_FILE = "RHGWearableDeviceManagerFile";
	public final static String RHG_ACTION_DEVICE_SCAN_FINISHED = "com.solrilio.wearable.action.DEVICE_SCAN_FINISHED";
	public static String RHG_ACTION_DEVICE_DISCOVERED = "com.solrilio.wearable.action.DEVICE_DISCOVERED";
	public static String RHG_EXTRA_DEVICES = "com.solrilio.wearable.extra.DEVICES";

	/**
	 * These values go in the CommandID extra and are the only way the scan service tells requests
	 * apart.
	 */
	public final static int COMMAND_SCAN_ONCE = 0;
	public final static int COMMAND_SCAN_AUTO = 1;
	public final static int COMMAND_SCAN_STOP = 10;
	public final static int COMMAND_REGISTER_AUTOLAUNCH = 5;
	public final static int COMMAND_UNREGISTER_AUTOLAUNCH = 15;
	
	public final static String RHG_ACTION_SERVICE_WEARABLEDEVICE_SCAN = "com.solrilio.android.wearable.IBLScanService";	
	public final static String RHG_EXTRA_DEVICE_COMMANDID = "com.solrilio.android.tsm2.service.extra.CommandID";
	public final static String RHG_EXTRA_DEVICE_MAC = "com.solrilio.android.tsm2.service.extra.deviceMAC";
	public final static String RHG_EXTRA_DEVICE_NAME = "com.solrilio.android.tsm2.service.extra.deviceName";
	public final static String RHG_EXTRA_DEVICE_APPPKG =  "com.solrilio.android.tsm2.service.extra.APPPKG";;
	public final static String RHG_EXTRA_DEVICE_SCANTIME =  "com.solrilio.android.tsm2.service.extra.ScanTime";
	public final static String RHG_EXTRA_DEVICE_SCANFILTER =  "com.solrilio.android.tsm2.service.extra.ScanFilter";;
	public final static String RHG_EXTRA_DEVICE_SCANINTERVAL =  "com.solrilio.android.tsm2.service.extra.ScanInterval";;

	
	private static final String DEVICENAME = "DEVICENAME";
	/**
	 * Saved bindings are stored under this exact key string, so changing it would lose existing
	 * bindings.
	 */
	private static final String MACADDRESS = "MACADDRRESS";
	public  final String RHG_EXTRA_DEVICE = "com.solrilio.wearable.DEVICE";
	private SharedPreferences wearableDevicePre = null;
	private final static String TAG = RHGWearableDeviceManager.class.getSimpleName();
	
	private static RHGWearableDeviceManager instance = null;
	Context context = null;
	

	/**
	 * Only the first caller's application context is kept. Contexts passed on later calls are ignored.
	 */
	public static RHGWearableDeviceManager getInstance(Context context) {
		if (instance == null) {
			instance = new RHGWearableDeviceManager(context);
		}
		return instance;
	}

	/** only singleton can create instance **/
	private RHGWearableDeviceManager(Context context) {
		this.context = context.getApplicationContext();
		wearableDevicePre = context.getSharedPreferences(ADDRESS_FILE,
			Context.MODE_PRIVATE);
	}

	/**
	 * Bind the wearable device<br>
	 * The device's mac address and name are saved to preferences.<br>
	 * 
	 * @param device
	 *            which devcei you want to bind<br>
	 * @return true
	 */
	public boolean bindWearableDevice(WearableDevice device) {
		Log.d(TAG, "Begin to bind wearable device. ");
		// commit() writes synchronously, and true is returned whatever commit reports.
		SharedPreferences.Editor spe = wearableDevicePre.edit();
		spe.putString(MACADDRESS, device.getMacAddress());
		spe.putString(DEVICENAME, device.getName());
		spe.commit();
		return true;
	}
	
	/**
	 * Get bind wearable device info
	 * @return the bound device, or null if no device is bound
	 */
	public WearableDevice getbindWearableDevice() {
		WearableDevice deviceEntityService = null;
		Log.d(TAG, "Begin to get bind wearable device. ");
		String macAddress = wearableDevicePre.getString(MACADDRESS, "");
		String deviceName = wearableDevicePre.getString(DEVICENAME, "");
		// unbindWearableDevice writes empty strings, so an empty name or MAC means no device is
		// bound. Both must be non-empty to return a device.
		if (deviceName != null && !("".equalsIgnoreCase(deviceName))
				&& macAddress != null && !("".equalsIgnoreCase(macAddress))) {
			deviceEntityService = new WearableDevice();
			deviceEntityService.setMacAddress(macAddress);
			deviceEntityService.setName(deviceName);
		} else {
			Log.w(TAG, "No device to bind");
		}
		return deviceEntityService;
	}

	/**
	 * Register auto launch notification for a specify devidce
	 * @param device the devices mac that you want to register
	 */
	public void registerAutoLaunch(WearableDevice device) throws Exception{
		// Defaults are a 500 ms scan time and 15000 between scans.
		registerAutoLaunch(device, 500, 15000);
	}
	
	/**
	 * Register auto launch notification for a specify devidce
	 * @param device the devices mac that you want to register</br>
	 * @param scanDeviceInterval scan time, unit: ms</br>
	 * @param scanInterval scan interval</br>
	 */
	public void registerAutoLaunch(WearableDevice device, int scanDeviceInterval, int scanInterval) throws Exception{
		Log.d(TAG, "RHGWearableDeviceManager startInitAutoScan,scan time: "+scanDeviceInterval
				+" scan_interval: "+scanInterval);
		// The intent is built before the device check, but the check throws before any service is
		// started.
		Intent intent = new Intent();
		intent.setAction(RHG_ACTION_SERVICE_WEARABLEDEVICE_SCAN);
		intent.putExtra(RHG_EXTRA_DEVICE_SCANTIME, scanDeviceInterval);
		intent.putExtra(RHG_EXTRA_DEVICE_SCANINTERVAL, scanInterval);
		intent.putExtra(RHG_EXTRA_DEVICE_COMMANDID, COMMAND_REGISTER_AUTOLAUNCH);
		intent.putExtra(RHG_EXTRA_DEVICE_APPPKG, context.getPackageName());
		if(device==null || device.getMacAddress()==null)
		{
			Log.e(TAG, "device is null or mac is null ");
			throw new Exception("No bind wearable device to be registered");
		}
		Log.d(TAG, "device mac "+device.getMacAddress());
		
		intent.putExtra(RHG_EXTRA_DEVICE_MAC, device.getMacAddress());
		
		// Scans from startScan and registerAutoLaunch send true here, and scanAll sends false.
		intent.putExtra(RHG_EXTRA_DEVICE_SCANFILTER, true);
		// Services must be started with an explicit intent on current Android, so the implicit
		// action is converted before startService.
		Intent explicitIntent = new Intent(TSMUtil.createExplicitFromImplicitIntent(context, intent)); 
		context.startService(explicitIntent);
	}
	
	/**
	 * Same as startScan(int) except the scan filter extra is false, and no device or package is
	 * sent.
	 */
	public void scanAll(int scanDeviceInterval) {
		Intent intent = new Intent();
		intent.setAction(RHG_ACTION_SERVICE_WEARABLEDEVICE_SCAN);
		intent.putExtra(RHG_EXTRA_DEVICE_SCANTIME, scanDeviceInterval);
		intent.putExtra(RHG_EXTRA_DEVICE_COMMANDID, COMMAND_SCAN_ONCE);
		intent.putExtra(RHG_EXTRA_DEVICE_SCANFILTER, false);
		Intent explicitIntent = new Intent(TSMUtil.createExplicitFromImplicitIntent(context, intent)); 
		context.startService(explicitIntent);
		Log.d(TAG, "Started to  scan.");
		
	}
	
	/**
	 * Start to scan wearable devices with a default time out.<br>
	 */
	public void startScan() {	
		// The default scan time is 800 ms.
		startScan(800);
	}
	
	/**
	 * Start to scan wearable devices<br>
	 * by the time you set.<br>
	 * @param scanTimeout  time out time, unit: ms
	 */
	public void startScan(int scanTimeout) {
		Log.d(TAG, "start to Scan,scan time: "+scanTimeout);
		Intent intent = new Intent();
		intent.setAction(RHG_ACTION_SERVICE_WEARABLEDEVICE_SCAN);
		intent.putExtra(RHG_EXTRA_DEVICE_SCANTIME, scanTimeout);
		intent.putExtra(RHG_EXTRA_DEVICE_COMMANDID, COMMAND_SCAN_ONCE);
		intent.putExtra(RHG_EXTRA_DEVICE_SCANFILTER, true);
		Intent explicitIntent = new Intent(TSMUtil.createExplicitFromImplicitIntent(context, intent)); 
		context.startService(explicitIntent);
		Log.d(TAG, "Started to  scan.");
		
	}
	
	/**
	 * Unbind wearable device
	 * @param device
	 * @return true
	 */
	public boolean unbindWearableDevice(WearableDevice device) {
		// The device argument is unused. Both keys are set to empty strings, which
		// getbindWearableDevice reads as unbound.
		SharedPreferences.Editor spe = wearableDevicePre.edit();
		spe.putString(DEVICENAME, "");
		spe.putString(MACADDRESS, "");
		spe.commit();
		return true;
	}
	
	public void unregisterAutoLaunch(WearableDevice device) throws Exception{
		Log.d(TAG, "unregisterAutoLaunch");
		// Only the MAC and command id are sent. There are no scan time, interval or package
		// extras, unlike registerAutoLaunch.
		Intent intent = new Intent();
		if(device==null || device.getMacAddress()==null)
		{
			Log.e(TAG, "device is null or mac is null ");
			throw new Exception("No bind wearable device to be unregistered");
		}
		Log.d(TAG, "device mac "+device.getMacAddress());
		intent.putExtra(RHG_EXTRA_DEVICE_MAC, device.getMacAddress());
		intent.setAction(RHG_ACTION_SERVICE_WEARABLEDEVICE_SCAN);
		intent.putExtra(RHG_EXTRA_DEVICE_COMMANDID, COMMAND_UNREGISTER_AUTOLAUNCH);
		Intent explicitIntent = new Intent(TSMUtil.createExplicitFromImplicitIntent(context, intent)); 
		context.startService(explicitIntent);
	}
}
