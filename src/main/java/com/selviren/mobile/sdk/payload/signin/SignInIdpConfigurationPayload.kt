/*
 * Describes the identity provider configuration used for sign-in as analytics data. One factory
 * records only the configuration endpoint. The other also copies the authorization endpoint, token
 * endpoint and issuer from a configuration object. toMap writes all four values under fixed keys.
 */
package com.selviren.mobile.sdk.payload.signin

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.auth.model.SignInConfiguration

internal data class SignInIdpConfigurationPayload(
    val configurationEndpoint: String?,
    val authEndpoint: String?,
    val tokenEndpoint: String?,
    val issuer:String?
): Payload {

    override val type = "signInIdpConfiguration"

    override fun toMap(): MutableMap<String, String?> = mutableMapOf(
        "configurationEndpoint" to configurationEndpoint,
        "authEndpoint" to authEndpoint,
        "tokenEndpoint" to tokenEndpoint,
        "issuer" to issuer
    )

    companion object Factory {
        // Leaves the auth endpoint, token endpoint and issuer null, so those keys appear in the
        // map with null values.
        fun create(configurationEndpoint: String?): SignInIdpConfigurationPayload {
            return SignInIdpConfigurationPayload(
                configurationEndpoint = configurationEndpoint,
                authEndpoint = null,
                tokenEndpoint = null,
                issuer = null
            )
        }

        // A null configuration gives the same payload as the single-argument create.
        fun create(configurationEndpoint: String?, configuration: SignInConfiguration?): SignInIdpConfigurationPayload {
            val authEndpoint = configuration?.getAuthorizationEndpoint()
            val tokenEndpoint = configuration?.getTokenEndpoint()
            val issuer = configuration?.getIssuer()
            return SignInIdpConfigurationPayload(
                configurationEndpoint = configurationEndpoint,
                authEndpoint = authEndpoint,
                tokenEndpoint = tokenEndpoint,
                issuer = issuer
            )
        }
    }

}
