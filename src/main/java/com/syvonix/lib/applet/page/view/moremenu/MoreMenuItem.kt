package com.syvonix.lib.applet.page.view.moremenu

/**
 * One item of the "more" menu; the host's registered items come as JSON of this form. Every field has
 * a default, so Gson builds items through the no-argument constructor and a missing "enable" is true.
 */
data class MoreMenuItem(
    val id: Int = 0,
    val icon: Int = 0,
    val title: String = "",
    val enable: Boolean = true
)
