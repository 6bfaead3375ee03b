package com.syvonix.lib.applet.common.json

import com.google.gson.Gson
import com.syvonix.lib.applet.modules.common.gSon

object JsonUtils {
    fun getGson(): Gson = gSon

    fun getSysType() = "Android"
}
