/*
 * Turns the wrapper's response messages into calls on the merchant callbacks. canHandleMessage
 * accepts an action ending in Response whose params name a known operation. handleMessage then
 * marks that operation idle on the PaymentViewController, builds an error from the params if one
 * is present, and calls each registered callback once with either the error or the operation's
 * result. The callbacks live on the payment view and are reached through the weakly held
 * controller, so adding or removing them does nothing once that view is gone.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewError
import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.communication.BridgeOperationParser
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import com.selviren.mobile.sdk.keys.BridgeOperation
import com.selviren.mobile.sdk.message.action
import com.selviren.mobile.sdk.message.approved
import com.selviren.mobile.sdk.message.authorizationToken
import com.selviren.mobile.sdk.message.error
import com.selviren.mobile.sdk.message.finalizeRequired
import com.selviren.mobile.sdk.message.invalidFields
import com.selviren.mobile.sdk.message.isFatal
import com.selviren.mobile.sdk.message.message
import com.selviren.mobile.sdk.message.showForm
import com.selviren.mobile.sdk.payments.controller.ActionState
import com.selviren.mobile.sdk.payments.controller.PaymentViewController

/**
 * Takes the wrapper's responses ("<operation>Response", the operation under "action" in params):
 * the operation is no longer pending, and the payment view's callbacks get the response, or its
 * error. A fatal error makes the view unavailable.
 */
internal class PaymentsResponseDelegate(paymentViewController: PaymentViewController) : NativeFunctionsDelegate {

    /**
     * Held weakly, so every use has to allow for null once the controller is collected.
     */
    private val paymentViewController by PropertyDelegate(paymentViewController)

    /**
     * Read fresh on each access, so it always follows whichever payment view the controller holds
     * at that moment.
     */
    private val callbacks
        get() = paymentViewController?.paymentView?.paymentView()?.callbacks

    fun addCallback(callback: KlarnaPaymentViewCallback) {
        callbacks?.add(callback)
    }

    fun removeCallback(callback: KlarnaPaymentViewCallback) {
        callbacks?.remove(callback)
    }

    /**
     * Both conditions are needed, because the suffix alone does not say which operation answered.
     */
    override fun canHandleMessage(message: WebViewMessage) =
        message.action.endsWith("Response") && BridgeOperationParser.parse(message.params) != null

    override fun handleMessage(message: WebViewMessage, controller: CommonSDKController) {
        val paymentViewController = paymentViewController ?: return
        val operation = BridgeOperationParser.parse(message.params) ?: return
        // The operation is reset to IDLE before any view or callback check, so it stops being
        // pending even when no one is told.
        paymentViewController.updateActionState(operation, ActionState.IDLE)
        val view = paymentViewController.paymentView.paymentView() ?: return
        val params = message.params
        val callbacks = callbacks.orEmpty()
        // Having no callbacks is not treated as an error: an analytics event records it, and the
        // method goes on without calling anything.
        if (callbacks.isEmpty()) {
            AnalyticsLogger.logEvent(
                paymentViewController,
                AnalyticsLogger.createMessageEvent(paymentViewController, "merchantCallbackMissing", "No callback registered for the ${message.action}")
            )
        }
        // An error key in the params makes this a failure. Its message falls back to the key
        // itself, and the tag, action and invalid fields go with it.
        val error = params.error?.let {
            KlarnaPaymentViewError(it, params.message ?: it, params.isFatal, paymentViewController.analyticsManager.tag, params.action, params.invalidFields)
        }
        // Iterates over a copy, so a callback that adds or removes callbacks does not disturb this
        // loop. Each callback gets one call at most: the error takes precedence over the
        // operation, and an operation not listed gets no call.
        callbacks.toList().forEach { callback ->
            when {
                error != null -> callback.onErrorOccurred(view, error)
                operation == BridgeOperation.Initialize -> callback.onInitialized(view)
                operation == BridgeOperation.Load -> callback.onLoaded(view)
                // A missing showForm counts as false, as does a missing approved below; the token
                // and finalizeRequired pass through unchanged.
                operation == BridgeOperation.LoadPaymentReview -> callback.onLoadPaymentReview(view, params.showForm == true)
                operation == BridgeOperation.Authorize ->
                    callback.onAuthorized(view, params.approved == true, params.authorizationToken, params.finalizeRequired)
                operation == BridgeOperation.Reauthorize -> callback.onReauthorized(view, params.approved == true, params.authorizationToken)
                operation == BridgeOperation.Finalize -> callback.onFinalized(view, params.approved == true, params.authorizationToken)
            }
        }
        // Only a fatal error disables the view, and only after every callback has seen that error.
        if (error?.isFatal == true) {
            paymentViewController.setAvailable(false)
        }
    }
}
