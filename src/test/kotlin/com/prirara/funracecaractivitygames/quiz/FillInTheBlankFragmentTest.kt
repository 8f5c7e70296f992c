/*
 * Robolectric tests that drive the fill-in-the-blank screen as a user would. They launch
 * FillInTheBlankActivity in a mode, focus answer boxes and press keys on the KeyboardBottomSheet.
 * They then check the box texts, the check button, the timeline colours and the level changes. The
 * helpers find keys by their label, and idle() advances the main looper after each step so that
 * posted work, such as the sheet opening or focus moving, has run before the next assertion. The
 * expected words and questions rely on the bundled content.json.
 */
package com.prirara.funracecaractivitygames.quiz

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.App
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankActivity
import com.prirara.funracecaractivitygames.adapter.BlankAdapter
import com.prirara.funracecaractivitygames.dialogs.KeyboardBottomSheet
import com.prirara.funracecaractivitygames.enums.QuizType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FillInTheBlankFragmentTest {
    private lateinit var activity: FillInTheBlankActivity
    private lateinit var controller: ActivityController<FillInTheBlankActivity>

    /**
     * Quiz mode by default, so the boxes start empty.
     */
    private fun launch(quizType: QuizType = QuizType.QUIZ) {
        // A device starts in touch mode, where no box takes focus by itself.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val app = RuntimeEnvironment.getApplication()
        // setup() brings the activity to resumed with its first question laid out.
        controller = Robolectric.buildActivity(
            FillInTheBlankActivity::class.java,
            Intent(app, FillInTheBlankActivity::class.java).putExtra(BaseActivity.QUIZ_TYPE, quizType.quizType)
        ).setup()
        activity = controller.get()
    }

    /**
     * Runs every task posted on the main looper within the next 500 ms, delayed ones included.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    // The boxes of the word at this row, in order.
    private fun boxes(row: Int): List<EditText> {
        // Returns null for rows that are not laid out, and the cast then throws. Rows of plain
        // words fail the cast as well.
        val holder = activity.findViewById<RecyclerView>(R.id.rv_answer).findViewHolderForLayoutPosition(row)
        val parentLayout = (holder as BlankAdapter.FlexBoxViewHolder).parentLayout
        return (0 until parentLayout.childCount).map { parentLayout.getChildAt(it) as EditText }
    }

    private fun texts(row: Int) = boxes(row).map { it.text.toString() }

    private fun focus(row: Int, index: Int) {
        boxes(row)[index].requestFocus()
        idle()
    }

    /**
     * null while no sheet is attached, which the tests use as the sign that the keyboard is
     * closed.
     */
    private fun sheet() = activity.supportFragmentManager.fragments.filterIsInstance<KeyboardBottomSheet>().firstOrNull()

    private fun keyboard() = sheet()!!.requireView().findViewById<RecyclerView>(R.id.rv_keyboard)

    /**
     * Reads only the keys laid out as children of the grid.
     */
    private fun keys() = keyboard().let { rv -> (0 until rv.childCount).map { (rv.getChildAt(it) as TextView).text.toString() } }

    private fun press(vararg pressed: String) = pressed.forEach { key ->
        keyboard().getChildAt(keys().indexOf(key)).performClick()
        idle()
    }

    private fun check() {
        activity.findViewById<Button>(R.id.btn_check).performClick()
        idle()
    }

    private fun checkEnabled() = activity.findViewById<Button>(R.id.btn_check).isEnabled

    /**
     * Each cell must have a ColorDrawable background, as setBackgroundColor produces.
     */
    private fun timeline() = activity.findViewById<LinearLayout>(R.id.timeline).let { line ->
        (0 until line.childCount).map { (line.getChildAt(it).background as ColorDrawable).color }
    }

    @Test
    fun focusingABoxOpensTheKeyboardOnIt() {
        launch()
        assertEquals(null, sheet())
        // Row 1 is "c_t", so box 1 is its only blank.
        focus(1, 1)
        assertTrue(sheet()!!.isVisible)
        // Six columns, a qwerty start, and the layout switch and Done as the last two keys.
        assertEquals(6, (keyboard().layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("q", "w", "e"), keys().take(3))
        assertEquals(listOf("⌨", "Done"), keys().takeLast(2))
        press("a")
        assertEquals(listOf("c", "a", "t"), texts(1))
    }

    @Test
    fun rotatingWithTheKeyboardOpenKeepsTheScreenWorking() {
        launch()
        focus(1, 1)
        // Re-creation stands in for a rotation while the sheet is open. Afterwards the keyboard
        // must still type, with only one sheet attached.
        activity = controller.recreate().get()
        idle()
        focus(1, 1)
        press("a")
        assertEquals(listOf("c", "a", "t"), texts(1))
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<KeyboardBottomSheet>().size)
    }

    @Test
    fun keysFillBoxesMoveFocusOnAndBackspaceDeletesAndMovesBack() {
        launch()
        // Box 1 is the first blank of "s__". Filling it moves focus to the last box.
        focus(3, 1)
        press("a")
        assertEquals(listOf("s", "a", ""), texts(3))
        assertTrue(boxes(3)[2].isFocused)
        press("←")
        assertTrue(boxes(3)[1].isFocused)
        // Two presses of ← from the empty last box end with focus back on the middle box and its
        // letter cleared.
        press("←")
        assertEquals(listOf("s", "", ""), texts(3))
    }

    @Test
    fun capsAndLayoutKeysChangeTheKeyboard() {
        launch()
        focus(1, 1)
        // ⇪ switches to capitals and adds ⬆ to switch back. ⌨ changes to the alphabetical layout
        // and announces it in a toast.
        press("⇪")
        assertEquals(listOf("Q", "W", "E"), keys().take(3))
        assertTrue(keys().contains("⬆"))
        press("A")
        assertEquals("A", texts(1)[1])
        press("⬆")
        assertEquals("q", keys()[0])
        press("⌨")
        assertEquals(listOf("a", "b", "c"), keys().take(3))
        assertEquals("Keyboard switched to Alphabetical", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun closingTheKeyboardEnablesCheckOnlyWhenEveryBoxIsFilled() {
        launch()
        assertFalse(checkEnabled())
        focus(1, 1)
        // Done closes the sheet, but check stays off while "s__" still has empty boxes.
        press("a", "Done")
        assertEquals(null, sheet())
        assertFalse(checkEnabled())
        focus(3, 2)
        // Even starting on the last box, d and then a end as s, a, d, and with every blank filled,
        // check turns on.
        press("d", "a", "Done")
        assertEquals(listOf("s", "a", "d"), texts(3))
        assertTrue(checkEnabled())
    }

    @Test
    fun learnModeShowsTheRightLettersAndAllowsCheck() {
        // Learn mode fills every blank from blank.letters, so check is on without any typing.
        launch(QuizType.LEARN)
        assertEquals(listOf("c", "a", "t"), texts(1))
        assertEquals(listOf("s", "a", "d"), texts(3))
        assertTrue(checkEnabled())
    }

    @Test
    fun checkMarksRightIgnoringCaseAndWrongThenMovesThroughLevels() {
        launch()
        // Typing in the first word moves focus on to the next word's first blank.
        focus(1, 1)
        press("⇪", "A", "⬆", "a", "d", "Done")
        check()
        // The stored answer has one entry per character of the blank words, given letters
        // included, in the flat order of blank.letters. The capital A still counts as right, so
        // the first cell turns green and the second stays grey.
        assertEquals(arrayListOf("c", "A", "t", "s", "a", "d"), activity.mUserSelectedAnswers[0])
        assertEquals(listOf(Color.GREEN, Color.LTGRAY), timeline())
        assertEquals("What do cows drink?", activity.findViewById<TextView>(R.id.question).text)
        // The next question's first box takes focus as it loads, which opens the keyboard on it.
        press("m", "i", "l", "k", "Done")
        // Checking the level's second and last question loads the next level.
        check()
        // The next level starts from its first question, with the digit keyboard.
        assertEquals("Count the legs of a spider", activity.findViewById<TextView>(R.id.question).text)
        assertEquals(listOf(Color.LTGRAY), timeline())
        // The digit layout has no letter keys, only the ten digits, ← and Done.
        assertEquals(listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "←", "Done"), keys())
        press("8", "Done")
        check()
        // Checking the last question of the last level finishes the activity.
        assertTrue(activity.isFinishing)
        launch()
        focus(1, 1)
        // A fresh launch typing "cot" and "sad" gets the first question wrong, so its cell turns
        // red.
        press("o", "a", "d", "Done")
        check()
        assertEquals(listOf(Color.RED, Color.LTGRAY), timeline())
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    fun scrollArrowShowsWhileMoreIsBelowAndScrollsDown() {
        launch()
        val arrow = activity.findViewById<ImageView>(R.id.iv_scroll_down)
        assertEquals(View.VISIBLE, arrow.visibility)
        arrow.performClick()
        idle()
        assertTrue(activity.findViewById<ScrollView>(R.id.scrollView).scrollY > 0)
    }

    @Test
    fun touchingABoxTellsTheAppOfTheInteraction() {
        launch()
        // Resetting to 0 means a positive value can only come from this touch.
        App.lastInteractionTime = 0
        val now = SystemClock.uptimeMillis()
        // The touch goes to a blank box, which passes it to the screen's listener before the
        // default handling.
        boxes(1)[1].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(App.lastInteractionTime > 0)
    }
}
