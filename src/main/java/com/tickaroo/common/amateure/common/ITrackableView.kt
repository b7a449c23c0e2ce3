/*
 * Gives a view a send-once guard for its screen hit: track sends atTrackingInfo only while
 * alreadyTracked is false. Nothing here clears the flag, so the implementer must reset it to send
 * again.
 */
package com.tickaroo.common.amateure.common

import com.atinternet.AtInternet
import com.tickaroo.common.amateure.tracking.TrackInfoAtInternet

/**
 * A view whose screen hit is sent to AT Internet.
 */
interface ITrackableView {

    /** The hit to send, `null` when there is nothing to track. */
    var atTrackingInfo: TrackInfoAtInternet?

    /** Whether [atTrackingInfo] has already been tracked. */
    var alreadyTracked: Boolean

    /**
     * Sends [atTrackingInfo] once and marks it as tracked.
     */
    fun track() {
        // With no info, this returns before the flag is set, so a call made after the info arrives
        // still sends.
        val info = atTrackingInfo ?: return
        if (!alreadyTracked) {
            AtInternet.send(info)
            alreadyTracked = true
        }
    }
}
