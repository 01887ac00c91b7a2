/*
 * Redirects at once, with no sign-in or consent step and no check that client_id or redirect_uri
 * is registered, unlike an OpenID Connect provider; codes never expire until redeemed, and the
 * id_token carries no signature.
 */
package com.selviren.mobile.stubs.idp

import com.google.gson.Gson
import java.net.InetAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Stand-in for the sign-in service (identity provider), used by tests and the README example.
 * It listens on loopback at a port chosen at run time and serves the openid-configuration, the
 * authorize endpoint (redirects to redirect_uri with a fresh code and the request's state) and the
 * token endpoint (checks the code, the PKCE S256 code_verifier, client_id and redirect_uri, then
 * answers tokens whose unsigned id_token carries aud, iss, nonce and exp).
 */
class IdentityProviderStub(val issuer: String = ISSUER) {

    private class Grant(
        val clientId: String?,
        val redirectUri: String?,
        val nonce: String?,
        val codeChallenge: String?,
        val scope: String?,
    )

    private val gson = Gson()
    private val random = SecureRandom()
    private val grants = ConcurrentHashMap<String, Grant>()
    private val server: MockWebServer = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl?.encodedPath) {
                CONFIG_PATH -> json(200, configuration())
                AUTHORIZE_PATH -> authorize(request)
                TOKEN_PATH -> token(request)
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    /** URL of the openid-configuration document, to hand to the SDK's config as the identity provider endpoint. */
    val openIdConfigUrl: String get() = server.url(CONFIG_PATH).toString()

    fun start() = server.start(InetAddress.getLoopbackAddress(), 0)

    fun shutdown() = server.shutdown()

    /** Plays the browser: opens the authorization URL the SDK built and returns the redirect it is sent to. */
    fun followAuthorization(authorizationUrl: String): String? {
        val client = OkHttpClient.Builder().followRedirects(false).build()
        return client.newCall(Request.Builder().url(authorizationUrl).build()).execute().use { it.header("Location") }
    }

    /**
     * Omits jwks_uri and the other fields that OpenID Connect Discovery requires.
     */
    private fun configuration(): Map<String, Any?> = mapOf(
        "issuer" to issuer,
        "authorization_endpoint" to server.url(AUTHORIZE_PATH).toString(),
        "token_endpoint" to server.url(TOKEN_PATH).toString(),
    )

    private fun authorize(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val redirectUri = url.queryParameter("redirect_uri")
            ?: return error("invalid_request", "Missing redirect_uri.")
        val code = randomString()
        grants[code] = Grant(
            url.queryParameter("client_id"),
            redirectUri,
            url.queryParameter("nonce"),
            url.queryParameter("code_challenge"),
            url.queryParameter("scope"),
        )
        var location = redirectUri + (if ('?' in redirectUri) "&" else "?") + "code=" + encode(code)
        url.queryParameter("state")?.let { location += "&state=" + encode(it) }
        return MockResponse().setResponseCode(302).setHeader("Location", location)
    }

    private fun token(request: RecordedRequest): MockResponse {
        val form = request.body.readUtf8().split('&').filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split('=', limit = 2) + "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        // Refresh tokens are never stored and only authorization_code is accepted, so the
        // refresh_token issued below cannot be redeemed.
        if (form["grant_type"] != "authorization_code") return error("unsupported_grant_type", "Only authorization_code is supported.")
        val grant = form["code"]?.let { grants.remove(it) } ?: return error("invalid_grant", "Unknown or used code.")
        val verifier = form["code_verifier"] ?: return error("invalid_grant", "Missing code_verifier.")
        val challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
        if (challenge != grant.codeChallenge) return error("invalid_grant", "code_verifier does not match code_challenge.")
        if (form["client_id"] != grant.clientId) return error("invalid_grant", "client_id does not match the authorization request.")
        if (form["redirect_uri"] != grant.redirectUri) return error("invalid_grant", "redirect_uri does not match the authorization request.")

        val now = System.currentTimeMillis() / 1000
        // No sub claim, though OpenID Connect requires it in every ID token.
        val claims = mapOf(
            "iss" to issuer,
            "aud" to grant.clientId,
            "nonce" to grant.nonce,
            "iat" to now,
            "auth_time" to now,
            "exp" to now + EXPIRES_IN,
        )
        val idToken = listOf(mapOf("alg" to "none", "typ" to "JWT"), claims)
            .joinToString(".", postfix = ".") { base64Url(gson.toJson(it).toByteArray()) }
        return json(200, mapOf(
            "access_token" to randomString(),
            "id_token" to idToken,
            "refresh_token" to randomString(),
            "token_type" to "Bearer",
            "expires_in" to EXPIRES_IN,
            "scope" to grant.scope,
        ))
    }

    private fun error(error: String, description: String) =
        json(400, mapOf("error" to error, "error_description" to description))

    private fun json(code: Int, body: Map<String, Any?>) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun randomString() = base64Url(ByteArray(32).also { random.nextBytes(it) })

    private fun base64Url(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    companion object {
        /** One of the issuers the SDK's SignInManager accepts. */
        const val ISSUER = "https://login.playground.selviren.com/eu/lp/idp"
        private const val CONFIG_PATH = "/eu/lp/idp/.well-known/openid-configuration"
        private const val AUTHORIZE_PATH = "/eu/lp/idp/authorize"
        private const val TOKEN_PATH = "/eu/lp/idp/token"
        private const val EXPIRES_IN = 3600L
    }
}
