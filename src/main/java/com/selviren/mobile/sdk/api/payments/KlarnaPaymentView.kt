/*
 * A public payments view that turns each API call into a message for the payments wrapper and
 * hands it to its PaymentViewController. All the operation methods go through send, which builds
 * the params map and the message. Responses come back through callbacks registered on the
 * controller. The setters store their value and log each change through the controller's
 * analytics, and returnURL is also checked by the controller before it is kept.
 */
package com.selviren.mobile.sdk.api.payments

import android.content.Context
import android.util.AttributeSet
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.component.KlarnaSingleComponent
import com.selviren.mobile.sdk.api.component.logSetEnvironment
import com.selviren.mobile.sdk.api.component.logSetEventHandler
import com.selviren.mobile.sdk.api.component.logSetRegion
import com.selviren.mobile.sdk.api.component.logSetResourceEndpoint
import com.selviren.mobile.sdk.api.component.logSetReturnURL
import com.selviren.mobile.sdk.api.component.logSetTheme
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.log.LogSource
import com.selviren.mobile.sdk.core.log.LoggingConfig
import com.selviren.mobile.sdk.keys.BridgeOperation
import com.selviren.mobile.sdk.keys.DataKeys
import com.selviren.mobile.sdk.payments.controller.PaymentViewController

/**
 * Hosts the payments wrapper for one payment method category. Each operation is sent to the
 * wrapper, and its response reaches the registered [KlarnaPaymentViewCallback]s.
 */
class KlarnaPaymentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PaymentViewAbstraction(context, attrs, defStyleAttr), KlarnaSingleComponent {

    constructor(context: Context, category: String?, callback: KlarnaPaymentViewCallback?) : this(context) {
        // These run after the primary constructor, so the controller already exists when the
        // callback is registered.
        this.category = category
        callback?.let { registerPaymentViewCallback(it) }
    }

    override var category: String? = null

    internal val callbacks: MutableSet<KlarnaPaymentViewCallback> = mutableSetOf()

    /**
     * Created with this view during construction, before any setter or operation can use it.
     */
    internal val paymentSDKController: PaymentViewController = PaymentViewController(this)

    final override val products: Set<KlarnaProduct> = KlarnaProduct.KLARNA_PAYMENTS.toSet()

    override var eventHandler: KlarnaEventHandler? = null
        set(value) {
            field = value
            logSetEventHandler(value, paymentSDKController)
        }

    override var environment: KlarnaEnvironment? = KlarnaEnvironment.default
        set(value) {
            field = value
            logSetEnvironment(value, paymentSDKController)
        }

    /**
     * Defaults to KlarnaRegion.default, which is EU.
     */
    override var region: KlarnaRegion? = KlarnaRegion.default
        set(value) {
            field = value
            logSetRegion(value, paymentSDKController)
        }

    override var theme: KlarnaTheme = KlarnaTheme.default
        set(value) {
            field = value
            logSetTheme(value, paymentSDKController)
        }

    override var resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default
        set(value) {
            field = value
            logSetResourceEndpoint(value, paymentSDKController)
        }

    /**
     * Stored only when the controller accepts it.
     */
    override var returnURL: String? = null
        set(value) {
            logSetReturnURL(value, paymentSDKController)
            // Logging comes first, so a rejected URL is still recorded, and a rejected URL leaves
            // the earlier value in place. A null validation result counts as acceptance.
            if (value == null || paymentSDKController.validateReturnUrl(value) == null) {
                field = value
            }
        }

    override var loggingLevel: KlarnaLoggingLevel
        get() = LoggingConfig.getLevel()
        set(value) {
            // The level is stored in LoggingConfig, not in the view, and is tagged as a merchant
            // setting.
            LoggingConfig.setLevel(value, LogSource.MERCHANT)
        }

    override fun paymentView(): KlarnaPaymentView = this

    /**
     * Registration goes to the controller's addCallback, not to the callbacks set above.
     */
    fun registerPaymentViewCallback(callback: KlarnaPaymentViewCallback) = paymentSDKController.addCallback(callback)

    fun unregisterPaymentViewCallback(callback: KlarnaPaymentViewCallback) = paymentSDKController.removeCallback(callback)

    fun initialize(clientToken: String, returnUrl: String) {
        // This goes through the returnURL setter, so the URL is logged and validated; the params
        // still carry returnUrl exactly as given.
        returnURL = returnUrl
        send(BridgeOperation.Initialize, DataKeys.clientToken to clientToken, DataKeys.returnUrl to returnUrl)
    }

    /**
     * A null sessionData is left out of the params, so only the action and any category are sent.
     */
    fun load(sessionData: String? = null) = send(BridgeOperation.Load, DataKeys.sessionData to sessionData)

    fun loadPaymentReview() = send(BridgeOperation.LoadPaymentReview)

    fun authorize(autoFinalize: Boolean = true, sessionData: String? = null) =
        send(BridgeOperation.Authorize, DataKeys.autoFinalize to autoFinalize.toString(), DataKeys.sessionData to sessionData)

    fun reauthorize(sessionData: String? = null) = send(BridgeOperation.Reauthorize, DataKeys.sessionData to sessionData)

    fun finalize(sessionData: String? = null) = send(BridgeOperation.Finalize, DataKeys.sessionData to sessionData)

    /**
     * The operation's name travels as the message action and under "action" in its params, where
     * the controller reads which operation is pending. The view's category goes with each. Null
     * values are left out.
     */
    private fun send(operation: BridgeOperation, vararg values: Pair<String, String?>) {
        // For example, load("d") with category "c" puts "Load" under DataKeys.action, "c" under
        // DataKeys.category and "d" under DataKeys.sessionData.
        val params = mutableMapOf(DataKeys.action to operation.name)
        // Without a category, its key is left out entirely.
        category?.let { params[DataKeys.category] = it }
        // A later pair whose key is already set overwrites the earlier value.
        values.forEach { (key, value) -> value?.let { params[key] = it } }
        // Each message gets a fresh id from WebViewMessage.randomId.
        paymentSDKController.handleMessage(
            WebViewMessage(operation.name, CommonSDKController.NATIVE, WRAPPER, WebViewMessage.randomId(), params)
        )
    }

    private companion object {
        const val WRAPPER = "KlarnaPaymentsWrapper"
    }
}
