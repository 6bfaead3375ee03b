/*
 * Holds process-wide static settings and finds free local UDP ports by trying to bind each
 * candidate.
 */
package com.meldenix.libmobilemedia.util;

import android.util.Log;

import cmb.shield.InstallDex;

import java.io.IOException;
import java.net.DatagramSocket;

public class MediaGlobalParam {

    static {
        InstallDex.stub();
    }

    /**
     * 是否启用stun服务器
     */
    public static boolean toogleStun = false;

    public static int testPort = 5060;

    /*
     * 获取范围内第一个可用的UDP端口号
     * 如果没有则返回-1
     */
    public static int getFreeUdpPort(int startPort, int endPort) {

        int port = startPort;
        // Scans upward with both ends included. For example, start 5060 and end 5062 with 5060
        // busy returns 5061. A start greater than the end returns -1 at once.
        while (port <= endPort) {
            if (canUse(port)) {
                Log.i("MediaGlobalParam", "端口" + port + "可用");
                return port;
            }

            Log.i("MediaGlobalParam", "端口" + port + "不可用");
            ++port;
        }
        return -1;
    }

    /*
     * 判断port是否可用
     */
    public static boolean canUse(int port) {
        boolean canUse = true;
        DatagramSocket s = null;
        try {
            // Binding is the test: a failed bind throws a SocketException, an IOException that
            // marks the port unusable.
            s = new DatagramSocket(port);

            s.setReuseAddress(true);
        } catch (IOException e) {
            canUse = false;
        } finally {
            // The socket is closed in finally, so the probe does not keep the port it found.
            if (s != null) {
                s.close();
            }
        }
        return canUse;
    }
}
