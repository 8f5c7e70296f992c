package com.prirara.funracecaractivitygames.utility

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Keeps the screen hierarchy, for example "Question 2", and logs it as an analytics event. */
object FirebaseAnalyticsTracking {
    private val hierarchy = ArrayList<String>()

    fun removeLastItem() {
        if (hierarchy.isNotEmpty()) hierarchy.removeAt(hierarchy.size - 1)
    }

    fun append(name: String) {
        hierarchy.add(name)
    }

    fun screenTracking(event: String, screen: String, appendScreen: Boolean, analytics: FirebaseAnalytics) {
        if (appendScreen) append(screen)
        analytics.logEvent(event, Bundle().apply { putString("hierarchy", hierarchy.joinToString(" > ")) })
    }
}
