/*
 * Stand-in for the SIMalliance Open Mobile API's SEService (the phone's secure-element service,
 * part of the device). It has one reader, "eSE", holding the stand-in e-cash card
 * (secureelement.EcashApplet.current()); serviceConnected is called on the main looper.
 */
package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SEService {

	public interface CallBack {
		void serviceConnected(SEService service);
	}

	private boolean connected;

	public SEService(Context context, final CallBack listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				connected = true;
				listener.serviceConnected(SEService.this);
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public Reader[] getReaders() {
		return new Reader[] { new Reader("eSE") };
	}

	public void shutdown() {
		connected = false;
	}
}
