package com.selviren.mobile.sdk.payload.signin

import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import com.selviren.mobile.sdk.core.analytics.event.payload.Payload

/**
 * An implementation of [Payload] for a sign-in token exchange response.
 * @param tokenType The token type of the [KlarnaSignInToken]
 * @param scope The scope of the [KlarnaSignInToken]
 * @param expiresIn The expiry of the [KlarnaSignInToken]
 */
data class SignInTokenExchangeResponsePayload(
    val tokenType: String?,
    val scope: String?,
    val expiresIn: String?,
) : Payload {
    override val type = "signInTokenExchangeResponse"

    override fun toMap(): Map<String, String?> {
        // Only these three token fields are copied into the map; nothing else from the token is
        // included.
        return mutableMapOf(
            "tokenType" to tokenType,
            "scope" to scope,
            "expiresIn" to expiresIn,
        )
    }

    companion object {
        /**
         * A null token gives a payload with all three fields null instead of failing.
         */
        fun fromToken(token: KlarnaSignInToken?): SignInTokenExchangeResponsePayload {
            return SignInTokenExchangeResponsePayload(
                tokenType = token?.tokenType,
                scope = token?.scope,
                expiresIn = token?.expiresIn,
            )
        }
    }
}
