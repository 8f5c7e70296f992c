/*
 * Screen modes, with the int codes sent in the quizType intent extra.
 */
package com.prirara.funracecaractivitygames.enums

enum class QuizType(val quizType: Int) {
    LEARN(1), QUIZ(2), REVIEW(3)
}
