/*
 * Declares the callbacks through which a payment view reports each operation's outcome. It also
 * declares the error type that adds the failing action and the rejected fields to the common SDK
 * error.
 */
package com.selviren.mobile.sdk.api.payments

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Receives the wrapper's response to each operation of a [KlarnaPaymentView], and its errors.
 */
interface KlarnaPaymentViewCallback {
    fun onInitialized(view: KlarnaPaymentView)
    fun onLoaded(view: KlarnaPaymentView)
    fun onLoadPaymentReview(view: KlarnaPaymentView, showForm: Boolean)
    /**
     * authToken and finalizeRequired are nullable, so an implementation must handle either one
     * being absent.
     */
    fun onAuthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?, finalizeRequired: Boolean?)
    fun onReauthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?)
    fun onFinalized(view: KlarnaPaymentView, approved: Boolean, authToken: String?)
    fun onErrorOccurred(view: KlarnaPaymentView, error: KlarnaPaymentViewError)
}

/**
 * An error the wrapper reported for an operation; invalidFields names the fields it rejected.
 */
class KlarnaPaymentViewError(
    name: String,
    message: String,
    isFatal: Boolean,
    sessionId: String?,
    val action: String?,
    val invalidFields: List<String>?
) : KlarnaMobileSDKError(name, message, isFatal, sessionId)
