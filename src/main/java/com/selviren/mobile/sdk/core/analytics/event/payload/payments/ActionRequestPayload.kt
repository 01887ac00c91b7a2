/*
 * Records the requested bridge operation under the type actionRequest, reporting the operation by
 * its name property.
 */
package com.selviren.mobile.sdk.core.analytics.event.payload.payments

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.keys.BridgeOperation

internal data class ActionRequestPayload(val action: String) : Payload {
    override val type = "actionRequest"
    override fun toMap() = mapOf("action" to action)

    companion object {
        fun create(bridgeOperation: BridgeOperation) = ActionRequestPayload(bridgeOperation.name)
    }
}
