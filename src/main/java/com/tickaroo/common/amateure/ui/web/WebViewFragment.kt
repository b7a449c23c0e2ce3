/*
 * Shows a URL passed in the fragment arguments inside a WebView. onViewCreated reads the IUrlRef
 * stored by withRef and builds the request URL: a consent anchor for one host, an https scheme
 * when none is given, and an access token for authenticated refs. It then loads that URL, adding a
 * DNT header when consent asks for it. The WebViewClient sends every later navigation through
 * handleUrl, and tracking fires from onResume or setUserVisibleHint, guarded by alreadyTracked.
 */
package com.tickaroo.common.amateure.ui.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.tickaroo.apimodel.IUrlRef
import com.tickaroo.common.amateure.R
import com.tickaroo.common.amateure.common.ITrackableView
import com.tickaroo.common.amateure.tracking.TrackInfoAtInternet
import com.tickaroo.common.http.auth.TikUserManagerProvider
import com.tickaroo.common.view.ViewUtils
import com.tickaroo.consent.TikConsentManager
import timber.log.Timber
import java.io.Serializable
import java.net.MalformedURLException
import java.net.URL

/**
 * A fragment hosting a webview.
 */
class WebViewFragment : Fragment(), ITrackableView {

    // region properties

    private var ref: IUrlRef? = null

    /**
     * Indicates whether the DNT (Do Not Track) Header should be used in each request.
     */
    private var dntHeader = false

    // endregion

    // region tracking
    override var atTrackingInfo: TrackInfoAtInternet? = null

    /**
     * Whether [atTrackingInfo] has already been tracked.
     */
    override var alreadyTracked: Boolean = false

    /**
     * Tracks [atTrackingInfo] using the default implementation of [ITrackableView].
     */
    override fun track() {
        // Runs the default body from ITrackableView; this override adds nothing to it.
        super<ITrackableView>.track()
    }
    // endregion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is null when withRef was never called or the stored value is not an IUrlRef; the
        // load block below is then skipped and the WebView stays empty.
        ref = arguments?.getSerializable(EXTRA_REF) as? IUrlRef

        // This is read once per view creation, and handleUrl reuses it for later navigations, so a
        // consent change only applies once the view is recreated.
        dntHeader = TikConsentManager.getInstance().getDntHeaderFunc().invoke()

        ref?.url?.let {
            // For kicker.de URLs, append the "#android" anchor and the stored consent string.
            var requestUrl = it
            try {
                // The URL constructor throws for a string without a protocol, such as
                // "//host/path". The consent step is then skipped and logged, while the scheme
                // step below still runs.
                URL(requestUrl).host?.run {
                    if (contains("kicker.de", ignoreCase = true)) {
                        // This check keeps the anchor from being added twice when the ref URL
                        // already has it.
                        if (!requestUrl.contains("#android")) {
                            requestUrl += "#android"
                        }
                        // If the preference key is absent, the URL keeps only the anchor.
                        val cmpConsent = PreferenceManager.getDefaultSharedPreferences(context).getString("CMConsent_ConsentString", null)
                        if (cmpConsent != null) {
                            requestUrl += "/cmpimport=$cmpConsent"
                        }
                    }
                }
            } catch (e: MalformedURLException) {
                Timber.e("cannot attach consent string, malformed url: $requestUrl")
            }

            // The clients and settings are attached before the loadUrl calls below, so the first
            // page already uses them.
            val webView: WebView = requireView().findViewById(R.id.webView)
            setWebViewClient(webView)
            setWebChromeClient(webView)
            setWebViewSettings(webView)

            // Check if URL has URI scheme
            if (!requestUrl.startsWith("http")) {
                val uri = Uri.parse(requestUrl)
                if (uri.scheme == null) {
                    // Enforce https
                    requestUrl = "https://${requestUrl.removePrefix("//")}"
                }
            }

            // Check, if URL has to be authenticated
            ref?.run {
                // The token is added only when the ref requires authentication and a user is
                // signed in; otherwise the plain URL is loaded.
                if (isAuthenticated) {
                    val tikUserManager = TikUserManagerProvider.getSingleton(context)
                    if (tikUserManager.isUserAuthenticated) {
                        // appendQueryParameter encodes the token and joins it with "?" or "&" as
                        // the existing query requires.
                        requestUrl = Uri.parse(requestUrl).buildUpon().appendQueryParameter("access_token", tikUserManager.user.accessToken).build().toString()
                    }
                }
            }

            // The access token is masked so that it doesn't end up in the log
            Timber.d("url: ${requestUrl.replace(Regex("access_token=[^&#]*"), "access_token=***")}, DNT: $dntHeader")
            // The header map covers only this one request, which is why handleUrl repeats it for
            // each later navigation.
            if (dntHeader) {
                requireView().findViewById<WebView>(R.id.webView)?.loadUrl(requestUrl, mapOf("DNT" to "1"))
            } else {
                requireView().findViewById<WebView>(R.id.webView)?.loadUrl(requestUrl)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag lets the next onResume track again, so each return to the foreground
        // counts as a new view.
        alreadyTracked = false

        requireView().findViewById<WebView>(R.id.webView)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // userVisibleHint is true by default, so outside a pager this tracks on every resume after
        // a pause.
        if (userVisibleHint
            && !alreadyTracked
            && context != null) {
            // The tracking info is rebuilt from ref each time, so it always matches the current
            // arguments.
            atTrackingInfo = TrackInfoAtInternet.createTrackInfoAtInternet(requireContext(), TrackInfoAtInternet.getTrackingInfoForRef(ref))
            track()
        }
        requireView().findViewById<WebView>(R.id.webView)?.onResume()
    }

    override fun onStop() {
        super.onStop()

        // A stopped load is not restarted by onResume; the page stays as far as it got.
        requireView().findViewById<WebView>(R.id.webView)?.stopLoading()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The context check covers calls that arrive before the fragment is attached, when
        // requireContext would throw.
        if (!alreadyTracked
            && isVisibleToUser
            && context != null) {
            atTrackingInfo = TrackInfoAtInternet.createTrackInfoAtInternet(requireContext(), TrackInfoAtInternet.getTrackingInfoForRef(ref))
            track()
        }
        if (!isVisibleToUser) {
            // Hiding the fragment clears the flag, so becoming visible again tracks once more.
            alreadyTracked = false
        }
    }

    /**
     * An existing arguments Bundle is reused, so other extras survive. This must run before
     * onViewCreated, which is where the ref is read. The cast throws if the IUrlRef implementation
     * is not Serializable.
     */
    fun withRef(ref: IUrlRef): WebViewFragment {
        return this.apply {
            (this.arguments ?: Bundle()).also {
                it.putSerializable(EXTRA_REF, ref as Serializable)
                arguments = it
            }
        }
    }

    private fun setWebViewSettings(webView: WebView) {
        // Together with loadWithOverviewMode, this lays the page out at its own viewport width and
        // zooms out to fit the screen.
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }

    private fun setWebChromeClient(webView: WebView) {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The spinner is hidden once progress passes 75 percent instead of waiting for
                // 100, and nothing here shows it again on later navigations.
                if (newProgress > 75) {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.loadingView)?.let {
                        ViewUtils.setVisible(it, false)
                    }
                }
            }
        }
    }

