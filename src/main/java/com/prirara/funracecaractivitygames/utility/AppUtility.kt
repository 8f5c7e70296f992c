/*
 * Small helpers: sharing text through a chooser, short toasts, choosing a question font size and
 * hiding the soft keyboard.
 */
package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

class AppUtility {

    fun shareUtility(context: Context, message: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message)
        // The chooser lets the user pick the target app each time. A null title leaves the system
        // default.
        context.startActivity(Intent.createChooser(intent, null))
    }

    companion object {
        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        // Text size in sp for question text, larger on tablets.
        fun getBiggerFontSize(context: Context): Float =
            if (context.resources.configuration.smallestScreenWidthDp >= 600) 36f else 26f

        /**
         * The view only supplies the window token. Flags 0 hides the keyboard however it was
         * opened.
         */
        fun hideSystemKeyboard(activity: Activity, view: View) {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
