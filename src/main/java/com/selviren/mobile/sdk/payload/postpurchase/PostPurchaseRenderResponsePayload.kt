/*
 * Records the result of a post-purchase render as an analytics payload, with the same
 * "postPurchase" type as the render request payload.
 */
package com.selviren.mobile.sdk.payload.postpurchase

import com.selviren.mobile.sdk.api.postpurchase.KlarnaPostPurchaseRenderResult
import com.selviren.mobile.sdk.core.analytics.event.payload.Payload

internal data class PostPurchaseRenderResponsePayload(
    val renderResult: KlarnaPostPurchaseRenderResult?
): Payload {
    override val type: String = "postPurchase"

    override fun toMap(): MutableMap<String, String?> {
        // A null result gives a null entry under the key rather than leaving the key out.
        return mutableMapOf(
            "renderOperationResult" to renderResult?.value
        )
    }

    companion object Factory {
        fun create(renderResult: KlarnaPostPurchaseRenderResult?) = PostPurchaseRenderResponsePayload(renderResult)
    }
}
