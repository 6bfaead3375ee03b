/*
 * Callback that receives one Packet at a time.
 */
package app.ui;

import com.xiaomi.smack.packet.Packet;

public interface PacketHandler {
	void 
	handle(Packet packet);
}
