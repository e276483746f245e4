package com.solreto.com.anrmovies

import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject

/**
 * Callbacks of NetworkHelper.getData, in the order a request meets them: start, then one outcome.
 */
interface NetworkInterface
{
    fun didStartLoaded()
    @Throws(JSONException::class)
    fun didFinished(response: JSONObject)
    fun didFinishedWitherror(error: VolleyError)
    fun didFinishWithJsonParseException(error: JSONException)
}
