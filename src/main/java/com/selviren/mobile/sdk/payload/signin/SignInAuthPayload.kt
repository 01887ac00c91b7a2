/*
 * Carries the sign-in authorization request parameters into analytics. toMap copies each of the
 * four nullable fields under a key of the same name and keeps nulls as entries.
 */
package com.selviren.mobile.sdk.payload.signin

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload

data class SignInAuthPayload(
    val redirectUri: String?,
    val state: String?,
    val responseType: String?,
    val challengeMethod: String?
): Payload {

    override val type = "signInAuth"

    override fun toMap(): MutableMap<String, String?> = mutableMapOf(
        "redirectUri" to redirectUri,
        "state" to state,
        "responseType" to responseType,
        "challengeMethod" to challengeMethod
    )

}
