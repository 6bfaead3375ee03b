/* Stand-in for linphone's org.linphone.core.LinphoneCoreException (linphone 3.x is not served). */
package org.linphone.core;

public class LinphoneCoreException extends Exception {

	public LinphoneCoreException(String message) {
		super(message);
	}
}
