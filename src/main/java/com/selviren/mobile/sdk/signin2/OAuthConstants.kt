/*
 * Holds the parameter names and fixed values used for an OAuth authorization-code sign-in with
 * PKCE. These cover the authorization request keys, the returned code key, the token request keys
 * and grant type, and the keys of an error response, so request building and response parsing use
 * the same spellings.
 */
package com.selviren.mobile.sdk.signin2

object OAuthConstants {
    // Request params
    const val CLIENT_ID = "client_id"
    const val REDIRECT_URI = "redirect_uri"
    const val SCOPE = "scope"
    const val MARKET = "market"
    const val UI_LOCALES = "ui_locales"
    const val NONCE = "nonce"
    const val STATE = "state"
    const val RESPONSE_TYPE = "response_type"
    const val CODE_CHALLENGE_METHOD = "code_challenge_method"
    /**
     * This is the value sent under code_challenge_method, meaning the challenge is the SHA-256
     * hash of the code verifier, and the verifier itself is sent later under CODE_VERIFIER in the
     * token request.
     */
    const val S256_METHOD = "S256"
    const val CODE_CHALLENGE = "code_challenge"
    const val FUNNEL_ID = "funnel_id"
    const val PROMPT = "prompt"
    const val CONSENT = "consent"

    // Response params
    const val CODE = "code"

    // Token request params
    const val CODE_VERIFIER = "code_verifier"
    const val GRANT_TYPE = "grant_type"

    // Grant types
    const val AUTHORIZATION_CODE_GRANT = "authorization_code"

    // Error response params
    const val ERROR = "error"
    const val ERROR_DESCRIPTION = "error_description"
}
