/*
 * Builds a screen hit from a URL ref in two steps. getTrackingInfoForRef takes the ref's url, then
 * createTrackInfoAtInternet pairs it with the context's package name. A null ref or url gives no
 * hit.
 */
package com.tickaroo.common.amateure.tracking

import android.content.Context
import com.tickaroo.apimodel.IUrlRef

/**
 * What one screen hit sent to AT Internet carries.
 * @param app The package of the app that shows the screen.
 * @param screen The screen, as the ref names it.
 */
data class TrackInfoAtInternet(val app: String, val screen: String) {

    companion object {
        /** The tracking info that [ref] offers: the URL it shows, or `null`. */
        fun getTrackingInfoForRef(ref: IUrlRef?): String? = ref?.url

        /** The hit for [info], or `null` when there is no info. */
        fun createTrackInfoAtInternet(context: Context, info: String?): TrackInfoAtInternet? =
            info?.let { TrackInfoAtInternet(context.packageName, it) }
    }
}
