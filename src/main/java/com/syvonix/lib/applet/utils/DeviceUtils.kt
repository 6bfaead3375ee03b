package com.syvonix.lib.applet.utils

import android.content.Context

object DeviceUtils {
    /** The host app's name, under which the applet is bound. */
    fun getBindName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
