// Stand-in for the Appnext ad SDK (an ad service, not rebuilt here): nothing to set up.
package com.appnext.base

import android.content.Context

object Appnext {
    fun init(context: Context) {}
}
