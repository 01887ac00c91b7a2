package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint

internal data class ComponentResourceEndpointSetPayload(
    val resourceEndpoint: KlarnaResourceEndpoint
) : Payload {
    override val payloadName: String = "component"

    /**
     * The endpoint is non-null here, so the value is always its constant name.
     */
    override fun toParams(): Map<String, String?> {
        return mutableMapOf(
            "resourceEndpoint" to resourceEndpoint.name
        )
    }
}
