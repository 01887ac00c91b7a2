/*
 * Identifies a merchant callback object for analytics by its class's simple name and an id from
 * ClassIdProvider. The private constructor means instances come only from create, which reads both
 * values from the given Class.
 */
package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.core.util.ClassIdProvider

internal class MerchantCallbackInstancePayload private constructor(
    private val className: String?,
    private val instanceId: String?
) : Payload {

    override val type = "merchantCallbackInstance"

    override fun toMap() = mutableMapOf(
        "className" to className,
        "instanceId" to instanceId
    )

    companion object {
        fun <T : Any> create(classObject: Class<T>) =
            MerchantCallbackInstancePayload(classObject.simpleName, ClassIdProvider.getId(classObject))
    }
}
