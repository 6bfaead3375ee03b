package com.syvonix.lib.applet.client

/**
 * The applet's information, as the applet server sends it (the data of Response) and as it goes
 * from the splash to the home screen in the "finAppInfo" extra.
 */
data class FinAppInfo(
    var appId: String? = null,
    var appTitle: String? = null,
    var appAvatar: String? = null,
    var appDescription: String? = null,
    var appThumbnail: String? = null,
    var appVersion: String? = null
)
