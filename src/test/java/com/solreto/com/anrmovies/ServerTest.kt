package com.solreto.com.anrmovies

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The app as the start runs it: the stand-in server on this machine, and every request of the app,
 * the YouTube Data API's included, sent to it by the RequestQueue put into NetworkHelper.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        serve(File("stubs/server/data"))
        NetworkHelper.requestQueue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(),
            HurlStack { url -> server.base + URL(url).file })
        Utils.instance.globalHomeAdsCount = 0
        Utils.instance.globalDetailAdsCount = 0
    }

    @After
    fun stopServer() {
        NetworkHelper.requestQueue?.stop()
        server.stop()
    }

    fun serve(dataDir: File) {
        if (this::server.isInitialized) server.stop()
        server = StubServer(0, dataDir)
    }

    /** Runs the main looper until condition holds, for ten seconds at most. */
    fun pumpUntil(condition: () -> Boolean): Boolean {
        val end = System.nanoTime() + 10_000_000_000L
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return true
            Thread.sleep(5)
        }
        return false
    }

    fun startHome(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        pumpUntil { rows(home.findViewById(R.id.options_recyclerview)).isNotEmpty() }
        return home
    }

    /** The title of each row that the list shows. */
    fun rows(list: RecyclerView): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }

    fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    fun tap(list: RecyclerView, position: Int) {
        val row = list.getChildAt(position)
        touch(list, MotionEvent.ACTION_DOWN, row.left + 10f, row.top + 10f)
        touch(list, MotionEvent.ACTION_UP, row.left + 10f, row.top + 10f)
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
