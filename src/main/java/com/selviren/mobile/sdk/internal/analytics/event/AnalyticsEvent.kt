package com.selviren.mobile.sdk.internal.analytics.event

import android.view.ViewGroup
import android.webkit.WebView

import com.selviren.mobile.sdk.internal.Integration
import com.selviren.mobile.sdk.internal.analytics.event.payloads.BridgeMessage
import com.selviren.mobile.sdk.internal.analytics.event.payloads.ErrorPayload
import com.selviren.mobile.sdk.internal.analytics.event.payloads.MessageBridge
import com.selviren.mobile.sdk.internal.analytics.event.payloads.MessageItem
import com.selviren.mobile.sdk.internal.analytics.event.payloads.MessageQueueControllerPayload
import com.selviren.mobile.sdk.internal.analytics.event.payloads.Payload
import com.selviren.mobile.sdk.internal.analytics.event.payloads.SdkPayload
import com.selviren.mobile.sdk.internal.analytics.event.payloads.WebViewMessagePayload
import com.selviren.mobile.sdk.internal.analytics.event.payloads.WebViewPayload
import com.selviren.mobile.sdk.internal.analytics.event.payloads.WebViewWrapper
import com.selviren.mobile.sdk.internal.analytics.event.payloads.payment.PaymentView
import com.selviren.mobile.sdk.internal.analytics.event.payloads.payment.PaymentsErrorPayload
import com.selviren.mobile.sdk.internal.analytics.model.AnalyticsEventName
import com.selviren.mobile.sdk.analytics.EventLevel
import com.selviren.mobile.sdk.api.checkout.KlarnaCheckoutView
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.internal.component.SdkDispatchers
import com.selviren.mobile.sdk.core.communication.Communication
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeature
import com.selviren.mobile.sdk.core.webview.WebViewBridgeMessage
import com.selviren.mobile.sdk.core.webview.WebViewHolder
import com.selviren.mobile.sdk.keys.BridgeOperation
import com.selviren.mobile.sdk.internal.messaging.Message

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
    private val extraPayloads: MutableList<Payload>,
    private val extraParams: MutableMap<String, String>
) {

    /**
     * Each factory fixes the level up front, and the level decides later behaviour: error details
     * are kept only on Error builders.
     */
    companion object Factory {
        fun debug(name: String) = AnalyticsEventBuilder(name = name, level = EventLevel.Debug)
        fun info(name: String) = AnalyticsEventBuilder(name = name, level = EventLevel.Info)
        fun error(name: String) = AnalyticsEventBuilder(name = name, level = EventLevel.Error)
        /**
         * Always built at Error level, so the key and value passed here are never dropped by
         * addErrorDetail.
         */
        fun internalError(key: String?, value: String?) =
            AnalyticsEventBuilder(
                name = AnalyticsEventName.INTERNAL_ERROR.eventName,
                level = EventLevel.Error
            ).addErrorDetail(key = key, value = value)
    }

    /**
     * Translates an [AnalyticsEvent] to a map of String maps.
     */

    internal fun toPayloadMap(): Map<String, Map<String, String>> {
        val payloadMap = mutableMapOf<String, Map<String, String>>()
        // Base payloads go in first, so an extra payload whose payloadName() matches a base entry
        // replaces it.
        payloadMap.putAll(payloads.toPayloadMap())
        extraPayloads.forEach { payload ->
            payloadMap[payload.payloadName()] = payload.payloadMap()
        }
        // The "extraParams" entry is only present when at least one param was added. It is copied,
        // so later edits to extraParams do not reach the returned map.
        if (extraParams.isNotEmpty()) payloadMap["extraParams"] = extraParams.toMutableMap()
        return payloadMap
    }

    class AnalyticsEventBuilder internal constructor(
        val name: String,
        val level: EventLevel
    ) {
        /**
         * Actions are queued and run only in build(), in the order they were added. For setters
         * that target the same slot, the last one queued wins.
         */
        private val actions: MutableList<suspend AnalyticsEvent.() -> Unit> =
            mutableListOf()

        private fun addAction(action: suspend AnalyticsEvent.() -> Unit) {
            actions.add(action)
        }

        /**
         * Every call to build() makes a fresh event and runs all queued actions again, so one
         * builder can produce several events.
         */
        suspend fun build(
            component: Component?
        ): AnalyticsEvent = withContext(SdkDispatchers.Default) {
            AnalyticsEvent(
                name = name,
                level = level,
                payloads = AnalyticsEventPayloads(
                    component = component,
                    eventName = name,
                    eventLevel = level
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
                // On Debug or Info builders this action does nothing, and the error payload stays
                // unset.
                if (level == EventLevel.Error) {
                    payloads.setErrorPayload(value = ErrorPayload.create(name = key, details = value))
                }
            }
        }

        /**
         * This will store the message in the metadata payload.
         */
        fun addMessage(message: String?) = apply {
            addAction {
                payloads.metadata.setMessage(message = message)
            }
        }

        /**
         * Queues the bridge payloads even when message is null. It also adds the inner
         * WebViewMessage when one exists, and returns the builder in both cases.
         */
        fun addBridgeMessage(message: WebViewBridgeMessage?) = addAction {
            payloads.setMessageBridge(value = MessageBridge.create(message = message))
            payloads.setBridgeMessage(value = BridgeMessage.create(message = message))
        }.let { message?.message?.let { webViewMessage -> addWebViewMessage(message = webViewMessage) } ?: this }

        fun addWebViewMessage(message: WebViewMessage?) = apply {
            addAction {
                payloads.setWebViewMessage(value = WebViewMessagePayload.create(message = message))
            }
        }

        fun addApiFeatures(integration: Integration?, apiFeatures: Collection<ApiFeature>?) = apply {
            addAction {
                payloads.setSdk(value = SdkPayload.create(integration = integration, apiFeatures = apiFeatures))
            }
        }

        fun addWebView(webView: WebView?) = apply {
            addAction {
                // coroutineScope waits for the IO child, so the WebView payload is set before the
                // next queued action runs and before build() returns.
                coroutineScope {
                    launch(SdkDispatchers.IO) {
                        payloads.setWebView(value = WebViewPayload.create(webView = webView))
                    }
                }
            }
        }

        /**
         * Sets the message bridge too, so this and addBridgeMessage overwrite each other's bridge
         * in call order.
         */
        fun addWebViewHolder(webViewHolder: WebViewHolder?) = addAction {
            payloads.setMessageBridge(value = MessageBridge.create(webViewHolder = webViewHolder))
            payloads.setWebViewWrapper(value = WebViewWrapper.create(webViewHolder = webViewHolder))
        }.let { webViewHolder?.webView?.let { webView -> addWebView(webView = webView) } ?: this }

        fun addCommunication(message: Message?) = apply {
            addAction {
                payloads.setMessage(value = MessageItem.create(message = message))
            }
        }

        fun addCommunication(communication: Communication?) = apply {
            addAction {
                payloads.setMessageQueueControllerPayload(value = MessageQueueControllerPayload.create(communication = communication))
            }
        }

        /**
         * A non-null view that is not a PaymentViewAbstraction is ignored entirely. A null view
         * still queues a payment-view payload built from null.
         */
        fun addPaymentView(paymentView: ViewGroup?) = if (paymentView == null ||
            paymentView is PaymentViewAbstraction
        ) {
            addAction {
                payloads.setPaymentView(value = PaymentView.create(paymentView = paymentView as PaymentViewAbstraction?))
            }
            (paymentView as PaymentViewAbstraction?)?.paymentView()?.paymentSDKController?.webView
                ?.let { webView -> addWebView(webView = webView) } ?: this
        } else this

        fun addPayloadItem(payloadItem: PaymentsErrorPayload?) = apply {
            addAction {
                payloads.setPaymentsErrorPayload(value = payloadItem)
            }
        }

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

        /**
         * Queues a no-op action. Only the checkout controller's WebView, if any, adds data.
         */
        fun addCheckoutView(checkoutView: KlarnaCheckoutView?) = addAction {
            // We do not expose a checkoutView payload.
        }.let {
            checkoutView?.checkoutController?.webView?.let { webView -> addWebView(webView = webView) } ?: this
        }

        fun addExtraPair(extraPair: Pair<String, String>) = apply {
            addAction {
                // Replaces any earlier value stored under the same key.
                extraPair.second?.also { value -> extraParams.put(extraPair.first, value) }
            }
        }

        fun addExtras(extras: Map<String, String>) = apply {
            addAction {
                // Existing keys are overwritten by the values in extras.
                extraParams.putAll(extras)
            }
        }

        fun addPayload(payload: Payload) = apply {
            addAction {
                // Deduplicates by runtime class: the first payload of a class is kept and later
                // ones of that class are dropped.
                val hasItemName = extraPayloads.any { it.javaClass == payload.javaClass }
                if (!hasItemName) extraPayloads.add(payload)
            }
        }

        /**
         * Each item goes through addPayload, so duplicates within this list are dropped as well.
         */
        fun addPayloads(payloads: List<Payload>) = apply { payloads.forEach(::addPayload) }
    }
}
