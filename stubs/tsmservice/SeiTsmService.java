/*
 * Stand-in for the vendor's SEI TSM2 service APK (com.solrilio.android.sei20.tsm.service), which the
 * SDK binds by the action com.solrilio.android.tsm2.service.ISEITSM2Service. It reads the CPLC of
 * the phone's secure element (the stand-in card, secureelement.EcashApplet.current()) and accepts
 * over-the-air commands for its e-cash applet, and reports an error for a command naming another
 * AID; a load and install goes only for the AID that the SP server's last command named for
 * install. Errors go back in the RHGTSM2ServiceError, as the SDK expects. The app's manifest
 * declares it, so a bind by the action finds it as on a phone.
 */
package tsmservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.solrilio.android.tsm2.service.ISEITSM2Service;
import com.solrilio.android.tsm2.service.ITSM2Callback;
import com.solrilio.android.tsm2.service.RHGData;
import com.solrilio.android.tsm2.service.RHGTSM2ServiceError;
import com.zallerix.rfcepayment.util.ByteUtil;

import java.io.IOException;

import secureelement.EcashApplet;

public class SeiTsmService extends Service {

	public static final String ACTION = "com.solrilio.android.tsm2.service.ISEITSM2Service";

	private ITSM2Callback callback;

	/** The service id of the last command that the SP server gave ("install:AID"). */
	private static volatile String command = "";

	private final ISEITSM2Service.Stub binder = new ISEITSM2Service.Stub() {
		public void regCallback(ITSM2Callback cb) {
			callback = cb;
		}

		public void unregCallback(ITSM2Callback cb) {
			callback = null;
		}

		public boolean executeOTACmd(RHGData data, RHGTSM2ServiceError error) throws RemoteException {
			if (EcashApplet.current() == null) {
				error.setError(IOException.class, "no secure element");
				return false;
			}
			// the service id names the operation on the applet, as the SP server gave it ("install:AID")
			String service = data.getServiceID() == null ? "" : data.getServiceID();
			String[] parts = service.split(":");
			String aid = parts.length < 2 ? "" : parts[1];
			if (!aid.equalsIgnoreCase(ByteUtil.byteArrayToHex(EcashApplet.AID))) {
				error.setError(IllegalArgumentException.class, "the card holds no applet " + aid);
				return false;
			}
			command = service;
			boolean done = EcashApplet.current().manage(parts[0]);
			if (callback != null) {
				callback.onFinished(done);
			}
			return done;
		}

		public boolean loadInstall(String aid, String packageId, RHGTSM2ServiceError error) {
			if (EcashApplet.current() == null) {
				error.setError(IOException.class, "no secure element");
				return false;
			}
			if (!command.equals("install:" + aid)) {
				error.setError(IllegalArgumentException.class, "the SP server named no install of " + aid);
				return false;
			}
			return true;
		}

		public byte[] getCplc(RHGTSM2ServiceError error) {
			EcashApplet card = EcashApplet.current();
			if (card == null) {
				error.setError(IOException.class, "no secure element");
				return null;
			}
			return card.cplc();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
