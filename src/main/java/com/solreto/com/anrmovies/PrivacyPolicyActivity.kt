/*
 * Builds the privacy policy screen in code. A TextView holds the policy string inside a
 * ScrollView, so text longer than the screen can scroll.
 */
package com.solreto.com.anrmovies

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Shows the privacy policy text of R.string.privacy_policy_text. */
class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.privacy_policy)
        val text = TextView(this)
        text.setText(R.string.privacy_policy_text)
        // Turns 16 dp into pixels: at density 2.0 this gives 32 px on each side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        val scroll = ScrollView(this)
        scroll.addView(text)
        setContentView(scroll)
    }
}
