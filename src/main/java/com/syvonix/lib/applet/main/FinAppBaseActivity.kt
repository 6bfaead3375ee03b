package com.syvonix.lib.applet.main

import android.app.Activity
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.ipc.IpcCallbacks
import com.syvonix.lib.applet.modules.appletloadinglayout.FinAppletLoadingLayout
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.rest.model.*
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base of the applet's splash: it reads the host's extras (finAppConfig, finAppInfo, sessionId),
 * asks the applet server for the applet's information once the screen is made, and reports the
 * outcome on the UI thread: onGetAppletInfoSuccess then splashToHome, or onGetAppletInfoFailure.
 */
open class FinAppBaseActivity : Activity() {

    protected val mGson: Gson = gSon
    protected lateinit var mFinAppConfig: FinAppConfig
    protected lateinit var mFinAppInfo: FinAppInfo
    protected var mSessionId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFinAppConfig = intent.getStringExtra("finAppConfig")?.let { gSon.fromJson(it, FinAppConfig::class.java) } ?: FinAppConfig()
        if (mFinAppConfig.apiUrl.isNullOrBlank()) {
            mFinAppConfig.apiUrl = getString(R.string.fin_applet_api_url)
        }
        mFinAppInfo = intent.getStringExtra("finAppInfo")?.let { gSon.fromJson(it, FinAppInfo::class.java) } ?: FinAppInfo()
        mSessionId = intent.getStringExtra("sessionId")
        FinAppletHolder.set(mFinAppInfo, mFinAppConfig)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        getAppletInfo()
    }

    private fun getAppletInfo() {
        val url = "${mFinAppConfig.apiUrl!!.trimEnd('/')}/api/v1/mop/runtime/applet/${mFinAppInfo.appId ?: ""}"
        Thread {
            var body: String? = null
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
                body = stream?.use { it.readBytes().toString(Charsets.UTF_8) }
                val response: Response<FinAppInfo>? =
                    gSon.fromJson(body, object : TypeToken<Response<FinAppInfo>>() {}.type)
                if (response != null && response.isOk) {
                    val info = response.data!!
                    runOnUiThread {
                        onGetAppletInfoSuccess(info, false)
                        splashToHome(gSon.toJson(info), false)
                    }
                    return@Thread
                }
            } catch (e: Exception) {
                FinAppTrace.d("FinAppBaseActivity", "getAppletInfo : $e")
            }
            val message = getErrorMessage(getResponseError(body ?: ""))
            runOnUiThread { onGetAppletInfoFailure(getString(R.string.fin_applet_error_title), message) }
        }.start()
    }

    /** The message for an error reply: the table's text for a known code, else the reply's own. */
    private fun getErrorMessage(response: Response<Any>?): String {
        val resId = when (response?.errcode) {
            null -> return getString(R.string.fin_applet_error_network)
            ERROR_CODE_FS_APP_ID_NOT_FOUND -> R.string.fin_applet_error_app_id_not_found
            ERROR_CODE_FS_ORGAN_STATUS_INVALID -> R.string.fin_applet_error_organ_status_invalid
            ERROR_CODE_FS_SERVICE_UNAVAILABLE -> R.string.fin_applet_error_service_unavailable
            ERROR_CODE_FS_APP_NOT_ASS_BIND -> R.string.fin_applet_error_app_not_ass_bind
            ERROR_CODE_FS_BIND_NOT_FOUND -> R.string.fin_applet_error_bind_not_found
            ERROR_CODE_MOP_SDK_FINGERPRINT_CHECK_FAIL -> R.string.fin_applet_error_fingerprint_check_fail
            ERROR_CODE_BASIC_NOT_EXIST -> R.string.fin_applet_error_basic_not_exist
            ERROR_CODE_FS_APP_PAY_EXPIRE -> R.string.fin_applet_error_app_pay_expire
            ERROR_CODE_FS_BIND_PAY_EXPIRE -> R.string.fin_applet_error_bind_pay_expire
            ERROR_CODE_FS_COOPERATION_TERMINATED -> R.string.fin_applet_error_cooperation_terminated
            else -> return response.getErrMsg()
        }
        return getString(resId)
    }

    protected fun setLoadingLayout(loadingLayout: FinAppletLoadingLayout) {
        loadingLayout.setAppInfo(mFinAppInfo)
    }

    protected fun isHideNavigationBarCloseButton() =
        mFinAppConfig.uiConfig?.isHideNavigationBarCloseButton == true

    protected fun onNavigationBarCloseButtonClicked() {
        finish()
    }

    open fun onGetAppletInfoSuccess(finAppInfo: FinAppInfo?, isOpenNewVersionApp: Boolean) {
        if (finAppInfo != null) {
            mFinAppInfo = finAppInfo
            FinAppletHolder.set(mFinAppInfo, mFinAppConfig)
        }
    }

    open fun splashToHome(appInfo: String, isOpenNewVersionApp: Boolean) {
    }

    open fun onGetAppletInfoFailure(title: String, message: String) {
        FinAppTrace.d("FinAppBaseActivity", "onGetAppletInfoFailure : $title $message")
    }

    open fun onDownloadAppletFailure() {
        FinAppTrace.d("FinAppBaseActivity", "onDownloadAppletFailure")
    }

    /** Calls the host's server side by name; nothing happens while the host has handed in no api. */
    protected fun invokeAidlServerApi(name: String, call: AidlServerApi.() -> Unit) {
        FinAppletHolder.ipcApi?.let { AidlServerApi(name, it).call() }
    }

    class AidlServerApi(private val name: String, private val api: IpcCallbacks.Api) {
        fun result(): String? = api.invoke(name, null)

        fun send(param: String) {
            api.invoke(name, param)
        }
    }
}
