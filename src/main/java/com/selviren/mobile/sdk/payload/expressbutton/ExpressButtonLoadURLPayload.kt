package com.selviren.mobile.sdk.payload.expressbutton

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload

/**
 * The payload carrying the URL of an express button.
 *
 * @param url the URL
 */
internal data class ExpressButtonLoadURLPayload(
    val url: String?
) : Payload {
    override val type = "expressButtonUrl"

    /**
     * A null url is still sent under the "url" key, with a null value.
     */
    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "url" to url
        )
    }
}
