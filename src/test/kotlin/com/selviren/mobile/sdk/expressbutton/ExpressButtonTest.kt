/*
 * Robolectric tests of KlarnaExpressButton. A tap builds the fullscreen URL from the config and
 * loads it in a dialog's WebView, while a tap without a client id reports an error to the event
 * handler instead. ExpressButtonPresenter picks the configured URL when one matches and a fallback
 * URL otherwise, replacing the version segment when defaultUrl holds a version. ButtonStyle turns
 * theme, shape and night mode into a style. Errors reach the errors list through recorder, and
 * fullscreenUrl reads whatever the latest dialog's WebView loaded.
 */
package com.selviren.mobile.sdk.expressbutton

import com.selviren.mobile.sdk.core.init.SdkInitProvider
import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.selviren.mobile.R
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.expressbutton.KlarnaExpressButton
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.config.AlternativeUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.ConfigFile
import com.selviren.mobile.sdk.core.io.configuration.model.config.Configuration
import com.selviren.mobile.sdk.core.io.configuration.model.config.UrlGroup
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.EndPointUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExpressButtonTest {

    /**
     * JUnit makes a new instance per test, so this list starts empty in each one.
     */
    private val errors = mutableListOf<KlarnaMobileSDKError>()

    private val recorder = object : KlarnaEventHandler {
        override fun onEvent(klarnaComponent: KlarnaComponent, event: KlarnaProductEvent) = Unit
        override fun onError(klarnaComponent: KlarnaComponent, error: KlarnaMobileSDKError) {
            errors.add(error)
        }
    }

    @Before
    fun setUp() {
        // what the SDK's init provider does when an app starts; Robolectric creates no providers
        Robolectric.setupContentProvider(SdkInitProvider::class.java, "com.selviren.mobile.sdk-init")
    }

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The URL the WebView of the last shown fullscreen dialog loaded. */
    private fun fullscreenUrl(): Uri {
        val dialog = ShadowDialog.getLatestDialog()
        // Fails if the latest dialog was dismissed; the WebView is the first child of its content
        // view.
        assertTrue(dialog.isShowing)
        val webView = dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        return Uri.parse(shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun tapOpensTheConfiguredFullscreenPageInADialog() {
        val activity = activity()
        val button = KlarnaExpressButton(activity).apply {
            clientId = "merchant-1"
            locale = "sv-SE"
            environment = KlarnaEnvironment.PLAYGROUND
            region = KlarnaRegion.EU
            eventHandler = recorder
        }
        activity.setContentView(button)
        // The label and the background are set at construction, before any tap.
        assertEquals("Selviren Express Checkout", button.findViewById<TextView>(R.id.keb_text_klarna_inapp_sdk)!!.text.toString())
        assertNotNull(button.background)

        button.performClick()

        val url = fullscreenUrl()
        // The expected base comes from the same bundled config lookup with alternative1,
        // playground and eu.
        val configured = ConfigManager.getInstance(null).config!!.configuration!!.assets!!
            .findUrls(ConfigConstants.UrlNames.Assets.ExpressButtonFullscreen)!!.urls!!
            .findUrl(ConfigConstants.Alternative.ALTERNATIVE_1, ConfigConstants.Environment.PLAYGROUND, ConfigConstants.Region.EU)!!
        assertEquals(configured.endpoint!!.toUrlString(), url.toString().substringBefore('?'))
        // Query names map to their values; contextId differs per button, so only non-blankness is
        // checked.
        val query = url.queryParameterNames.associateWith { url.getQueryParameter(it) }
        assertEquals("merchant-1", query["dataId"])
        assertTrue(query["contextId"]!!.isNotBlank())
        assertEquals(listOf("playground", "sv-SE", "true", "true"), listOf("environment", "locale", "shouldSendOtherEvents", "shouldSendLoadTimeEvents").map { query[it] })
        assertEquals(emptyList<KlarnaMobileSDKError>(), errors)
    }

    @Test
    fun tapWithoutClientIdReportsInvalidParamsAndOpensNoDialog() {
        val button = KlarnaExpressButton(activity()).apply { eventHandler = recorder }
        button.performClick()
        assertEquals(listOf("KlarnaExpressButtonErrorInvalidParams"), errors.map { it.name })
        // No dialog was ever shown in this test, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun configUrlWinsOverFallbackAndVersionsAreReplaced() {
        val configManager = ConfigManager.getInstance(null)
        val endpoint = EndPointUrl("https", "cdn.example", "/keb/v1.0.0-7-gabc123/fullscreen.html")
        val assets = listOf(UrlGroup("expressButtonFullscreen", arrayListOf(AlternativeUrl("alternative1", "production", "na", endpoint))))
        val bundled = configManager.config
        // The config holds only a production/na entry, so staging and playground find no match and
        // use the fallback.
        configManager.config = ConfigFile(Configuration(null, assets, null, null), null)
        fun url(environment: KlarnaEnvironment, version: String? = null): String {
            val button = KlarnaExpressButton(activity()).apply { this.environment = environment }
            ExpressButtonPresenter(button, "merchant-1").apply {
                // A version here replaces the version segment of the chosen URL; null keeps it.
                defaultUrl = version
                loadFullscreenUrl()
                showFullscreen()
            }
            return fullscreenUrl().toString().substringBefore('?')
        }
        try {
            // With no version, the configured path keeps v1.0.0-7-gabc123.
            assertEquals("https://cdn.example/keb/v1.0.0-7-gabc123/fullscreen.html", url(KlarnaEnvironment.PRODUCTION))
            // Version 2.0.0 turns the configured segment into v2.0.0, keeping the leading v.
            assertEquals("https://cdn.example/keb/v2.0.0/fullscreen.html", url(KlarnaEnvironment.PRODUCTION, "2.0.0"))
            assertEquals(
                "https://s3.int.northpay.example/instant-shopping/express-button/v1.0.0-1232-g009fe05/fullscreen.html",
                url(KlarnaEnvironment.STAGING)
            )
            // On the playground fallback the segment becomes plain 2.0.0, with no v.
            assertEquals("https://js.playground.northpay.example/express-button/2.0.0/fullscreen.html", url(KlarnaEnvironment.PLAYGROUND, "2.0.0"))
        } finally {
            // Puts back the bundled object rather than null.
            configManager.config = bundled
        }
    }

    @Test
    fun styleFollowsThemeAndShapeAndAutoFollowsNightMode() {
        val day = activity()
        // The KLARNA theme with a rounded rectangle gives DEFAULT_DEFAULT, and AUTO in day mode
        // gives the light style.
        assertEquals(ButtonStyle.DEFAULT_DEFAULT, ButtonStyle.resolve(day, KlarnaButtonTheme.KLARNA, KlarnaButtonShape.ROUNDED_RECT))
        assertEquals(ButtonStyle.PILL_DARK, ButtonStyle.resolve(day, KlarnaButtonTheme.DARK, KlarnaButtonShape.PILL))
        assertEquals(ButtonStyle.RECTANGLE_LIGHT, ButtonStyle.resolve(day, KlarnaButtonTheme.AUTO, KlarnaButtonShape.RECTANGLE))

        // The night qualifier applies to activities created afterwards, so AUTO then resolves to
        // the dark style.
        RuntimeEnvironment.setQualifiers("+night")
        val night = activity()
        assertEquals(ButtonStyle.RECTANGLE_DARK, ButtonStyle.resolve(night, KlarnaButtonTheme.AUTO, KlarnaButtonShape.RECTANGLE))
        val button = KlarnaExpressButton(night).apply { buttonTheme = KlarnaButtonTheme.AUTO }
        val label = button.findViewById<TextView>(R.id.keb_text_klarna_inapp_sdk)!!
        // In night mode AUTO gives the label the light text color.
        assertEquals(night.getColor(R.color.keb_light_color_klarna_inapp_sdk), label.currentTextColor)
    }
}
