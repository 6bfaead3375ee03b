/*
 * Gson model for a "domains" JSON list of business domains, left null when that field is absent.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class BusinessDomain(
    @SerializedName("domains")
    val domains: List<String>?
)
