/*
 * Extensions that load asset images into views and apply a TextStyle to a TextView.
 */
package com.prirara.funracecaractivitygames.utility

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prirara.funracecaractivitygames.models.TextStyle

// Image paths are relative to assets.
fun View.setBackgroundFromFile(path: String?) {
    // A null path returns before anything is opened, leaving the current background.
    background = Drawable.createFromStream(context.assets.open(path ?: return), path)
}

fun ImageView.setImageFromFile(path: String, adjustBounds: Boolean) {
    setImageDrawable(Drawable.createFromStream(context.assets.open(path), path))
    adjustViewBounds = adjustBounds
}

fun TextView.setStyle(text: String, style: TextStyle, bold: Boolean, fontSize: Float) {
    this.text = text
    // textColor must be a format Color.parseColor accepts, such as "#RRGGBB", or the call throws.
    setTextColor(Color.parseColor(style.textColor))
    // Keeps the current typeface family and changes only its weight.
    setTypeface(typeface, if (bold) Typeface.BOLD else Typeface.NORMAL)
    // fontSize is in sp, as textSize takes it.
    textSize = fontSize
}
