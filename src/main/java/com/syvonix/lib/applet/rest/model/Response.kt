/*
 * Generic API envelope; isOk needs errcode "OK" and non-null data.
 */
package com.syvonix.lib.applet.rest.model

data class Response<out T>(
    val errcode: String,
    val error: String,
    val data: T?
) {
    fun getErrMsg() = "errcode : $errcode error : $error"

    val isOk: Boolean
        get() = errcode == "OK" && data != null
}
