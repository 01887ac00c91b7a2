/*
 * Builds the analytics payload for a post-purchase render request. The factory wraps the three
 * request values, and toMap turns them into string entries, tagged with the render operation's
 * name under "action". A null locale or redirect URI stays in the map as a null value rather than
 * being dropped.
 */
package com.selviren.mobile.sdk.payload.postpurchase

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.postpurchase.PostPurchaseOperation

internal data class PostPurchaseRenderPayload(
    val operationToken: String,
    val locale: String?,
    val redirectUri: String?
): Payload {
    override val type: String = "postPurchase"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf(
            "action" to PostPurchaseOperation.PostPurchaseRenderOperation.name,
            "operationToken" to operationToken,
            "locale" to locale,
            "redirectUri" to redirectUri
        )
    }

    companion object Factory {
        fun create(
            operationToken: String,
            locale: String?,
            redirectUri: String?,
        ) = PostPurchaseRenderPayload(
            operationToken,
            locale,
            redirectUri
        )
    }
}
