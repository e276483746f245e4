// Stand-in for the Appnext ad SDK's interstitial callbacks (an ad service, not rebuilt here).
package com.appnext.core.callbacks

fun interface OnAdError {
    fun adError(s: String?)
}

fun interface OnAdClosed {
    fun onAdClosed()
}
