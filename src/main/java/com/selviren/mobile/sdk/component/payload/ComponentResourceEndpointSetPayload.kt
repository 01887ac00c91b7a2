/*
 * Reports the set resource endpoint as a "component" analytics payload keyed "resourceEndpoint".
 */
package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint

internal data class ComponentResourceEndpointSetPayload(
    val resourceEndpoint: KlarnaResourceEndpoint
) : Payload {
    override val type: String = "component"

    override fun toMap(): Map<String, String?> {
        // The endpoint is non-nullable, so the value is always its constant name.
        return mutableMapOf(
            "resourceEndpoint" to resourceEndpoint.name
        )
    }
}
