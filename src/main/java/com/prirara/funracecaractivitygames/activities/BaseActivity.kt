/*
 * Base activity for both game screens. On each creation it parses assets/content.json into a
 * Content with Gson and keeps its manifest, and that manifest alone decides whether ads show.
 * Subclasses can read mContent once super.onCreate has returned. firebaseAnalytics stays unset
 * until firebaseAnalyticsInstance is called.
 */
package com.prirara.funracecaractivitygames.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.enums.AdType
import com.prirara.funracecaractivitygames.models.Content
import com.prirara.funracecaractivitygames.models.Manifest

/** Reads the content both screens share and holds what they have in common. */
open class BaseActivity : AppCompatActivity() {
    lateinit var mContent: Content
    var mRootManifest: Manifest? = null
    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parse runs on every creation, including re-creation after rotation. Each screen
        // therefore gets its own fresh Content.
        mContent = assets.open("content.json").reader().use { Gson().fromJson(it, Content::class.java) }
        mRootManifest = mContent.manifest
    }

    /**
     * Fills the lateinit firebaseAnalytics. Reading that field before this call throws
     * UninitializedPropertyAccessException.
     */
    fun firebaseAnalyticsInstance() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    @Suppress("DEPRECATION")
    fun hideSystemUI() {
        // With the sticky immersive flag the bars stay hidden and only come back briefly on a
        // swipe from the screen edge.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    /**
     * type and subType are not consulted. The result is true only when a manifest exists and its
     * showAds is true, so content without a manifest never shows ads.
     */
    fun showAds(type: AdType, subType: AdSubType): Boolean = mRootManifest?.showAds == true

    fun loadInterstitialAd() {
        InterstitialAd.load(this) { ad -> ad?.show(this) }
    }

    companion object {
        const val QUIZ_TYPE = "quizType"
    }
}
