/*
 * Runs one fill-in-the-blank question inside FillInTheBlankActivity, reading the current model
 * through blankModel() and reporting answers, button state and timeline results back to that
 * activity. loadQuestion splits the model's missing text on spaces and hands the words to
 * BlankAdapter in a Flexbox RecyclerView, so each adapter position is a word, and it resets the
 * model's blank index map and input slots. A KeyboardBottomSheet stands in for the system
 * keyboard. Focus changes route the focused EditText's input connection to it, and its key and
 * back callbacks move focus between letter cells. When it is dismissed, buttons are enabled or
 * disabled by whether the visible cells are filled. getAnswerFromAdapter reads the cells back,
 * setRightWrongAnswer grades the stored answer, and incPosition advances to the next question or
 * ends the level.
 */
package com.prirara.funracecaractivitygames.quiz

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.App
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankActivity
import com.prirara.funracecaractivitygames.adapter.BlankAdapter
import com.prirara.funracecaractivitygames.dialogs.KeyboardBottomSheet
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.enums.AdType
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.FillInTheBlankModel
import com.prirara.funracecaractivitygames.models.joinAllBlanks
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle
import com.zk.administrator.zeitwert.view.customviews.CustomEditText
import java.util.Locale

/**
 * Implements CustomEditText.KeyboardListener, so the EditText cells built by BlankAdapter (given
 * this fragment) report focus, IME done and user interaction here.
 */
