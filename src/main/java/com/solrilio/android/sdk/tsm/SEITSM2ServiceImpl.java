/*
 * Binds to a remote TSM2 service through an explicit intent built from an action name, then
 * forwards OTA commands, CPLC queries and application-load requests to the bound interface.
 * Binding starts in the constructor and completes asynchronously. Each remote call therefore
 * checks the volatile service field first, and rebinds and waits briefly when it is still null.
 * Remote errors come back through an RHGTSM2ServiceError holder passed into each call, and
 * throwIfError raises them. The public methods then rethrow checked exceptions undeclared through
 * sneakyThrow, and shutdown unbinds the one ServiceConnection that every bind shares.
 */
package com.solrilio.android.sdk.tsm;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cmb.shield.InstallDex;

import com.zallerix.rfcepayment.util.ByteUtil;
import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.comm.RHGServiceListener;
import com.solrilio.android.sdk.wearable.WearableDevice;
import com.solrilio.android.tsm2.service.CertificateUtil;
import com.solrilio.android.tsm2.service.ISEITSM2Service;
import com.solrilio.android.tsm2.service.ITSM2Callback;
import com.solrilio.android.tsm2.service.RHGData;
import com.solrilio.android.tsm2.service.RHGTSM2ServiceError;

/**
 * remote TSM2 service
 */
public class SEITSM2ServiceImpl implements SEITSM2Service {
	static {
		InstallDex.stub();
	}

	static String TAG = "RHGSEITSMServiceImpl";

	static int STATE_IDLE = 0;

	static int STATE_BINDING = 1;

	static int STATE_BOUND = 2;

	/** 服务包名 */
	private static String SERVICE_PACKAGE = "com.solrilio.android.sei20.tsm.service";

	private Context context = null;
	/**
	 * Null until the connection is made. It is volatile because it can be written on a different
	 * thread from the callers of the remote methods, which read it without locking.
	 */
	volatile ISEITSM2Service service = null;
	RHGServiceConnectedListener connectedListener = null;
	RHGServiceListener listener = null;
	WearableDevice device = null;
	Throwable lastError = null;

	/**
	 * TSM回调接口
	 */
	ITSM2Callback callback = new TSMCallbackImpl(this);

	/**
	 * One instance serves the constructors, rebindService and shutdown. Android matches
	 * unbindService against the connection object given to bindService, so this object must not be
	 * replaced.
	 */
	private ServiceConnection serviceConnection = new ServiceConnectionImpl(this);

	Handler handler = new ServiceHandler(this);

