package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaTheme

internal data class ComponentThemeSetPayload(
    val theme: KlarnaTheme
) : Payload {
    override val payloadName: String = "component"

    /**
     * Theme is non-null, so the value is always the enum constant name.
     */
    override fun toParams(): Map<String, String?> {
        return mutableMapOf(
            "theme" to theme.name
        )
    }
}
