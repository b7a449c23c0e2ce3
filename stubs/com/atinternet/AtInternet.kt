// Stand-in for the AT Internet analytics service, which is not rebuilt here:
// it keeps each hit that it receives and logs it.
package com.atinternet

import android.util.Log

object AtInternet {

    val sent = mutableListOf<Any>()

    fun send(hit: Any) {
        sent += hit
        Log.i("AtInternet", "hit: $hit")
    }
}