class FillInTheBlankFragment :
    Fragment(),
    CustomEditText.KeyboardListener {

    /**
     * Assigned in onAttach, so every later lifecycle method can use it without a null check.
     */
    lateinit var mQuestionParent: FillInTheBlankActivity
    /**
     * Cached copy of the parent's model, refreshed on each loadQuestion.
     */
    var mBlankModel: FillInTheBlankModel? = null
    /**
     * Built in onViewCreated; loadQuestion and the focus callbacks touch it, so calling them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var bottomKeyboard: KeyboardBottomSheet

    /**
     * Zero-based index into the parent's question and answer lists.
     */
    var mQuestionPosition = 0
    /**
     * Last measured scroll state, kept so onResume can restore the arrow without waiting for a
     * layout pass.
     */
    var mIsScrollable = false

    companion object {
        const val TAG = "FRAGMENT_BLANK_QUESTION"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checks the hosting activity rather than the context argument and fails fast with
        // ClassCastException for any other host.
        if (activity !is FillInTheBlankActivity) {
            throw ClassCastException("parent must be learn and quiz activity")
        }
        mQuestionParent = activity as FillInTheBlankActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_fitb, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Key, back and dismiss events from the sheet are routed to the private handlers below.
        bottomKeyboard =
            KeyboardBottomSheet(
                mQuestionParent.mRootManifest,
                mQuestionParent.blankModel().keyboardType,
                onKeyPressed = {
                    onKeyPressed()
                },
                onBackPressed = {
                    onBackPressed()
                },
                onDismissListener = {
                    onKeyboardDismiss()
                }
            )

        mQuestionParent.firebaseAnalyticsInstance()

        // Only the style is applied here with empty text; loadQuestion fills in the question text
        // afterwards.
        view.findViewById<TextView>(R.id.question).apply {
            setStyle(
                "",
                mQuestionParent.blankModel().questionStyle,
                true,
                AppUtility.getBiggerFontSize(context)
            )
        }

        // Must follow the keyboard creation because loadQuestion calls setKeyboardType on it.
        loadQuestion()

        // For scroll
        checkScroll(view)
    }

    private fun checkScroll(root: View) {
        val scrollView = root.findViewById<ScrollView>(R.id.scrollView)
        // Runs after every layout pass; canScrollVertically(1) is true while content extends below
        // the viewport, which is when the down arrow is shown.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener {
            mIsScrollable = (scrollView.canScrollVertically(1))
            setArrowVisibility(mIsScrollable)
        }
    }

    private fun setArrowVisibility(isScrollable: Boolean) {
        if (isScrollable) {
            // view!! throws if this runs after the fragment's view is destroyed.
            view!!.findViewById<ImageView>(R.id.iv_scroll_down).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ImageView>(R.id.iv_scroll_down).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        setArrowVisibility(mIsScrollable)
    }

    private fun onKeyPressed() {
        // Word index equals adapter position because the adapter receives this same split list;
        // findViewHolderForLayoutPosition returns null for words not currently laid out, so those
        // are skipped.
        with(mQuestionParent.blankModel().blank.missingText.joinAllBlanks().split(" ")) {
            repeat(size) { index ->
                if (this[index].contains("_")) {
                    val itemView = view!!.findViewById<RecyclerView>(R.id.rv_answer)
                        .findViewHolderForLayoutPosition(index)
                    (itemView as? BlankAdapter.FlexBoxViewHolder)?.parentLayout?.let { flexBoxLayout ->
                        if (flexBoxLayout.childCount > 0) {
                            repeat(flexBoxLayout.childCount) { childIndex ->
                                val editText = flexBoxLayout.getChildAt(childIndex) as EditText
                                // The loop does not break, so the last request wins: cells [a, b,
                                // ""] move focus to cell 1 and then to cell 2, ending on the empty
                                // cell.
                                if (editText.text.toString().isNotEmpty() && flexBoxLayout.childCount - 1 > childIndex) {
                                    (flexBoxLayout.getChildAt(childIndex + 1) as EditText).requestFocus()
                                }
                            }
                        }
                    }
                }
            }
        }
        // Syncs the typed letters into the model's blankInputs after every key.
        getAnswerFromAdapter(false)
    }

    private fun onBackPressed() {
        with(mQuestionParent.blankModel().blank.missingText.joinAllBlanks().split(" ")) {
            repeat(size) { index ->
                if (this[index].contains("_")) {
                    val itemView = view!!.findViewById<RecyclerView>(R.id.rv_answer)
                        .findViewHolderForLayoutPosition(index)
                    (itemView as? BlankAdapter.FlexBoxViewHolder)?.parentLayout?.let { flexBoxLayout ->
                        if (flexBoxLayout.childCount > 0) {
                            for (childIndex in 0 until flexBoxLayout.childCount) {
                                val editText = flexBoxLayout.getChildAt(childIndex) as EditText
                                // Steps back only from the focused empty cell and never from the
                                // first cell; break stops after the first match in that word.
                                if (editText.text.toString().isEmpty() &&
                                    editText.isFocused &&
                                    childIndex != 0
                                ) {
                                    (flexBoxLayout
                                        .getChildAt(childIndex - 1) as EditText)
                                        .requestFocus()
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun loadQuestion() {
        mBlankModel = mQuestionParent.blankModel()

        // Each new question starts scrolled to the top.
        view!!.findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_UP)

        bottomKeyboard.setKeyboardType(mBlankModel!!.keyboardType)
        mQuestionParent.disableButtons(mQuestionPosition, mQuestionParent.mQuizType == QuizType.LEARN.quizType)

        mQuestionParent.setRightWrongAnswer(mQuestionPosition + 1)

        view!!.findViewById<TextView>(R.id.question).text = mBlankModel?.question

        // With the receiver set to the image path, null and "" both hide the view.
        view!!.findViewById<ImageView>(R.id.image).let { ivImage ->
            with(mBlankModel?.image) {
                if (isNullOrEmpty()) {
                    ivImage.visibility = View.GONE
                } else {
                    ivImage.visibility = View.VISIBLE
                    ivImage.setImageFromFile(this, true)
                }
            }
        }

        // Reassigned on every load, replacing the previous listener.
        view!!.findViewById<ImageView>(R.id.iv_scroll_down).setOnClickListener {
            view!!.findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
        }

        val answerRecyclerView = view!!.findViewById<RecyclerView>(R.id.rv_answer)
        // A fresh manager per load lays the words out in wrapping rows, centred.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.CENTER
        }
        answerRecyclerView.layoutManager = layoutManager

        val list = ArrayList<String>()
        val blankAnswerIndices = HashMap<Int, Int>()
        val blankAnswerInputs = ArrayList<String>()
        val blank = mBlankModel!!.blank

        val wordSplitTexts = blank.missingText.joinAllBlanks().split(" ")
        list.addAll(wordSplitTexts)

        // Maps each blank word's order to the index of its first blank character
        var wordsFound = 0
        var index = 0
        // For words ["The", "c_r", "__s"]: "c_r" maps 0→0 and adds one slot (index 1), then "__s"
        // maps 1→1 and adds two slots (index 3). Only underscores advance index, so the result is
        // {0:0, 1:1} with three empty inputs.
        wordSplitTexts.forEach { word ->
            if (word.contains("_")) {
                blankAnswerIndices[wordsFound] = index
                for (char in word) {
                    if (char.toString() == "_") {
                        ++index
                        blankAnswerInputs.add("")
                    }
                }

                wordsFound++
            }
        }

        // Overwrites the model's state on every load, so earlier inputs become empty strings
        // again.
        blank.blankIndices = blankAnswerIndices
        blank.blankInputs = blankAnswerInputs

        view!!.findViewById<RecyclerView>(R.id.rv_answer).setHasFixedSize(true)
        // The parent's answer list is indexed by mQuestionPosition, so it must have an entry for
        // every question.
        view!!.findViewById<RecyclerView>(R.id.rv_answer).adapter =
            BlankAdapter(
                list,
                mQuestionParent.mUserSelectedAnswers[mQuestionPosition],
                mQuestionParent.mQuizType,
                mBlankModel!!,
                context!!,
                this
            )

        // Replaces the last breadcrumb with this question before sending the screen hierarchy.
        FirebaseAnalyticsTracking.removeLastItem()
        FirebaseAnalyticsTracking.append("Question $mQuestionPosition")
        FirebaseAnalyticsTracking.screenTracking(
            "Screen_Hierarchy",
            "",
            false,
            mQuestionParent.firebaseAnalytics
        )
    }

    /**
     * Collects the cells in word order, then child order, into one flat list. With true the list
     * is stored as the parent's answer; with false it updates blankInputs only if at least one
     * cell was read. Any exception is printed and swallowed.
     */
    fun getAnswerFromAdapter(setAnswer: Boolean) {
        try {
            val strAnswer = ArrayList<String>()

            val list = mQuestionParent.blankModel().blank.missingText.joinAllBlanks().split(" ")
            repeat(list.size) { index ->
                if (list[index].contains("_")) {
                    val flexBoxLayout = (view!!.findViewById<RecyclerView>(R.id.rv_answer)
                        .findViewHolderForLayoutPosition(index) as? BlankAdapter.FlexBoxViewHolder)
                        ?.parentLayout
                    flexBoxLayout?.let {
                        if (flexBoxLayout.childCount > 0) {
                            repeat(flexBoxLayout.childCount) { childIndex ->
                                val editText = flexBoxLayout.getChildAt(childIndex) as EditText
                                strAnswer.add(editText.text.toString())
                            }
                        }
                    }
                }
            }

            if (setAnswer) {
                mQuestionParent.setAnswer(mQuestionPosition, strAnswer)
            } else {
                if (strAnswer.size > 0) {
                    mBlankModel?.blank?.blankInputs = strAnswer
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setRightWrongAnswer() {
        val actualAnswer = mQuestionParent.mUserSelectedAnswers[mQuestionPosition]
        var isCorrect = false

        // isCorrect starts false, so an empty answer list, or one with fewer or more entries than
        // the letters, counts as wrong. Any mismatch breaks with false.
        try {
            if (actualAnswer.size > 0 && actualAnswer.size == mQuestionParent.blankModel().blank.letters.size) {
                for (index in 0 until actualAnswer.size) {
                    Log.d("FITB", "Letter: ${mQuestionParent.blankModel().blank.letters[index]}")
                    Log.d("FITB", "Answer: ${actualAnswer[index]}")
                    // Locale.ROOT keeps case folding independent of the device language. For
                    // example, letters [C, A, R] with answer [c, o, r] fail at index 1.
                    if (mQuestionParent.blankModel().blank.letters[index].lowercase(Locale.ROOT) ==
                        actualAnswer[index].lowercase(Locale.ROOT)
                    ) {
                        isCorrect = true
                    } else {
                        isCorrect = false
                        break
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        Log.d("FITB", "isCorrect: $isCorrect")
        // The timeline is updated before the feedback sound plays.
        mQuestionParent.updateTimeLine(mQuestionPosition, isCorrect)

        if (isCorrect) {
            MusicUtility(mQuestionParent).onSelection("button-25.mp3")
        } else {
            MusicUtility(mQuestionParent).onSelection("wronganswer.mp3")
        }
    }

    /**
     * Whatever ifDoneClicked says, system UI is hidden and the sheet is closed.
     */
    override fun onImeDone(ifDoneClicked: Boolean) {
        mQuestionParent.hideSystemUI()
        bottomKeyboard.dismiss()
    }

    /**
     * A single empty visible cell marks the blank incomplete. The break leaves only the inner
     * loop, but the flag stays true. Off-screen words are not checked.
     */
    private fun onKeyboardDismiss() {
        try {
            with(mQuestionParent.blankModel().blank.missingText.joinAllBlanks().split(" ")) {
                var isIncompleteBlank = false

                repeat(size) { index ->
                    if (this[index].contains("_")) {
                        val itemView = view!!.findViewById<RecyclerView>(R.id.rv_answer)
                            .findViewHolderForLayoutPosition(index)
                        (itemView as? BlankAdapter.FlexBoxViewHolder)?.parentLayout?.let { flexBoxLayout ->
                            if (flexBoxLayout.childCount > 0) {
                                for (childIndex in 0 until flexBoxLayout.childCount) {
                                    val editText = flexBoxLayout.getChildAt(childIndex) as EditText
                                    if (editText.text.toString().isEmpty()) {
                                        isIncompleteBlank = true
                                        break
                                    }
                                }
                            }
                        }
                    }
                }

                // Passes true only when every visible cell holds text.
                mQuestionParent.disableButtons(mQuestionPosition, !isIncompleteBlank)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The system keyboard is hidden on every focus change. The sheet always receives a fresh input
     * connection, so typing goes to the newly focused field even while the sheet stays open.
     */
    override fun onFocusChange(hasFocus: Boolean, inputField: EditText) {
        AppUtility.hideSystemKeyboard(mQuestionParent, view!!)
        val inputConnection = inputField.onCreateInputConnection(EditorInfo())
        bottomKeyboard.setInputConnection(inputConnection)
        // While the sheet is showing, focus changes neither reopen nor dismiss it.
        if (bottomKeyboard.isVisible) return
        if (hasFocus) {
            bottomKeyboard.show(
                fragmentManager!!,
                "Fill In The Blank Activity"
            )
        } else {
            bottomKeyboard.dismiss()
        }
    }

    override fun onUserInteraction() {
        App().onUserInteracted()
    }

    /**
     * Grades the current position before moving on. With 5 questions at position 4, the position
     * becomes 5, is clamped back to 4, and moveToNextLevel runs instead of a reload.
     */
    fun incPosition() {
        mQuestionParent.setRightWrongAnswer(mQuestionPosition)
        mQuestionPosition += 1
        if (mQuestionPosition >= mQuestionParent.mQuizCategoryQuestions.size) {
            mQuestionPosition = mQuestionParent.mQuizCategoryQuestions.size - 1
            mQuestionParent.moveToNextLevel()
        } else {
            checkForAd()
            loadQuestion()
        }
    }

    /**
     * Called before loadQuestion in incPosition; the parent decides from the ad type and
     * BLANKS_NEXT subtype whether to load an interstitial.
     */
    fun checkForAd() {
        Log.d("AdQuiz", "mQuestionPosition: $mQuestionPosition")
        if (mQuestionParent.showAds(AdType.INTERSTITIAL, AdSubType.BLANKS_NEXT)) {
            mQuestionParent.loadInterstitialAd()
        }
    }
}
