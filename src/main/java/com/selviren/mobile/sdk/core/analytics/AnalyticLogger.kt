package com.selviren.mobile.sdk.core.analytics

import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.EventLevel
import com.selviren.mobile.sdk.internal.analytics.event.AnalyticsEvent
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.di.SdkDispatchers
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.config.AlternativeUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.AnalyticsLogLevel
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrls
import com.selviren.mobile.sdk.core.io.configuration.model.config.getApplicableOverride
import com.selviren.mobile.sdk.core.log.logDebug
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.log.logInfo
import com.selviren.mobile.sdk.core.log.logWarning
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.network.interceptors.SDKHttpHeaderInterceptor
import com.selviren.mobile.sdk.core.util.BuildInfo
import com.selviren.mobile.sdk.core.util.JsonUtil
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import com.selviren.mobile.sdk.core.util.RandomUtil

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class AnalyticLogger private constructor(parentComponent: Component?, val sessionId: String?) : Component, CoroutineScope {

    companion object {

        private var analyticsLogLevel: AnalyticsLogLevel = AnalyticsLogLevel.INFO

        /**
         * One id is kept for the whole process, generated on first read.
         */
        private val sessionIdLazy: Lazy<String> = lazy { RandomUtil.randomUUID().toString() }

        @Volatile
        private var instance: AnalyticLogger? = null

        /**
         * Gets session id from the thread safe lazy delegate
         */
        fun getSessionId(): String {
            return sessionIdLazy.value
        }

        /**
         * Creates new [AnalyticLogger] with the given session id, a random one by default.
         */
        @JvmOverloads
        fun create(parentComponent: Component?, sessionId: String? = RandomUtil.randomUUID().toString()): AnalyticLogger {
            return AnalyticLogger(parentComponent, sessionId)
        }

        /**
         * Creates new instance if there is none.
         * @return the existing [AnalyticLogger] instance
         */
        private fun getOrCreateInstance(): AnalyticLogger {
            // The shared instance has no parent component and a null session id.
            return instance ?: synchronized(this) {
                instance ?: create(null, null).also {
                    instance = it
                }
            }
        }

        /**
         * Logs the event through the shared instance, creating it if there is none.
         * @param analyticsEvent the [AnalyticsEvent.AnalyticsEventBuilder] used to report the specific event.
         */
        @Deprecated("Use AnalyticsManager.log() if possible")
        fun logEvent(analyticsEvent: AnalyticsEvent.AnalyticsEventBuilder) {
            // Failures are printed and swallowed, so callers of the shared logger never see an
            // exception.
            kotlin.runCatching {
                getOrCreateInstance()
                    .logEvent(analyticsEvent)
            }.onFailure { e ->
                e.printStackTrace()
            }
        }

        /**
         * Allows toggling of telemetry logging
         * @param level log level type
         */
        fun setAnalyticsLogLevel(level: AnalyticsLogLevel) {
            analyticsLogLevel = level
        }
    }

    /**
     * Lazily generated random id, sent as the "iid" query parameter.
     */
    private val randomIdLazy = lazy { RandomUtil.generateId().toString() }

    override var parentComponent: Component? by PropertyDelegate(parentComponent)

    /**
     * The analytics endpoint url, resolved on first access if not set.
     */
    var analyticsUrl: HttpUrl? = null
        get() {
            // A null result is not cached, so every read retries resolution until a url is found.
            if (field == null) {
                field = resolveAnalyticsUrl()
            }
            return field
        }

    /**
     * Http client for submitting analytic events.
     */
    private val httpClient = kotlin.run {
        // The client is chosen in this order: this component's own network manager, then the
        // parent's, and only then a new client tagged with this logger's session id. This
        // initializer reads parentComponent, so it must stay below that property.
        networkManager?.client() ?: parentComponent?.let(NetworkManager.Companion::client) ?: run {
            val integration = parentComponent?.optionsController?.integration
            NetworkManager.builder(null)
                .addInterceptor(
                    SDKHttpHeaderInterceptor(
                        integration,
                        sessionId
                    )
                ).build()
        }
    }

    /**
     * Without a parent, the config manager is looked up using this logger as its component.
     */
    override val configManager: ConfigManager?
        get() = kotlin.run {
            parentComponent?.configManager
                ?: ConfigManager.getInstance(this)
        }

    /**
     * Returns the random id.
     *
     * Without lazy, each time a new random id would be generated.
     */
    private fun getRandomId(): String {
        return randomIdLazy.value
    }

    /**
     * Job of the coroutines launched by this logger.
     */
    private val job = Job()

    /**
     * job must be declared above this line. Otherwise it would still be null when this initializer
     * runs.
     */
    override val coroutineContext: CoroutineContext = job + SdkDispatchers.get()


    /**
     * Updates the analytics endpoint url from the given end points.
     *
     * @param endPoints the available end points
     */
    fun updateAnalyticsUrl(endPoints: ArrayList<AlternativeUrl>) {
        kotlin.runCatching {
            // If resolution throws, the previously resolved url is kept.
            analyticsUrl = resolveAnalyticsUrl(endPoints)
        }.onFailure {
            logError("Failed to update analytics url, exception: ${it.message}")
        }
    }

    /**
     * Resolves the analytics url from the given end points or, if there are none, from the configuration.
     * Defaults to the static production url otherwise.
     */
    private fun resolveAnalyticsUrl(endPoints: ArrayList<AlternativeUrl>? = null): HttpUrl? {
        return kotlin.runCatching {
            // A non-null endPoints list wins over the configuration even when it is empty. An
            // empty list then finds no match and falls through to the built-in default.
            val alternativeUrls = endPoints ?: configManager?.config?.configuration
                ?.analytics?.findUrls(ConfigConstants.UrlNames.Analytics.EvtV1)?.urls
            val url = resolveBaseUrl(alternativeUrls).toHttpUrlOrNull()

            return@runCatching url?.run {
                val builder = newBuilder()
                val versionSegment = "inappsdk-android-v${BuildInfo.sdkVersion()}"
                // The version segment is added only when the base path ends in "in-app" (with or
                // without a trailing slash) and does not already contain it. For example,
                // ".../v1/in-app" with SDK version 2.0 becomes
                // ".../v1/in-app/inappsdk-android-v2.0". Any other path is kept as is.
                if (!pathSegments.contains(versionSegment)) {
                    if (toString().endsWith("in-app") || toString().endsWith("in-app/")) {
                        builder.addPathSegment(versionSegment)
                    }
                }
                builder.build()
            } ?: kotlin.run {
                logError("Unparsable base url, make sure you are working with right url")
                // This is reached when the base string will not parse, including the empty string
                // that resolveBaseUrl returns on failure.
                "https://eu.events.example/v1/in-app/inappsdk-android-vnull".toHttpUrlOrNull()?.newBuilder()?.build()
            }
        }.onFailure {
            logError("Failed to resolve endpoints for analytics, setting production endpoints as default.")
        }.getOrElse {
            "https://eu.events.example/v1/in-app/inappsdk-android-vnull".toHttpUrlOrNull()?.newBuilder()?.build()
        }
    }

    /**
     * Logs the event. Returns true if the event is built and posted to the analytics endpoint,
     * false if it is only logged to the console.
     */
    fun logEvent(analyticsEvent: AnalyticsEvent.AnalyticsEventBuilder): Boolean {
        return kotlin.runCatching {
            // This check only picks posting or console output. Both paths build the event
            // asynchronously.
            if (shouldLogEvent(analyticsEvent)) {
                // Returning true only means the post was scheduled. The event is built on the SDK
                // dispatcher, and a build failure drops it. Once cancel() has run, the job is
                // cancelled and the launched block does not run.
                launch(SdkDispatchers.get()) {
                    val event = try {
                        analyticsEvent.build(parentComponent)
                    } catch (e: Throwable) {
                        logError("Failed to build event: ${analyticsEvent.name} - ${e.message}", e)
                        null
                    }
                    event?.let { postEventAndLog(it) }
                }
                true
            } else {
                logEventToConsoleAsync(analyticsEvent)
                false
            }
        }.onFailure { e ->
            logError("Failed to log event: ${analyticsEvent.name} - ${e.message}", e)
        }.getOrElse { false }
    }

    /**
     * Logs the event to console asynchronously
     */
    private fun logEventToConsoleAsync(analyticsEventBuilder: AnalyticsEvent.AnalyticsEventBuilder) {
        launch(SdkDispatchers.get()) {
            try {
                val analyticsEvent = analyticsEventBuilder.build(parentComponent)
                logEventToConsole(analyticsEvent)
            } catch (e: Throwable) {
                logError("Failed to log event to console: ${analyticsEventBuilder.name} - ${e.message}", e)
            }
        }
    }

    /**
     * Checks if an event should or should not be logged given filters of top priority.
     * @param event [AnalyticsEvent.AnalyticsEventBuilder] representing event to potentially log
     */
    private fun shouldLogEvent(event: AnalyticsEvent.AnalyticsEventBuilder): Boolean {
        // A force-log override in the configuration beats the log level, including OFF.
        val alwaysLog =
            configManager?.config?.configuration?.overrides?.getApplicableOverride()?.analyticsForceLogEventsOverride?.contains(
                event.name
            ) ?: false
        if (alwaysLog) {
            return true
        }

        // INFO passes Info and Error but drops Debug. ERROR passes only Error.
        return when (getAnalyticsLogLevel()) {
            AnalyticsLogLevel.ALL -> true
            AnalyticsLogLevel.ERROR -> event.level == EventLevel.Error
            AnalyticsLogLevel.INFO -> event.level == EventLevel.Info || event.level == EventLevel.Error
            AnalyticsLogLevel.OFF -> false // this case only takes effect if alwaysLog is false
        }
    }

    /**
     * Returns the analytics log level override from the configuration, or the level set in the companion.
     */
    private fun getAnalyticsLogLevel(): AnalyticsLogLevel {
        // A configuration override takes precedence over the companion level. The companion level
        // is shared by every instance.
        return configManager?.config?.configuration?.overrides?.getApplicableOverride()?.analyticsLevelOverride
            ?: analyticsLogLevel
    }

    /**
     * Selects a proper endpoint url from a list of eligible endpoints based on the environment in which the SDK is being
     * used.
     * @return A string representation of an endpoint's URL.
     */
    private fun resolveBaseUrl(endPoints: ArrayList<AlternativeUrl>? = null): String {
        return runCatching {
            // Staging and production differ only in the environment used for lookup and in the
            // fallback url. Region and resource endpoint fall back to their defaults.
            if (DebugManager.isStaging()) {
                val endpoint = endPoints?.let {
                    val resourceEndpoint = klarnaComponent?.resourceEndpoint ?: KlarnaResourceEndpoint.default
                    val environment = ConfigConstants.Environment.STAGING
                    val region = klarnaComponent?.region ?: KlarnaRegion.default
                    it.findUrl(resourceEndpoint.alternative, environment, region.value)?.endpoint
                }

                endpoint?.toUrlString()
                    ?: "https://staging-events.example/v1/in-app/inappsdk-android-vnull"
            } else {
                val endpoint = endPoints?.let {
                    val resourceEndpoint = klarnaComponent?.resourceEndpoint ?: KlarnaResourceEndpoint.default
                    val environment = KlarnaEnvironment.PRODUCTION.value
                    val region = klarnaComponent?.region ?: KlarnaRegion.default
                    it.findUrl(resourceEndpoint.alternative, environment, region.value)?.endpoint
                }
                endpoint?.toUrlString()
                    ?: "https://eu.events.example/v1/in-app/inappsdk-android-vnull"
            }
        }.onFailure { e ->
            logError("Failed to get base url, exception: ${e.message}")
        }.getOrElse { "" }
    }

    /**
     * Constructs and posts the event to the analytics endpoint.
     */
    private fun postEvent(event: AnalyticsEvent) {
        // Reading analyticsUrl may trigger resolution here, on the posting thread.
        val baseUrl = analyticsUrl
        if (baseUrl != null) {
            kotlin.runCatching {
                val url = baseUrl.newBuilder().apply {
                    addPathSegment(event.name)
                    // iid stays the same for every event posted by this instance, because it is
                    // lazily generated once.
                    addQueryParameter("iid", getRandomId())
                    // The event's own session id takes priority over this logger's.
                    addQueryParameter("sid", event.payloads.metadata.sessionId ?: sessionId)
                    addQueryParameter("timestamp", BuildInfo.timestamp())
                }.build()

                val extraPayloads = JsonUtil.toJson(event.extraPayloads)
                val requestBody =
                    extraPayloads.toRequestBody("application/json".toMediaType())
                val request = Request.Builder()
                    .post(requestBody)
                    .url(url)
                    .build()

                // The call is synchronous and blocks the dispatcher thread until a response
                // arrives or the call throws.
                val response = httpClient.newCall(request).execute()

                if (response.isSuccessful) {
                    logDebug("Submitted $analyticsLogLevel: ${event.name}")
                } else {
                    // A non-success response is only logged and never retried.
                    logWarning("${event.name} + failed: ${response.code}, ${response.message}")
                }
                // Closing the response gives its connection back to the pool.
                response.close()
            }.onFailure { e ->
                logError("Failed to post event with exception: ${event.name} - ${e.message}", e)
            }
        } else {
            logError("Failed to post event. Analytics url was not correctly set.")
        }
    }

    /**
     * Posts the event, then logs it to the console.
     */
    private fun postEventAndLog(event: AnalyticsEvent) {
        try {
            postEvent(event)
        } catch (e: Throwable) {
            logError("Failed to post event: ${event.name} - ${e.message}", e)
        } finally {
            // The event reaches the console whether or not the post succeeded.
            logEventToConsole(event)
        }
    }


    /**
     * Prints the event name and its payloads to the log at the event's level.
     */
    private fun logEventToConsole(event: AnalyticsEvent) {
        kotlin.runCatching {
            val formattedPayloads = JsonUtil.toFormattedJson(event.extraPayloads, true)
            when (event.level) {
                EventLevel.Debug -> {
                    logDebug("SDK Event: ${event.name}\n$formattedPayloads")
                }

                EventLevel.Info -> {
                    logInfo("SDK Event: ${event.name}\n$formattedPayloads")
                }

                EventLevel.Error -> {
                    logError("SDK Event: ${event.name}\n$formattedPayloads")
                }
            }
        }.onFailure { e ->
            logError("Failed to log event to console: ${event.name} - ${e.message}", e)
        }
    }

    /**
     * Cancel the job.
     */
    fun cancel() {
        job.cancel()
    }
}
