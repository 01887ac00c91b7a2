package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.payload.Payload

internal data class ComponentReturnURLSetPayload(
    val returnURL: String?
) : Payload {
    override val payloadName: String = "component"

    /**
     * Key is returnUrl, not returnURL; a null URL stays null.
     */
    override fun toParams(): Map<String, String?> {
        return mutableMapOf(
            "returnUrl" to returnURL
        )
    }
}
