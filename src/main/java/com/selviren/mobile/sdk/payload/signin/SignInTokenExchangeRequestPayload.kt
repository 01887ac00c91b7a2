package com.selviren.mobile.sdk.payload.signin

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload

/**
 * An implementation of [Payload] for a sign-in token exchange request.
 * @param grantType The grant type
 * @param redirectUri The redirect Uri
 */
data class SignInTokenExchangeRequestPayload(
    val grantType: String?,
    val redirectUri: String?,
) : Payload {
    override val type = "signInTokenExchangeRequest"

    override fun toMap(): Map<String, String?> {
        // Both keys are always present; a null field maps to a null value rather than being
        // omitted.
        return mutableMapOf(
            "grantType" to grantType,
            "redirectUri" to redirectUri,
        )
    }

}
