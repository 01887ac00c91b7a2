/*
 * Describes one call to a merchant callback for analytics: the class's simple name and
 * ClassIdProvider id, plus the method name and an optional event name. toMap emits all four under
 * fixed keys and keeps null values.
 */
package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.core.util.ClassIdProvider

internal class MerchantCallbackMethodPayload private constructor(
    private val className: String?,
    private val instanceId: String?,
    private val method: String?,
    private val eventName: String?
) : Payload {

    override val type = "merchantCallbackMethod"

    /**
     * These reuse the className and instanceId keys of the instance payload, so entries from both
     * can be matched by class.
     */
    override fun toMap() = mutableMapOf(
        "className" to className,
        "instanceId" to instanceId,
        "method" to method,
        "eventName" to eventName
    )

    companion object {
        // eventName defaults to null, and toMap keeps it as a null entry.
        fun <T : Any> create(classObject: Class<T>, method: String?, eventName: String? = null) =
            MerchantCallbackMethodPayload(
                classObject.simpleName,
                ClassIdProvider.getId(classObject),
                method,
                eventName
            )
    }
}
