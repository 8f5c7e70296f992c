/*
 * Hosts the learn, quiz and review modes of the multiple-choice quiz. It takes the mode from the
 * intent and the questions from mContent.quizCategory, and keeps one picked answer index per
 * question. A QuizQuestionFragment shows the questions, and the prev, next and share buttons
 * forward to it. setAnswer and disableButtons keep next blocked in quiz mode until the current
 * question has an answer. showResultScreen counts the right picks and offers a review, which
 * switches the mode and swaps in a fresh fragment while keeping the answers.
 */
package com.prirara.funracecaractivitygames.activities.quizModule

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.QuizQuestion
import com.prirara.funracecaractivitygames.quiz.QuizQuestionFragment

class LearnAndQuizActivity : BaseActivity() {
    lateinit var mQuizCategoryQuestions: List<QuizQuestion>
    var quizType = QuizType.QUIZ.quizType

    // The picked answer index for each question, -1 while none is picked.
    lateinit var mUserAnswers: IntArray
    private lateinit var questionFragment: QuizQuestionFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_and_quiz)
        quizType = intent.getIntExtra(QUIZ_TYPE, QuizType.QUIZ.quizType)
        mQuizCategoryQuestions = quizCategory().questions
        // Sized once from the question list. Review reuses this array, so the picks survive the
        // switch.
        mUserAnswers = IntArray(mQuizCategoryQuestions.size) { -1 }
        findViewById<Button>(R.id.btn_prev).setOnClickListener { questionFragment.decPosition() }
        findViewById<Button>(R.id.btn_next).setOnClickListener { questionFragment.incPosition() }
        // quizType is read at click time, so after a review starts the share uses the review mode.
        findViewById<Button>(R.id.btn_share).setOnClickListener { questionFragment.shareQuestion(quizType) }
        showQuestions()
    }

    private fun showQuestions() {
        questionFragment = QuizQuestionFragment()
        // replace swaps in a fresh fragment under the same tag instead of stacking a second one
        // when review starts.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, questionFragment, QuizQuestionFragment.TAG)
            .commitNow()
    }

    fun quizCategory() = mContent.quizCategory

    fun setQuestionNumber(number: Int) {
        findViewById<TextView>(R.id.tv_question_number).text = number.toString()
    }

    // In quiz mode next waits for an answer to the question.
    fun disableButtons(position: Int) {
        // prev is off on the first question.
        findViewById<Button>(R.id.btn_prev).isEnabled = position > 0
        findViewById<Button>(R.id.btn_next).isEnabled =
            quizType != QuizType.QUIZ.quizType || mUserAnswers[position] != -1
    }

    fun setAnswer(position: Int, index: Int) {
        // Storing the index reruns disableButtons, which in quiz mode turns next on as soon as the
        // index is not -1.
        mUserAnswers[position] = index
        disableButtons(position)
    }

    fun showResultScreen() {
        // getOrNull turns -1 into null, so unanswered questions count as wrong. E.g. picks [0, -1,
        // 2], where answer 0 of the first question and answer 2 of the third have result true,
        // give a score of 2.
        val score = mUserAnswers.indices.count {
            mQuizCategoryQuestions[it].answers.getOrNull(mUserAnswers[it])?.result == true
        }
        // Not cancelable, so the user must choose between review and close.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.score, score, mQuizCategoryQuestions.size))
            .setCancelable(false)
            .setPositiveButton(R.string.review) { _, _ ->
                quizType = QuizType.REVIEW.quizType
                // quizType changes before the new fragment is built, so anything that reads it
                // during that build sees review mode.
                showQuestions()
            }
            .setNegativeButton(R.string.close) { _, _ -> finish() }
            .show()
    }
}
