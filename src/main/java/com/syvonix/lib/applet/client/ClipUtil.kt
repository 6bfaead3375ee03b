/*
 * Derives a host name from an API URL by removing an http or https scheme and any path.
 */
package com.syvonix.lib.applet.client

object ClipUtil {

    fun getStoreNameByApiUrl(apiUrl: String): String {
        return apiUrl.removePrefix("http://").removePrefix("https://").substringBefore("/")
    }

}
