package com.prirara.funracecaractivitygames.activities

import android.app.Application
import android.os.SystemClock

class App : Application() {

    fun onUserInteracted() {
        lastInteractionTime = SystemClock.elapsedRealtime()
    }

    companion object {
        // Kept for the whole app, as callers may use a new App instance.
        var lastInteractionTime = 0L
    }
}
