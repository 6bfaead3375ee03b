/*
 * Subclass of b whose only override, d(), returns null.
 */
package app.ui;

import com.xiaomi.smack.packet.b;

final public class EmptyTextPacket extends b {

	@Override
	public final String d() {
		return null;
	}
}