	/**
	 * Construct TSM Remote service object.
	 * 
	 * @param context
	 *            current context.
	 * @param listener
	 *            the connection status notifiction listener.
	 */
	public SEITSM2ServiceImpl(Context context, RHGServiceConnectedListener listener) {
		this.context = context;
		this.connectedListener = listener;

		Intent serviceStartIntent = new Intent();
		serviceStartIntent.setAction("com.solrilio.android.tsm2.service.ISEITSM2Service");
		// Recent Android versions reject implicit intents in bindService, so the action-only
		// intent goes through TSMUtil and is copied into a new Intent before binding.
		Intent it = new Intent(TSMUtil.createExplicitFromImplicitIntent(context, serviceStartIntent));
		Log.i(TAG, "Set package name.");
		// bindService returns before the connection is made, so service can still be null when the
		// first method is called.
		context.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Construct TSM Remote service object.
	 * 
	 * @param context
	 *            current context.
	 * @param device
	 *            the remote device information.
	 * @param listener
	 *            the connection status notifiction listener.
	 */
	public SEITSM2ServiceImpl(Context context, WearableDevice device, RHGServiceConnectedListener listener) {
		this.context = context;
		this.connectedListener = listener;

		Intent serviceStartIntent = new Intent();
		// device must be non-null; its MAC address and name are sent to the remote service as
		// extras of the bind intent.
		serviceStartIntent.putExtra("com.solrilio.android.tsm2.service.extra.deviceMAC", device.getMacAddress());
		serviceStartIntent.putExtra("com.solrilio.android.tsm2.service.extra.deviceName", device.getName());
		this.device = device;
		serviceStartIntent.setAction("com.solrilio.android.tsm2.service.ISEITSM2Service");
		Intent it = new Intent(TSMUtil.createExplicitFromImplicitIntent(context, serviceStartIntent));
		context.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 将异常抛出.
	 * 
	 * @param error
	 *            服务异常回调对象
	 * @throws Exception
	 */
	private void throwIfError(RHGTSM2ServiceError error) throws Exception {
		try {
			error.throwException();
		} catch (Exception e) {
			Log.e(TAG, "Failed to throw check exception,error msg: " + e.getMessage());
			// Whatever the holder throws is logged and becomes the cause of a plain Exception, so
			// callers see a checked Exception whatever the remote error type.
			throw new Exception(e);
		}
	}

	/**
	 * 重新绑定服务.
	 */
	private void rebindService() {
		// Unlike the constructors, this builds its intent from the interface name and resends no
		// device extras. Off the main thread it then waits briefly for the connection callback,
		// which arrives on the main thread, to set the field.
		Log.v(TAG, "Still not bindservice,binding again.");
		Intent serviceStartIntent = new Intent(ISEITSM2Service.class.getName());
		Intent it = new Intent(TSMUtil.createExplicitFromImplicitIntent(this.context, serviceStartIntent));
		this.context.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
		// Waits at most 10 × 250 ms = 2.5 s and stops early once the field is set. On the main
		// thread it does not wait at all, since the callback arrives on that same thread and
		// sleeping there could not help.
		for (int i = 0; i < 10 && this.service == null && Looper.myLooper() != Looper.getMainLooper(); i++) {
			try {
				Thread.sleep(250L);
			} catch (InterruptedException e) {
				Log.w(TAG, "Waiting for service bind...");
				// Restores the interrupt flag for the caller and stops waiting. The caller then
				// goes on whether or not the service is bound.
				Thread.currentThread().interrupt();
				break;
			}
		}

	}

	/**
	 * SC(TSM Server)管理的应用提供者加载进指定的安全域.
	 * 
	 * @param schemeId
	 *            SC(TSM Server)管理的应用提供者的ID
	 * @return 加载成功与否标识
	 * @throws Exception
	 */
	private boolean loadInstall(String schemeId) throws Exception {
		RHGTSM2ServiceError errorCBW = new RHGTSM2ServiceError();
		try {
			Log.v(TAG, "Input schemeID: " + schemeId);
			String packageName = this.context.getPackageName();
			byte[] spAPKFingerprint = CertificateUtil.retrieveHashsOfAPKCerts(context.getPackageManager(), packageName);
			// The fingerprint buffer must hold a whole number of 20-byte entries: 40 bytes passes,
			// while 30 fails because 30 % 20 = 10.
			if (spAPKFingerprint.length % 20 != 0) {

				Log.e(TAG, "Invalid length[" + spAPKFingerprint.length
						+ "] of APK Token received, token length must be multiples of 20!");

				throw new Exception("Invalid length[" + spAPKFingerprint.length
						+ "] of APK Token received, token length must be multiples of 20!");
			}

			// Two hex digits per byte, so each 20-byte entry becomes 40 digits, the same length as
			// each fixed value filtered below.
			String spAPKToken = ByteUtil.byteArrayToHex(spAPKFingerprint);

			Log.v(TAG, "Input spAPKToken: " + spAPKToken);

			// Every occurrence of each of three fixed 40-digit values is removed before the token
			// is sent. The checks run in this order, each on the result of the previous one.
			if (spAPKToken.indexOf("DD9287A6192790E235DB3533FABED9B513521DFC") != -1) {
				spAPKToken = spAPKToken.replace("DD9287A6192790E235DB3533FABED9B513521DFC", "");
				Log.v(TAG, "filter allapi spAPKToken: " + spAPKToken);
			}
			if (spAPKToken.indexOf("FBADF799A979C85AAE64D97733AC2CC7C62D7DDE") != -1) {
				spAPKToken = spAPKToken.replace("FBADF799A979C85AAE64D97733AC2CC7C62D7DDE", "");
				Log.v(TAG, "filter seapi spAPKToken: " + spAPKToken);
			}
			if (spAPKToken.indexOf("0A82818E2C79329726413F9E49AA2C3C0B8D913C") != -1) {
				spAPKToken = spAPKToken.replace("0A82818E2C79329726413F9E49AA2C3C0B8D913C", "");
				Log.v(TAG, "filter secontrol spAPKToken: " + spAPKToken);
			}

			Log.v(TAG, "filter spAPKToken: " + spAPKToken);

			if (this.service == null) {
				rebindService();
			}
			Log.v(TAG, "Starting to executeOTACmd temp.");
			// If rebinding did not set service in time, this dereference throws
			// NullPointerException, which the catch below rethrows.
			boolean result = this.service.loadInstall(schemeId, spAPKToken, errorCBW);
			// The holder is checked after the call, so an error reported remotely replaces the
			// returned flag with an exception.
			throwIfError(errorCBW);
			return result;
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to estimeit executeOTACmd temp by null pointer exception: " + e.getMessage());
			// Rethrown as a new exception of the same type carrying only the message, so
			// null-pointer failures stay distinct from the general Exception path.
			throw new NullPointerException(e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "Failed to estimeit executeOTACmd temp: " + e.getMessage());
			throw new Exception(e.getMessage());
		}

	}

	/**
	 * 上送OTA指令.
	 * 
	 * @param data
	 *            [入参] RHGData OTA数据
	 * @return true代表发送成功
	 */
	@Override
	public boolean executeOTACmd(RHGData data) {
		try {
			RHGTSM2ServiceError errorRTSM = new RHGTSM2ServiceError();
			if (data == null) {
				// Thrown outside the inner try, so it skips the logging catches and goes straight
				// to the outer catch and sneakyThrow.
				throw new Exception("Failed to input data is null.");
			}
			try {
				Log.v(TAG, "Input functionCallerID: " + data.getFunctionCallerID());
				Log.v(TAG, "Input service ID: " + data.getServiceID());

				Log.v(TAG, "Starting to executeOTACmd.");
				if (this.service == null) {
					rebindService();
				}
				boolean result = this.service.executeOTACmd(data, errorRTSM);
				// As in loadInstall, an error in the holder turns the returned result into an
				// exception.
				throwIfError(errorRTSM);
				return result;
			} catch (NullPointerException e) {
				Log.e(TAG, "Failed to estimeit executeOTACmd by null pointer exception: " + e.getMessage());
				throw new NullPointerException(e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, "Failed to estimeit executeOTACmd: " + e.getMessage());
				throw new Exception(e.getMessage());
			}
		} catch (Throwable t) {
			// Lets the checked Exception escape even though the interface method declares none.
			// The throw keyword keeps the compiler from expecting a return value.
			throw sneakyThrow(t);
		}
	}

	/**
	 * 获得安全芯片的CPLC值.
	 * 
	 * @return byte CPLC值
	 */
	@Override
	public byte[] retrieveCPLC() {
		try {
			RHGTSM2ServiceError errorCBW = new RHGTSM2ServiceError();
			try {
				Log.v(TAG, "Starting to estimeit cplc value.");
				if (this.service == null) {
					rebindService();
				}
				// Queries once, then the loop queries up to 10 more times, 250 ms apart, until a
				// value arrives or the holder records an error.
				byte[] cplc = this.service.getCplc(errorCBW);
				for (int i = 0; i < 10; i++) {
					cplc = this.service.getCplc(errorCBW);
					if (cplc != null || errorCBW.createException() != null) {
						Log.w(TAG, "succeed get cplc after waiting times: " + i);
						break;
					}
					// At the last attempt (i == 9) only the log level changes, and the sleep after
					// it still runs. A fully failed wait is therefore 11 calls and about 2.5 s of
					// sleep.
					if (i == 9) {
						Log.e(TAG, "Failed to get cplc after waiting times:" + i);
					} else {
						Log.w(TAG, "Wait for object " + i);
					}
					try {
						Thread.sleep(250L);
					} catch (Exception e) {
						Log.w(TAG, "Waiting for service bind...");
					}
				}
				// If no error was recorded, a value still missing after the loop is returned as
				// null.
				throwIfError(errorCBW);

				return cplc;
			} catch (NullPointerException e) {
				Log.e(TAG, "Failed to estimeit cplc value by null pointer exception: " + e.getMessage());
				throw new NullPointerException(e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, "Failed to estimeit cplc value: " + e.getMessage());
				throw new Exception(e.getMessage());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 查询服务版本.
	 * 
	 * @return String 服务的版本号
	 */
	@Override
	public String retrieveServiceVersion() {
		String version = "";
		PackageManager pkgManager = this.context.getPackageManager();
		try {
			// Any failure, including the service package not being installed, returns an empty string.
			PackageInfo pkgInfo = pkgManager.getPackageInfo(SERVICE_PACKAGE, PackageManager.GET_META_DATA);
			version = pkgInfo.versionName;
		} catch (Exception e) {
			Log.d(TAG, "Failed to get serivce apk version," + "Error msg: " + e.getMessage());
		}

		return version;
	}

	/**
	 * 获得安全芯片的CPLC值,与{@link #retrieveCPLC()}相同.
	 * 
	 * @return byte CPLC值
	 */
	@Override
	public byte[] retrievedCPLC() {
		try {
			RHGTSM2ServiceError errorCBW = new RHGTSM2ServiceError();
			try {
				Log.v(TAG, "Starting to estimeit cplc value.");
				if (this.service == null) {
					rebindService();
				}
				// Same steps as retrieveCPLC: one query, up to 10 more queries 250 ms apart, then
				// the error check and a result that may be null.
				byte[] cplc = this.service.getCplc(errorCBW);
				for (int i = 0; i < 10; i++) {
					cplc = this.service.getCplc(errorCBW);
					if (cplc != null || errorCBW.createException() != null) {
						Log.w(TAG, "succeed get cplc after waiting times: " + i);
						break;
					}
					if (i == 9) {
						Log.e(TAG, "Failed to get cplc after waiting times:" + i);
					} else {
						Log.w(TAG, "Wait for object " + i);
					}
					try {
						Thread.sleep(250L);
					} catch (Exception e) {
						Log.w(TAG, "Waiting for service bind...");
					}
				}
				throwIfError(errorCBW);

				return cplc;
			} catch (NullPointerException e) {
				Log.e(TAG, "Failed to estimeit cplc value by null pointer exception: " + e.getMessage());
				throw new NullPointerException(e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, "Failed to estimeit cplc value: " + e.getMessage());
				throw new Exception(e.getMessage());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 关闭TSM服务.
	 */
	@Override
	public void shutdown() {
		Log.i(TAG, "unbind to shutdown.");
		// Unbinds the same connection object used by every bind in this class.
		this.context.unbindService(serviceConnection);
	}

	/**
	 * 不声明受检异常而将其原样抛出.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic casts are erased at runtime, so the throwable leaves unchanged. Callers infer T
		// as an unchecked type, which hides checked exceptions from the compiler.
		throw (T) thrown;
	}

}
