/*
 * Opens one link in WebViewActivity under Robolectric and prints the WebView's last loaded URL and
 * extra headers, so what a link turns into can be checked by hand. It asserts nothing, so it
 * passes whatever the fragment loads.
 */
package com.tickaroo.common.amateure.ui.web

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.tickaroo.common.amateure.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start under Robolectric: `mvn test -Dtest=WebViewStart -Durl=<link>` opens the link in
 * [WebViewActivity] and prints what its WebView was asked to load.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewStart {

    @Test
    fun start() {
        // The url property defaults to example.com. No authenticated extra is set, so the ref is
        // never authenticated.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("url", "https://example.com")))
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
        println("WebView loads ${webView.lastLoadedUrl} with headers ${webView.lastAdditionalHttpHeaders}")
    }
}
