/*
 * Ad kinds and placements passed to BaseActivity.showAds.
 */
package com.prirara.funracecaractivitygames.enums

enum class AdType { INTERSTITIAL }

enum class AdSubType { QUIZ_NEXT, BLANKS_NEXT }
