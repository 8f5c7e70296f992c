// Stand-in for the ad SDK's interstitial ad: there is no ad network here, so no ad ever loads and
// the screen carries on.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.util.Log

class InterstitialAd private constructor() {

    fun show(activity: Activity) {}

    companion object {
        fun load(context: Context, onLoaded: (InterstitialAd?) -> Unit) {
            Log.i("InterstitialAd", "No ad network here: no interstitial ad to show")
            onLoaded(null)
        }
    }
}
