package com.syvonix.lib.applet.modules.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

/** A plain web page with a title, such as the feedback page. */
class WebViewActivity : Activity() {

    companion object {
        fun start(context: Context, url: String, title: String, navigationStyle: String) {
            val intent = Intent(context, WebViewActivity::class.java)
                .putExtra("url", url).putExtra("title", title)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra("url") ?: "") })
    }
}
