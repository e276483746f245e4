/*
 * Shows one genre's videos as a scrolling list. It reads a genre map from the launching intent,
 * fetches that genre's list of video ids from its url, and then fetches YouTube snippet data for
 * one id at a time, adding each result to a list that a RecyclerView displays. The next id loads
 * only when the user reaches the bottom of the list and no request is in flight. Tapping a row
 * saves it in selectedItem and then either opens MediaPlayerActivity directly or first shows an
 * interstitial ad, once a shared tap counter passes a threshold.
 */
package com.solreto.com.anrmovies

import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.VolleyError
import com.appnext.ads.interstitial.Interstitial
import com.appnext.banners.BannerAdRequest
import com.appnext.banners.BannerListener
import com.appnext.banners.BannerView
import com.appnext.base.Appnext
import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.AppnextError
import com.appnext.core.callbacks.OnAdClosed
import com.appnext.core.callbacks.OnAdError

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VideoListActivity : AppCompatActivity() {
    /**
     * Rows built from snippet responses, with keys title, publishedAt, turl and id. The adapter is
     * built from this same list and is refreshed from it after each load.
     */
    private var songsList = ArrayList<HashMap<String, String>>()
    private var recyclerView: RecyclerView? = null
    private var videoItemsAdapter: Video_details_adapter? = null
    /**
     * Set on each valid tap and read later by moveToNextActivity, which may run only after the
     * interstitial ad closes or fails.
     */
    var selectedItem: HashMap<String, String>? = null
    var videoIdsList: ArrayList<String> = ArrayList()
    /**
     * Position in videoIdsList of the id whose load was started most recently.
     */
    var loadedIndex = 0
    /**
     * True while a snippet request is running. It stops checkAndLoadNextVideo from starting
     * another request on top of it.
     */
    var isLoading = false
    var isAdLoaded = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_list_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        Appnext.init(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Requires the intent extras to hold a HashMap under selectedItem, with name used as the
        // screen title and url used as the id-list source. If the extras are missing, the non-null
        // assertion throws.
        val genre: HashMap<String, String> = intent.extras!!.get("selectedItem") as HashMap<String, String>
        title = genre["name"]
        loadItems(genre["url"] as String)
    }

    /**
     * Moves to the next id only when nothing is loading. For example, with 3 ids and loadedIndex
     * at 1, a call raises it to 2 and loads ids[2]. The next call raises it to 3 and loads
     * nothing, and later calls keep raising it.
     */
    fun checkAndLoadNextVideo() {
        if (!isLoading) {
            loadedIndex++
            if (loadedIndex < videoIdsList.size) {
                val videoId = videoIdsList[loadedIndex]
                loadVideos(videoId)
            }
        }
    }

    private fun loadItems(url: String) {
        NetworkHelper.getData(url, this, object : NetworkInterface {
            override fun didStartLoaded() {
                findViewById<View>(R.id.fullscreen_overlay).visibility = View.VISIBLE
            }

            @Throws(JSONException::class)
            override fun didFinished(response: JSONObject) {
                // The response must hold an ids array whose elements are strings. Each one is cast
                // to String and appended to videoIdsList.
                val jsonArray: JSONArray = response.getJSONArray("ids")
                for (i in 0 until jsonArray.length()) {
                    videoIdsList.add(jsonArray.get(i) as String)
                }
                // Only the first id is fetched here; the rest are fetched on scroll. When there
                // are ids, the overlay stays visible until loadVideos hides it.
                if (videoIdsList.size > 0) {
                    loadedIndex = 0
                    val vid: String = videoIdsList[0]
                    loadVideos(vid)
                } else
                    findViewById<View>(R.id.fullscreen_overlay).visibility = View.GONE
                // Runs whether or not any ids arrived.
                showAds()
            }

            override fun didFinishedWitherror(error: VolleyError) {
                findViewById<View>(R.id.fullscreen_overlay).visibility = View.GONE
            }

            override fun didFinishWithJsonParseException(error: JSONException) {
                findViewById<View>(R.id.fullscreen_overlay).visibility = View.GONE
            }
        })
    }

    private fun loadVideos(vid: String) {
        val url = "https://www.googleapis.com/youtube/v3/videos?id=" + vid + "&key=" +
                Utils.youtube_API_KEY + "&part=snippet"
        // Set before the request starts, and cleared in each of the three callbacks, so a failed
        // request does not block later loads.
        isLoading = true
        NetworkHelper.getData(url, this, object : NetworkInterface {
            override fun didStartLoaded() {
                findViewById<View>(R.id.fullscreen_overlay).visibility = View.VISIBLE
            }

            @Throws(JSONException::class)
            override fun didFinished(response: JSONObject) {
                val jsonArray: JSONArray = response.getJSONArray("items")
                for (i in 0 until jsonArray.length()) {
                    val jsonObj: JSONObject = jsonArray.getJSONObject(i)
                    val snippet: JSONObject = jsonObj.getJSONObject("snippet")
                    val thumbnail: JSONObject = snippet.getJSONObject("thumbnails")
                    val song = HashMap<String, String>()
                    song["title"] = snippet.getString("title")
                    val text: String = snippet.getString("publishedAt")
                    // Splits once, at the first T, so only the text before it is kept. A value
                    // without a T is kept whole.
                    val texts: List<String> = text.split("T".toRegex(), 2)
                    if (texts.isNotEmpty())
                        song["publishedAt"] = "Published on " + texts[0]
                    else
                        song["publishedAt"] = "Published on $text"
                    // Uses the url of the default-size thumbnail.
                    song["turl"] = thumbnail.getJSONObject("default").getString("url")
                    song["id"] = jsonObj.getString("id")
                    songsList.add(song)
                }
                showItems()
                findViewById<View>(R.id.fullscreen_overlay).visibility = View.GONE
                isLoading = false
            }

            override fun didFinishedWitherror(error: VolleyError) {
                findViewById<View>(R.id.fullscreen_overlay).visibility = View.GONE
                isLoading = false
            }

            override fun didFinishWithJsonParseException(error: JSONException) {
                findViewById<View>(R.id.fullscreen_overlay).visibility = View.GONE
                isLoading = false
            }
        })
    }

    /**
     * The first call finds and sets up the RecyclerView, its adapter and its listeners. Later
     * calls only push the grown songsList to the existing adapter.
     */
    private fun showItems() {
        if (recyclerView == null) {
            recyclerView = findViewById(R.id.videos_recyclerview)
            recyclerView!!.layoutManager = LinearLayoutManager(this@VideoListActivity)
            val margin = 25
            val itemDecor = VideoItemRecyclerViewMargin(margin, 3)
            recyclerView!!.addItemDecoration(itemDecor)
            videoItemsAdapter = Video_details_adapter(songsList, this@VideoListActivity)
            recyclerView!!.adapter = videoItemsAdapter
            recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(1) is false once the list can scroll no further down.
                    // This can fire on each scroll-state change at the bottom, so isLoading is
                    // what prevents duplicate requests.
                    if (!recyclerView.canScrollVertically(1)) {
                        checkAndLoadNextVideo()
                    }
                }
            })
            //handle touch event on child
            recyclerView!!.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                // Reports only a single tap-up, so drags and flings are not treated as row taps.
                var gestureDetector: GestureDetector = GestureDetector(applicationContext, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        return true
                    }
                })

                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    val child: View? = rv.findChildViewUnder(e.x, e.y)
                    if (child != null && gestureDetector.onTouchEvent(e)) {
                        val index = rv.getChildAdapterPosition(child)
                        // Guards against positions that have no row in songsList, such as a
                        // pending position of -1.
                        if (index >= 0 && index < songsList.size) {
                            // Counts every valid tap. For example, with a threshold of 2, the
                            // third tap makes the count 3, which is greater than 2, so the ad is
                            // shown if it is enabled, and showInterstialAd resets the count to 0.
                            Utils.instance.globalDetailAdsCount++
                            selectedItem = songsList[index]
                            if (shouldShowInterstialAd() && Utils.instance.globalDetailAdsCount > Utils.appNext_Ads_Detail_Threshold_click)
                                showInterstialAd()
                            else
                                moveToNextActivity()
                        }
                    }
                    // Returning false leaves the touch to the RecyclerView, so scrolling still
                    // works normally.
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            })
        } else {
            if (videoItemsAdapter != null)
                videoItemsAdapter!!.updateList(songsList)
            if (videoItemsAdapter != null)
                videoItemsAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * By default the list gets a top padding of 60 dp. If the banner loads, that changes to a
     * bottom padding of 104 dp with no top padding. For example, at density 2 this means 120 px at
     * the top, or 208 px at the bottom once the banner loads.
     */
    fun showAds() {
        val density: Float = resources.displayMetrics.density
        val topPadding = 60 * density
        val bottomPadding = 104 * density
        findViewById<RecyclerView>(R.id.videos_recyclerview).setPadding(0, topPadding.toInt(), 0, 0)
        // The banner is requested only when other ads are not disabled and the detail-page banner
        // is turned on.
        if (!Utils.disable_Other_Ads && Utils.instance.showDetailPageAd) {
            val bannerView: BannerView? = findViewById(R.id.bannerAdsDetail)
            // The banner stays hidden until onAdLoaded makes it visible, so a failed request
            // leaves no empty space.
            bannerView?.visibility = View.GONE
            bannerView?.loadAd(BannerAdRequest())
            bannerView?.setBannerListener(object : BannerListener() {
                override fun adImpression() {
                    super.adImpression()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdLoaded(bannerId: String?, adCreativeType: AppnextAdCreativeType?) {
                    super.onAdLoaded(bannerId, adCreativeType)
                    bannerView?.visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.videos_recyclerview).setPadding(0, 0, 0, bottomPadding.toInt())
                }

                override fun onError(error: AppnextError?) {
                    super.onError(error)
                    bannerView?.visibility = View.GONE
                    // Restores the default top-padding layout.
                    findViewById<RecyclerView>(R.id.videos_recyclerview).setPadding(0, topPadding.toInt(), 0, 0)
                }
            })
        }
    }

    private fun shouldShowInterstialAd(): Boolean {
        return !Utils.disable_Other_Ads && Utils.instance.showDetailPageInterstAd
    }

    /**
     * Resets the shared tap counter before showing the ad. Navigation happens only in the error or
     * closed callback, so the user sees the ad before the player opens.
     */
    fun showInterstialAd() {
        Utils.instance.globalDetailAdsCount = 0
        val interstitial = Interstitial(this, Utils.INTERSTELLER_DETAILS_ADS_KEY)
        interstitial.loadAd()
        interstitial.setOnAdErrorCallback(OnAdError { moveToNextActivity() })
        interstitial.setOnAdClosedCallback(OnAdClosed { moveToNextActivity() })
        interstitial.showAd()
    }

    /**
     * Does nothing if no row has been tapped. Otherwise it passes the tapped row's id and title to
     * the player.
     */
    fun moveToNextActivity() {
        if (selectedItem != null) {
            val mediaIntent: Intent = Intent(this@VideoListActivity, MediaPlayerActivity::class.java)
            mediaIntent.putExtra(Utils.EXTRA_VIDEO_YOUTUBE_ID, selectedItem!!["id"])
            mediaIntent.putExtra("title", selectedItem!!["title"])
            mediaIntent.putExtra(Utils.EXTRA_USE_CUSTOM_THEME, true)
            startActivity(mediaIntent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.video_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true
        } else if (id == android.R.id.home) {
            finish()
            return true
        } else if (item.title == "Share") {
            Utils.app_Share(this@VideoListActivity)
        }
        return super.onOptionsItemSelected(item)
    }

}
