/*
 * Builds the analytics payloads that events carry. Each class pairs a fixed type tag with a map of
 * string-or-null values. Its companion create gathers those values from a component, the device,
 * build info, the stored application or a bridge message. Null sources give null values instead of
 * failing, so a payload can be built at any point in a component's life.
 */
package com.selviren.mobile.sdk.core.analytics.event.payload

import android.os.Build
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.EventLevel
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.component.payload.KlarnaComponentPayload
import com.selviren.mobile.sdk.core.integration.Integration
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeature
import com.selviren.mobile.sdk.core.util.BuildInfo
import com.selviren.mobile.sdk.message.Message as CommunicationMessage

/**
 * message is the only mutable field, and create leaves it null.
 */
internal data class MetadataPayload(
    val name: String,
    val level: EventLevel,
    val sessionId: String?,
    val timestamp: String,
    var message: String? = null
) : Payload {
    override val type = "metadata"
    override fun toMap() = mapOf(
        "name" to name, "level" to level.name, "sessionId" to sessionId, "timestamp" to timestamp, "message" to message
    )

    companion object {
        // sessionId is the component's analyticsManager tag, and is null when either the component
        // or its manager is missing. timestamp is taken when create runs.
        fun create(name: String, level: EventLevel, component: Component?) =
            MetadataPayload(name, level, component?.analyticsManager?.tag, BuildInfo.timestamp())
    }
}

internal data class DevicePayload(val os: String, val osVersion: String, val model: String?, val manufacturer: String?) : Payload {
    override val type = "device"
    override fun toMap() = mapOf("os" to os, "osVersion" to osVersion, "model" to model, "manufacturer" to manufacturer)

    companion object {
        // osVersion is the API level as text, for example "34", not the release name.
        fun create() = DevicePayload("android", Build.VERSION.SDK_INT.toString(), Build.MODEL, Build.MANUFACTURER)
    }
}

internal data class MerchantPayload(val appId: String?) : Payload {
    override val type = "merchant"
    override fun toMap() = mapOf("appId" to appId)

    companion object {
        // Null until SdkInitProvider has stored the application.
        fun create() = MerchantPayload(KlarnaMobileSDKCommon.application?.packageName)
    }
}

internal data class SdkPayload(val version: String, val integration: String?, val apiFeatures: String?) : Payload {
    override val type = "sdk"
    override fun toMap() = mapOf("version" to version, "integration" to integration, "apiFeatures" to apiFeatures)

    companion object {
        // Features are joined as name:version separated by commas, so two features give "a:1,b:2".
        // A null collection gives null, and an empty one gives an empty string.
        fun create(integration: Integration?, apiFeatures: Collection<ApiFeature>?) =
            SdkPayload(BuildInfo.sdkVersion(), integration?.name, apiFeatures?.joinToString(",") { "${it.name}:${it.version}" })
    }
}

internal data class SdkConfig(val values: Map<String, String?>) : Payload {
    override val type = "sdkConfig"
    /**
     * Passes the component payload's map through unchanged, whatever keys it holds.
     */
    override fun toMap() = values

    companion object {
        fun create(component: Component?) = SdkConfig(KlarnaComponentPayload.fromComponent(component?.klarnaComponent).toMap())
    }
}

internal data class ErrorPayload(val name: String?, val details: String?) : Payload {
    override val type = "error"
    override fun toMap() = mapOf("name" to name, "details" to details)

    companion object {
        fun create(name: String?, details: String?) = ErrorPayload(name, details)
    }
}

/**
 * Shares its name with the bridge message class, hence the qualified type. Only the routing fields
 * are reported, never params.
 */
internal data class WebViewMessage(val message: com.selviren.mobile.sdk.core.communication.WebViewMessage?) : Payload {
    override val type = "webViewMessage"
    override fun toMap() = mapOf(
        "action" to message?.action, "sender" to message?.sender, "receiver" to message?.receiver, "messageId" to message?.messageId
    )

    companion object {
        fun create(message: com.selviren.mobile.sdk.core.communication.WebViewMessage?) = WebViewMessage(message)
    }
}

internal data class Message(val message: CommunicationMessage?) : Payload {
    override val type = "message"
    /**
     * Only the action is reported; a null message gives a null action.
     */
    override fun toMap() = mapOf("action" to message?.getAction())

    companion object {
        fun create(message: CommunicationMessage?) = Message(message)
    }
}

/**
 * Built off the main thread, so it only identifies the WebView instead of calling into it.
 */
internal data class WebView(val className: String?, val instanceId: String?) : Payload {
    override val type = "webView"
    override fun toMap() = mapOf("className" to className, "instanceId" to instanceId)

    companion object {
        // identityHashCode tells instances apart without calling into the WebView, though two
        // instances can share the same value.
        fun create(webView: android.webkit.WebView?) =
            WebView(webView?.javaClass?.name, webView?.let { System.identityHashCode(it).toString() })
    }
}

/**
 * Payloads of the message-queue parts of the SDK; no event in this library sets them.
 */
internal data class MessageBridge(val values: Map<String, String?>) : Payload {
    override val type = "messageBridge"
    override fun toMap() = values
}

/**
 * Like MessageBridge, this payload and the next two pass their values through unchanged under
 * their own type.
 */
internal data class WebViewWrapper(val values: Map<String, String?>) : Payload {
    override val type = "webViewWrapper"
    override fun toMap() = values
}

internal data class BridgeMessage(val values: Map<String, String?>) : Payload {
    override val type = "bridgeMessage"
    override fun toMap() = values
}

internal data class MessageQueueControllerPayload(val values: Map<String, String?>) : Payload {
    override val type = "messageQueueController"
    override fun toMap() = values
}
