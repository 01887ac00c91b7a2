package com.selviren.mobile.sdk.core.communication

/**
 * The bridge's answer to scanCardNoAndExpiration: the scanned card, or cancelled.
 */
internal data class CardScanningMessage(
    var id: String?,
    val cancelled: Boolean?,
    val cardNumber: String?,
    val month: String?,
    val year: String?
)
