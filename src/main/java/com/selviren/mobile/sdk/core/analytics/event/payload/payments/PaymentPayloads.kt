/*
 * Builds the payments analytics payloads: the host view's category, and a payments error flattened
 * to string values.
 */
package com.selviren.mobile.sdk.core.analytics.event.payload.payments

import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.keys.BridgeOperation

internal data class PaymentView(val category: String?) : Payload {
    override val type = "paymentView"
    override fun toMap() = mapOf("category" to category)

    companion object {
        // A null view gives a null category instead of failing.
        fun create(paymentView: PaymentViewAbstraction?) = PaymentView(paymentView?.category)
    }
}

internal data class PaymentsErrorPayload(
    val action: String?,
    val invalidFields: List<String>?,
    val hpp: Boolean?,
    val otherErrors: Boolean?
) : Payload {
    override val type = "paymentsError"
    /**
     * Lists are joined with commas, so email and phone give "email,phone". Booleans become "true"
     * or "false", and nulls stay null.
     */
    override fun toMap() = mapOf(
        "action" to action,
        "invalidFields" to invalidFields?.joinToString(","),
        "hpp" to hpp?.toString(),
        "otherErrors" to otherErrors?.toString()
    )

    companion object {
        // The operation is reported by its name, or as null when none is given.
        fun create(bridgeOperation: BridgeOperation?, invalidFields: List<String>?, hpp: Boolean?, otherErrors: Boolean?) =
            PaymentsErrorPayload(bridgeOperation?.name, invalidFields, hpp, otherErrors)
    }
}
