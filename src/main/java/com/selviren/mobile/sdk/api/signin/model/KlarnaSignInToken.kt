package com.selviren.mobile.sdk.api.signin.model

import com.google.gson.annotations.SerializedName

/**
 * The identity provider's token response, handed to the event handler when sign-in succeeds.
 */
data class KlarnaSignInToken(
    @SerializedName("access_token") val accessToken: String?,
    @SerializedName("id_token") val idToken: String?,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("token_type") val tokenType: String?,
    @SerializedName("expires_in") val expiresIn: String?,
    @SerializedName("scope") val scope: String?
)
