/*
 * Shows the home screen: a navigation drawer, and a genre list fetched from the network whose
 * response also sets the app-wide ad flags on Utils.instance. onCreate sets up the drawer and then
 * calls loadGenereList. loadGenereList shows a full-screen overlay, parses the JSON into
 * optionsList, and on success calls showGenereList and showAds before hiding the overlay. A tap on
 * a genre stores it in selectedMap. It then either opens VideoListActivity through
 * moveToNextActivity, or shows an interstitial whose close or error callback makes that same move.
 * selectedMap is the state shared by the tap handler and the ad callbacks.
 */
package com.solreto.com.anrmovies

import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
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
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.Picasso
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class HomeActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Rows of the genre list, each map holding the keys name, url and turl; the adapter is built
     * on this same list object.
     */
    var optionsList = ArrayList<HashMap<String, String>>()
    var optionsRecyclerView: RecyclerView? = null
    var optionsRecyclerViewAdapter: NameAdapter? = null
    /**
     * Child view under the last intercepted touch, written by the touch listener before it checks
     * for a tap.
     */
    var optionsChildView: View? = null
    /**
     * Adapter position of the last tapped row; RecyclerView reports -1 (NO_POSITION) when the view
     * has no adapter position.
     */
    var optionsRecyclerViewItemPosition = 0

    /**
     * Set from the bannerURL field of the genre response.
     */
    var bannerImgURL : String? = null
    /**
     * Genre chosen by the last valid tap; moveToNextActivity does nothing while this is null, so
     * it must be set before either navigation path runs.
     */
    var selectedMap : HashMap<String, String>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        /*
        * NavigationViews added
        * */
        // Runs before loadGenereList so the Appnext SDK is set up before showAds or
        // showInterstialAd request any ad.
        Appnext.init(this)
        val toggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        // Registering the toggle as a drawer listener makes the toolbar icon follow drawer slides,
        // and syncState matches the icon to the drawer's current state.
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        loadGenereList()

        VMAppRater.app_launched(this)
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it fall through to
        // the default behaviour.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /*
    * Handle navigation view item clicks here.
    * */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_share -> {
                Utils.app_Share(this@HomeActivity)
            }
            R.id.nav_send -> {
                Utils.sendFeedBack(this@HomeActivity)
            }
            R.id.nav_rate -> {
                Utils.rateApp(this@HomeActivity)
            }
            R.id.nav_manage -> {
                var intent = Intent(this@HomeActivity, PrivacyPolicyActivity::class.java)
                startActivity(intent)
            }

        }
        // The drawer closes after every selection, including ids that match no branch, and
        // returning true marks the item as handled.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    private fun loadGenereList() {

        // The overlay covers the screen until a callback hides it; both failure callbacks hide it
        // without adding anything to the list.
        findViewById<FrameLayout>(R.id.fullscreen_overlay).visibility = View.VISIBLE
        NetworkHelper.getData(Utils.genereListURL, this@HomeActivity, object :
            NetworkInterface {
            override fun didFinishedWitherror(error: VolleyError) {
                findViewById<FrameLayout>(R.id.fullscreen_overlay).visibility = View.GONE
            }

            override fun didFinishWithJsonParseException(error: JSONException) {
                findViewById<FrameLayout>(R.id.fullscreen_overlay).visibility = View.GONE
            }

            override fun didFinished(response: JSONObject) {
                // getJSONArray, getString and getBoolean throw JSONException when a key is
                // missing, so such a response stops here before the list or ads are shown.
                val objArray = response.getJSONArray("genere")
                val imgURL = response.getString("imgURL")
                bannerImgURL = response.getString("bannerURL")

                /*
                showDetailAd: yes - Show Ads on Detail  page
                showHomeAd: yes - Show Ads on Home Page
                showDetailInterestAd: yes - Show Interstitial Ads on Detail Page
                showHomeInterestAd: yes - Show Interstitial Ads on Home Page
                showStartAppAds: yes
            * */

                Utils.instance.showHomePageAd = response.getBoolean("showHomeAd");
                // These flags live on the shared Utils.instance, where showAds,
                // shouldShowInterstialAd and the tap handler read them later.
                Utils.instance.showDetailPageAd = response.getBoolean("showDetailAd");
                Utils.instance.showDetailPageInterstAd = response.getBoolean("showDetailInterestAd");
                Utils.instance.showHomePageInterstAd = response.getBoolean("showHomeInterestAd");
                Utils.instance.showAppStartAd = response.getBoolean("showStartAppAds");


                val imageView = findViewById<ImageView>(R.id.imageView)
                // The header image is loaded only when the layout contains an imageView.
                if(imgURL != null && imageView != null){
                    Picasso.with(this@HomeActivity).load(imgURL).into(imageView)
                }
                var i = 0
                // Runs once for each index from 0 to length minus 1; an empty array adds no rows.
                while(i <= objArray.length() - 1)
                {
                    val jsonObj = objArray.getJSONObject(i)
                    val map: HashMap<String, String> =
                        HashMap()

                    map.put("name", jsonObj.getString("name"))
                    map.put("url", jsonObj.getString("url"))
                    map.put("turl", jsonObj.getString("turl"))

                    optionsList.add(map)
                    i++
                }

                // The overlay is hidden only after the list is built and the banner request is
                // made.
                showGenereList()
                showAds()
                findViewById<FrameLayout>(R.id.fullscreen_overlay).visibility = View.GONE
            }

            override fun didStartLoaded() {
                // Shows the overlay again when the request reports that loading has started.
                findViewById<FrameLayout>(R.id.fullscreen_overlay).visibility = View.VISIBLE
            }

        })
    }

    private fun showGenereList() {
        // A later call only refreshes the adapter, so the layout manager, margin decoration and
        // touch listener are attached just once.
        if(optionsRecyclerView != null)
        {
            optionsRecyclerViewAdapter?.updateList(optionsList)
            optionsRecyclerViewAdapter?.notifyDataSetChanged()
            return
        }
        optionsRecyclerView = findViewById(R.id.options_recyclerview)
        optionsRecyclerView!!.layoutManager = LinearLayoutManager(this@HomeActivity)

        optionsRecyclerViewAdapter = NameAdapter(optionsList, this@HomeActivity)
        optionsRecyclerView!!.adapter = optionsRecyclerViewAdapter

        val margin = 25
        val columns = android.R.attr.numColumns
        val spaceItemDecoration =
            NameRecyclerViewMargin(
                margin,
                columns
            )
        optionsRecyclerView!!.addItemDecoration(spaceItemDecoration)

        // When the list is not empty, the first genre's name is passed to updateGenere.
        if(optionsList.size > 0)
        {
            var map = optionsList.get(0)
            if(optionsRecyclerViewAdapter !=null) {
                optionsRecyclerViewAdapter!!.updateGenere(map.get("name") as String)
            }
        }

        // Handle RecyclerView Item Click Listeners
        optionsRecyclerView!!.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true only on the
            // release of a single tap; presses and scrolls give false and are ignored.
            var gestureDetector = GestureDetector(
                applicationContext,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                        return true
                    }
                })

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }

            override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {

            }

            override fun onInterceptTouchEvent(view: RecyclerView, motionEvent: MotionEvent): Boolean {
                // findChildViewUnder gives null when the touch is not over any row, which skips
                // the tap handling.
                optionsChildView = view.findChildViewUnder(motionEvent.x, motionEvent.y)
                if (optionsChildView != null && gestureDetector.onTouchEvent(motionEvent)) {
                    optionsRecyclerViewItemPosition =
                        view.getChildAdapterPosition(optionsChildView!!)
                    // The range check drops -1 and any position outside optionsList.
                    if (optionsRecyclerViewItemPosition >= 0 && optionsRecyclerViewItemPosition < optionsList.size) {
                        /*
                        * Show Apppnext ads and move to next activity
                        * */

                        Utils.instance.globalHomeAdsCount += 1
                        // Both counters grow by one per valid tap, but only globalHomeAdsCount is
                        // compared below.
                        Utils.instance.startAppAdsCount += 1

                        var map = optionsList.get(optionsRecyclerViewItemPosition)
                        selectedMap = map
                        // Example: with a threshold of 3, taps one to three open the genre
                        // directly and tap four shows the interstitial; showInterstialAd then
                        // resets the counter to 0 and the cycle restarts. With interstitials off,
                        // the counter keeps growing and every tap navigates directly.
                        if(shouldShowInterstialAd() && Utils.instance.globalHomeAdsCount > Utils.appNext_Ads_Home_Threshold_click) {
                            // Show the interstitial ad once the click threshold is passed
                            showInterstialAd()
                        }else {
                            moveToNextActivity()
                        }
                    }
                }
                // Returning false never consumes the event, so the RecyclerView still scrolls and
                // its rows still get their touches.
                return false
            }
        })
    }

    private fun moveToNextActivity() {
        if(selectedMap!=null)
        {
            var i = Intent(this@HomeActivity, VideoListActivity::class.java)
            // HashMap is Serializable, so the map is passed as a Serializable extra under the key
            // selectedItem.
            i.putExtra("selectedItem", selectedMap!!)
            startActivity(i)
        }
    }

    fun showAds() {
        // The banner is requested only when other ads are not globally disabled and the response's
        // showHomeAd flag was true.
        if (!Utils.disable_Other_Ads && Utils.instance.showHomePageAd) {
            val appNextBannerView: BannerView? = findViewById<BannerView>(R.id.bannerAds)
            // The banner stays hidden and the list has no bottom padding until a load result
            // arrives.
            if (appNextBannerView != null) appNextBannerView.setVisibility(View.GONE)
            val scale: Float = resources.displayMetrics.density
            // The 58 dp banner height converted to pixels, for example 116 px at density 2.0 and
            // 174 px at density 3.0.
            val paddingInPx: Int = (58 * scale).toInt()

            findViewById<RecyclerView>(R.id.options_recyclerview).setPadding(0, 0, 0, 0)
            appNextBannerView?.loadAd(BannerAdRequest())
            appNextBannerView?.setBannerListener(object : BannerListener() {
                override fun onError(appnextError: AppnextError?) {
                    super.onError(appnextError)
                    // On error the banner stays hidden and the list keeps no bottom padding.
                    if (appNextBannerView != null) appNextBannerView.setVisibility(View.GONE)
                    findViewById<RecyclerView>(R.id.options_recyclerview).setPadding(
                        0,
                        0,
                        0,
                        0
                    )
                }

                override fun onAdLoaded(s: String?, appnextAdCreativeType: AppnextAdCreativeType?) {
                    super.onAdLoaded(s, appnextAdCreativeType)
                    // On load the banner is shown and the list gets bottom padding of paddingInPx,
                    // so its last rows can scroll above the banner.
                    if (appNextBannerView != null) appNextBannerView.setVisibility(View.VISIBLE)
                    findViewById<RecyclerView>(R.id.options_recyclerview).setPadding(
                        0,
                        0,
                        0,
                        paddingInPx
                    )
                }

                override fun adImpression() {
                    super.adImpression()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }
            })
        }
    }

    private fun shouldShowInterstialAd():Boolean{
        // Both conditions are needed: other ads not globally disabled and the response's
        // showHomeInterestAd flag true.
        return !Utils.disable_Other_Ads && Utils.instance.showHomePageInterstAd
    }
    fun showInterstialAd(){

        // The counter is reset first, so the next interstitial needs another full run of taps past
        // the threshold.
        Utils.instance.globalHomeAdsCount = 0
        val interstitial: Interstitial = Interstitial(this, Utils.INTERSTELLER_HOME_ADS_KEY)
        //Load the Ad
        interstitial.loadAd()

        // Both the error and close callbacks go on to VideoListActivity with selectedMap, so the
        // user reaches the genre whether or not the ad is shown.
        interstitial.setOnAdErrorCallback(object : OnAdError {

            override fun adError(s: String?) {
                moveToNextActivity()
            }
        })
        interstitial.setOnAdClosedCallback(object : OnAdClosed {
            override fun onAdClosed() {
                moveToNextActivity()
            }
        })
        interstitial.showAd()
    }
}
