package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.core.util.GsonHolder
import com.selviren.mobile.sdk.api.KlarnaProductEvent

internal data class MultiComponentEventSentPayload(
    val event: KlarnaProductEvent
) : Payload {

    override val type: String = "component"

    /**
     * The event's action is sent as title, and its params as a JSON string made by GsonHolder.
     */
    override fun toMap() = mutableMapOf(
        "title" to event.action,
        "params" to GsonHolder.toJson(event.params)
    )
}
