package com.syvonix.lib.applet.client

/**
 * The SDK's settings that the host app hands in (the "finAppConfig" extra, as JSON). A blank
 * apiUrl means the setting fin_applet_api_url.
 */
data class FinAppConfig(
    var apiUrl: String? = null,
    private var maxRunningApplet: Int = 5,
    private var bindAppletWithMainProcess: Boolean = false,
    var uiConfig: UIConfig? = null
) {
    fun getMaxRunningApplet() = maxRunningApplet

    fun isBindAppletWithMainProcess() = bindAppletWithMainProcess

    data class UIConfig(
        var isHideBackHome: Boolean? = null,
        var isHideFeedbackAndComplaints: Boolean? = null,
        var isHideNavigationBarCloseButton: Boolean? = null
    )
}
