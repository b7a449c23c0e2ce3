/*
 * Drives WebViewActivity under Robolectric and checks, through the WebView's shadow, what the
 * hosted fragment does: the URL and headers it loads, its settings, its link handling, the loading
 * indicator, lifecycle forwarding and screen tracking. Each test starts the activity through
 * start, then reads lastLoadedUrl or calls the recorded clients directly. The user manager, the
 * consent manager and the AtInternet hit list live for the whole process, so reset puts them back
 * before each test.
 */
package com.tickaroo.common.amateure.ui.web

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.preference.PreferenceManager
import com.atinternet.AtInternet
import com.tickaroo.common.amateure.R
import com.tickaroo.common.amateure.tracking.TrackInfoAtInternet
import com.tickaroo.common.http.auth.TikUser
import com.tickaroo.common.http.auth.TikUserManagerProvider
import com.tickaroo.consent.TikConsentManager
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/**
 * Registering the shadow here gives every WebView StopRecordingWebView; because it extends
 * ShadowWebView, shadowOf still returns the loaded URL, the headers and the clients.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebViewFragmentTest.StopRecordingWebView::class])
class WebViewFragmentTest {

    /** Records [WebView.stopLoading], which Robolectric's WebView drops. */
    @Implements(WebView::class)
    class StopRecordingWebView : ShadowWebView() {
        var stopped = false

        @Implementation
        fun stopLoading() {
            stopped = true
        }
    }

    private val users = TikUserManagerProvider.getSingleton(null)

    @Before
    fun reset() {
        AtInternet.sent.clear()
        users.signIn(null)
        TikConsentManager.getInstance().doNotTrack = false
    }

    /**
     * setup runs create, start and resume, so the page is loaded and the screen tracked once this
     * returns.
     */
    private fun start(url: String, authenticated: Boolean = false): ActivityController<WebViewActivity> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(WebViewActivity.EXTRA_AUTHENTICATED, authenticated)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
    }

    private val ActivityController<WebViewActivity>.webView: WebView get() = get().findViewById(R.id.webView)

    private fun loaded(url: String, authenticated: Boolean = false) = shadowOf(start(url, authenticated).webView).lastLoadedUrl

    @Test
    fun opensThePageWithWebSettings() {
        val webView = start("https://example.com/Page?Id=A").webView
        assertEquals("https://example.com/Page?Id=A", shadowOf(webView).lastLoadedUrl)
        // With do-not-track off, no header map is passed at all, so the value is null rather than
        // an empty map.
        assertNull(shadowOf(webView).lastAdditionalHttpHeaders)
        with(webView.settings) {
            assertTrue(javaScriptEnabled && domStorageEnabled && useWideViewPort && loadWithOverviewMode)
        }
        // A link without a scheme is expected to load with https in front.
        assertEquals("https://example.com/page", loaded("example.com/page"))
    }

    @Test
    fun kickerPagesGetAnchorAndConsent() {
        // Pages on this host get the android anchor. Once the default preferences hold a consent
        // string, it is appended as /cmpimport=<string>. Other hosts stay unchanged.
        assertEquals("https://www.kicker.de/news#android", loaded("https://www.kicker.de/news"))
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("CMConsent_ConsentString", "Cq1").commit()
        assertEquals("https://www.kicker.de/news#android/cmpimport=Cq1", loaded("https://www.kicker.de/news"))
        assertEquals("https://example.com/news", loaded("https://example.com/news"))
    }

    @Test
    fun tappedLinks() {
        val controller = start("https://example.com")
        val client = shadowOf(controller.webView).webViewClient
        val activity = shadowOf(controller.get())

        // mailto is handled by starting ACTION_SENDTO even though nothing resolves it, since
        // Robolectric does not check starts by default.
        assertTrue(client.shouldOverrideUrlLoading(controller.webView, "mailto:club@example.com"))
        assertEquals(Intent.ACTION_SENDTO, activity.nextStartedActivity.action)

        // When no activity resolves the market intent, nothing starts and the missing-url toast
        // shows instead.
        assertTrue(client.shouldOverrideUrlLoading(controller.webView, "market://details?id=app"))
        assertNull(activity.nextStartedActivity)
        assertEquals(controller.get().getString(R.string.webview_missing_url), ShadowToast.getTextOfLatestToast())

        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
        shadowOf(controller.get().packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app")), store)
        assertTrue(client.shouldOverrideUrlLoading(controller.webView, "market://details?id=app"))
        assertEquals("market://details?id=app", activity.nextStartedActivity.dataString)

        // From here on, an unresolved start throws ActivityNotFoundException, which the fragment
        // is expected to turn into a second toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(controller.webView, "mailto:club@example.com"))
        assertEquals(2, ShadowToast.shownToastCount())

        // Web links return false so the WebView loads them itself; since nothing really navigates,
        // the first page stays the last loaded.
        assertFalse(client.shouldOverrideUrlLoading(controller.webView, "https://example.com/other"))
        assertEquals("https://example.com", shadowOf(controller.webView).lastLoadedUrl)
    }

    @Test
    fun loadingIndicatorHidesPast75Percent() {
        val controller = start("https://example.com")
        val loadingView = controller.get().findViewById<View>(R.id.loadingView)
        val chromeClient = shadowOf(controller.webView).webChromeClient
        // Progress 75 keeps the indicator up and 76 hides it, so the cut lies strictly above 75.
        chromeClient.onProgressChanged(controller.webView, 75)
        assertEquals(View.VISIBLE, loadingView.visibility)
        chromeClient.onProgressChanged(controller.webView, 76)
        assertEquals(View.GONE, loadingView.visibility)
    }

    @Test
    fun webViewFollowsTheScreen() {
        val controller = start("https://example.com")
        // This cast works only because of the Config above; ShadowWebView records onPause and
        // onResume itself.
        val shadow = Shadow.extract<StopRecordingWebView>(controller.webView)
        controller.pause()
        assertTrue(shadow.wasOnPauseCalled())
        controller.resume()
        assertTrue(shadow.wasOnResumeCalled())
        controller.pause().stop()
        assertTrue(shadow.stopped)
    }

    @Test
    fun screenIsTrackedOncePerVisibleResume() {
        // The resume in setup has already sent one hit, which pairs the package name with the page
        // URL.
        val controller = start("https://example.com/page")
        val fragment = controller.get().supportFragmentManager.fragments.single()
        assertEquals(listOf(TrackInfoAtInternet(controller.get().packageName, "https://example.com/page")), AtInternet.sent)
        // Becoming visible while already tracked sends nothing. Each new resume, and each
        // hidden-then-visible turn, sends one more hit.
        fragment.userVisibleHint = true
        assertEquals(1, AtInternet.sent.size)
        controller.pause().resume()
        assertEquals(2, AtInternet.sent.size)
        fragment.userVisibleHint = false
        fragment.userVisibleHint = true
        assertEquals(3, AtInternet.sent.size)
    }

    @Test
    fun authenticatedRefsCarryTheAccessToken() {
        // With no signed-in user, the plain URL loads. With a token, it is added after & when a
        // query exists and after ? otherwise, and never for refs that are not authenticated.
        assertEquals("https://example.com/a?x=1", loaded("https://example.com/a?x=1", authenticated = true))
        users.signIn(TikUser("T0k"))
        assertEquals("https://example.com/a?x=1&access_token=T0k", loaded("https://example.com/a?x=1", authenticated = true))
        assertEquals("https://example.com/a?access_token=T0k", loaded("https://example.com/a", authenticated = true))
        assertEquals("https://example.com/a", loaded("https://example.com/a"))
    }

    @Test
    fun doNotTrackHeaderOnPageAndLinks() {
        // With do-not-track on, web links are taken over (true) and reloaded with the same DNT
        // header.
        TikConsentManager.getInstance().doNotTrack = true
        val controller = start("https://example.com")
        val shadow = shadowOf(controller.webView)
        assertEquals(mapOf("DNT" to "1"), shadow.lastAdditionalHttpHeaders)
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(controller.webView, "https://example.com/b"))
        assertEquals("https://example.com/b", shadow.lastLoadedUrl)
        assertEquals(mapOf("DNT" to "1"), shadow.lastAdditionalHttpHeaders)
    }
}
