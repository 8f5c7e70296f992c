/*
 * Tests the quiz screen under Robolectric by launching the quiz activity in one quiz mode, driving
 * it through real clicks, and then reading back its views, stored answers, logs and started
 * intents. Every helper reads the `activity` field, so `launch` must run first in each test, and
 * running `launch` again replaces that field with a new activity. Each click or pick is followed
 * by `idle`, so posted and delayed work has finished before any assertion. The `sounds` counter
 * starts at zero for each test, because JUnit makes a new instance for every test method.
 */
package com.prirara.funracecaractivitygames.quiz

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.adapter.QuizAnswerAdapter
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuizQuestionFragmentTest {
    private lateinit var activity: LearnAndQuizActivity
    private var sounds = 0

    @Before
    fun countSounds() {
        // Robolectric calls this provider for each media data source it prepares, so `sounds`
        // counts the sounds started. `MediaInfo(250, 0)` gives each sound a 250 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { sounds++; ShadowMediaPlayer.MediaInfo(250, 0) }
    }

    private fun launch(quizType: QuizType) {
        val app = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(
            LearnAndQuizActivity::class.java,
            Intent(app, LearnAndQuizActivity::class.java).putExtra(BaseActivity.QUIZ_TYPE, quizType.quizType)
        ).setup().get()
    }

    /**
     * Runs main-looper tasks due within 500 ms, which also covers the 250 ms sound length given
     * above.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun answers() = activity.findViewById<RecyclerView>(R.id.rv_answers)

    /**
     * This is null for a row that has not been laid out, so the `!!` fails the test instead of
     * reading the wrong row.
     */
    private fun row(index: Int) = answers().findViewHolderForAdapterPosition(index)!!.itemView as TextView

    /**
     * Lists each row's background colour in adapter order; this requires every row background to
     * be a `ColorDrawable`.
     */
    private fun rowColors() = (0 until answers().adapter!!.itemCount).map { (row(it).background as ColorDrawable).color }

    private fun pick(index: Int) {
        row(index).performClick()
        idle()
    }

    private fun shown() = activity.findViewById<TextView>(R.id.tv_question_number).text.toString() + " " +
        activity.findViewById<TextView>(R.id.tv_question).text

    private fun enabled(id: Int) = activity.findViewById<Button>(id).isEnabled

    @Test
    fun showsTheFirstQuestionInItsStyle() {
        launch(QuizType.QUIZ)
        val question = activity.findViewById<TextView>(R.id.tv_question)
        assertEquals("1 Which animal says moo?", shown())
        // `textSize` is in pixels, so multiplying by `scaledDensity` expects 26sp.
        assertEquals(26f * question.resources.displayMetrics.scaledDensity, question.textSize)
        assertEquals(0xFF1A237E.toInt(), question.currentTextColor)
        assertTrue(activity.findViewById<View>(R.id.scroll_question).background != null)
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.iv_question).visibility)
        assertEquals(listOf("Cow", "Cat", "Duck"), (0..2).map { row(it).text.toString() })
        assertTrue(answers().layoutManager !is GridLayoutManager)
        assertFalse(enabled(R.id.btn_prev))
        assertFalse(enabled(R.id.btn_next))
    }

    @Test
    fun pickIsHighlightedStoredAndEnablesNext() {
        launch(QuizType.QUIZ)
        pick(1)
        assertEquals(1, activity.mUserAnswers[0])
        assertEquals(1, sounds)
        // Only the picked row changes colour; the rows left alone keep -1.
        assertEquals(listOf(-1, QuizAnswerAdapter.PICKED, -1), rowColors())
        assertTrue(enabled(R.id.btn_next))
    }

    @Test
    fun nextAndPreviousMoveBetweenQuestionsAndLogEach() {
        launch(QuizType.QUIZ)
        // Clicking Previous on the first question must leave the screen on question 1.
        click(R.id.btn_prev)
        assertEquals("1 Which animal says moo?", shown())
        pick(0)
        click(R.id.btn_next)
        assertEquals("2 How many legs does a spider have?", shown())
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.iv_question).visibility)
        assertTrue(enabled(R.id.btn_prev))
        // Analytics events are written to the log under this tag, and this checks that the last
        // event is for question 1.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").last().msg.contains("hierarchy=Question 1"))
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isNotEmpty())
        click(R.id.btn_prev)
        assertEquals("1 Which animal says moo?", shown())
        assertEquals(listOf(QuizAnswerAdapter.PICKED, -1, -1), rowColors())
    }

    @Test
    fun quizEndsWithTheScoreAndReviewShowsPicksAgainstRightAnswers() {
        launch(QuizType.QUIZ)
        // Picks 0, 0 and 2 on the three questions, and the third Next, after the last question,
        // opens the score dialog. Question 2's right answer is index 1, so the score is 2 of 3.
        for (index in listOf(0, 0, 2)) {
            pick(index)
            click(R.id.btn_next)
        }
        val result = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Your score: 2 of 3", result.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(QuizType.REVIEW.quizType, activity.quizType)
        assertEquals("1 Which animal says moo?", shown())
        click(R.id.btn_next)
        pick(0)
        // Only the three picks made during the quiz produced sounds, so picking an answer in
        // review mode adds none.
        assertEquals(3, sounds)
        click(R.id.btn_prev)
        click(R.id.btn_next)
        // On returning to question 2, the stored pick at index 0 shows as WRONG next to the right
        // answer at index 1.
        assertEquals(listOf(QuizAnswerAdapter.WRONG, QuizAnswerAdapter.RIGHT, -1), rowColors())
    }

    @Test
    fun learnModeShowsRightAnswersAndGoesBackAfterTheLast() {
        launch(QuizType.LEARN)
        assertTrue(enabled(R.id.btn_next))
        // Learn mode marks the right answer at once and enables Next without a pick.
        assertEquals(listOf(QuizAnswerAdapter.RIGHT, -1, -1), rowColors())
        // With three questions, the third Next goes past the last one and finishes the activity.
        repeat(3) { click(R.id.btn_next) }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareBuildsTheMessageForTheMode() {
        launch(QuizType.QUIZ)
        click(R.id.btn_share)
        // Quiz mode puts text before the question, so only the end of the message is compared.
        assertTrue(sharedText().endsWith("Question:\nWhich animal says moo?\n\nOptions:\n• Cow\n• Cat\n• Duck\n"))
        // `nextStartedActivity` removes the intent it returns, so the second `sharedText` call
        // reads the chooser started by this second activity.
        launch(QuizType.LEARN)
        click(R.id.btn_share)
        assertEquals(
            "Learn with me on Kids Quiz: https://play.google.com/store/apps/details?id=com.prirara.funracecaractivitygames" +
                "\nQuestion:\nWhich animal says moo?\n\nAnswer:\nCow",
            sharedText()
        )
    }

    private fun sharedText(): String {
        // Every share must go through a chooser, and the text is read from the intent the chooser
        // wraps.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeContentGivesTwoAnswerColumnsAndMargins() {
        launch(QuizType.QUIZ)
        // The manifest is swapped after launch, so the new value first takes effect when the next
        // question is shown.
        activity.mRootManifest = Manifest("Landscape", false)
        pick(0)
        click(R.id.btn_next)
        assertEquals(2, (answers().layoutManager as GridLayoutManager).spanCount)
        val margin = activity.resources.getDimensionPixelSize(R.dimen.landscape_quizAnswer_topMargin_10)
        assertEquals(margin, (answers().layoutParams as android.view.ViewGroup.MarginLayoutParams).topMargin)
        // The lowercase name gives a single-column list, so the layout switch matches this name by
        // its exact case.
        activity.mRootManifest = Manifest("landscape", false)
        click(R.id.btn_prev)
        assertTrue(answers().layoutManager !is GridLayoutManager)
        assertTrue(answers().layoutManager is LinearLayoutManager)
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    fun scrollArrowShowsWhileMoreIsBelowAndScrollsDown() {
        launch(QuizType.QUIZ)
        val arrow = activity.findViewById<ImageView>(R.id.iv_scroll_down)
        assertEquals(View.VISIBLE, arrow.visibility)
        arrow.performClick()
        idle()
        assertTrue(activity.findViewById<NestedScrollView>(R.id.scroll_view).scrollY > 0)
    }
}
