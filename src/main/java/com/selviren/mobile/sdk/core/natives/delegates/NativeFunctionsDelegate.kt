/*
 * Defines how bridge messages reach native handlers: canHandleMessage says whether a message
 * belongs to this delegate, and handleMessage acts on it with the controller. The abstract base
 * answers false to every message and does nothing. Its many subclasses can therefore be registered
 * alongside working delegates without ever acting.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.communication.WebViewMessage

/**
 * Handles the bridge messages addressed to native code that it says it can handle.
 */
internal interface NativeFunctionsDelegate {
    /**
     * Takes the whole message, so a delegate can match on its action, its params or both;
     * PaymentsResponseDelegate checks both.
     */
    fun canHandleMessage(message: WebViewMessage): Boolean

    fun handleMessage(message: WebViewMessage, controller: CommonSDKController)
}

/**
 * Delegates of bridge features this SDK does not use: they are registered like the others and
 * handle no message.
 */
internal abstract class UnusedFeatureDelegate : NativeFunctionsDelegate {
    /**
     * Always false, and handleMessage of these subclasses does nothing even if it is called.
     */
    override fun canHandleMessage(message: WebViewMessage) = false

    override fun handleMessage(message: WebViewMessage, controller: CommonSDKController) = Unit
}

internal class ApiFeaturesDelegate : UnusedFeatureDelegate()
internal class ComponentStatusDelegate : UnusedFeatureDelegate()
internal class ExperimentsDelegate : UnusedFeatureDelegate()
internal class ExternalAppDelegate : UnusedFeatureDelegate()
internal class ExternalBrowserDelegate : UnusedFeatureDelegate()
internal class FocusScrollingDelegate : UnusedFeatureDelegate()
internal class HandshakeDelegate : UnusedFeatureDelegate()
internal class HttpRequestDelegate : UnusedFeatureDelegate()
internal class InternalBrowserDelegate : UnusedFeatureDelegate()
internal class SandboxInternalBrowserDelegate : UnusedFeatureDelegate()
internal class LoggingDelegate : UnusedFeatureDelegate()
internal class MerchantEventDelegate : UnusedFeatureDelegate()
internal class MerchantMessageDelegate(val receiver: String?) : UnusedFeatureDelegate()
internal class PersistenceDelegate : UnusedFeatureDelegate()
internal class SDKMovingFullscreenDelegate(val movesPaymentView: Boolean) : UnusedFeatureDelegate()
