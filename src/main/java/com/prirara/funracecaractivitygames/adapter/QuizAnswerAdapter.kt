/*
 * Lists a question's answers as TextViews coloured by mode and reports a tap to onSelect with the
 * answer and its index. The starting selection comes from the activity's mUserAnswers for this
 * question. setSelectedIndex changes only the stored value, so the colours move on the next
 * rebind.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.Answers

/**
 * One row per answer. Learn mode marks the right answers, quiz mode the picked one, and review
 * mode the right answers beside a wrong pick.
 */
class QuizAnswerAdapter(
    private val activity: Activity,
    private val answers: List<Answers>,
    parent: LearnAndQuizActivity,
    private val quizType: Int,
    position: Int,
    private val onSelect: (Answers, Int) -> Unit
) : RecyclerView.Adapter<QuizAnswerAdapter.AnswerViewHolder>() {

    /**
     * -1 while unanswered, which matches no row, so no row is marked as picked or wrong.
     */
    private var selectedIndex = parent.mUserAnswers[position]

    class AnswerViewHolder(val answer: TextView) : RecyclerView.ViewHolder(answer)

    /**
     * Sends no change notice. The caller must rebind the rows for the colour to follow.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AnswerViewHolder(TextView(activity).apply {
            gravity = Gravity.CENTER
            textSize = 22f
            setTextColor(Color.BLACK)
            setPadding(16, 24, 16, 24)
        })

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        holder.answer.text = answers[position].answer
        holder.answer.setBackgroundColor(
            when {
                // Branch order decides the colour. In review a pick that is also right hits this
                // branch first, so WRONG appears only on a wrong pick. E.g. in review with [right,
                // wrong] and pick 1, row 0 is RIGHT and row 1 is WRONG. Quiz mode never reveals
                // the right answer.
                quizType != QuizType.QUIZ.quizType && answers[position].result -> RIGHT
                quizType == QuizType.QUIZ.quizType && position == selectedIndex -> PICKED
                quizType == QuizType.REVIEW.quizType && position == selectedIndex -> WRONG
                else -> Color.WHITE
            }
        )
        holder.answer.setOnClickListener {
            // Read at tap time so the reported index matches the row as it is now.
            onSelect(answers[holder.adapterPosition], holder.adapterPosition)
        }
    }

    override fun getItemCount() = answers.size

    companion object {
        val RIGHT = Color.rgb(165, 214, 167)
        val PICKED = Color.rgb(255, 224, 130)
        val WRONG = Color.rgb(239, 154, 154)
    }
}
