package com.solreto.com.anrmovies

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Plays one video in YouTube's embed player. With Utils.EXTRA_USE_CUSTOM_THEME it takes the app's
 * theme with an action bar showing the title; without it, the manifest's full-screen theme.
 */
class MediaPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.getBooleanExtra(Utils.EXTRA_USE_CUSTOM_THEME, false)) setTheme(R.style.AppTheme_ActionBar)
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        setContentView(webView)
        webView.loadUrl("https://www.youtube.com/embed/" + intent.getStringExtra(Utils.EXTRA_VIDEO_YOUTUBE_ID))
    }
}
