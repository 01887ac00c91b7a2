/*
 * Robolectric test that runs one merchant screen through three SDK products in order: sign-in, the
 * express button, then the payment view. MerchantActivity builds all three in onCreate and writes
 * every callback to log, which the test polls while idling the main looper. Before the screen
 * exists, the test starts the SDK's init provider, registers a custom-tabs browser and the
 * return-URL filter, starts IdentityProviderStub, and copies the shared config with the sign-in
 * identity provider API pointing at it. Sign-in goes out through KlarnaCustomTabActivity and comes
 * back through receiveResult. The payment answer is injected through the WebView's JavaScript
 * interface, and at the end the server is stopped and the config cleared.
 */
package com.selviren.mobile.example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.browser.customtabs.CustomTabsService
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaCustomTabActivity
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.expressbutton.KlarnaExpressButton
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewError
import com.selviren.mobile.sdk.api.signin.KlarnaSignInSDK
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.init.SdkInitProvider
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants.UrlNames
import com.selviren.mobile.sdk.core.io.configuration.model.config.AlternativeUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.UrlGroup
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.EndPointUrl
import com.selviren.mobile.stubs.idp.IdentityProviderStub
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A merchant's checkout screen: sign-in, the express button and the payment view. */
class MerchantActivity : Activity(), KlarnaEventHandler, KlarnaPaymentViewCallback {
    /**
     * One line per callback; await's timeout message prints it, and the sign-in step searches it.
     */
    val log = mutableListOf<String>()
    lateinit var signIn: KlarnaSignInSDK
    lateinit var expressButton: KlarnaExpressButton
    lateinit var paymentView: KlarnaPaymentView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The return URL has the same scheme and host as the intent filter the test registers for
        // KlarnaCustomTabActivity.
        signIn = KlarnaSignInSDK(this, "merchant://signin/done", this)
        // A client id is set because, as ExpressButtonTest shows, a tap without one reports an
        // error and opens no dialog.
        expressButton = KlarnaExpressButton(this).apply { clientId = "merchant-1"; locale = "en-US"; eventHandler = this@MerchantActivity }
        paymentView = KlarnaPaymentView(this).apply { registerPaymentViewCallback(this@MerchantActivity) }
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(expressButton); addView(paymentView) })
    }

    private fun say(line: String) { log += line; println("merchant: $line") }

    /**
     * Only the action and the parameter names reach the log, never the parameter values.
     */
    override fun onEvent(klarnaComponent: KlarnaComponent, event: KlarnaProductEvent) = say("event ${event.action} ${event.params.keys}")
    override fun onError(klarnaComponent: KlarnaComponent, error: KlarnaMobileSDKError) = say("error ${error.name}: ${error.message}")
    override fun onInitialized(view: KlarnaPaymentView) = say("payments initialized")
    override fun onLoaded(view: KlarnaPaymentView) = say("payments loaded")
    override fun onLoadPaymentReview(view: KlarnaPaymentView, showForm: Boolean) = say("payment review shown=$showForm")
    override fun onAuthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?, finalizeRequired: Boolean?) =
        say("payments authorized approved=$approved token=$authToken finalizeRequired=$finalizeRequired")
    override fun onReauthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) = say("payments reauthorized $approved")
    override fun onFinalized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) = say("payments finalized $approved")
    override fun onErrorOccurred(view: KlarnaPaymentView, error: KlarnaPaymentViewError) = say("payments error ${error.name}")
}

