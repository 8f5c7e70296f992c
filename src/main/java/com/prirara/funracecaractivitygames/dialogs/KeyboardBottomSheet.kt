/*
 * Shows an on-screen keyboard as a grid of keys in a bottom sheet and writes the tapped keys into
 * an InputConnection that the caller supplies through setInputConnection. The key list depends on
 * keyboardType ("Alphabet" or "Numeric"), on keyboardMode (QWERTY or alphabetical order) and on
 * upper or lower case. Every change to the list sets a new KeyboardAdapter on rv_keyboard.
 * onKeyClick edits the text through the connection and reports typing and deletion through the two
 * Boolean callbacks. Closing the sheet calls onDismissListener.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.adapter.KeyboardAdapter
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.AppUtility
import kotlinx.android.synthetic.main.keyboard_layout.*

// The defaults give the no-argument constructor that the fragment manager re-creates the sheet with.
class KeyboardBottomSheet(
    manifest: Manifest? = null,
    private var keyboardType: String = "",
    private val onKeyPressed: (Boolean) -> Unit = {},
    private val onBackPressed: (Boolean) -> Unit = {},
    private val onDismissListener: () -> Unit = {}
) : BottomSheetDialogFragment() {

    // Stays null until setInputConnection is called, and onKeyClick ignores every tap while it is
    // null.
    private var inputConnection: InputConnection? = null
    private var mManifest = manifest
    // Any value other than "QWERTY" selects ALPHABETICAL_KEYS, so the ⌨ toggle switches between
    // these two values.
    private var keyboardMode: String = "QWERTY"

    // This array has 28 keys, with backspace and caps placed after 'l'. The letter lists add ⌨ and
    // Done, giving 30 keys: five rows of 6 in portrait, or three rows of 10 in landscape.
    private val QWERTY_KEYS = arrayOf(
        'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
        'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', '←', '⇪',
        'z', 'x', 'c', 'v', 'b', 'n', 'm'
    )

    // Also 28 entries with backspace and caps in the middle, so both modes fill the grid the same
    // way.
    private val ALPHABETICAL_KEYS = arrayOf(
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l',
        'm', 'n', 'o', 'p', 'q', 'r', 's', '←', '⇪', 't',
        'u', 'v', 'w', 'x', 'y', 'z'
    )


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // A re-created sheet has lost its callbacks; the question's own sheet opens on the next focus.
        if (savedInstanceState != null) dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Removes the dim so the screen behind the keyboard stays fully visible.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.keyboard_layout, container, false)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        setFullKeyboardShow(view)
        init()

        // Hide the system UI
        val activity = this.context
        if (activity is BaseActivity) {
            activity.hideSystemUI()
        }
    }


    // The listener runs on every layout pass and is never removed, so it keeps setting the sheet
    // to expanded. A peek height of 0 means dragging the sheet down collapses it completely, and
    // the callback turns that collapse into a dismiss.
    private fun setFullKeyboardShow(view: View) {
        val viewTreeObserver = view.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener {
            val bottomSheetDialog = dialog as BottomSheetDialog
            val behavior =
                    BottomSheetBehavior.from(bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!)
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = 0
        }

    }

    // This only affects lists built later. It does not rebuild a grid that is already showing.
    fun setKeyboardType(keyboardType: String) {
        this.keyboardType = keyboardType
    }

    private fun init() {
        val keyList = getListForKeyboard()
        setAdapter(keyList)
    }

    private fun setAdapter(keyList: ArrayList<String>) {
        // The click callback looks up the key by its position in the keyList captured here. That
        // is why every rebuild passes a new list together with a new adapter.
        rv_keyboard.adapter = KeyboardAdapter(keyList, context!!) { position ->
            onKeyClick(keyList[position])
        }
        rv_keyboard.layoutManager =
                GridLayoutManager(context, getSpanCount(), RecyclerView.VERTICAL, false)
        rv_keyboard.setHasFixedSize(true)
    }

    private fun getListForKeyboard(): ArrayList<String> {
        val keyList = ArrayList<String>()
        // Any other keyboardType gives an empty list and an empty grid. "Alphabet" always starts
        // in lower case.
        when (keyboardType) {
            "Alphabet" -> lowerCaseList(keyList)
            "Numeric" -> setNumericKeyboard(keyList)
        }
        return keyList
    }

    private fun setNumericKeyboard(keyList: ArrayList<String>) {
        // Positions 0–9 become the digits, 10 becomes backspace and 11 becomes Done. The 12 keys
        // form one row in landscape (span 12) or two rows of 6 otherwise.
        for (key in 0..11) {
            when (key) {
                10 -> keyList.add("←")
                11 -> keyList.add("Done")
                else -> keyList.add(key.toString())
            }
        }
    }

    private fun lowerCaseList(keyList: ArrayList<String>) {
        val keysArray = getKeysArray()
        for (key in keysArray) {
            // The ← and ⇪ keys are not letters, so lowercaseChar leaves them unchanged, and ⇪
            // stays the key that switches to upper case.
            keyList.add(key.lowercaseChar().toString())
        }
        keyList.add("⌨") // Add keyboard mode toggle key
        keyList.add("Done")
    }


    private fun upperCaseList(keyList: ArrayList<String>) {

        val keysArray = getKeysArray()
        for (key in keysArray) {
            // In upper case the caps key is shown as ⬆. onKeyClick maps ⬆ back to the lower-case
            // list, so the same grid cell toggles the case.
            if (key == '⇪') {
                keyList.add("⬆")
            } else {
                keyList.add(key.uppercaseChar().toString())
            }
        }
        keyList.add("⌨") // Add keyboard mode toggle key
        keyList.add("Done")
    }

    private fun getKeysArray(): Array<Char> {
            return if (keyboardMode == "QWERTY") QWERTY_KEYS else ALPHABETICAL_KEYS
    }

    private fun getSpanCount(): Int {
        val orientation = resources.configuration.orientation
        // The wide grid needs both a landscape screen and a manifest saying "Landscape". With a
        // null manifest the grid always uses 6 columns.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && mManifest?.appOrientation == "Landscape") {
            return if (keyboardType == "Numeric") 12 else 10
        }
        return 6
    }

    private fun onKeyClick(key: String) {
        val ic = inputConnection ?: return
        when (key) {
            "←" -> {
                val selectedText = ic.getSelectedText(0)
                // With no selection, one character before the cursor is deleted. With a selection,
                // committing empty text replaces it. Both paths report onBackPressed(true).
                if (TextUtils.isEmpty(selectedText)) {
                    ic.deleteSurroundingText(1, 0)
                    onBackPressed(true)

                } else {
                    ic.commitText("", 1)
                    onBackPressed(true)


                }
            }

            "Done" -> ic.performEditorAction(EditorInfo.IME_ACTION_DONE)
            "⇪" -> changeBoardAccordingToCase(true)
            "⬆" -> changeBoardAccordingToCase(false)
            "⌨" -> changeKeyboardMode()
            else -> {
                // A cursor position of 1 puts the cursor right after the inserted key.
                ic.commitText(key, 1)
                onKeyPressed(true)

            }
        }
    }

    // Function to change keyboard mode (QWERTY or Alphabetical)
    private fun changeKeyboardMode() {
        keyboardMode = if (keyboardMode == "QWERTY") {
            "Alphabetical"
        } else {
            "QWERTY"
        }
        // The rebuild goes through getListForKeyboard, so switching mode always returns to lower
        // case, even if upper case was showing.
        val keyList = getListForKeyboard()
        setAdapter(keyList)
        rv_keyboard.adapter?.notifyDataSetChanged()

        context?.let {
            val message = it.getString(R.string.keyboard_switched, keyboardMode)
            AppUtility.showToast(it, message)
        }

    }


    private fun changeBoardAccordingToCase(isUpperCase: Boolean) {
        // This builds the letter list directly without checking keyboardType, but only letter
        // lists contain the ⇪ and ⬆ keys that call it.
        val keyList = ArrayList<String>()
        if (isUpperCase) {
            upperCaseList(keyList)
        } else {
            lowerCaseList(keyList)
        }
        setAdapter(keyList)
        rv_keyboard.adapter?.notifyDataSetChanged()
    }

    // Must be called before the keys have any effect, and again whenever the target field changes.
    fun setInputConnection(ic: InputConnection) {
        inputConnection = ic
    }


}
