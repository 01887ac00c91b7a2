package com.selviren.mobile.sdk.api.expressbutton

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Error reported to the event handler of the express button. contextId is the session id of the
 * button's analytics.
 */
class KlarnaExpressButtonError(
    name: String,
    message: String,
    isFatal: Boolean,
    contextId: String?
) : KlarnaMobileSDKError(name, message, isFatal, contextId)
