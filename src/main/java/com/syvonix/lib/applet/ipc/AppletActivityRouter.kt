package com.syvonix.lib.applet.ipc

import com.syvonix.lib.applet.main.FinAppHomeActivity

object AppletActivityRouter {

    /** The home screen of a splash's slot: each slot below maxRunningApplet has its own. */
    @JvmStatic
    fun getActivityName(alive: Int, maxRunningApplet: Int): String {
        require(alive in 0 until maxRunningApplet) { "slot $alive outside 0..${maxRunningApplet - 1}" }
        return "${FinAppHomeActivity::class.java.name}\$AppHome$alive"
    }
}
