/*
 * Callbacks for connection lifecycle events: connected, error with a code, failure, and closed.
 */
package app.ui;

import com.xiaomi.smack.AbstractConnection;

public interface ConnectionListener {

	void onConnected(AbstractConnection connection);

	void onError(AbstractConnection connection, int errorCode, Exception ein);

	void onFailure(AbstractConnection connection, Exception e);

	void onClosed(AbstractConnection connection);

}
