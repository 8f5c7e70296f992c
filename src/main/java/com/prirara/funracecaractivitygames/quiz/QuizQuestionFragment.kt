/*
 * Shows one question at a time for a hosting LearnAndQuizActivity, reading the question list, quiz
 * type and styling from that activity and reporting each chosen answer back to it. The fragment's
 * own state is mainly a position index: incPosition and decPosition move it and call loadQuestion,
 * which refreshes the question text, optional image, answer list and analytics screen entry.
 * Answer taps reach the fragment through a lambda given to QuizAnswerAdapter, which marks the
 * selection and passes the index to the parent. A layout listener keeps the scroll-down arrow
 * matched to whether the content can scroll further. shareQuestion turns the current question into
 * a text message for sharing.
 */
package com.prirara.funracecaractivitygames.quiz

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.adapter.QuizAnswerAdapter
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.enums.AdType
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Answers
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

class QuizQuestionFragment : Fragment() {
    /**
     * Set in onAttach; every other method reads questions, quiz type and callbacks through it, so
     * none of them may run before the fragment is attached.
     */
    lateinit var mQuestionParent: LearnAndQuizActivity
    /**
     * Rewritten on each global layout pass by checkScroll; true while the content can still scroll
     * downward.
     */
    var mIsScrollable = false
    /**
     * Zero-based index into the parent's mQuizCategoryQuestions, clamped to 0..size-1 by
     * incPosition and decPosition.
     */
    private var mQuestionPosition = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast on any other host, because the fragment has no source for its question data
        // without this activity.
        if (activity !is LearnAndQuizActivity) {
            throw ClassCastException("parent must be learn and quiz activity")
        } else
            mQuestionParent = activity as LearnAndQuizActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quiz_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mQuestionParent.firebaseAnalyticsInstance()
        view.findViewById<ScrollView>(R.id.scroll_question).setBackgroundFromFile(mQuestionParent.quizCategory().quizQAScreen?.questionBackground)
        val tvQuestion = view.findViewById<TextView>(R.id.tv_question)
        // questionTextStyle is forced with !!, so a category whose QA screen or text style is null
        // throws here before any question loads.
        tvQuestion.setStyle(
            "",
            mQuestionParent.quizCategory().quizQAScreen?.questionTextStyle!!,
            true,
            AppUtility.getBiggerFontSize(tvQuestion.context)
        )
        // Content is filled first, then the layout listener is added, then the view scrolls to the
        // top so the question text is visible.
        loadQuestion()
        checkScroll(view)
        getView()?.findViewById<NestedScrollView>(R.id.scroll_view)!!.fullScroll(NestedScrollView.FOCUS_UP)
    }

    private fun loadQuestion() {
        // The parent gets the zero-based index for disableButtons but a one-based number for
        // display, so index 0 appears as question 1.
        mQuestionParent.disableButtons(mQuestionPosition)
        mQuestionParent.setQuestionNumber(mQuestionPosition + 1)
        view?.findViewById<TextView>(R.id.tv_question)?.text =
            mQuestionParent.mQuizCategoryQuestions.get(mQuestionPosition).question
        // With an image, only the last margin argument of the answer list is set; without one, the
        // second argument is set as well.
        if (mQuestionParent.mQuizCategoryQuestions.get(mQuestionPosition).image != null) {
            view?.findViewById<ImageView>(R.id.iv_question)?.setImageFromFile(
                mQuestionParent.mQuizCategoryQuestions.get(
                    mQuestionPosition
                ).image!!, true
            )
            view?.findViewById<ImageView>(R.id.iv_question)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.rv_answers)?.let {
                LandscapeHelper(mQuestionParent).setViewMargin(
                    it,
                    0,
                    0,
                    0,
                    R.dimen.landscape_quizAnswer_topMargin_10
                )
            }
        } else {
            view?.findViewById<ImageView>(R.id.iv_question)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.rv_answers)?.let {
                LandscapeHelper(mQuestionParent).setViewMargin(
                    it,
                    0,
                    R.dimen.landscape_quizAnswer_topMargin_10,
                    0,
                    R.dimen.landscape_quizAnswer_topMargin_10
                )

            }
        }
        // Set again on every load; the new listener replaces the old one on the same view.
        view?.findViewById<ImageView>(R.id.iv_scroll_down)?.setOnClickListener {
            getView()?.findViewById<NestedScrollView>(R.id.scroll_view)!!.fullScroll(View.FOCUS_DOWN)
        }

        setAnswers(mQuestionParent.mQuizCategoryQuestions.get(mQuestionPosition).answers)
        // Swaps the previous question's entry in the tracked screen path instead of adding to it;
        // the label uses the zero-based index, so the third question is logged as "Question 2".
        FirebaseAnalyticsTracking.removeLastItem()
        FirebaseAnalyticsTracking.append("Question $mQuestionPosition")
        FirebaseAnalyticsTracking.screenTracking(
            "Screen_Hierarchy",
            "",
            false,
            mQuestionParent.firebaseAnalytics
        )
    }

    // Shows the scroll-down arrow while there is more content below
    private fun checkScroll(root: View) {
        var scrollView = root.findViewById<NestedScrollView>(R.id.scroll_view)
        // The listener is never removed, so it runs on every layout pass, including after a new
        // question loads; canScrollVertically(1) checks the downward direction only.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener {
            mIsScrollable = scrollView.canScrollVertically(1)
            setArrowVisibility(mIsScrollable)
        }
    }

    private fun setArrowVisibility(isScrollable: Boolean) {
        if (isScrollable) {
            view?.findViewById<ImageView>(R.id.iv_scroll_down)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ImageView>(R.id.iv_scroll_down)?.visibility = View.GONE
        }
    }

    private fun setAnswers(answers: List<Answers>) {
        // A fresh adapter is built for each question, so no selection carries over. On a tap the
        // lambda plays the buzzer except in review mode, marks the index, redraws the whole list,
        // then stores the answer through the parent's setAnswer.
        view?.findViewById<RecyclerView>(R.id.rv_answers)?.adapter =
            QuizAnswerAdapter(mQuestionParent, answers, mQuestionParent,
                mQuestionParent.quizType, mQuestionPosition, { selected: Answers, index: Int ->
                    if (mQuestionParent.quizType != QuizType.REVIEW.quizType) {
                        MusicUtility(mQuestionParent)
                            .onSelection("rightBuzzer.mp3")
                    }
                    (view?.findViewById<RecyclerView>(R.id.rv_answers)?.adapter as QuizAnswerAdapter).setSelectedIndex(
                        index
                    )
                    (view?.findViewById<RecyclerView>(R.id.rv_answers)?.adapter as QuizAnswerAdapter).notifyDataSetChanged()
                    mQuestionParent.setAnswer(mQuestionPosition, index)
                })
        // Only an orientation exactly equal to "Landscape" (case-sensitive) gives a two-column
        // grid; a null manifest, null orientation or any other value gives a single-column list.
        if (mQuestionParent.mRootManifest?.appOrientation != null) {
            if (mQuestionParent.mRootManifest?.appOrientation.equals("Landscape")) {
                view?.findViewById<RecyclerView>(R.id.rv_answers)?.layoutManager =
                    GridLayoutManager(context!!, 2)
            } else {
                view?.findViewById<RecyclerView>(R.id.rv_answers)?.layoutManager =
                    LinearLayoutManager(context!!)
            }
        } else {
            view?.findViewById<RecyclerView>(R.id.rv_answers)?.layoutManager =
                LinearLayoutManager(context!!)
        }
    }

    fun incPosition() {
        // The index is incremented before the check: with 5 questions at index 4 it becomes 5 and
        // is clamped back to 4. No new question loads; quiz and review modes show results, and
        // learn mode goes back.
        if (++mQuestionPosition >= mQuestionParent.mQuizCategoryQuestions.size) {
            mQuestionPosition = mQuestionParent.mQuizCategoryQuestions.size - 1
            if (mQuestionParent.quizType == QuizType.QUIZ.quizType || mQuestionParent.quizType == QuizType.REVIEW.quizType) {
                mQuestionParent.showResultScreen()
            } else if (mQuestionParent.quizType == QuizType.LEARN.quizType) {
                mQuestionParent.onBackPressed()
            }
        } else {
            // The ad check runs only on forward moves and before the next question loads.
            checkForAd()
            loadQuestion()
            getView()?.findViewById<NestedScrollView>(R.id.scroll_view)!!
                .fullScroll(NestedScrollView.FOCUS_UP)
        }
    }

    fun decPosition() {
        // At index 0 the decrement gives -1, which is reset to 0 with no reload; otherwise the
        // view scrolls to the top before the previous question loads.
        if (--mQuestionPosition < 0) {
            mQuestionPosition = 0
        } else {
            getView()?.findViewById<NestedScrollView>(R.id.scroll_view)!!
                .fullScroll(NestedScrollView.FOCUS_UP)
            loadQuestion()
        }
    }

    companion object {
        const val TAG = "FRAGMENT_QUIZ_QUESTION"
    }

    fun checkForAd() {
        Log.d("AdQuiz", "mQuestionPosition: $mQuestionPosition")
        // The parent decides whether an interstitial is due for the quiz-next slot; loading is
        // requested only when it answers true.
        if (mQuestionParent.showAds(AdType.INTERSTITIAL, AdSubType.QUIZ_NEXT)) {
            mQuestionParent.loadInterstitialAd()
        }
    }


    /**
     * The argument only selects the header wording; the share_message template is filled with that
     * phrase, the app name and a store URL for this package. A value other than learn, review or
     * quiz leaves the message empty, but sharing is still called with it. Any exception is printed
     * and swallowed, so a failed share shows nothing to the user.
     */
    fun shareQuestion(quizType: Int) {
        try {
            var optionString: StringBuilder = StringBuilder()
            // Options are collected based on the parent's quiz type, not the quizType argument.
            // Learn and review modes collect the correct answers for the Answer section.
            for (option in mQuestionParent.mQuizCategoryQuestions.get(mQuestionPosition).answers) {
                if (mQuestionParent.quizType == QuizType.QUIZ.quizType) {
                    optionString.append("\u2022 ")
                    optionString.append(option.answer + "\n")
                } else {
                    if ((mQuestionParent.quizType == QuizType.LEARN.quizType || mQuestionParent.quizType == QuizType.REVIEW.quizType) && option.result)
                        // Correct answers are appended without a separator or newline, so two
                        // correct options end up on the same line, run together.
                        optionString.append(option.answer)
                }
            }
            var question: String =
                mQuestionParent.mQuizCategoryQuestions.get(mQuestionPosition).question
            var shareMessage: String = ""
            if (quizType == QuizType.LEARN.quizType || quizType == QuizType.REVIEW.quizType) {
                shareMessage = getString(
                    R.string.share_message,
                    getString(R.string.learn_with_me),
                    getString(R.string.app_name),
                    getString(R.string.google_play_store_url, context?.packageName)
                )
                shareMessage += "\nQuestion:\n" + question + "\n\nAnswer:\n" + optionString
            } else if (quizType == QuizType.QUIZ.quizType) {
                shareMessage = getString(
                    R.string.share_message,
                    getString(R.string.help_me_solving),
                    getString(R.string.app_name),
                    getString(R.string.google_play_store_url, context?.packageName)
                )
                shareMessage += "\nQuestion:\n" + question + "\n\nOptions:\n" + optionString
            }
            AppUtility().shareUtility(context!!, shareMessage)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
