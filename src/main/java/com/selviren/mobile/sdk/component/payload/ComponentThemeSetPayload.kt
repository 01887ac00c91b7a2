/*
 * Reports the set theme as a "component" analytics payload, sent by its enum constant name.
 */
package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaTheme

internal data class ComponentThemeSetPayload(
    val theme: KlarnaTheme
) : Payload {
    override val type: String = "component"

    override fun toMap(): Map<String, String?> {
        // The theme is non-nullable, so the value is never null.
        return mutableMapOf(
            "theme" to theme.name
        )
    }
}
