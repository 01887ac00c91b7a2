package com.selviren.mobile.sdk.payload.expressbutton

import com.selviren.mobile.sdk.payload.Payload

/**
 * The payload carrying the URL of an express button.
 *
 * @param url the URL
 */
internal data class ExpressButtonLoadURLPayload(
    val url: String?
) : Payload {
    override val payloadName = "expressButtonUrl"

    /**
     * A null url is still sent under the "url" key, with a null value.
     */
    override fun toParams(): Map<String, String?> {
        return mutableMapOf(
            "url" to url
        )
    }
}
