package com.syvonix.lib.applet.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** The applet's title bar: back, title, and the "more" and close buttons. */
class NavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val backButton = Button(context).apply { text = "<" }
    val titleView = TextView(context).apply { gravity = Gravity.CENTER }
    val moreButton = Button(context).apply { text = "···" }
    val closeButton = Button(context).apply { text = "×" }

    var onCloseListener: View.OnClickListener? = null
        set(value) {
            field = value
            closeButton.setOnClickListener(value)
        }

    var onMoreListener: View.OnClickListener? = null
        set(value) {
            field = value
            moreButton.setOnClickListener(value)
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(backButton)
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(moreButton)
        addView(closeButton)
    }

    fun setBackButtonVisible(visible: Boolean) {
        backButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setButtonsVisible(moreVisible: Boolean, closeVisible: Boolean) {
        moreButton.visibility = if (moreVisible) View.VISIBLE else View.GONE
        closeButton.visibility = if (closeVisible) View.VISIBLE else View.GONE
    }
}
