package com.syvonix.lib.applet.modules.appletloadinglayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.main.FinAppletHolder
import org.jetbrains.anko.dip

/** The splash's loading view: the applet's logo above its name. */
class FinAppletLoadingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val ivAppletAvatar = ImageView(context)
    val tvAppletName = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(ivAppletAvatar, LayoutParams(context.dip(64), context.dip(64)))
        addView(tvAppletName)
    }

    fun setAppInfo(info: FinAppInfo) {
        tvAppletName.text = info.appTitle ?: ""
        FinAppletHolder.loadAppAvatar(context, ivAppletAvatar, 8)
    }
}
