package com.syvonix.lib.applet.modules.common

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.GsonBuilder

val gSon: Gson = GsonBuilder().create()

/** Where the splash registers the filters that tell which of the SDK's activities count as applet pages; nothing reads them, so none is kept. */
object ActivityHelper {
    fun registerFilter(filter: (Activity) -> Boolean) {
    }
}
