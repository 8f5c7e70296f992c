/*
 * Plain classes that Gson fills from content.json: a manifest, the quiz category with its
 * questions and answers, and the fill-in-the-blank levels. Each level is a list of questions, and
 * each question has a Blank.
 */
package com.prirara.funracecaractivitygames.models

/** The content of assets/content.json, which both screens read. */
class Content(
    val manifest: Manifest?,
    val quizCategory: QuizCategory,
    val fillInTheBlankLevels: List<List<FillInTheBlankModel>>
)

class Manifest(val appOrientation: String?, val showAds: Boolean)

class QuizCategory(val quizQAScreen: QuizQAScreen?, val questions: List<QuizQuestion>)

class QuizQAScreen(val questionBackground: String?, val questionTextStyle: TextStyle?)

class TextStyle(val textColor: String)

class QuizQuestion(val question: String, val image: String?, val answers: List<Answers>)

class Answers(val answer: String, val result: Boolean)

class FillInTheBlankModel(
    val question: String,
    val image: String?,
    val keyboardType: String,
    val questionStyle: TextStyle,
    val blank: Blank
)

/** letters lists every character of the blank words in order, given ones included. */
class Blank(val missingText: List<String>, val letters: List<String>) {
    /**
     * Not set by the constructor, so both start as null.
     */
    var blankIndices: HashMap<Int, Int>? = null
    var blankInputs: ArrayList<String>? = null
}

/**
 * Joins with single spaces, e.g. ["c_t", "s__"] gives "c_t s__".
 */
fun List<String>.joinAllBlanks() = joinToString(" ")
