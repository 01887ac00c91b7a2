/*
 * Names the wrapper's three post-purchase steps: initialize, render an operation, and request
 * authorization.
 */
package com.selviren.mobile.sdk.postpurchase

/**
 * The operations of the post-purchase wrapper; a message's action is the constant's name.
 */
internal enum class PostPurchaseOperation {
    PostPurchaseInitialize,
    PostPurchaseRenderOperation,
    PostPurchaseAuthorizationRequest
}
