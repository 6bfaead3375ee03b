package app.ui;

import com.xiaomi.smack.packet.d;

public interface PacketMatcher {
    boolean matches(d packet);
}
