package com.solreto.com.anrmovies

import org.junit.Test

/** The README's start: HomeActivity launched as Android would, on the stand-in server's data. */
class Start : ServerTest() {
    @Test
    fun start() {
        val home = startHome()
        println("Screen: " + home.title)
        rows(home.findViewById(R.id.options_recyclerview)).forEach { println("  row: $it") }
    }
}
