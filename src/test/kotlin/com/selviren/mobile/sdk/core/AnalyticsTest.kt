/*
 * Robolectric tests of analytics posting and config URL lookup. Each test builds a Component with
 * its own NetworkManager and an AnalyticsManager whose AnalyticLogger posts to a MockWebServer on
 * loopback. logEvent sends some events as POST requests to the base path plus the event name, with
 * sid, iid and timestamp query values. Overrides copied into the shared ConfigManager config can
 * force an event out or silence it. tearDown stops the server and nulls the config so one test's
 * overrides never reach the next.
 */
package com.selviren.mobile.sdk.core

import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.analytics.AnalyticsManager
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.component.logEvent
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.init.SdkInitProvider
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.config.Override
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrls
import com.selviren.mobile.sdk.core.messages.logging.createEntryFromEvent
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    /**
     * JUnit builds a new instance per test method, so each test gets its own server.
     */
    private val server = MockWebServer()
    private val configManager = ConfigManager.getInstance(null)
    private lateinit var component: Component

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(SdkInitProvider::class.java, "com.selviren.mobile.sdk-init")
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        component = object : Component {
            override var parentComponent: Component? = null
            override val networkManager = NetworkManager(this)
            // Events are posted under this /v1/in-app/ base, with the event name appended as the
            // last path segment.
            override val analyticsManager: AnalyticsManager? =
                AnalyticsManager(this, AnalyticLogger.create(this).apply { analyticsUrl = server.url("/v1/in-app/") })
        }
    }

    @After
    fun tearDown() {
        server.shutdown()
        configManager.config = null
    }

    /**
     * Keeps everything in the shared config except the overrides, which become this single entry.
     */
    private fun setOverride(override: Override) {
        val config = configManager.config!!
        configManager.config = config.copy(configuration = config.configuration!!.copy(overrides = listOf(override)))
    }

    @Test
    fun infoEventIsPostedUnderItsTypeAndDebugEventIsNot() {
        server.enqueue(MockResponse().setBody("ok"))
        // Logged first but never sent, so the one request taken below comes from the second event.
        component.logEvent(createEntryFromEvent(AnalyticsEvent.DEVICE_DATA_SENT))
        component.logEvent(createEntryFromEvent(AnalyticsEvent.SIGN_IN_BUTTON_INITIALIZED))

        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        val url = request.requestUrl!!
        assertEquals("/v1/in-app/signInButtonInitialized", url.encodedPath)
        // sid is the analytics manager's tag.
        assertEquals(component.analyticsManager!!.tag, url.queryParameter("sid"))
        assertNotNull(url.queryParameter("iid"))
        assertNotNull(url.queryParameter("timestamp"))
        assertEquals("POST", request.method)
        // A second request within a second would mean the first event had been sent too.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))
        // The answered post gives its connection back to the pool.
        val pool = component.networkManager!!.client().connectionPool
        // Waits up to about 5 s, 500 tries of 10 ms, because the connection goes back to the pool
        // after the response is read, not when takeRequest returns.
        repeat(500) { if (pool.idleConnectionCount() == 0) Thread.sleep(10) }
        assertEquals(1, pool.idleConnectionCount())
    }

    @Test
    fun configOverridesForceOrSilenceEvents() {
        // An override with only an event list sends deviceDataSent, which the previous test shows
        // is otherwise not sent.
        setOverride(Override(null, null, listOf("deviceDataSent")))
        component.logEvent(createEntryFromEvent(AnalyticsEvent.DEVICE_DATA_SENT))
        assertEquals("/v1/in-app/deviceDataSent", server.takeRequest(10, TimeUnit.SECONDS)!!.requestUrl!!.encodedPath)

        // Adding the first-argument list containing 0.0.1 stops the same override from taking
        // effect, so nothing is sent.
        setOverride(Override(listOf("0.0.1"), null, listOf("deviceDataSent")))
        component.logEvent(createEntryFromEvent(AnalyticsEvent.DEVICE_DATA_SENT))
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))

        // AnalyticsLogLevel.OFF silences even INTERNAL_ERROR.
        setOverride(Override(null, com.selviren.mobile.sdk.core.io.configuration.model.config.AnalyticsLogLevel.OFF, null))
        component.logEvent(createEntryFromEvent(AnalyticsEvent.INTERNAL_ERROR))
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))
    }

    @Test
    fun analyticsUrlComesFromTheBundledConfigWithTheVersionSegment() {
        // create(null) needs no component; the bundled config's URL gains a version path segment.
        assertEquals(
            "https://eu.acmeevt.example/v1/in-app/inappsdk-android-v2.6.2".toHttpUrl(),
            AnalyticLogger.create(null).analyticsUrl
        )
    }

    @Test
    fun configUrlsAreLookedUpByEnvironmentRegionAndEndpoint() {
        // findUrls selects the group by name; findUrl then matches alternative, environment and
        // region.
        val urls = configManager.config!!.configuration!!.assets!!
            .findUrls(ConfigConstants.UrlNames.Assets.ExpressButtonFullscreen)!!.urls!!
        fun find(environment: KlarnaEnvironment, region: KlarnaRegion, endpoint: KlarnaResourceEndpoint) =
            urls.findUrl(endpoint.alternative, environment.value, region.value)?.endpoint?.toUrlString()

        assertEquals(
            "https://js.playground.acme.example/express-button/v1.0.0-1232-g009fe05/fullscreen.html",
            find(KlarnaEnvironment.PLAYGROUND, KlarnaRegion.NA, KlarnaResourceEndpoint.ALTERNATIVE_1)
        )
        assertEquals(
            "https://s3.int.acme.example/instant-shopping/express-button/v1.0.0-1232-g009fe05/fullscreen.html",
            find(KlarnaEnvironment.STAGING, KlarnaRegion.EU, KlarnaResourceEndpoint.ALTERNATIVE_1)
        )
        // The lookup yields null, not an exception, when production/eu has no alternative2.
        assertNull(find(KlarnaEnvironment.PRODUCTION, KlarnaRegion.EU, KlarnaResourceEndpoint.ALTERNATIVE_2))
    }
}
