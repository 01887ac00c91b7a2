/*
 * Collects analytics event data through a fluent builder and turns the finished event into nested
 * string maps. Factory functions create builders with a preset level. Each add method queues a
 * suspend action instead of writing at once, and build creates a fresh event on the SDK dispatcher
 * and runs the queued actions in the order they were added. Actions write into the event's base
 * payloads, its extra payload list or its extra parameters, and toPayloadMap flattens all three
 * into one map keyed by payload type.
 */
package com.selviren.mobile.sdk.internal.analytics.event

import android.view.ViewGroup
import android.webkit.WebView

import com.selviren.mobile.sdk.analytics.event.AnalyticsEventPayloads
import com.selviren.mobile.sdk.core.integration.Integration
import com.selviren.mobile.sdk.core.analytics.event.payload.ErrorPayload
import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.core.analytics.event.payload.SdkPayload
import com.selviren.mobile.sdk.core.analytics.event.payload.WebViewMessage as WebViewMessagePayload
import com.selviren.mobile.sdk.core.analytics.event.payload.WebView as WebViewPayload
import com.selviren.mobile.sdk.core.analytics.event.payload.Message as MessageItem
import com.selviren.mobile.sdk.core.analytics.event.payload.payments.PaymentView
import com.selviren.mobile.sdk.core.analytics.event.payload.payments.PaymentsErrorPayload
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent as AnalyticsEventType
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.EventLevel
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.di.SdkDispatchers
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeature
import com.selviren.mobile.sdk.keys.BridgeOperation
import com.selviren.mobile.sdk.message.Message

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Data class representing an analytics event. It consists of an [AnalyticsEventPayloads] object plus extra payloads and extra parameters.
 *
 * It exposes a [Factory] for the creation of levelled events and an [AnalyticsEventBuilder].
 */

