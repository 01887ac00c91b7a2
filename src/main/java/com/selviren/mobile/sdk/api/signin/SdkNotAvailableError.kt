package com.selviren.mobile.sdk.api.signin

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Fatal error sent when a component could not build its controller.
 */
internal abstract class SdkNotAvailableError(sessionId: String?) :
    KlarnaMobileSDKError("SdkNotAvailable", "Selviren SDK is not available", true, sessionId)
