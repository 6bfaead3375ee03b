/*
 * Gson model for whitelisted domains read from the "domains" field, so the list may be null.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class WhitelistDomain(
    @SerializedName("domains")
    val domains: List<String>?
)
