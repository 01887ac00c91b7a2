package com.selviren.mobile.sdk

/**
 * Base of every error the SDK reports to a merchant's event handler.
 */
open class KlarnaMobileSDKError(
    open val name: String,
    open val message: String,
    open val isFatal: Boolean,
    open val sessionId: String?,
    open val params: Map<String, Any> = emptyMap()
)
