// Replacement for the consent manager, which can't be had here: it keeps the user's
// do-not-track choice, off until set.
package com.tickaroo.consent

class TikConsentManager private constructor() {

    var doNotTrack = false

    /** Says whether requests carry "DNT: 1". */
    fun getDntHeaderFunc(): () -> Boolean = { doNotTrack }

    companion object {
        private val instance = TikConsentManager()

        fun getInstance() = instance
    }
}
