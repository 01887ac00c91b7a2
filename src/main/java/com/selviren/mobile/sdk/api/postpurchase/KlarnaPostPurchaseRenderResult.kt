/*
 * Pairs each render outcome with its lowercase string value.
 */
package com.selviren.mobile.sdk.api.postpurchase

/**
 * How a post-purchase render operation ended.
 */
enum class KlarnaPostPurchaseRenderResult(val value: String) {
    SUCCESS("success"),
    FAILURE("failure")
}
