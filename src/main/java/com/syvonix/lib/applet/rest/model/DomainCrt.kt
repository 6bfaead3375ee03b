/*
 * Holds a domain with a certificate string and a flag showing whether it has expired.
 */
package com.syvonix.lib.applet.rest.model

data class DomainCrt(
    val domain: String,
    val crt: String,
    val expired: Boolean
)