/** Runs the merchant screen as a user would, with the identity-provider stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class MerchantExample {
    @Test
    fun run() {
        // What Android and the merchant's app do: start the SDK's provider, have a browser, route the return URL.
        Robolectric.setupContentProvider(SdkInitProvider::class.java, "com.selviren.mobile.sdk-init")
        val app = RuntimeEnvironment.getApplication()
        // A service that answers the custom-tabs connection action lets the SDK find a browser
        // package that supports tabs.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "org.example.browser"; name = "Tabs" } })
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName(app, KlarnaCustomTabActivity::class.java),
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("merchant"); addDataAuthority("signin", null) })
        // start() runs before openIdConfigUrl is read; that URL is split into scheme, host, path
        // and port for the endpoint.
        val idp = IdentityProviderStub().apply { start() }
        val url = idp.openIdConfigUrl.toHttpUrl()
        // ConfigManager is a shared singleton, so the test clears its config at the end, as the
        // other tests in this suite do.
        val configManager = ConfigManager.getInstance(null)
        val bundled = configManager.config!!
        val idpUrls = arrayListOf(AlternativeUrl("alternative1", "production", "eu", EndPointUrl(url.scheme, url.host, url.encodedPath, url.port)))
        // The copy keeps the rest of the bundled configuration but leaves only one API group: the
        // sign-in identity provider, with one production/eu alternative on the local server.
        configManager.config = bundled.copy(configuration = bundled.configuration!!.copy(apis = listOf(UrlGroup(UrlNames.APIs.KlarnaSignInIdentityProvider, idpUrls))))
        // setup() runs create, start and resume, so the three views exist before the test touches
        // them.
        val screen = Robolectric.buildActivity(MerchantActivity::class.java).setup().get()
        val main = shadowOf(Looper.getMainLooper())

        println("-- sign in")
        screen.signIn.signIn("client-1", "openid", "SE", "en-US")
        // Makes up to 2000 tries, each idling the main looper and then sleeping 5 ms, so it waits
        // about 10 s plus work time; the return inside let leaves await with the first non-null
        // value.
        fun <T : Any> await(get: () -> T?): T {
            repeat(2000) { main.idle(); get()?.let { return it }; Thread.sleep(5) }
            error("timed out: ${screen.log}")
        }
        // The start may follow queued main-thread work, so it is polled rather than read once.
        val started = await { shadowOf(screen).nextStartedActivityForResult }
        val tab = Robolectric.buildActivity(KlarnaCustomTabActivity::class.java, started.intent).setup()
        // The tab activity starts the browser for result; that intent's data is the full
        // authorization URL.
        val authorizationUrl = shadowOf(tab.get()).nextStartedActivityForResult.intent.dataString!!
        // Only the part before '?' is printed, so the query parameters stay out of the output.
        println("browser opens ${authorizationUrl.substringBefore('?')}")
        // followAuthorization yields the redirect URL, which reaches the running tab activity as a
        // new VIEW intent.
        tab.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(idp.followAuthorization(authorizationUrl))))
        // Passes the tab's result code and intent back to the screen, which ends its
        // startActivityForResult.
        shadowOf(screen).receiveResult(started.intent, shadowOf(tab.get()).resultCode, shadowOf(tab.get()).resultIntent)
        // Sign-in is complete once a line naming KlarnaSignInToken is logged, through either
        // onEvent or onError.
        await { screen.log.firstOrNull { "KlarnaSignInToken" in it } }

        println("-- express button")
        screen.expressButton.performClick()
        // The dialog is read right after the click, without idling; the WebView is the first child
        // of its content view.
        val dialogWebView = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        println("fullscreen page loads ${shadowOf(dialogWebView).lastLoadedUrl}")

        println("-- payment view")
        val webView = screen.paymentView.paymentSDKController.webView
        println("wrapper page ${shadowOf(webView).lastLoadedUrl}")
        // Sends the authorize with false and an empty JSON object; the idle lets queued work run
        // before the answer is injected.
        screen.paymentView.authorize(false, "{}")
        main.idle()
        // The wrapper page answers through the WebView's JavaScript interface.
        val bridge = shadowOf(webView).getJavascriptInterface(CommonSDKController.JS_INTERFACE)
        // The interface object is reached only by reflection; isAccessible allows the call even if
        // its class is not public.
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge,
            """{"action":"authorizeResponse","sender":"KlarnaPaymentsWrapper","receiver":"Native","messageId":"m1",""" +
                """"params":{"action":"Authorize","approved":"true","authorizationToken":"tok-1","finalizeRequired":"false"}}""")
        main.idle()
        // The loopback endpoint must not remain in the shared config after this test.
        idp.shutdown()
        configManager.config = null
    }
}
