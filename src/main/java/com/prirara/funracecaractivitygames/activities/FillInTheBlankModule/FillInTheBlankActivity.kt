/*
 * Runs the fill-in-the-blank game level by level. Each level is one list from
 * mContent.fillInTheBlankLevels, and its questions are shown by a single hosted
 * FillInTheBlankFragment. loadLevel resets one answer slot and one grey timeline cell per
 * question. The check button has the fragment read the boxes, mark them and advance. setAnswer,
 * updateTimeLine, disableButtons and moveToNextLevel update the activity's side of that state.
 * After the last level, moveToNextLevel finishes the activity.
 */
package com.prirara.funracecaractivitygames.activities.FillInTheBlankModule

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.FillInTheBlankModel
import com.prirara.funracecaractivitygames.quiz.FillInTheBlankFragment

class FillInTheBlankActivity : BaseActivity() {
    var mQuizType = QuizType.QUIZ.quizType
    lateinit var mQuizCategoryQuestions: List<FillInTheBlankModel>

    // The letters given for each question of the level, empty until checked.
    val mUserSelectedAnswers = ArrayList<ArrayList<String>>()
    private var mLevel = 0
    private lateinit var questionFragment: FillInTheBlankFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitb)
        mQuizType = intent.getIntExtra(QUIZ_TYPE, QuizType.QUIZ.quizType)
        // Runs before the fragment is committed, so the level's questions and answer slots already
        // exist when commitNow brings the fragment up.
        loadLevel()
        findViewById<Button>(R.id.btn_check).setOnClickListener {
            // The order matters: the answers are read from the boxes before they are marked, and
            // marked before the position moves on.
            questionFragment.getAnswerFromAdapter(true)
            questionFragment.setRightWrongAnswer()
            questionFragment.incPosition()
        }
        // commitNow attaches the fragment synchronously. replace drops any fragment restored into
        // the container, so only this new one is active.
        questionFragment = FillInTheBlankFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, questionFragment, FillInTheBlankFragment.TAG)
            .commitNow()
    }

    private fun loadLevel() {
        // mLevel starts at 0, so content with no levels fails here on launch.
        mQuizCategoryQuestions = mContent.fillInTheBlankLevels[mLevel]
        mUserSelectedAnswers.clear()
        val timeline = findViewById<LinearLayout>(R.id.timeline)
        // Clearing first keeps a new level from adding cells after the previous level's cells.
        timeline.removeAllViews()
        mQuizCategoryQuestions.forEach { _ ->
            mUserSelectedAnswers.add(ArrayList())
            timeline.addView(View(this).apply {
                // Weight 1f with width 0 splits the line evenly, e.g. two questions each get half
                // of it.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    .apply { setMargins(4, 0, 4, 0) }
                setBackgroundColor(Color.LTGRAY)
            })
        }
    }

    /**
     * Follows the fragment's current position, so it always returns the question now on screen.
     */
    fun blankModel() = mQuizCategoryQuestions[questionFragment.mQuestionPosition]

    fun disableButtons(position: Int, enabled: Boolean) {
        findViewById<Button>(R.id.btn_check).isEnabled = enabled
    }

    // Shows the question number it is given.
    fun setRightWrongAnswer(number: Int) {
        findViewById<TextView>(R.id.tv_question_number).text = number.toString()
    }

    fun setAnswer(position: Int, letters: ArrayList<String>) {
        // Replaces the whole slot, so the passed list itself becomes the stored answer for that
        // question.
        mUserSelectedAnswers[position] = letters
    }

    fun updateTimeLine(position: Int, isCorrect: Boolean) {
        // Cells are indexed by question position, e.g. a right answer at position 0 turns the
        // first cell green.
        findViewById<LinearLayout>(R.id.timeline).getChildAt(position)
            .setBackgroundColor(if (isCorrect) Color.GREEN else Color.RED)
    }

    fun moveToNextLevel() {
        // The index grows before the test. With 3 levels, finishing level index 2 makes mLevel 3,
        // so the activity finishes instead of loading.
        if (++mLevel >= mContent.fillInTheBlankLevels.size) {
            finish()
            return
        }
        loadLevel()
        // Reset after loadLevel so that loadQuestion shows the new level's first question.
        questionFragment.mQuestionPosition = 0
        questionFragment.loadQuestion()
    }
}
