/*
 * Drives VideoListActivity and MediaPlayerActivity under Robolectric against the test server. It
 * mostly reaches them the way a user would: a tap on the home screen's genre list, then the
 * started intent handed to Robolectric.buildActivity. The checks cover the first video shown,
 * loading more videos one at a time at the end of the list, the player's intent and themes, the
 * toolbar menu, and a genre with no videos. The activity's isLoading and loadedIndex are read to
 * tell when a fetch has finished.
 */
package com.solreto.com.anrmovies

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class VideoListActivityTest : ServerTest() {

    /** Taps the genre at position on the home screen and opens what the tap starts. */
    private fun openGenre(position: Int): VideoListActivity {
        val home = startHome()
        tap(home.findViewById(R.id.options_recyclerview), position)
        val list = Robolectric.buildActivity(VideoListActivity::class.java, nextStarted(home)).setup().get()
        // Waits for both a row and the end of loading, so each test starts with no fetch still in
        // flight.
        pumpUntil { rows(videos(list)).isNotEmpty() && !list.isLoading }
        return list
    }

    private fun videos(list: VideoListActivity) = list.findViewById<RecyclerView>(R.id.videos_recyclerview)

    @Test
    fun browseVideos() {
        val list = openGenre(0)
        val videos = videos(list)
        assertEquals("Action", list.title)
        assertEquals(listOf("Night Chase"), rows(videos))
        // The subtitle is expected to be the publishedAt date with a "Published on" prefix.
        assertEquals("Published on 2019-03-02", videos.getChildAt(0).findViewById<TextView>(R.id.subtitle).text)
        assertTrue(pumpUntil { videos.getChildAt(0).findViewById<ImageView>(R.id.thumbnail).drawable != null })
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.bannerAdsDetail).visibility)
        // Expects top padding 0, and bottom padding of 104 dp in pixels, rounded down.
        assertEquals(listOf(0, (104 * list.resources.displayMetrics.density).toInt()), listOf(videos.paddingTop, videos.paddingBottom))

        // A drag at the end of the list fetches the next video.
        touch(videos, MotionEvent.ACTION_DOWN, 50f, 200f)
        // Moving from y 200 to y 100 is a 100 px upward drag, which scrolls toward the end of the
        // list.
        touch(videos, MotionEvent.ACTION_MOVE, 50f, 100f)
        touch(videos, MotionEvent.ACTION_UP, 50f, 100f)
        assertTrue(pumpUntil { rows(videos) == listOf("Night Chase", "Iron Harbor") })
    }

    // With showDetailInterestAd on, taps one and two open the player at once; the third shows the
    // interstitial, and the player opens when it closes. A tap before a data change is laid out
    // has no row, and does nothing.
    @Test
    fun playVideo() {
        val list = openGenre(1)
        val videos = videos(list)
        videos.adapter!!.notifyDataSetChanged()
        tap(videos, 0)
        assertNull(nextStarted(list))
        // Idling lays out the rows, so the following taps reach position 0.
        shadowOf(Looper.getMainLooper()).idle()
        for (tap in 1..2) {
            tap(videos, 0)
            val player = nextStarted(list)!!
            assertEquals(MediaPlayerActivity::class.java.name, player.component!!.className)
            // The intent carries the video id, the title and the custom-theme flag set to true;
            // com1 is the id that the test data gives this Comedy video.
            assertEquals(listOf("com1", "The Wrong Wedding", true), listOf(player.getStringExtra(Utils.EXTRA_VIDEO_YOUTUBE_ID),
                player.getStringExtra("title"), player.getBooleanExtra(Utils.EXTRA_USE_CUSTOM_THEME, false)))
        }
        tap(videos, 0)
        // The third tap starts nothing at once. The player intent shows up only after the
        // interstitial's close callback has run on a later looper turn.
        assertNull(nextStarted(list))
        assertTrue(pumpUntil { shadowOf(list).peekNextStartedActivity() != null })
    }

    // A genre with no videos: the overlay goes once its empty id list has come.
    @Test
    fun emptyGenre() {
        val dir = Files.createTempDirectory("data").toFile()
        // An ids array with no entries, so there is no video to fetch, yet the overlay must still
        // hide.
        File(dir, "none.json").writeText("{\"ids\": []}")
        serve(dir)
        // The activity is built straight from an intent, skipping the home screen, with
        // "selectedItem" naming the genre and pointing at the empty file.
        val intent = Intent().putExtra("selectedItem", hashMapOf("name" to "None", "url" to server.base + "/none.json"))
        val list = Robolectric.buildActivity(VideoListActivity::class.java, intent).setup().get()
        assertTrue(pumpUntil { list.findViewById<View>(R.id.fullscreen_overlay).visibility == View.GONE })
    }

    @Test
    fun player() {
        val list = openGenre(0)
        tap(videos(list), 0)
        val intent = nextStarted(list)!!
        val player = Robolectric.buildActivity(MediaPlayerActivity::class.java, intent).setup().get()
        val web = player.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The player loads the embed address followed by the id from the intent.
        assertEquals("https://www.youtube.com/embed/act1", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertEquals("Night Chase", player.supportActionBar!!.title)

        // Without the flag, the player keeps the manifest's theme: there is no action bar and the
        // window is full screen.
        intent.removeExtra(Utils.EXTRA_USE_CUSTOM_THEME)
        val fullScreen = Robolectric.buildActivity(MediaPlayerActivity::class.java, intent).setup().get()
        assertNull(fullScreen.supportActionBar)
        assertTrue(fullScreen.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    @Test
    fun listMenu() {
        val list = openGenre(0)
        // The first toolbar item is expected to be Share, which starts a chooser wrapping an
        // ACTION_SEND intent.
        val share = list.findViewById<Toolbar>(R.id.toolbar).menu.getItem(0)
        assertEquals("Share", share.title)
        list.onOptionsItemSelected(share)
        assertEquals(Intent.ACTION_SEND, nextStarted(list)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // The home (up) item finishes the list screen.
        shadowOf(list).clickMenuItem(android.R.id.home)
        assertTrue(list.isFinishing)
    }

    // A second end of list while a video loads starts nothing; once it has loaded, the next one loads.
    @Test
    fun endOfListDuringLoad() {
        val list = openGenre(0)
        list.checkAndLoadNextVideo()
        // The two calls come with no pumping between them, so the second finds the first load
        // still running, and loadedIndex only reaches 1.
        list.checkAndLoadNextVideo()
        assertEquals(1, list.loadedIndex)
        assertTrue(pumpUntil { !list.isLoading })
        // With loading done, another call fetches the third video in order.
        list.checkAndLoadNextVideo()
        assertTrue(pumpUntil { rows(videos(list)) == listOf("Night Chase", "Iron Harbor", "Last Signal") })
    }
}
