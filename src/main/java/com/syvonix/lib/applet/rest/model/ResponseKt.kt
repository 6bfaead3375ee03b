/*
 * Defines server error-code strings and parses an error body into a Response with an untyped
 * payload.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

const val ERROR_CODE_FS_APP_ID_NOT_FOUND = "FS_APP_ID_NOT_FOUND"
const val ERROR_CODE_FS_ORGAN_STATUS_INVALID = "FS_ORGAN_STATUS_INVALID"
const val ERROR_CODE_FS_SERVICE_UNAVAILABLE = "FS_SERVICE_UNAVAILABLE"
const val ERROR_CODE_FS_APP_NOT_ASS_BIND = "FS_APP_NOT_ASS_BIND"
const val ERROR_CODE_FS_BIND_NOT_FOUND = "FS_BIND_NOT_FOUND"
const val ERROR_CODE_MOP_SDK_FINGERPRINT_CHECK_FAIL = "MOP_SDK_FINGERPRINT_CHECK_FAIL"
const val ERROR_CODE_BASIC_NOT_EXIST = "BASIC_NOT_EXIST"
const val ERROR_CODE_FS_APP_PAY_EXPIRE = "FS_APP_PAY_EXPIRE"
const val ERROR_CODE_FS_BIND_PAY_EXPIRE = "FS_BIND_PAY_EXPIRE"
const val ERROR_CODE_FS_COOPERATION_TERMINATED = "FS_COOPERATION_TERMINATED"

private val gSon: Gson = GsonBuilder().create()

/**
 * Returns null instead of throwing when the text cannot be parsed. The anonymous TypeToken keeps
 * the Response<Any> type for Gson, so data comes back as whatever Gson builds for Any, such as
 * maps, lists, strings or numbers.
 */
fun getResponseError(errorResp: String): Response<Any>? {
    return try {
        gSon.fromJson(errorResp,object: TypeToken<Response<Any>>(){}.type)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
