package com.syvonix.lib.applet.modules.common

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.GsonBuilder

val gSon: Gson = GsonBuilder().create()

/** Takes the filters that tell which of the SDK's activities count as applet pages; none is kept, as nothing asks for them. */
object ActivityHelper {
    fun registerFilter(filter: (Activity) -> Boolean) {
    }
}
