/*
 * Predicate that accepts or rejects a single Packet.
 */
package app.ui;

import com.xiaomi.smack.packet.Packet;

public interface PacketMatcher {
    boolean matches(Packet packet);
}
