// Stand-in for what the Kotlin Android Extensions plugin, which current Kotlin refuses, generates
// for keyboard_layout.xml: a property for each view id that the layout declares.
package kotlinx.android.synthetic.main.keyboard_layout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.R

val Fragment.rv_keyboard: RecyclerView
    get() = requireView().findViewById(R.id.rv_keyboard)
