package com.syvonix.lib.applet.modules.common

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.GsonBuilder

val gSon: Gson = GsonBuilder().create()

/** Holds the filters that tell which of the SDK's activities count as applet pages. */
object ActivityHelper {
    private val filters = mutableListOf<(Activity) -> Boolean>()

    fun registerFilter(filter: (Activity) -> Boolean) {
        filters.add(filter)
    }
}