internal data class AnalyticsEvent internal constructor(
    val name: String,
    val level: EventLevel,
    val payloads: AnalyticsEventPayloads,
    internal val extraPayloads: MutableList<Payload>,
    private val extraParams: MutableMap<String, String>
) {

    /**
     * The debug, info and error builders differ only in level, which matters because
     * addErrorDetail has an effect only at Error level.
     */
    companion object Factory {
        fun debug(name: String) = AnalyticsEventBuilder(name = name, level = EventLevel.Debug)
        fun info(name: String) = AnalyticsEventBuilder(name = name, level = EventLevel.Info)
        fun error(name: String) = AnalyticsEventBuilder(name = name, level = EventLevel.Error)
        /**
         * The builder is always at Error level under the internal-error event name, so the error
         * detail is always recorded.
         */
        fun internalError(key: String?, value: String?) =
            AnalyticsEventBuilder(
                name = AnalyticsEventType.INTERNAL_ERROR.type,
                level = EventLevel.Error
            ).addErrorDetail(key = key, value = value)

        /**
         * An Error event that carries its message as the error detail under its own name.
         */
        fun createMessage(name: String?, message: String?) =
            error(name ?: AnalyticsEventType.INTERNAL_ERROR.type).addErrorDetail(key = name, value = message)
    }

    /**
     * Translates an [AnalyticsEvent] to a map of String maps.
     */

    internal fun toPayloadMap(): Map<String, Map<String, String?>> {
        val payloadMap = mutableMapOf<String, Map<String, String?>>()
        // Base payloads go in first, so an extra payload whose type matches a base entry
        // replaces it.
        payloadMap.putAll(payloads.toPayloadMap())
        // Each extra payload is stored under its own type string, so two payload classes that
        // share a type string leave only the later one in the map.
        extraPayloads.forEach { payload ->
            payloadMap[payload.type] = payload.toMap()
        }
        // The key appears only when at least one extra param was set, and a copy is stored so
        // later changes to extraParams don't reach the returned map.
        if (extraParams.isNotEmpty()) payloadMap["extraParams"] = extraParams.toMutableMap()
        return payloadMap
    }

    /**
     * The builder keeps no event, only name, level and a queue of actions, so build can be called
     * more than once and each call yields a new event with all actions replayed.
     */
    class AnalyticsEventBuilder internal constructor(
        val name: String,
        val level: EventLevel
    ) {
        /**
         * Each action is a suspend lambda with AnalyticsEvent as receiver, so it can reach the
         * internal payload list and the private extraParams of the event being built.
         */
        private val actions: MutableList<suspend AnalyticsEvent.() -> Unit> =
            mutableListOf()

        private fun addAction(action: suspend AnalyticsEvent.() -> Unit) {
            actions.add(action)
        }

        /**
         * Returns only after every action has completed, including the coroutine launched by
         * addWebView, because that coroutineScope waits for its children.
         */
        suspend fun build(
            component: Component?
        ): AnalyticsEvent = withContext(SdkDispatchers.get()) {
            // Actions run in insertion order, so when two set the same field the last wins; e.g.
            // addMessage("a") then addMessage("b") leaves metadata.message as "b".
            AnalyticsEvent(
                name = name,
                level = level,
                payloads = AnalyticsEventPayloads(
                    component = component,
                    name = name,
                    level = level
                ),
                extraPayloads = mutableListOf(),
                extraParams = mutableMapOf()
            ).also { event ->
                actions.forEach { action ->
                    action(event)
                }
            }
        }

        fun addErrorDetail(key: String?, value: String?) = apply {
            addAction {
                // The check uses the builder's level, so info("x").addErrorDetail("k", "v") yields
                // no error payload.
                if (level == EventLevel.Error) {
                    payloads.errorPayload = ErrorPayload.create(name = key, details = value)
                }
            }
        }

        /**
         * This will store the message in the metadata payload.
         */
        fun addMessage(message: String?) = apply {
            addAction {
                payloads.metadata.message = message
            }
        }

        fun addWebViewMessage(message: WebViewMessage?) = apply {
            addAction {
                payloads.webViewMessage = WebViewMessagePayload.create(message = message)
            }
        }

        fun addApiFeatures(integration: Integration?, apiFeatures: Collection<ApiFeature>?) = apply {
            addAction {
                payloads.sdk = SdkPayload.create(integration = integration, apiFeatures = apiFeatures)
            }
        }

        fun addWebView(webView: WebView?) = apply {
            addAction {
                // coroutineScope suspends the action until the IO job finishes, so the web view
                // payload is set before build moves on to the next action.
                coroutineScope {
                    launch(SdkDispatchers.io()) {
                        payloads.webView = WebViewPayload.create(webView = webView)
                    }
                }
            }
        }

        fun addCommunication(message: Message?) = apply {
            addAction {
                payloads.message = MessageItem.create(message = message)
            }
        }

        /**
         * Only null or PaymentViewAbstraction views are recorded, and any other ViewGroup leaves
         * the builder unchanged. A null view still queues a payment view payload created from
         * null.
         */
        fun addPaymentView(paymentView: ViewGroup?) = if (paymentView == null ||
            paymentView is PaymentViewAbstraction
        ) {
            addAction {
                payloads.paymentView = PaymentView.create(paymentView = paymentView)
            }
            // When the view exposes a controller web view, that web view is also queued through
            // addWebView. Either branch returns this same builder.
            paymentView?.paymentView()?.paymentSDKController?.webView
                ?.let { webView -> addWebView(webView = webView) } ?: this
        } else this

        fun addPayloadItem(payloadItem: PaymentsErrorPayload?) = apply {
            addAction {
                payloads.paymentsErrorPayload = payloadItem
            }
        }

        /**
         * Goes through addPayloadItem, so a later field-validation or addPayloadItem call replaces
         * this paymentsErrorPayload.
         */
        fun addFieldValidation(
            bridgeOperation: BridgeOperation?,
            invalidFields: List<String>?,
            hpp: Boolean?,
            otherErrors: Boolean?
        ) =
            addPayloadItem(
                payloadItem = PaymentsErrorPayload.create(
                    bridgeOperation = bridgeOperation,
                    invalidFields = invalidFields,
                    hpp = hpp,
                    otherErrors = otherErrors
                )
            )

        /**
         * Converts the array to a list, and hpp and otherErrors stay null when omitted.
         */
        fun addInvalidFields(
            bridgeOperation: BridgeOperation?,
            invalidFields: Array<String>,
            hpp: Boolean? = null,
            otherErrors: Boolean? = null
        ) =
            addFieldValidation(
                bridgeOperation = bridgeOperation,
                invalidFields = invalidFields.toList(),
                hpp = hpp,
                otherErrors = otherErrors
            )

        fun addExtraPair(extraPair: Pair<String, String>) = apply {
            addAction {
                // Stores the pair as one entry, replacing any earlier value under the same key.
                extraPair.second?.also { value -> extraParams.put(extraPair.first, value) }
            }
        }

        /**
         * putAll overwrites matching keys, so order against addExtraPair decides the value; e.g.
         * addExtraPair("a" to "1") then addExtras(mapOf("a" to "2")) leaves "a" as "2".
         */
        fun addExtras(extras: Map<String, String>) = apply {
            addAction {
                extraParams.putAll(extras)
            }
        }

        fun addPayload(payload: Payload) = apply {
            addAction {
                // Duplicates are judged by runtime class, not by equality or type string, so the
                // first payload of each class is kept and later ones of that class are dropped.
                val hasPayloadOfSameClass = extraPayloads.any { it.javaClass == payload.javaClass }
                if (!hasPayloadOfSameClass) extraPayloads.add(payload)
            }
        }

        /**
         * Each payload queues its own action, so the class check runs at build time in list order.
         */
        fun addPayloads(payloads: List<Payload>) = apply { payloads.forEach(::addPayload) }
    }
}
