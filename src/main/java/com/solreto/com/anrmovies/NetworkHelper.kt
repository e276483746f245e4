package com.solreto.com.anrmovies

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONException

/**
 * Every request of the app goes through one Volley queue, made on first use; one built elsewhere
 * (on a HurlStack that rewrites its URLs, say) can be put in before that.
 */
object NetworkHelper {
    var requestQueue: RequestQueue? = null

    private fun queue(context: Context): RequestQueue {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.applicationContext)
        return requestQueue!!
    }

    fun getData(url: String, context: Context, listener: NetworkInterface) {
        listener.didStartLoaded()
        val request = JsonObjectRequest(Request.Method.GET, url, null, { response ->
            try {
                listener.didFinished(response)
            } catch (e: JSONException) {
                listener.didFinishWithJsonParseException(e)
            }
        }, { error -> listener.didFinishedWitherror(error) })
        queue(context).add(request)
    }

    fun getImage(url: String, context: Context, listener: ImageRequestInterface) {
        val request = ImageRequest(url, { bitmap -> listener.didFinishedImageDownload(bitmap) }, 0, 0,
            ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, { error -> listener.didFaileForImageDownload(error) })
        queue(context).add(request)
    }
}
