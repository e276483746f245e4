/*
 * Drives HomeActivity under Robolectric against the test server that ServerTest starts, whose data
 * lists the genres Action, Comedy and Drama. Each test starts the screen and uses pumpUntil to run
 * the main looper until network answers have arrived. It reads what the activity started through
 * nextStarted, which takes each intent off the queue, so a later check sees only later starts. The
 * tests cover the genre list, failed loads, opening a genre with the interstitial count, the
 * drawer's items and the rate prompt.
 */
package com.solreto.com.anrmovies

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.appnext.banners.BannerView
import com.google.android.material.navigation.NavigationView
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeActivityTest : ServerTest() {

    @Test
    fun browseGenres() {
        val home = startHome()
        val list = home.findViewById<RecyclerView>(R.id.options_recyclerview)
        assertEquals(listOf("Action", "Comedy", "Drama"), rows(list))
        assertEquals(View.GONE, home.findViewById<View>(R.id.fullscreen_overlay).visibility)
        val marked = home.getColor(R.color.selectedRow)
        // Only the first row is expected to carry the selectedRow colour after loading; the others
        // have background colour 0.
        assertEquals(listOf(marked, 0, 0), (0..2).map { (list.getChildAt(it).background as ColorDrawable).color })
        // Thumbnails arrive on later looper turns, so these checks wait instead of asserting at
        // once.
        assertTrue(pumpUntil { list.getChildAt(0).findViewById<ImageView>(R.id.thumbnail).drawable != null })
        assertTrue(pumpUntil { home.findViewById<ImageView>(R.id.imageView).drawable != null })
        assertEquals(View.VISIBLE, home.findViewById<BannerView>(R.id.bannerAds).visibility)
        // 58 dp in pixels, rounded down by toInt, is the bottom padding the list is expected to
        // keep.
        assertEquals((58 * home.resources.displayMetrics.density).toInt(), list.paddingBottom)
    }

    // getData's two failures as the home screen meets them: the server can't answer (no such file),
    // and a list whose last genre lacks "name" (the parse path, after two genres were read).
    @Test
    fun failedListLeavesScreenEmpty() {
        // The first pass serves the empty temp folder. The second writes the altered file into
        // that same folder before serving it again.
        val dir = Files.createTempDirectory("data").toFile()
        // Renaming Drama's "name" key to "title" leaves the last genre without a name.
        val badList = File("stubs/server/data/genres.json").readText().replace("\"name\": \"Drama\"", "\"title\": \"Drama\"")
        for (body in listOf(null, badList)) {
            if (body != null) File(dir, "genres.json").writeText(body)
            // serve starts a new server on a new free port. The queue from ServerTest reads
            // server.base again on every request, so requests still reach the new server.
            serve(dir)
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            val overlay = home.findViewById<View>(R.id.fullscreen_overlay)
            // The overlay hiding is the sign that loading ended; after either failure the list
            // must have no rows.
            assertTrue(pumpUntil { overlay.visibility == View.GONE })
            assertEquals(0, home.findViewById<RecyclerView>(R.id.options_recyclerview).childCount)
        }
    }

    // With showHomeInterestAd on, taps one to three open the genre at once; the fourth shows the
    // interstitial, and the genre opens when it closes. A tap before a data change is laid out has
    // no row, and does nothing.
    @Test
    fun openGenre() {
        val home = startHome()
        val list = home.findViewById<RecyclerView>(R.id.options_recyclerview)
        list.adapter!!.notifyDataSetChanged()
        tap(list, 1)
        assertNull(nextStarted(home))
        // Idling lays the list out again, so the later taps hit real rows.
        shadowOf(Looper.getMainLooper()).idle()
        for (tap in 1..3) {
            tap(list, 1)
            val opened = nextStarted(home)!!
            assertEquals(VideoListActivity::class.java.name, opened.component!!.className)
            assertEquals("Comedy", (opened.getSerializableExtra("selectedItem") as HashMap<*, *>)["name"])
        }
        tap(list, 2)
        assertNull(nextStarted(home))
        // The count is expected back at 0 right after the fourth tap, once the interstitial is
        // shown.
        assertEquals(0, Utils.instance.globalHomeAdsCount)
        // The interstitial's close callback runs on a later looper turn. peekNextStartedActivity
        // looks without taking the intent, leaving it for nextStarted below.
        assertTrue(pumpUntil { shadowOf(home).peekNextStartedActivity() != null })
        assertEquals("Drama", (nextStarted(home)!!.getSerializableExtra("selectedItem") as HashMap<*, *>)["name"])
    }

    @Test
    fun drawerItems() {
        val home = startHome()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, back is expected to close the drawer instead of finishing the
        // activity.
        home.onBackPressed()
        assertFalse(home.isFinishing)
        val menu = home.findViewById<NavigationView>(R.id.nav_view).menu

        menu.performIdentifierAction(R.id.nav_share, 0)
        // Share and feedback go through a chooser, so the real intent sits in the chooser's
        // EXTRA_INTENT extra.
        val share = nextStarted(home)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("ANR Movies: https://play.google.com/store/apps/details?id=com.solreto.com.anrmovies",
            share.getStringExtra(Intent.EXTRA_TEXT))

        menu.performIdentifierAction(R.id.nav_send, 0)
        val mail = nextStarted(home)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:", "ANR Movies"),
            listOf(mail.action, mail.dataString, mail.getStringExtra(Intent.EXTRA_SUBJECT)))

        menu.performIdentifierAction(R.id.nav_rate, 0)
        // With activity checking off, Robolectric lets any intent start, so the market: link opens
        // on the first try.
        assertEquals("market://details?id=com.solreto.com.anrmovies", nextStarted(home)!!.dataString)
        // With no store app to answer, Rate opens the store's web page.
        shadowOf(home.application).checkActivities(true)
        // With checking on, the market: intent resolves to nothing, and rateApp catches
        // ActivityNotFoundException and falls back. This web intent is registered so that it alone
        // resolves.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solreto.com.anrmovies"))
        shadowOf(home.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        menu.performIdentifierAction(R.id.nav_rate, 0)
        assertEquals(web.dataString, nextStarted(home)!!.dataString)
        // Checking is turned off again so that later starts in this test are not refused.
        shadowOf(home.application).checkActivities(false)

        menu.performIdentifierAction(R.id.nav_manage, 0)
        // The privacy screen is built from the intent that nav_manage started, and its text is
        // searched across all the window's views.
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, nextStarted(home)).setup().get()
        assertTrue(shadowOf(privacy.window.decorView as ViewGroup).innerText().contains(privacy.getString(R.string.privacy_policy_text)))

        // Once the drawer is closed without animation, back finishes the activity.
        drawer.closeDrawer(GravityCompat.START, false)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    // The prompt waits for both five launches and three days since the first; Rate ends it for good.
    @Test
    fun ratePrompt() {
        // Seeding a count of 4 makes the next launch the fifth, which meets the launch rule. A
        // first launch of now keeps the day rule unmet.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences(VMAppRater.PREFS, Context.MODE_PRIVATE)
        prefs.edit().putLong(VMAppRater.LAUNCH_COUNT, 4).putLong(VMAppRater.FIRST_LAUNCH, System.currentTimeMillis()).commit()
        startHome()
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        // Moving the first launch four days back meets the day rule; the next launch raises the
        // count to 6.
        prefs.edit().putLong(VMAppRater.FIRST_LAUNCH, System.currentTimeMillis() - 4 * 24 * 3600_000L).commit()
        val home = startHome()
        val dialog = ShadowDialog.getShownDialogs().single() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.solreto.com.anrmovies", nextStarted(home)!!.dataString)
        // reset clears the recorded dialogs, so the last check sees only what the third launch
        // shows.
        ShadowDialog.reset()
        startHome()
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }
}
