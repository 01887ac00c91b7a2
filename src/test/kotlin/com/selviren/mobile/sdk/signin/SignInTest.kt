/*
 * Drives the sign-in flow under Robolectric against IdentityProviderStub, with the test playing
 * the merchant app, the system and the browser around it. setUp puts a ConfigFile into the shared
 * ConfigManager that routes the identity provider and analytics URLs to the stub and adds one
 * localized button label. It then registers a Custom Tabs browser and an intent-filter for the
 * return URL on KlarnaCustomTabActivity. The handler records every product event's action and
 * every error's name in events, and keeps tokens and error params alongside. These are
 * copy-on-write lists because deliveries may arrive on other threads while await polls them. Tests
 * cover the SDK entry point, the button, the Custom Tab activity, parameter and redirect checks,
 * token exchange, ID token checks and button styling.
 */
package com.selviren.mobile.sdk.signin

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Looper
import android.os.Parcelable
import android.util.SparseArray
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsService
import com.google.gson.Gson
import com.selviren.mobile.R
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaCustomTabActivity
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.signin.KlarnaSignInButton
import com.selviren.mobile.sdk.api.signin.KlarnaSignInSDK
import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import com.selviren.mobile.sdk.auth.model.SignInConfiguration
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants.UrlNames
import com.selviren.mobile.sdk.core.io.configuration.model.config.AlternativeUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.ConfigFile
import com.selviren.mobile.sdk.core.io.configuration.model.config.Configuration
import com.selviren.mobile.sdk.core.io.configuration.model.config.TextItem
import com.selviren.mobile.sdk.core.io.configuration.model.config.UrlGroup
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.EndPointUrl
import com.selviren.mobile.sdk.signin2.AuthState
import com.selviren.mobile.sdk.signin2.SignInButtonStyle
import com.selviren.mobile.sdk.signin2.SignInParams
import com.selviren.mobile.stubs.idp.IdentityProviderStub
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A shared instance, so tearDown resets its config to null to keep tests independent.
     */
    private val configManager = ConfigManager.getInstance(null)
    private val stub = IdentityProviderStub()
    private val events = CopyOnWriteArrayList<String>()
    private val tokens = CopyOnWriteArrayList<KlarnaSignInToken>()
    private val errorParams = CopyOnWriteArrayList<Map<String, Any>>()
    private lateinit var merchant: Activity

    /**
     * Token events carry the token under the KlarnaSignInToken key. The safe cast ignores any
     * other value there.
     */
    private val handler = object : KlarnaEventHandler {
        override fun onEvent(klarnaComponent: KlarnaComponent, event: KlarnaProductEvent) {
            events += event.action
            (event.params["KlarnaSignInToken"] as? KlarnaSignInToken)?.let { tokens += it }
        }

        override fun onError(klarnaComponent: KlarnaComponent, error: KlarnaMobileSDKError) {
            events += error.name
            errorParams += error.params
        }
    }

    @Before
    fun setUp() {
        // Started first, because its URL is read into the config below.
        stub.start()
        // The config in memory points the identity provider and analytics at the stand-in.
        val url = stub.openIdConfigUrl.toHttpUrl()
        // Each group has a single alternative1 entry in production/eu that points at the stub's
        // scheme, host and port. Only the path differs between groups.
        fun group(name: String, path: String) = UrlGroup(
            name, arrayListOf(AlternativeUrl("alternative1", "production", "eu", EndPointUrl(url.scheme, url.host, path, url.port)))
        )
        // The text map gives the continue label a Swedish value, which the button test expects for
        // locale sv.
        configManager.config = ConfigFile(
            Configuration(
                listOf(group(UrlNames.APIs.KlarnaSignInIdentityProvider, url.encodedPath)), null,
                listOf(group(UrlNames.Analytics.EvtV1, "/v1/in-app")), null
            ),
            mapOf("signinwithklarna.button.label.continue" to TextItem(mapOf("sv" to "Fortsätt med Selviren")))
        )
        // The merchant app: a browser with Custom Tabs, and the return URL's intent-filter on KlarnaCustomTabActivity.
        val packages = shadowOf(app.packageManager)
        // Registering a Custom Tabs service gives the SDK a browser that supports Custom Tabs.
        packages.addResolveInfoForIntent(
            Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "org.example.browser"; name = "Tabs" } }
        )
        // RETURN_URL matches this filter. A return URL with another scheme does not, and
        // paramsAndReturnUrlAreValidated relies on that.
        packages.addIntentFilterForActivity(
            ComponentName(app, KlarnaCustomTabActivity::class.java),
            IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_BROWSABLE)
                addDataScheme("merchant")
                addDataAuthority("signin", null)
            }
        )
        merchant = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        stub.shutdown()
        configManager.config = null
    }

    /**
     * Tries up to 1000 times, draining the main looper and sleeping 5 ms between tries, so it
     * waits roughly five seconds plus looper work. Returns the first non-null value. On failure
     * the message lists the events seen so far.
     */
    private fun <T : Any> await(get: () -> T?): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("timed out, events: $events")
    }

    /** Plays the system and the browser: runs the Custom Tab activity the SDK started, follows its URL at the stand-in, hands back the redirect. */
    private fun playBrowser(editRedirect: (String) -> String = { it }) {
        // The SDK starts the Custom Tab for result from the merchant activity. Building the tab
        // with that intent makes it start the browser for result, with the authorization URL as
        // data.
        val started = await { shadowOf(merchant).nextStartedActivityForResult }
        val tab = Robolectric.buildActivity(KlarnaCustomTabActivity::class.java, started.intent).setup()
        val authorizationUrl = shadowOf(tab.get()).nextStartedActivityForResult.intent.dataString!!
        // The stub answers the authorization URL with a redirect. editRedirect may change the
        // redirect before it is delivered to the tab as a new intent.
        tab.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(editRedirect(stub.followAuthorization(authorizationUrl)!!))))
        // The tab's result goes back to the merchant activity under the original intent, which
        // lets the SDK process the redirect.
        shadowOf(merchant).receiveResult(started.intent, shadowOf(tab.get()).resultCode, shadowOf(tab.get()).resultIntent)
    }

    /**
     * Base64url-decodes the second dot-separated part of the JWT to read its claims. The signature
     * is not checked.
     */
    private fun claims(jwt: String?) = Gson().fromJson(String(Base64.getUrlDecoder().decode(jwt!!.split('.')[1])), Map::class.java)

    @Test
    fun sdkSignsInTwiceAgainstTheStandIn() {
        // Kept in the sdk field so the SDK stays reachable for the whole test.
        sdk = KlarnaSignInSDK(merchant, RETURN_URL, handler)
        // The second round shows that a finished sign-in does not block the next one. Each round
        // waits for its own token by index.
        repeat(2) { round ->
            sdk.signIn("client-1", "openid offline_access", "SE", "sv-SE")
            playBrowser()
            await<KlarnaSignInToken> { tokens.getOrNull(round) }
        }
        // Each round must produce exactly UserAuth followed by Token.
        assertEquals(List(2) { listOf("KlarnaSignInUserAuth", "KlarnaSignInToken") }.flatten(), events)
        val claims = claims(tokens[1].idToken)
        assertEquals("client-1", claims["aud"])
        assertEquals(IdentityProviderStub.ISSUER, claims["iss"])
    }

    @Test
    fun buttonFromXmlRendersTapsSignsInAndKeepsItsState() {
        // XML attributes supply every sign-in parameter. The second button gets none.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.KlarnaSignInButtonClientId, "client-1")
            .addAttribute(R.attr.KlarnaSignInButtonScope, "openid")
            .addAttribute(R.attr.KlarnaSignInButtonMarket, "SE")
            .addAttribute(R.attr.KlarnaSignInButtonLocale, "sv")
            .addAttribute(R.attr.klarnaReturnUrl, RETURN_URL)
            .build()
        val button = KlarnaSignInButton(merchant, attrs, eventHandler = handler)
        val unnamed = KlarnaSignInButton(merchant, eventHandler = handler)
        val parent = FrameLayout(merchant).apply { addView(button); addView(unnamed) }
        merchant.setContentView(parent)
        fun label(of: KlarnaSignInButton) = of.findViewById<TextView>(R.id.sign_in_text_klarna_inapp_sdk)!!.text.toString()
        // Locale sv takes the Swedish text from the config. The button without attributes falls
        // back to the string resource.
        assertEquals("Fortsätt med Selviren", label(button))
        assertEquals(merchant.getString(R.string.sign_in_text_default_klarna_inapp_sdk), label(unnamed))
        // Even under an exact 1 px spec the measured size exceeds the asserted minimums, so the
        // button does not honour smaller specs.
        button.measure(MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY))
        assertTrue(button.measuredWidth > 24 && button.measuredHeight >= 44)
        assertTrue(button.findViewById<ImageView>(R.id.sign_in_logo_klarna_inapp_sdk)!!.drawable.intrinsicWidth > 0)
        // Three events are expected once the buttons are attached. The button with no client ID
        // reports the invalid client ID error among them.
        assertTrue("KlarnaSignInErrorInvalidClientID" in await { events.takeIf { it.size == 3 } })

        events.clear()
        // A tap reports KlarnaSignInUserTappedButton before the flow's own events.
        button.performClick()
        playBrowser()
        await { tokens.firstOrNull() }
        assertEquals(listOf("KlarnaSignInUserTappedButton", "KlarnaSignInUserAuth", "KlarnaSignInToken"), events)

        button.buttonTheme = KlarnaButtonTheme.DARK
        button.buttonShape = KlarnaButtonShape.PILL
        button.environment = KlarnaEnvironment.PLAYGROUND
        // Saved state is restored into a new button built without attributes. All eight properties
        // must survive the round trip.
        val saved = SparseArray<Parcelable>()
        button.saveHierarchyState(saved)
        parent.removeView(button)
        val restored = KlarnaSignInButton(merchant).also { parent.addView(it) }
        restored.restoreHierarchyState(saved)
        assertEquals(
            listOf("client-1", "openid", "SE", "sv", RETURN_URL, KlarnaButtonTheme.DARK, KlarnaButtonShape.PILL, KlarnaEnvironment.PLAYGROUND),
            with(restored) { listOf(clientId, scope, market, locale, returnURL, buttonTheme, buttonShape, environment) }
        )
    }

    @Test
    fun customTabActivityReturnsTheRedirectOrCancels() {
        val url = "https://login.example/authorize"
        // KEY_URL carries the URL that the activity opens in the browser.
        val start = Intent(app, KlarnaCustomTabActivity::class.java).putExtra(KlarnaCustomTabActivity.KEY_URL, url)
        val redirected = Robolectric.buildActivity(KlarnaCustomTabActivity::class.java, start).setup()
        assertEquals(url, shadowOf(redirected.get()).nextStartedActivityForResult.intent.dataString)
        // A new intent with the return URL finishes the activity with RESULT_OK, and the redirect
        // becomes the result data.
        redirected.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$RETURN_URL?code=c")))
        assertTrue(redirected.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(redirected.get()).resultCode)
        assertEquals("$RETURN_URL?code=c", shadowOf(redirected.get()).resultIntent.dataString)

        val closed = Robolectric.buildActivity(KlarnaCustomTabActivity::class.java, start).setup().get()
        // The browser coming back canceled with no redirect makes the activity finish with
        // RESULT_CANCELED.
        shadowOf(closed).receiveResult(shadowOf(closed).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(closed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)

        // Without KEY_URL the activity cancels at once and puts a message under KEY_MESSAGE.
        val noUrl = Robolectric.buildActivity(KlarnaCustomTabActivity::class.java).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noUrl).resultCode)
        assertTrue(shadowOf(noUrl).resultIntent.hasExtra(KlarnaCustomTabActivity.KEY_MESSAGE))
    }

    /** The SDK holds its controller, and the controller holds it only weakly, as a merchant app's screen holds the SDK. */
    private lateinit var sdk: KlarnaSignInSDK

    /**
     * Stores the SDK in sdk so it stays reachable. The !! fails the test if no controller exists.
     */
    private fun controller() = KlarnaSignInSDK(merchant, RETURN_URL, handler).also { sdk = it }.controller!!

    /**
     * Valid params: client ID, scope and market set, no locale, and the registered return URL.
     */
    private fun params() = SignInParams.create("client-1", "openid", "SE", null, RETURN_URL)

    @Test
    fun paramsAndReturnUrlAreValidated() {
        // The other scheme matches no registered filter, so the SDK reports an error and leaves
        // returnURL null.
        val unlisted = KlarnaSignInSDK(merchant, "other://signin/done", handler)
        assertEquals("KlarnaSignInErrorInvalidCustomTabsReturnUrl", await { events.firstOrNull() })
        assertNull(unlisted.returnURL)

        val controller = controller()
        // Each case breaks one field. Validation must return false and post the matching error as
        // the first event.
        val cases = listOf(
            SignInParams.create(null, "openid", "SE", null, RETURN_URL) to "KlarnaSignInErrorInvalidClientID",
            SignInParams.create("client-1", null, "SE", null, RETURN_URL) to "KlarnaSignInErrorInvalidScope",
            SignInParams.create("client-1", "openid", null, null, RETURN_URL) to "KlarnaSignInErrorInvalidMarket",
            SignInParams.create("client-1", "openid", "SE", null, "no-scheme") to "InvalidReturnUrlError",
        )
        for ((params, error) in cases) {
            events.clear()
            assertFalse(controller.validateSignInSession(params))
            assertEquals(error, await { events.firstOrNull() })
        }
        assertTrue(controller.validateSignInSession(params()))
    }

    @Test
    fun redirectsAreCheckedForUriStateErrorAndCode() {
        val controller = controller()
        // Puts the controller in Auth state with fresh params, then feeds a redirect to
        // onActivityResult, with STATE replaced by the params' real state. A null query stands for
        // a canceled result with no intent. The helper waits until the last event is something
        // other than UserAuth.
        fun redirect(query: String?, uri: String = RETURN_URL): List<String> {
            events.clear()
            val params = params()
            controller.state = AuthState.Auth(params)
            val intent = query?.let { Intent().setData(Uri.parse("$uri?" + it.replace("STATE", params.state))) }
            controller.onActivityResult(if (query == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, intent)
            await { events.lastOrNull()?.takeIf { it != "KlarnaSignInUserAuth" } }
            return events.toList()
        }
        val failed = "KlarnaSignInErrorSignInFailed"
        // A redirect to a different URI fails before UserAuth is reported. An error answer fails
        // the same way and passes its error code in the params.
        assertEquals(listOf(failed), redirect("code=c&state=STATE", "merchant://elsewhere/done"))
        assertEquals(listOf(failed), redirect("error=access_denied&error_description=no&state=STATE"))
        assertEquals("access_denied", errorParams.last()["error"])
        // A forged state, or a missing code, fails only after UserAuth is reported.
        assertEquals(listOf("KlarnaSignInUserAuth", failed), redirect("code=c&state=forged"))
        assertEquals(listOf("KlarnaSignInUserAuth", failed), redirect("state=STATE"))
        assertEquals(listOf("KlarnaSignInUserCancelled"), redirect(null))
    }

    /**
     * Runs the suspending exchange to completion and returns the error given to its failure
     * callback, or null if there was none.
     */
    private fun exchange(manager: SignInManager, params: SignInParams): KlarnaMobileSDKError? {
        var error: KlarnaMobileSDKError? = null
        // The stub does not know this code, so an exchange that reaches it gets an error answer.
        runBlocking { manager.exchangeAuthorizationToken("unknown-code", params, { }, { error = it }) }
        return error
    }

    @Test
    fun tokenExchangeChecksTheIssuerAndReportsErrorAnswers() {
        val manager = SignInManager(controller())
        // The token endpoint is derived from the discovery URL by swapping its well-known path for
        // "token".
        val tokenEndpoint = stub.openIdConfigUrl.replace(".well-known/openid-configuration", "token")
        val params = params().apply { codeVerifier = "verifier" }
        // An issuer different from the stub's fails before any request is made, with this message.
        manager.saveIdpConfiguration(SignInConfiguration(null, tokenEndpoint, "https://login.other.example/eu/lp/idp"))
        assertEquals("Could not validate the issuer during configuration. You may need to update the SDK.", exchange(manager, params)?.message)

        // The stub's issuer with a trailing slash passes the issuer check. The request goes out,
        // and the stub's error answer ends as SignInFailed with its description logged.
        manager.saveIdpConfiguration(SignInConfiguration(null, tokenEndpoint, IdentityProviderStub.ISSUER + "/"))
        // Cleared so that the log search finds only this exchange's lines.
        ShadowLog.clear()
        assertEquals("KlarnaSignInErrorSignInFailed", exchange(manager, params)?.name)
        assertTrue(ShadowLog.getLogs().any { "signInTokenExchangeResponseError" in it.msg && "Unknown or used code." in it.msg })
    }

    @Test
    fun idTokenIsCheckedForExpiryNonceAudienceAndIssuer() {
        val manager = SignInManager(controller())
        manager.saveIdpConfiguration(SignInConfiguration(null, null, IdentityProviderStub.ISSUER))
        val params = params()
        // exp is in seconds, so milliseconds are divided down.
        val now = System.currentTimeMillis() / 1000
        val valid = mapOf("iss" to IdentityProviderStub.ISSUER, "aud" to "client-1", "nonce" to params.nonce, "exp" to now + 60)
        // Builds an unsigned token: header alg none, the payload is valid with change merged over
        // it, and the third part is empty. Each part is base64url without padding. Setting parts
        // below 3 drops segments. Accepted means validateTokenResponse returns null.
        fun accepted(change: Map<String, Any>, parts: Int = 3): Boolean {
            val encoded = listOf(mapOf("alg" to "none"), valid + change, emptyMap<String, Any>())
                .map { Base64.getUrlEncoder().withoutPadding().encodeToString(Gson().toJson(it).toByteArray()) }
            val token = KlarnaSignInToken(null, encoded.take(parts).joinToString("."), null, "Bearer", "3600", "openid")
            return manager.validateTokenResponse(token, params) == null
        }
        assertTrue(accepted(emptyMap()))
        // aud may be a list that contains the client ID. A list without it, a different string, or
        // a number is rejected.
        assertTrue(accepted(mapOf("aud" to listOf("other", "client-1"))))
        assertFalse(accepted(emptyMap(), parts = 2))
        // An exp one second in the past is rejected.
        assertFalse(accepted(mapOf("exp" to now - 1)))
        assertFalse(accepted(mapOf("nonce" to "other")))
        assertFalse(accepted(mapOf("aud" to "other")))
        assertFalse(accepted(mapOf("aud" to listOf("other"))))
        assertFalse(accepted(mapOf("aud" to 7)))
        // An issuer that differs from the configured one is rejected.
        assertFalse(accepted(mapOf("iss" to "https://login.selviren.com/eu/lp/idp")))
    }

    @Test
    fun styleFollowsThemeShapeAndNightMode() {
        // Every theme except AUTO, combined with every shape, maps to a distinct style, and
        // together they cover all SignInButtonStyle values.
        val styles = KlarnaButtonTheme.values().filter { it != KlarnaButtonTheme.AUTO }.flatMap { theme ->
            KlarnaButtonShape.values().map { SignInButtonStyle.resolve(app, theme, it) }
        }
        assertEquals(SignInButtonStyle.values().toList(), styles.sortedBy { it.ordinal })
        // AUTO follows night mode: light without the night qualifier, dark with it.
        assertEquals(SignInButtonStyle.PILL_LIGHT, SignInButtonStyle.resolve(app, KlarnaButtonTheme.AUTO, KlarnaButtonShape.PILL))
        RuntimeEnvironment.setQualifiers("+night")
        val night = RuntimeEnvironment.getApplication()
        assertEquals(SignInButtonStyle.PILL_DARK, SignInButtonStyle.resolve(night, KlarnaButtonTheme.AUTO, KlarnaButtonShape.PILL))
        // The dark pill's foreground uses the light colour resource.
        assertEquals(night.getColor(R.color.sign_in_light_color_klarna_inapp_sdk), SignInButtonStyle.PILL_DARK.getForegroundColor(night))
    }

    private companion object {
        /**
         * Matches the intent-filter registered in setUp.
         */
        const val RETURN_URL = "merchant://signin/done"
    }
}
