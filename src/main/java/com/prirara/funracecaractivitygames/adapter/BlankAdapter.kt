/*
 * Builds the answer row of a fill-in-the-blank question in a RecyclerView. Plain words become
 * TextViews, and blank words become a FlexboxLayout of one-letter CustomEditText boxes.
 * letterOffsets, computed once in init, turns a box's character index within its word into a flat
 * index into model.blank.letters and userAnswers. In learn mode the blank boxes show the right
 * letters; in other modes they show the stored user letters. Only editable boxes report to
 * keyboardListener.
 */
package com.prirara.funracecaractivitygames.adapter

import android.content.Context
import android.text.InputFilter
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.FillInTheBlankModel
import com.zk.administrator.zeitwert.view.customviews.CustomEditText

/**
 * One row per word. A word with "_" gets one box per character: each "_" an empty box to fill,
 * each given letter a filled box that can't be edited. Other words show as text.
 */
class BlankAdapter(
    private val words: ArrayList<String>,
    private val userAnswers: ArrayList<String>,
    private val quizType: Int,
    private val model: FillInTheBlankModel,
    private val context: Context,
    private val keyboardListener: CustomEditText.KeyboardListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Where each word starts in blank.letters and in the stored answers, which both list every
    // character of the blank words in order.
    private val letterOffsets = IntArray(words.size)

    init {
        // Words without "_" add nothing. E.g. ["The", "c_t", "is", "s__"] gives offsets 0, 0, 3,
        // 3, so the middle box of "s__" has flat index 4.
        var offset = 0
        words.forEachIndexed { index, word ->
            letterOffsets[index] = offset
            if (word.contains("_")) offset += word.length
        }
    }

    class FlexBoxViewHolder(val parentLayout: FlexboxLayout) : RecyclerView.ViewHolder(parentLayout)

    class WordViewHolder(val word: TextView) : RecyclerView.ViewHolder(word)

    /**
     * A word with at least one "_" counts as blank, even when most of its letters are given.
     */
    override fun getItemViewType(position: Int) = if (words[position].contains("_")) BLANK_WORD else WORD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == BLANK_WORD) FlexBoxViewHolder(FlexboxLayout(context))
        else WordViewHolder(TextView(context).apply {
            textSize = 24f
            setPadding(12, 0, 12, 0)
        })

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WordViewHolder) {
            holder.word.text = words[position]
            return
        }
        val parentLayout = (holder as FlexBoxViewHolder).parentLayout
        // Recycled holders still hold the boxes of the word they showed before, so those boxes are
        // removed first.
        parentLayout.removeAllViews()
        words[position].forEachIndexed { index, char ->
            val letter = letterOffsets[position] + index
            parentLayout.addView(CustomEditText(context).apply {
                // Each box holds at most one character.
                filters = arrayOf(InputFilter.LengthFilter(1))
                gravity = Gravity.CENTER
                minEms = 1
                if (char == '_') {
                    // Only blank boxes get the listener, so given letters report no focus change,
                    // Done or touch.
                    keyboardListener = this@BlankAdapter.keyboardListener
                    setText(
                        if (quizType == QuizType.LEARN.quizType) model.blank.letters[letter]
                        else userAnswers.getOrElse(letter) { "" }
                    )
                } else {
                    setText(char.toString())
                    // Given letters are shown but cannot be edited.
                    isEnabled = false
                }
            })
        }
    }

    override fun getItemCount() = words.size

    companion object {
        const val WORD = 0
        const val BLANK_WORD = 1
    }
}
