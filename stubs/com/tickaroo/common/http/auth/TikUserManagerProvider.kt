// Stand-in for the sign-in service, which is not rebuilt here: the user manager keeps the
// signed-in user's access token in memory and is signed out until something signs in through it.
package com.tickaroo.common.http.auth

import android.content.Context

object TikUserManagerProvider {

    private val manager = TikUserManager()

    fun getSingleton(context: Context?) = manager
}

class TikUserManager {

    private var signedIn: TikUser? = null

    val isUserAuthenticated get() = signedIn != null

    /** The signed-in user; read only while [isUserAuthenticated]. */
    val user: TikUser get() = signedIn!!

    /** Signs [user] in, or signs out for `null`. */
    fun signIn(user: TikUser?) {
        signedIn = user
    }
}

class TikUser(val accessToken: String)
