package com.syvonix.lib.applet.extensions.intent

import android.content.Intent

object ProcessIntentHelper {
    /** Applet screens run in this process here, so the intent goes out as it is. */
    fun wrapIntent(intent: Intent): Intent = intent
}
