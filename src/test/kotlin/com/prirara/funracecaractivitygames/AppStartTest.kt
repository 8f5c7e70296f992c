/*
 * Robolectric test that finds every activity registered for the launcher intent and starts each
 * one through setup(). It then flattens the visible views of each window into text, so the first
 * screen can be checked as a single string.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.system.exitProcess

/**
 * Starts the app as a launcher would: each launcher activity of the manifest, under Robolectric,
 * printing what its screen shows. main() is the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun eachLauncherActivityShowsItsFirstQuestion() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Keyed by simple class name. If an activity is not a launcher entry, its lookup below is
        // null and the !! throws.
        val screens = app.packageManager.queryIntentActivities(launcher, 0).associate { info ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.activityInfo.name) as Class<Activity>
            // setup() drives the activity through create, start, resume and visible, so the first
            // fragment and its adapters are laid out before the screen is read.
            val activity = Robolectric.buildActivity(type, Intent(launcher).setClassName(app, info.activityInfo.name)).setup().get()
            // Joining with " | " makes the whole screen one string, so each assertion below checks
            // a run of neighbouring items.
            val shown = shown(activity.window.decorView).joinToString(" | ")
            println("${activity.title}: $shown")
            type.simpleName to shown
        }
        assertTrue(screens["LearnAndQuizActivity"]!!.contains("1 | Which animal says moo? | Cow | Cat | Duck"))
        assertTrue(screens["FillInTheBlankActivity"]!!.contains("Who is this? | The | [c] | [_] | [t] | is | [s] | [_] | [_]"))
    }

    private fun shown(view: View): List<String> = when {
        // Hidden views and their subtrees are skipped.
        !view.isShown -> emptyList()
        // EditTexts show as [text], with an empty box shown as [_], so blanks and given letters
        // stand apart from plain words.
        view is EditText -> listOf("[${view.text.ifEmpty { "_" }}]")
        view is TextView -> listOf(view.text.toString())
        // Depth-first, so items appear in the order the views are laid out in the tree.
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(AppStartTest::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit code is 0 only when every test passed.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
