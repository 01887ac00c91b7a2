/*
 * Sends SDK analytics events through one AnalyticLogger. log adds the session tag and the
 * integration's API features to a builder, hands it to the logger, and turns any failure into an
 * error log. The tag comes from the logger's session id, so every event sent by one manager
 * carries the same session.
 */
package com.selviren.mobile.sdk.analytics

import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.internal.analytics.event.AnalyticsEvent
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.util.PropertyDelegate

/**
 * Wraps the given AnalyticLogger: each event is enriched here, then forwarded to it.
 */
internal class AnalyticsManager(parentComponent: Component?, val logger: AnalyticLogger) : Component {

    override var parentComponent: Component? by PropertyDelegate(parentComponent)

    /**
     * Adds the logger's tag and the integration's API features to the event.
     */
    private fun enrichBuilder(builder: AnalyticsEvent.AnalyticsEventBuilder): AnalyticsEvent.AnalyticsEventBuilder =
        builder
            .addMessage(tag)
            .addApiFeatures(optionsController?.integration, apiFeaturesManager?.apiFeatures)

    /**
     * Never throws. Any failure while enriching or forwarding is caught and reported through
     * Logger.logError with the builder's name.
     */
    fun log(builder: AnalyticsEvent.AnalyticsEventBuilder) {
        runCatching {
            logger.logEvent(enrichBuilder(builder))
        }.onFailure {
            Logger.logError(this, "Failed to log event: ${builder.name} - ${it.message}")
        }
    }

    /**
     * Falls back to an empty string when the logger has no session id.
     */
    val tag: String
        get() = logger.sessionId.orEmpty()
}
