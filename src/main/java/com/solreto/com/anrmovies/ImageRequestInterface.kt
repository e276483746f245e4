/*
 * Callback contract for one image download: a bitmap on success, VolleyError on failure.
 */
package com.solreto.com.anrmovies

import android.graphics.Bitmap
import com.android.volley.VolleyError

interface ImageRequestInterface
{
    fun didFinishedImageDownload(bitmap: Bitmap)
    fun didFaileForImageDownload(error: VolleyError)
}
