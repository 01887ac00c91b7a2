/*
 * Exercises KlarnaPaymentView under Robolectric. The view loads its wrapper page into a WebView
 * and sends native calls to the page as evaluated JavaScript. Messages from the page come back
 * through the WebView's JavaScript interface to the registered KlarnaPaymentViewCallback. Each
 * test gets a fresh activity and view from setUp, with the analytics logger aimed at a local
 * MockWebServer, so analytics events can be read back as requests in the order they were sent. The
 * callback turns every delivery into a string in received, so a test compares the whole sequence.
 * Helpers drain the main looper so that work posted to the main thread runs before assertions.
 */
package com.selviren.mobile.sdk.payments

import com.selviren.mobile.sdk.core.init.SdkInitProvider
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.androidutils.UrlResolver
import com.selviren.mobile.sdk.api.KlarnaCustomTabActivity
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewError
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.webview.payment.CustomTabsWebViewClient
import com.selviren.mobile.sdk.message.invalidFields
import com.selviren.mobile.sdk.message.isFatal
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaymentViewTest {
    /**
     * Receives the analytics requests, which postedEvents reads back with takeRequest.
     */
    private val server = MockWebServer()
    private lateinit var activity: Activity
    private lateinit var view: KlarnaPaymentView
    /**
     * Each callback invocation appends one line, so assertions check both the order and the count
     * of deliveries.
     */
    private val received = mutableListOf<String>()

    /**
     * Every parameter is written into the line, so a test checks values as well as which callback
     * ran. For example, an approved authorize with token tok-1 and finalizeRequired true becomes
     * "authorized true tok-1 true".
     */
    private val callback = object : KlarnaPaymentViewCallback {
        override fun onInitialized(view: KlarnaPaymentView) { received.add("initialized") }
        override fun onLoaded(view: KlarnaPaymentView) { received.add("loaded") }
        override fun onLoadPaymentReview(view: KlarnaPaymentView, showForm: Boolean) { received.add("review $showForm") }
        override fun onAuthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?, finalizeRequired: Boolean?) {
            received.add("authorized $approved $authToken $finalizeRequired")
        }
        override fun onReauthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) { received.add("reauthorized") }
        override fun onFinalized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) { received.add("finalized") }
        override fun onErrorOccurred(view: KlarnaPaymentView, error: KlarnaPaymentViewError) {
            received.add("error ${error.name} ${error.action} ${error.isFatal} ${error.invalidFields}")
        }
    }

    @Before
    fun setUp() {
        // With fail-fast on and no responses queued, every request is answered at once with a
        // default MockResponse instead of waiting, so analytics posting never stalls.
        server.dispatcher = QueueDispatcher().apply { setFailFast(MockResponse()) }
        // Port 0 lets the system pick a free loopback port.
        server.start(InetAddress.getLoopbackAddress(), 0)
        // the wrapper page is found through the application the SDK's init provider hands it
        Robolectric.setupContentProvider(SdkInitProvider::class.java, "com.selviren.mobile.sdk-init")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = KlarnaPaymentView(activity, "pay_later", null)
        // Analytics requests now go under /v1/ on the local server. postedEvents treats the last
        // path segment of each request as the event name.
        view.paymentSDKController.analyticsManager.logger.analyticsUrl = server.url("/v1/")
        // Verbose level so that the SDK's warnings can be found in ShadowLog by pendingWarnings.
        view.loggingLevel = KlarnaLoggingLevel.Verbose
        activity.setContentView(view)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * A getter, so each access reads the controller's current WebView.
     */
    private val webView get() = view.paymentSDKController.webView

    /** Posts a message as the wrapper page does, through the WebView's JavaScript interface. */
    private fun postFromWrapper(action: String, params: String) {
        // Calls postMessage by reflection on whatever object is registered under JS_INTERFACE, so
        // the test needs no compile-time type for it.
        val bridge = shadowOf(webView).getJavascriptInterface(CommonSDKController.JS_INTERFACE)
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"action":"$action","sender":"KlarnaPaymentsWrapper","receiver":"Native","messageId":"m1","params":$params}""")
        // Runs whatever handling the message posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * ShadowLog keeps logs for the whole test, so this count is cumulative across calls.
     */
    private fun pendingWarnings() = ShadowLog.getLogsForTag("SelvirenMobileSDK").count { "called multiple times" in it.msg }

    /**
     * Waits up to ten seconds for each of count requests. A timeout gives null and is dropped, so
     * the list can be shorter than count.
     */
    private fun postedEvents(count: Int) = (1..count).mapNotNull {
        server.takeRequest(10, TimeUnit.SECONDS)?.requestUrl?.pathSegments?.last()
    }

    @Test
    fun paymentViewLoadsTheWrapperAndDeliversTheAuthorizeResponse() {
        // The wrapper URL carries its settings as query parameters. Clearing the query leaves just
        // the asset path to compare.
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("file:///android_asset/selviren-payments-wrapper.html", url.buildUpon().clearQuery().build().toString())
        // Reads the four named parameters in the same order as the expected values.
        assertEquals(listOf("true", "true", "0", "alternative1"), listOf("mockkp", "storeall", "loglevel", "endpoint").map { url.getQueryParameter(it) })
        assertEquals(View.INVISIBLE, webView.visibility)
        // Robolectric loads no pages, so onPageFinished is called by hand. It must make the
        // WebView visible and mark the controller loaded.
        shadowOf(webView).webViewClient.onPageFinished(webView, url.toString())
        assertEquals(View.VISIBLE, webView.visibility)
        assertTrue(view.paymentSDKController.isLoaded)

        view.registerPaymentViewCallback(callback)
        view.authorize(false, "{}")
        shadowOf(Looper.getMainLooper()).idle()
        // The escaped quotes show the request is JSON nested inside a string. autoFinalize false
        // follows the first argument of authorize.
        val sent = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(sent, listOf("autoFinalize\\\":\\\"false", "category\\\":\\\"pay_later").all { it in sent })

        // Param values arrive as strings, "true" included, and are converted before the callback
        // sees them.
        postFromWrapper("authorizeResponse", """{"action":"Authorize","approved":"true","authorizationToken":"tok-1","finalizeRequired":"true"}""")
        assertEquals(listOf("authorized true tok-1 true"), received)
        // A second authorize after the response logs no warning, which shows the response cleared
        // the pending Authorize request.
        view.authorize(false, "{}")
        assertEquals(0, pendingWarnings())
    }

    @Test
    fun repeatWhilePendingIsLoggedAndResponseWithoutCallbackReachesNone() {
        // authorize and load are different actions, so neither warns. Only the repeated authorize,
        // while the first is still unanswered, logs one warning and posts
        // paymentsActionRequestPending.
        view.authorize()
        view.load()
        assertEquals(0, pendingWarnings())
        view.authorize()
        assertEquals(1, pendingWarnings())
        assertTrue("paymentsActionRequestPending" in postedEvents(1))

        // With no callback registered, the response is reported as merchantCallbackMissing instead
        // of being delivered.
        postFromWrapper("loadResponse", """{"action":"Load"}""")
        assertTrue("merchantCallbackMissing" in postedEvents(1))
    }

    @Test
    fun availabilityChangesAreLoggedAndBecomingTrueAgainIsReported() {
        val controller = view.paymentSDKController
        // Three events are expected in total: two availability changes, plus one report that the
        // value went back to true. The null take afterwards proves nothing more was sent.
        controller.setAvailable(true)
        controller.setAvailable(false)
        controller.setAvailable(true)
        val events = postedEvents(3)
        assertEquals(2, events.count { it == "paymentViewAvailabilityChanged" })
        assertTrue("isAvailableCanNotBecomeTrueOnceBecomeFalse" in events)
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))
    }

    @Test
    fun errorResponseReachesTheCallbackAndAFatalOneMakesTheViewUnavailable() {
        view.registerPaymentViewCallback(callback)
        // isFatal "false" keeps the view available. invalidFields is a JSON array inside a string
        // and reaches the callback as a list.
        postFromWrapper("authorizeResponse", """{"action":"Authorize","error":"InvalidFields","invalidFields":"[\"email\",\"name\"]","isFatal":"false"}""")
        assertTrue(view.paymentSDKController.isAvailable)
        // With no isFatal key the error counts as fatal, so the view becomes unavailable. With no
        // invalidFields key the list is null.
        postFromWrapper("loadResponse", """{"action":"Load","error":"Expired"}""")
        assertEquals(listOf("error InvalidFields Authorize false [email, name]", "error Expired Load true null"), received)
        assertFalse(view.paymentSDKController.isAvailable)

        // After unregistering, the initialize response reaches no callback, so received stays at
        // two entries.
        view.unregisterPaymentViewCallback(callback)
        postFromWrapper("initializeResponse", """{"action":"Initialize"}""")
        assertEquals(2, received.size)
    }

    @Test
    fun messageFieldsParseInvalidFieldsAndDefaultIsFatal() {
        // In these cases a non-JSON value or a missing key gives null for invalidFields rather
        // than an exception. isFatal is true unless the key holds "false".
        assertEquals(listOf("a", "b"), mapOf("invalidFields" to """["a","b"]""").invalidFields)
        assertNull(mapOf("invalidFields" to "not json").invalidFields)
        assertNull(emptyMap<String, String>().invalidFields)
        assertTrue(emptyMap<String, String>().isFatal)
        assertFalse(mapOf("isFatal" to "false").isFatal)
    }

    @Test
    fun customTabsClientLoadsFilesOpensWebLinksInCustomTabsAndHandsOtherSchemesOn() {
        // Built directly, so its URL routing can be tested apart from the WebView's own client.
        val client = CustomTabsWebViewClient(view.paymentSDKController.componentsController, view)
        // Returning false lets the WebView load local asset files itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/page.html"))

        // Web links are taken over and started as KlarnaCustomTabActivity, with the URL in the
        // KEY_URL extra. The start appears once the looper drains.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pay.vendor.example/checkout"))
        shadowOf(Looper.getMainLooper()).idle()
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals(KlarnaCustomTabActivity::class.java.name, tab.component?.className)
        assertEquals("https://pay.vendor.example/checkout", tab.getStringExtra(KlarnaCustomTabActivity.KEY_URL))

        // From here Robolectric starts only activities that something resolves. Nothing handles
        // the bankapp scheme, so the intent URI falls back to its browser_fallback_url, which
        // loads in the WebView. A bare bankapp link is not overridden at all.
        shadowOf(activity.application).checkActivities(true)

        val fallback = "https://pay.vendor.example/fallback"
        // The fallback is URI-encoded inside the intent syntax and must be loaded decoded.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=bankapp;S.browser_fallback_url=${Uri.encode(fallback)};end"))
        assertEquals(fallback, shadowOf(webView).lastLoadedUrl)
        assertFalse(client.shouldOverrideUrlLoading(webView, "bankapp://open"))
    }

    @Test
    fun urlResolverOpensTheAppMarketPageWhenNoAppTakesTheLink() {
        // Only the market intent resolves. The bank app intent therefore fails, and openUrl opens
        // the market page for the package named in the intent.
        shadowOf(activity.application).checkActivities(true)
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bank.app"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.market"; name = "Market" } })
        val opened = mutableListOf<String>()
        val callback = object : UrlResolver.UrlResolverCallback {
            override fun startedActivity() { opened.add("activity") }
            override fun loadedBrowserFallbackUrl(fallbackUrl: String) { opened.add(fallbackUrl) }
            override fun openedAppMarket(packageName: String) { opened.add(packageName) }
        }
        val uri = "intent://open#Intent;scheme=bankapp;package=com.bank.app;end"
        val view: WebView? = null
        // The two error keys are reported if no activity is found or the URI syntax is bad. true
        // means the link was handled.
        assertTrue(UrlResolver.openUrl(null, activity, uri, null, view, ErrorKeys.externalActivityNotFound, ErrorKeys.externalAppUriSyntaxError, callback))
        assertEquals(listOf("com.bank.app"), opened)
        assertEquals("market://details?id=com.bank.app", shadowOf(activity).nextStartedActivity.dataString)
    }
}
