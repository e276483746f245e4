// Stand-in for the Appnext ad SDK's error and creative types (an ad service, not rebuilt here).
package com.appnext.core

class AppnextError

enum class AppnextAdCreativeType { STATIC }
