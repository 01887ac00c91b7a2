/*
 * Holds the fixed strings that card-scan bridge requests are matched against: marker, endpoint
 * paths, query parameters, header and required scheme.
 */
package com.selviren.mobile.sdk.core.webview.bridge

internal object BridgeConstants {
    const val BRIDGE_NAME = "pgw-in-app-sdk-bridge"

    const val SCAN_CARD_PATH = "scanCardNoAndExpiration"
    const val CARD_SCANNING_ENABLED_PATH = "cardScanningEnabled"

    const val ID_PARAM = "id"
    const val HTTPS_SCHEME = "https"
    const val REFERER_HEADER = "Referer"
    const val ORIGIN_PARAM = "origin"
}
