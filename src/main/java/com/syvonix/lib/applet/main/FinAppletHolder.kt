package com.syvonix.lib.applet.main

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.ipc.IpcCallbacks
import java.net.URL

/** The running applet's information and settings, and the host's IPC api. */
object FinAppletHolder {
    private var finAppInfo = FinAppInfo()
    private var finAppConfig = FinAppConfig()

    @JvmStatic
    var ipcApi: IpcCallbacks.Api? = null

    fun set(info: FinAppInfo, config: FinAppConfig) {
        finAppInfo = info
        finAppConfig = config
    }

    fun getFinAppInfo() = finAppInfo

    fun getFinAppConfig() = finAppConfig

    /** Loads the applet's avatar from its URL into the view, with corners of radius dp. */
    fun loadAppAvatar(context: Context, imageView: ImageView, radius: Int) {
        val url = finAppInfo.appAvatar ?: return
        Thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: return@Thread
            Handler(Looper.getMainLooper()).post {
                imageView.setImageDrawable(RoundedBitmapDrawableFactory.create(context.resources, bitmap)
                    .apply { cornerRadius = radius * context.resources.displayMetrics.density })
            }
        }.start()
    }
}
