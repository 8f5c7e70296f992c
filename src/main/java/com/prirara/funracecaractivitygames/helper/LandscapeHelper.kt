/*
 * Applies margins to a view only in landscape, turning dimen resource ids into pixels.
 */
package com.prirara.funracecaractivitygames.helper

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup

class LandscapeHelper(private val activity: Activity) {

    // Margins are dimen ids, 0 for none; they apply in landscape only.
    fun setViewMargin(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // In portrait nothing changes, so the layout's own margins stay.
        if (activity.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) return
        fun size(id: Int) = if (id == 0) 0 else activity.resources.getDimensionPixelSize(id)
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(size(left), size(top), size(right), size(bottom))
        view.requestLayout()
    }
}
