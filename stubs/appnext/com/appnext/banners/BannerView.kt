// Stand-in for the Appnext ad SDK's banner (an ad service, not rebuilt here): a plain placeholder
// reading "Ad" that reports itself loaded on the next turn of the main looper.
package com.appnext.banners

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.AppnextError

class BannerAdRequest

open class BannerListener {
    open fun onError(appnextError: AppnextError?) {}
    open fun onAdLoaded(s: String?, appnextAdCreativeType: AppnextAdCreativeType?) {}
    open fun adImpression() {}
    open fun onAdClicked() {}
}

class BannerView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private var listener: BannerListener? = null

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.rgb(255, 235, 59))
    }

    fun setBannerListener(listener: BannerListener) {
        this.listener = listener
    }

    // The callers set the listener after loadAd, so the answer waits for the next turn.
    fun loadAd(request: BannerAdRequest) {
        post { listener?.onAdLoaded(null, AppnextAdCreativeType.STATIC) }
    }
}
