/*
 * app_launched raises the stored count and stamps the first launch time on each call, in the
 * "apprater" shared preferences. It returns at once once the dialog's flag is set. Otherwise it
 * checks both thresholds and may show an AlertDialog.
 */
package com.solreto.com.anrmovies

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Asks for a rating once the app has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch; Rate and No thanks stop it for good.
 */
object VMAppRater {
    const val PREFS = "apprater"
    const val DONT_SHOW_AGAIN = "dontshowagain"
    const val LAUNCH_COUNT = "launch_count"
    const val FIRST_LAUNCH = "date_firstlaunch"
    const val DAYS_UNTIL_PROMPT = 3
    const val LAUNCHES_UNTIL_PROMPT = 5

    fun app_launched(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return
        val launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1
        var firstLaunch = prefs.getLong(FIRST_LAUNCH, 0)
        // 0 means no time is stored yet, so the first call records now and later calls keep that
        // time.
        if (firstLaunch == 0L) firstLaunch = System.currentTimeMillis()
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).apply()
        if (launchCount >= LAUNCHES_UNTIL_PROMPT &&
            System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // The later button writes nothing, so with both thresholds already met, every
            // following launch prompts again.
            val never = { prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply() }
            AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate) { _, _ -> Utils.rateApp(context); never() }
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never) { _, _ -> never() }
                .show()
        }
    }
}