    private fun setWebViewClient(webView: WebView) {
        webView.webViewClient = object : WebViewClient() {
            /**
             * Overrides handling of URL loading in [WebView]. This adds support for
             * `mailto:` and `market://` links.
             * @param view The [WebView] that is initiating the callback.
             * @param url The url to be loaded.
             * @return `true` If the WebView should *not* load the given URL, `false` otherwise.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every navigation goes through handleUrl, so its return value decides whether the
                // WebView loads the URL itself.
                return handleUrl(view, url)
            }
        }
    }

    /**
     * Handles the given url: opens `mailto:` and `market://` links externally and loads other
     * URLs with the DNT header if required.
     * @param webView The WebView that requested the URL.
     * @param url The given URL to load
     * @return `true` if the URL was handled here, `false` if the WebView should load it itself.
     */
    private fun handleUrl(webView: WebView, url: String): Boolean {
        // Mail links open in an external app. If none handles SENDTO, a toast is shown, and the
        // WebView still does not load the link.
        if (url.startsWith("mailto:")) {
            val mailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            try {
                startActivity(mailIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(requireContext(), R.string.webview_missing_url, Toast.LENGTH_LONG).show()
            }
        } else if (url.startsWith("market://")) {
            val openAppIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // With no attached activity nothing happens, but true is still returned, so the link
            // is dropped.
            activity?.packageManager?.let { packageManager ->
                if (openAppIntent.resolveActivity(packageManager) != null) {
                    startActivity(openAppIntent)
                } else {
                    Toast.makeText(requireContext(), R.string.webview_missing_url, Toast.LENGTH_LONG).show()
                }
            }
        } else {
            // if DNT header should be set, each URL must be requested with WebView.loadUrl() and
            // must not be handled while loading (return false) by the WebView
            if (dntHeader) {
                // Loading the URL here and returning true below cancels the WebView's own
                // navigation and replaces it with one that carries the header.
                webView.loadUrl(url, mapOf("DNT" to "1"))
            } else {
                return false
            }
        }
        // True is returned for every branch handled above, so the WebView does not load these URLs
        // itself.
        return true
    }

    // region companion
    companion object {
        /**
         * This is the shared key under which withRef stores the ref and onViewCreated reads it
         * back.
         */
        const val EXTRA_REF = "extra_ref"
    }
    // endregion
}
