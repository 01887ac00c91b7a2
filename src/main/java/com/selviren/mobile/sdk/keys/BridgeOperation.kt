/*
 * Lists the bridge operations and maps a name to one by comparing normalized forms of both
 * strings, returning null when nothing matches.
 */
package com.selviren.mobile.sdk.keys

import com.selviren.mobile.sdk.core.util.StringUtils

internal enum class BridgeOperation {
    Initialize,
    Load,
    LoadPaymentReview,
    Authorize,
    Reauthorize,
    Finalize;

    companion object {
        fun fromName(name: String): BridgeOperation? = values().firstOrNull {
            StringUtils.normalize(it.name) == StringUtils.normalize(name)
        }
    }
}
