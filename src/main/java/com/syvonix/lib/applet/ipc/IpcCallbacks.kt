package com.syvonix.lib.applet.ipc

/**
 * The calls into the host app's process. The host hands in an Api (FinAppletHolder.ipcApi); without
 * one no call is made.
 */
interface IpcCallbacks {

    interface Callback {
        fun onSuccess(param: String?)
        fun onCancel()
        fun onFailure()
    }

    interface Api {
        /** A named call to the host's server side; param null asks for its result. */
        fun invoke(name: String, param: String?): String?
        fun getRegisteredMoreMenuItems(appId: String, callback: Callback)
        fun onRegisteredMoreMenuItemClicked(appId: String, menuItemId: Int)
    }
}
