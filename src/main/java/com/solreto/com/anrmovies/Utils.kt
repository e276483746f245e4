package com.solreto.com.anrmovies

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The ad switches that the genre list sets, the tap counters behind the interstitials, and the
 * app's fixed addresses and keys.
 */
class Utils private constructor() {
    var showHomePageAd = false
    var showDetailPageAd = false
    var showHomePageInterstAd = false
    var showDetailPageInterstAd = false
    var showAppStartAd = false
    var globalHomeAdsCount = 0
    var startAppAdsCount = 0
    var globalDetailAdsCount = 0

    companion object {
        @JvmField val instance = Utils()

        // No real content server is known: this names this machine, and the start sends the
        // requests on to the stand-in server in stubs/server.
        const val genereListURL = "http://localhost:8080/genres.json"
        // A placeholder: no real key belongs in the source.
        const val youtube_API_KEY = "YOUTUBE_API_KEY"
        const val INTERSTELLER_HOME_ADS_KEY = "home-interstitial"
        const val INTERSTELLER_DETAILS_ADS_KEY = "details-interstitial"
        const val disable_Other_Ads = false
        const val appNext_Ads_Home_Threshold_click = 3
        const val appNext_Ads_Detail_Threshold_click = 2
        const val EXTRA_VIDEO_YOUTUBE_ID = "video_youtube_id"
        const val EXTRA_USE_CUSTOM_THEME = "use_custom_theme"

        private fun storeLink(context: Context) =
            "https://play.google.com/store/apps/details?id=" + context.packageName

        fun app_Share(context: Context) {
            val appName = context.getString(R.string.app_name)
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, appName)
                .putExtra(Intent.EXTRA_TEXT, appName + ": " + storeLink(context))
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)))
        }

        fun sendFeedBack(context: Context) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_feedback)))
        }

        fun rateApp(context: Context) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(context))))
            }
        }
    }
}
