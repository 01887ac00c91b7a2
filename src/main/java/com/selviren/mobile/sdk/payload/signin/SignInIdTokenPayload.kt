/*
 * Condenses a sign-in ID token into analytics fields. The factory pulls the audience, issuer,
 * expiry and auth time from the token and turns each into a string, and toMap writes them under
 * matching keys. A null token yields fields that are all null.
 */
package com.selviren.mobile.sdk.payload.signin

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.auth.model.SignInIdToken

internal data class SignInIdTokenPayload(
    val audience: String?,
    val issuer: String?,
    val expiresIn: String?,
    val authTime: String?
): Payload {

    override val type = "signInIdToken"

    override fun toMap(): MutableMap<String, String?> = mutableMapOf(
        "audience" to audience,
        "issuer" to issuer,
        "expiresIn" to expiresIn,
        "authTime" to authTime
    )

    companion object Factory {
        fun create(signInIdToken: SignInIdToken?): SignInIdTokenPayload {
            // Audiences are joined with commas and no spaces, so a list of "a" and "b" becomes
            // "a,b".
            val audience = signInIdToken?.getAudienceList()?.joinToString(",")
            val issuer = signInIdToken?.getIssuer()
            val expiresIn = signInIdToken?.getExpirationTime()?.toString()
            val authTime = signInIdToken?.getAuthTime()?.toString()
            return SignInIdTokenPayload(
                audience,
                issuer,
                expiresIn,
                authTime
            )
        }
    }
}
