/*
 * Reports one return URL, possibly null, under the type redirectUri; create only calls the
 * constructor.
 */
package com.selviren.mobile.sdk.core.analytics.event.payload

/**
 * The return URL a failed redirect-URI check was made for.
 */
internal data class RedirectUriPayload(val redirectUri: String?) : Payload {
    override val type = "redirectUri"

    override fun toMap() = mapOf("redirectUri" to redirectUri)

    companion object {
        fun create(redirectUri: String?) = RedirectUriPayload(redirectUri)
    }
}
