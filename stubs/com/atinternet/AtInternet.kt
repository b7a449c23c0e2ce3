// Stand-in for the AT Internet analytics service, which is not rebuilt here:
// it keeps each hit that it receives and logs it.
package com.atinternet

import timber.log.Timber

object AtInternet {

    val sent = mutableListOf<Any>()

    fun send(hit: Any) {
        sent += hit
        Timber.i("AT Internet hit: $hit")
    }
}
