/*
 * Holds ID token claims read by GSON, keeping the audience claim untyped because it may arrive as
 * a single string or as a list; getAudienceList turns either form into a list of strings.
 */
package com.selviren.mobile.sdk.auth.model

import com.google.gson.annotations.SerializedName

/**
 * GSON representation of the SignIn ID token
 */
internal data class SignInIdToken(

    @SerializedName("auth_time")
    private val authTime: Long?,

    @SerializedName("aud")
    private val audience: Any?,

    @SerializedName("iss")
    private val issuer: String?,

    @SerializedName("nonce")
    private val nonce: String?,

    @SerializedName("exp")
    private val expirationTime: Long?
) {
    fun getAudienceList(): List<String>? {
        return try {
            val aud = audience
            when {
                // Elements are converted with toString, so a null element becomes the text "null"
                // rather than being dropped.
                aud is List<*> -> aud.map { it.toString() }
                aud is String -> listOf(aud)
                else -> null
            }
        } catch (e: Throwable) {
            null
        }
    }

    fun getAudience() = audience
    fun getAuthTime() = authTime
    fun getExpirationTime() = expirationTime
    fun getIssuer() = issuer
    fun getNonce() = nonce
}
