package app.ui;

import com.xiaomi.smack.a;

public interface ConnectionListener {

	void onConnected(a connection);

	void onError(a connection, int errorCode, Exception ein);

	void onFailure(a connection, Exception e);

	void onClosed(a connection);

}
