package com.syvonix.lib.applet.common.screen

import android.content.Context

object ScreenUtils {
    fun getScreenOrientation(context: Context) = context.resources.configuration.orientation

    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
}
