package com.syvonix.lib.applet.client

import android.util.Log

object FinAppTrace {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
