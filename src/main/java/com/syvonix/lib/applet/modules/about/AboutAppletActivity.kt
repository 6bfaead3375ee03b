package com.syvonix.lib.applet.modules.about

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.lib.applet.main.FinAppletHolder
import org.jetbrains.anko.dip

/** About the running applet: its logo, name, description and version. */
class AboutAppletActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val info = FinAppletHolder.getFinAppInfo()
        val avatar = ImageView(this)
        FinAppletHolder.loadAppAvatar(this, avatar, 8)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(avatar, LinearLayout.LayoutParams(dip(64), dip(64)))
            for (text in listOf(info.appTitle, info.appDescription, info.appVersion)) {
                addView(TextView(context).apply { this.text = text ?: "" })
            }
        })
    }
}
