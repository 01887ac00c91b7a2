/*
 * Reports the set environment as a "component" analytics payload, sent by its enum constant name.
 */
package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaEnvironment

internal data class ComponentEnvironmentSetPayload(
    val environment: KlarnaEnvironment?
) : Payload {
    override val type: String = "component"

    override fun toMap(): Map<String, String?> {
        // A null environment keeps its key with a null value.
        return mutableMapOf(
            "environment" to environment?.name
        )
    }
}
