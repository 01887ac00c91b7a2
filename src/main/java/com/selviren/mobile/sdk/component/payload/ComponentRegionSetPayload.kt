/*
 * Reports the set region as a "component" analytics payload, sent by its enum constant name.
 */
package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaRegion

internal data class ComponentRegionSetPayload(
    val region: KlarnaRegion?
) : Payload {
    override val type: String = "component"

    override fun toMap(): Map<String, String?> {
        // A null region maps to a null value under "region".
        return mutableMapOf(
            "region" to region?.name
        )
    }
}
