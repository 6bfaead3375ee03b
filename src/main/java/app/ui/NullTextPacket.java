/*
 * Subclass of b whose only override, d(), returns null.
 */
package app.ui;

import com.xiaomi.smack.packet.b;

public final class NullTextPacket extends b {
	@Override
	public final String d() {
		return null;
	}
}
