/*
 * Builds the analytics payload for a sign-in redirect, tagged with the type "signInRedirect". Each
 * companion factory fills one case (the state, the error pair or the redirect URI) and sets the
 * other fields to null. toMap still emits all four keys, so unset values appear as null entries
 * rather than missing keys.
 */
package com.selviren.mobile.sdk.payload.signin

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload

/**
 * An implementation of [Payload] for a sign-in redirect.
 * @param state The state value
 * @param error The error
 * @param errorDescription The description of the error
 * @param redirectUri The redirect Uri
 */
data class SignInRedirectPayload(
    val state: String?,
    val error: String?,
    val errorDescription: String?,
    val redirectUri: String?,
) : Payload {
    override val type = "signInRedirect"

    /**
     * Keys match the property names, and every key is present even when its value is null.
     */
    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "state" to state,
            "error" to error,
            "errorDescription" to errorDescription,
            "redirectUri" to redirectUri,
        )
    }

    companion object {

        fun fromState(state: String?): SignInRedirectPayload {
            return SignInRedirectPayload(
                state = state,
                error = null,
                errorDescription = null,
                redirectUri = null,
            )
        }

        /**
         * The error and its description are set together, while state and redirectUri stay null,
         * so only the error keys carry values.
         */
        fun fromError(error: String?, errorDescription: String?): SignInRedirectPayload {
            return SignInRedirectPayload(
                state = null,
                error = error,
                errorDescription = errorDescription,
                redirectUri = null,
            )
        }

        fun fromRedirectUri(redirectUri: String?): SignInRedirectPayload {
            return SignInRedirectPayload(
                state = null,
                error = null,
                errorDescription = null,
                redirectUri = redirectUri,
            )
        }

    }

}
