/*
 * Maps a message's params to a BridgeOperation; a missing action gives null without consulting
 * fromName.
 */
package com.selviren.mobile.sdk.core.communication

import com.selviren.mobile.sdk.keys.BridgeOperation
import com.selviren.mobile.sdk.message.action

/**
 * Reads which operation a payments message is about from the "action" value of its params.
 */
internal object BridgeOperationParser {
    fun parse(params: Map<String, String>): BridgeOperation? = params.action?.let { BridgeOperation.fromName(it) }
}
