// Stand-in for the Appnext ad SDK's interstitial (an ad service, not rebuilt here): showing it calls
// the closed callback on the next turn of the main looper, as if the user closed the ad at once.
package com.appnext.ads.interstitial

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.appnext.core.callbacks.OnAdClosed
import com.appnext.core.callbacks.OnAdError

class Interstitial(context: Context, placementId: String) {
    private var onAdClosed: OnAdClosed? = null

    fun loadAd() {}

    fun setOnAdErrorCallback(callback: OnAdError) {}

    fun setOnAdClosedCallback(callback: OnAdClosed) {
        onAdClosed = callback
    }

    fun showAd() {
        Handler(Looper.getMainLooper()).post { onAdClosed?.onAdClosed() }
    }
}
