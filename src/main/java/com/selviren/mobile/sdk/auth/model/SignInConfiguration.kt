/*
 * Holds the authorization endpoint, token endpoint and issuer that GSON reads from JSON, each
 * nullable because a missing key leaves it null; getters expose the private fields.
 */
package com.selviren.mobile.sdk.auth.model

import com.google.gson.annotations.SerializedName

/**
 * GSON representation of the SignIn configuration
 */
internal data class SignInConfiguration(

    @SerializedName("authorization_endpoint")
    private val authorizationEndpoint: String?,

    @SerializedName("token_endpoint")
    private val tokenEndpoint: String?,

    @SerializedName("issuer")
    private val issuer: String?
) {
    fun getAuthorizationEndpoint() = authorizationEndpoint
    fun getIssuer() = issuer
    fun getTokenEndpoint() = tokenEndpoint
}
