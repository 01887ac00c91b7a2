package com.selviren.mobile.sdk.core.communication

/**
 * The bridge's answer to cardScanningEnabled: the request id and whether the scan screen can be used.
 */
internal data class CardScanEnabledMessage(val id: String?, val enabled: Boolean)
