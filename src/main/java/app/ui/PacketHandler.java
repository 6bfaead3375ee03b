package app.ui;

import com.xiaomi.smack.packet.d;

public interface PacketHandler {
	void 
	handle(d packet);
}
