/* Stand-in for linphone's org.linphone.LinphoneCoreListenerBase (linphone 3.x is not served). */
package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class LinphoneCoreListenerBase {

	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
	}
}
