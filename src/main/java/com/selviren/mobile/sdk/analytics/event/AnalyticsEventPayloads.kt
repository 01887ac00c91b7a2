/*
 * Holds the payloads attached to one analytics event: five that every event carries, and ten
 * optional ones that start as null. Because every property is var, the optional payloads can be
 * assigned after construction. The secondary constructor builds the five required payloads from a
 * nullable component plus the event name and level, leaving the rest unset. toPayloadMap then
 * flattens each payload that is set into a string map keyed by that payload's type.
 */
package com.selviren.mobile.sdk.analytics.event

import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes
import com.selviren.mobile.sdk.core.analytics.event.payload.BridgeMessage
import com.selviren.mobile.sdk.core.analytics.event.payload.DevicePayload
import com.selviren.mobile.sdk.core.analytics.event.payload.ErrorPayload
import com.selviren.mobile.sdk.core.analytics.event.payload.MerchantPayload
import com.selviren.mobile.sdk.core.analytics.event.payload.Message
import com.selviren.mobile.sdk.core.analytics.event.payload.MessageBridge
import com.selviren.mobile.sdk.core.analytics.event.payload.MessageQueueControllerPayload
import com.selviren.mobile.sdk.core.analytics.event.payload.MetadataPayload
import com.selviren.mobile.sdk.core.analytics.event.payload.SdkConfig
import com.selviren.mobile.sdk.core.analytics.event.payload.SdkPayload
import com.selviren.mobile.sdk.core.analytics.event.payload.WebView
import com.selviren.mobile.sdk.core.analytics.event.payload.WebViewMessage
import com.selviren.mobile.sdk.core.analytics.event.payload.WebViewWrapper
import com.selviren.mobile.sdk.core.analytics.event.payload.payments.PaymentView
import com.selviren.mobile.sdk.core.analytics.event.payload.payments.PaymentsErrorPayload
import com.selviren.mobile.sdk.component.Component

/**
 * The primary constructor has no defaults for metadata, device, merchant, sdk and sdkConfig, so a
 * caller that bypasses the secondary constructor must supply all five, while the optional payloads
 * default to null.
 */
internal data class AnalyticsEventPayloads(
    var metadata: MetadataPayload,
    var device: DevicePayload,
    var merchant: MerchantPayload,
    var sdk: SdkPayload,
    var sdkConfig: SdkConfig,
    var messageBridge: MessageBridge? = null,
    var webView: WebView? = null,
    var webViewWrapper: WebViewWrapper? = null,
    var message: Message? = null,
    var webViewMessage: WebViewMessage? = null,
    var bridgeMessage: BridgeMessage? = null,
    var paymentView: PaymentView? = null,
    var messageQueueControllerPayload: MessageQueueControllerPayload? = null,
    var errorPayload: ErrorPayload? = null,
    var paymentsErrorPayload: PaymentsErrorPayload? = null
) {

    /**
     * Constructor that creates the payloads every event carries; the event-specific payloads are left unset.
     *
     * @param component Component with the necessary information for the tracking.
     * @param name The name of the event.
     * @param level The level of the event.
     */
    constructor(
        component: Component?,
        name: String,
        level: AnalyticsEventTypes.EventLevel
    ) : this(
        metadata = MetadataPayload.create(name, level, component),
        device = DevicePayload.create(),
        merchant = MerchantPayload.create(),
        sdk = SdkPayload.create(
            integration = component?.optionsController?.integration,
            apiFeatures = component?.apiFeaturesManager?.apiFeatures
        ),
        sdkConfig = SdkConfig.create(component)
    )

    /**
     * Create a [Map] with the values of every present payload, keyed by their type names.
     */
    fun toPayloadMap(): Map<String, Map<String, String?>> {
        // Entries go into a mutable map in the order of the puts below. If two payloads report the
        // same type string, the later put silently replaces the earlier one. Note that message is
        // put after paymentView, not in declaration order.
        return mutableMapOf<String, Map<String, String?>>().apply {
            // The five required payloads are non-null, so entries for their types are put on every
            // call.
            put(metadata.type, metadata.toMap())
            put(device.type, device.toMap())
            put(merchant.type, merchant.toMap())
            put(sdk.type, sdk.toMap())
            put(sdkConfig.type, sdkConfig.toMap())
            // An optional payload that is still null is skipped rather than stored under its key,
            // so the map has at most fifteen entries, and fewer when some are unset or type
            // strings collide.
            messageBridge?.let { put(it.type, it.toMap()) }
            webView?.let { put(it.type, it.toMap()) }
            webViewWrapper?.let { put(it.type, it.toMap()) }
            webViewMessage?.let { put(it.type, it.toMap()) }
            bridgeMessage?.let { put(it.type, it.toMap()) }
            paymentView?.let { put(it.type, it.toMap()) }
            message?.let { put(it.type, it.toMap()) }
            messageQueueControllerPayload?.let { put(it.type, it.toMap()) }
            errorPayload?.let { put(it.type, it.toMap()) }
            paymentsErrorPayload?.let { put(it.type, it.toMap()) }
        }
    }
}
