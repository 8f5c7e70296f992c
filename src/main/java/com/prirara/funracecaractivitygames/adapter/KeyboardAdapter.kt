/*
 * Shows the keys of the in-app keyboard as centred TextViews. A tap passes the key's position to
 * onKeyClick, and the caller maps that position back to its own key list.
 */
package com.prirara.funracecaractivitygames.adapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One key a cell; a tap reports the key's position. */
class KeyboardAdapter(
    private val keys: ArrayList<String>,
    private val context: Context,
    private val onKeyClick: (Int) -> Unit
) : RecyclerView.Adapter<KeyboardAdapter.KeyViewHolder>() {

    class KeyViewHolder(val key: TextView) : RecyclerView.ViewHolder(key)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        KeyViewHolder(TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 22f
            setPadding(0, 20, 0, 20)
        })

    override fun onBindViewHolder(holder: KeyViewHolder, position: Int) {
        holder.key.text = keys[position]
        // adapterPosition is read at tap time rather than captured at bind time, so the reported
        // index stays right if items move later.
        holder.key.setOnClickListener { onKeyClick(holder.adapterPosition) }
    }

    override fun getItemCount() = keys.size
}
