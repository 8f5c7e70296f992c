/*
 * An EditText box for the in-app keyboard. It never raises the system soft keyboard on focus, and
 * it forwards focus changes, the Done action and every touch to a KeyboardListener set by its
 * owner. With no listener set, these events only get the default handling, except Done, which then
 * does nothing.
 */
package com.zk.administrator.zeitwert.view.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText

/** A box that takes its input from the in-app keyboard and reports focus, Done and touches. */
class CustomEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    var keyboardListener: KeyboardListener? = null

    interface KeyboardListener {
        fun onImeDone(ifDoneClicked: Boolean)
        fun onFocusChange(hasFocus: Boolean, inputField: EditText)
        fun onUserInteraction()
    }

    init {
        // Focus alone no longer raises the system keyboard, leaving the screen to the app's own
        // keyboard.
        showSoftInputOnFocus = false
        // Makes Done the editor action these boxes send.
        imeOptions = EditorInfo.IME_ACTION_DONE
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        keyboardListener?.onFocusChange(focused, this)
    }

    override fun onEditorAction(actionCode: Int) {
        // Done goes only to the listener and skips the default handling. Other actions keep the
        // default.
        if (actionCode == EditorInfo.IME_ACTION_DONE) keyboardListener?.onImeDone(true)
        else super.onEditorAction(actionCode)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Reported on every touch event, not just taps, and before the default handling runs.
        keyboardListener?.onUserInteraction()
        return super.onTouchEvent(event)
    }
}
