/*
 * Reports the set return URL as a "component" analytics payload.
 */
package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload

internal data class ComponentReturnURLSetPayload(
    val returnURL: String?
) : Payload {
    override val type: String = "component"

    override fun toMap(): Map<String, String?> {
        // The key is spelled "returnUrl", unlike the property, and a null URL stays null.
        return mutableMapOf(
            "returnUrl" to returnURL
        )
    }
}
