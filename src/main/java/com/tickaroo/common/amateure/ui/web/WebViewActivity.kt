/*
 * Builds a UrlRef from the launching intent's data string and its authenticated extra, which is
 * false when absent, and adds a WebViewFragment for that ref as the whole content view.
 */
package com.tickaroo.common.amateure.ui.web

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.tickaroo.apimodel.UrlRef

/**
 * The start: shows a [WebViewFragment] for the link of the VIEW intent that opened it.
 */
class WebViewActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the existing fragment, so adding again
        // would stack a second one.
        if (savedInstanceState == null) {
            val ref = UrlRef(intent.dataString, intent.getBooleanExtra(EXTRA_AUTHENTICATED, false))
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, WebViewFragment().withRef(ref))
                .commit()
        }
    }

    companion object {
        const val EXTRA_AUTHENTICATED = "extra_authenticated"
    }
}
