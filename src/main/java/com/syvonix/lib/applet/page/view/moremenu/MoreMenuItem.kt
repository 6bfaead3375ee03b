package com.syvonix.lib.applet.page.view.moremenu

/** One item of the "more" menu; the host's registered items come as JSON of this form. */
data class MoreMenuItem(
    val id: Int,
    val icon: Int,
    val title: String,
    val enable: Boolean = true
)
