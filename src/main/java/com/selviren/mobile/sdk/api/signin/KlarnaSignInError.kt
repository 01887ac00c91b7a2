/*
 * Defines the sign-in error type, which forwards every field unchanged to the KlarnaMobileSDKError
 * base, along with string constants for its name field and for keys of its params map.
 */
package com.selviren.mobile.sdk.api.signin

import com.selviren.mobile.sdk.KlarnaMobileSDKError

data class KlarnaSignInError(
    override val name: String,
    override val message: String,
    override val isFatal: Boolean,
    override val sessionId: String?,
    override val params: Map<String, Any> = emptyMap()
) : KlarnaMobileSDKError(name, message, isFatal, sessionId, params) {

    companion object {
        const val InvalidClientID = "KlarnaSignInErrorInvalidClientID"

        const val InvalidScope = "KlarnaSignInErrorInvalidScope"

        const val InvalidMarket = "KlarnaSignInErrorInvalidMarket"

        const val InvalidCustomTabsReturnUrl = "KlarnaSignInErrorInvalidCustomTabsReturnUrl"

        const val SignInFailed = "KlarnaSignInErrorSignInFailed"

        const val RenderButtonFailed = "KlarnaSignInErrorRenderButtonFailed"

        const val AlreadyInProgress = "KlarnaSignInErrorAlreadyInProgress"
    }

    /**
     * Keys under which error details can be stored in params, which defaults to an empty map when
     * none are given.
     */
    object ParamKey {
        const val Error: String = "error"

        const val ErrorDescription: String = "errorDescription"
    }
}
