/*
 * Runs an OpenID-style sign-in in three stages. It finds the identity provider's discovery
 * endpoint in the SDK configuration, or uses an environment default, then fetches and caches the
 * provider configuration. It then exchanges an authorization code for tokens at the provider's
 * token endpoint, and finally checks the ID token's claims. fetchIdpConfiguration has to succeed
 * first, because both the exchange and the validation read the issuer (and the exchange also reads
 * the token endpoint) from the cached configuration. Failures pass through reportError, which
 * writes a local log line and an analytics event. Callers then get a sign-in error through a
 * callback or a return value instead of an exception from the network or parsing steps.
 */
package com.selviren.mobile.sdk.signin

import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.signin.KlarnaSignInError
import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.core.messages.logging.createEntryFromEvent
import com.selviren.mobile.sdk.payload.signin.SignInIdTokenPayload
import com.selviren.mobile.sdk.payload.signin.SignInIdpConfigurationPayload
import com.selviren.mobile.sdk.payload.signin.SignInTokenExchangeRequestPayload
import com.selviren.mobile.sdk.payload.signin.SignInTokenExchangeResponsePayload
import com.selviren.mobile.sdk.signin2.OAuthConstants
import com.selviren.mobile.sdk.signin2.SignInParams
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.di.SdkDispatchers
import com.selviren.mobile.sdk.component.AnalyticsLogger.createMessageEvent
import com.selviren.mobile.sdk.component.AnalyticsLogger.logEvent
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.EndPointUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrls
import com.selviren.mobile.sdk.core.io.network.ErrorResponse
import com.selviren.mobile.sdk.auth.model.SignInConfiguration
import com.selviren.mobile.sdk.auth.model.SignInIdToken
import com.selviren.mobile.sdk.core.log.Logger.logError
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.util.GsonHolder
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import com.selviren.mobile.sdk.core.util.TimeProvider
import com.selviren.mobile.sdk.androidutils.decodeBase64String
import com.selviren.mobile.sdk.core.util.removeTrailing
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 *  A class to fetch sign in configuration and exchange authorization token with ID token
 */
internal class SignInManager(parentComponent: Component?) : Component {

    /**
     * Stored through PropertyDelegate, which starts with the constructor argument. The
     * environment, config, network and analytics accessors used below are not declared in this
     * class.
     */
    override var parentComponent: Component? by PropertyDelegate(parentComponent)

    /**
     * Created lazily, so the client is resolved on the first request rather than at construction.
     * NetworkManager.client(this) is used when networkManager is null or its client() returns
     * null.
     */
    private val httpClient: OkHttpClient by lazy {
        networkManager?.client() ?: NetworkManager.client(this@SignInManager)
    }

    // Resolve default IDP URL based on the environment
    private fun resolveDefaultIdpUrl(): String {
        // A missing component falls back to the default environment. Only PLAYGROUND and STAGING
        // get their own URL; every other environment takes the else branch. This value is used
        // only when getIdpEndpoint yields null.
        val environment = klarnaComponent?.environment ?: KlarnaEnvironment.default
        return when (environment) {
            KlarnaEnvironment.PLAYGROUND -> "https://login.playground.selviren.com/eu/lp/idp/.well-known/openid-configuration"
            KlarnaEnvironment.STAGING -> "https://login.nonprod.klarna.net/eu/lp/idp/.well-known/openid-configuration"
            else -> "https://login.selviren.com/eu/lp/idp/.well-known/openid-configuration"
        }
    }

    private val schemes = listOf("https")
    private val allowedHosts = listOf(
        "login.playground.selviren.com",
        "login.nonprod.klarna.net",
        "login.selviren.com",
        "app.selviren.com",
    )
    private val idpPaths = listOf("", "/eu/lp/idp", "/na/lp/idp", "/ap/lp/idp")
    /**
     * Built once per instance as the cross product of every scheme, host and path: 1 × 4 × 4 = 16
     * strings. The exchange checks the provider's issuer against this list by exact string match,
     * so an issuer on a host or path not listed here is rejected.
     */
    private val idpUrls = schemes.flatMap { scheme ->
        allowedHosts.flatMap { host ->
            idpPaths.map { path ->
                EndPointUrl(scheme, host, path).toUrlString()
            }
        }
    }

    // Get the IDP endpoint URL from the configuration file based on the environment, region, and resource endpoint.
    fun getIdpEndpoint(): String? {
        // A null component means default environment, region and resource endpoint. For DEMO the
        // method returns null without reporting anything, and fetchIdpConfiguration then falls
        // back to resolveDefaultIdpUrl.
        val environment = klarnaComponent?.environment ?: KlarnaEnvironment.default

        // Demo environment doesn't use the IDP configuration, so we can skip the endpoint reading.
        if (environment == KlarnaEnvironment.DEMO) return null // Continue without failing

        // These three values together select one entry among the configured identity-provider
        // URLs.
        val region = klarnaComponent?.region ?: KlarnaRegion.default
        val resourceEndpoint = klarnaComponent?.resourceEndpoint ?: KlarnaResourceEndpoint.default

        // Get IDP URLs from the config file
        val idpEndpoint =
            configManager?.config?.configuration?.apis?.findUrls(
                ConfigConstants.UrlNames.APIs.KlarnaSignInIdentityProvider
            )
                ?.urls?.findUrl(
                    resourceEndpoint.alternative,
                    environment.value,
                    region.value,
                )
                ?.endpoint

        // Null if any step of the chain fails: no config loaded, no entry under that API name, or
        // no URL for this resource endpoint, environment and region.
        val endpoint = idpEndpoint?.toUrlString()

        // Reported but not fatal. fetchIdpConfiguration still continues with the default URL for
        // the environment.
        if (endpoint == null) {
            reportError(
                ErrorKeys.signInReadIDPEndpointError,
                "Failed to read IDP endpoint from config file using resourceEndpoint: ${resourceEndpoint.name}, environment: ${environment.name}, region: ${region.value}"
            )
        }

        return endpoint
    }

    /**
     * Returns the same precomputed list on every call.
     */
    fun getIdpUrls(): List<String> = idpUrls

    /**
     * Shared cache. fetchIdpConfiguration writes it, and both the token exchange and the ID token
     * validation read the issuer from it.
     */
    private var idpConfiguration: SignInConfiguration? = null

    @Synchronized
    fun saveIdpConfiguration(idpConfiguration: SignInConfiguration?) {
        this.idpConfiguration = idpConfiguration
    }

    /**
     * Returns whatever the last save stored, which is null after a failed or in-progress fetch.
     */
    @Synchronized
    fun getIdpConfiguration(): SignInConfiguration? {
        return this.idpConfiguration
    }

    // Fetch the IDP configuration from the IDP endpoint
    suspend fun fetchIdpConfiguration(): SignInConfiguration? {
        // Cleared before fetching so that a failed fetch leaves null rather than a stale
        // configuration. A later exchange then fails on the missing issuer instead of using old
        // data.
        saveIdpConfiguration(null)

        // The blocking HTTP call runs on the IO dispatcher. The trailing `?: return null` leaves
        // before the save, since every failure path inside returns null.
        val response = withContext(SdkDispatchers.io()) {
            // Get the IDP endpoint URL from the configuration file. If it can't be read from there,
            // fall back to the default IDP endpoint of the environment.
            val idpEndpoint = getIdpEndpoint() ?: resolveDefaultIdpUrl()

            // The outer catch also covers url() rejecting a malformed endpoint string and
            // execute() throwing on connection failures.
            return@withContext try {
                logEvent(
                    this@SignInManager,
                    createEntryFromEvent(AnalyticsEvent.SIGN_IN_FETCHING_IDP_CONFIGURATION)
                        .addPayload(SignInIdpConfigurationPayload.create(idpEndpoint))
                )

                // Request
                val request = Request.Builder().get().url(idpEndpoint).build()
                // Response
                val httpResponse = httpClient.newCall(request).execute()
                // Content
                val content = httpResponse.body?.string()
                // isSuccessful already accepts any 2xx code, so the explicit 200 check decides. A
                // 204, for example, goes down the error path below.
                if (httpResponse.isSuccessful && httpResponse.code == 200) {
                    // Check if the content is null
                    if (content.isNullOrEmpty()) {
                        reportError(
                            ErrorKeys.signInFetchIDPConfigurationEmptyResponseError,
                            "Failed to fetch IDP configuration from endpoint. Error: Response body is null or empty. Response message: ${httpResponse.message}"
                        )
                        // Returning null here makes the whole fetch return null, leaving the cache
                        // cleared.
                        return@withContext null
                    }
                    // Deserialize the content using Gson
                    val idpResponse = try {
                        // A parse failure is reported and yields null. The "fetched" event below
                        // is still logged, and null is still returned.
                        GsonHolder.gson.fromJson(content, SignInConfiguration::class.java)
                    } catch (throwable: Throwable) {
                        reportError(
                            ErrorKeys.signInParseIDPConfigurationResponseError,
                            "Failed to fetch IDP configuration response. Error: Caught exception with message: ${throwable.message}"
                        )
                        null
                    }

                    // Logged whenever the status was 200 and the body non-empty, even if parsing
                    // produced null.
                    logEvent(
                        this@SignInManager,
                        createEntryFromEvent(AnalyticsEvent.SIGN_IN_FETCHED_IDP_CONFIGURATION)
                            .addPayload(
                                SignInIdpConfigurationPayload.create(
                                    idpEndpoint,
                                    idpResponse
                                )
                            )
                    )
                    // This value becomes the result of withContext and is cached after the block.
                    return@withContext idpResponse
                }
                // Deserialize the error message using Gson
                val errorResponse = try {
                    // The body may be null or not JSON. A failure here is only logged locally, and
                    // the description falls back to the HTTP status.
                    GsonHolder.gson.fromJson(content, ErrorResponse::class.java)
                } catch (throwable: Throwable) {
                    logError(
                        GsonHolder,
                        "Failed to deserialize object from string with Gson: ${throwable.message}"
                    )
                    null
                }
                // With no parsed description, a 404 response whose message is "Not Found" gives
                // "404 Not Found".
                val errorDescription =
                    errorResponse?.description ?: "${httpResponse.code} ${httpResponse.message}"
                reportError(
                    ErrorKeys.signInFetchIDPConfigurationResponseError,
                    "Failed to fetch IDP configuration from endpoint. Error: $errorDescription"
                )
                return@withContext null
            } catch (throwable: Throwable) {
                // Covers I/O and URL errors from the request itself. When the exception has no
                // message, the text "Unknown error" is used instead.
                reportError(
                    ErrorKeys.signInFetchIDPConfigurationExceptionError,
                    "Failed to fetch IDP configuration from endpoint $idpEndpoint. Error: Caught exception with message: ${throwable.message ?: "Unknown error"}"
                )
                return@withContext null
            }
        } ?: return null

        // Save the idp configuration to the memory
        saveIdpConfiguration(response)
        // Always non-null here, because the null case returned above.
        return response
    }

    // Create a helper function to generate sign-in errors quickly
    private fun createSignInError(description: String? = null): KlarnaSignInError {
        // Every failure gets the SignInFailed code. The default description is used unless a
        // caller supplies one, and the tag may be null when no analytics manager is reachable.
        return KlarnaSignInError(
            KlarnaSignInError.SignInFailed,
            description ?: "Sign-in failed.",
            true,
            analyticsManager?.tag
        )
    }

    // Exchange the authorization token with an ID token
    suspend fun exchangeAuthorizationToken(
        authCode: String,
        signInParams: SignInParams?,
        onSuccess: (KlarnaSignInToken) -> Unit,
        onError: (KlarnaSignInError) -> Unit,
    ) {
        // Read before the request event so the event carries the redirect URI even when it is
        // null. The null check comes later, after the issuer checks.
        val redirectUri = klarnaComponent?.returnURL
        logEvent(
            this,
            createEntryFromEvent(AnalyticsEvent.SIGN_IN_TOKEN_EXCHANGE_REQUEST)
                .addPayload(
                    SignInTokenExchangeRequestPayload(
                        OAuthConstants.AUTHORIZATION_CODE_GRANT,
                        redirectUri,
                    )
                )
        )

        // Precondition checks run in a fixed order: issuer present, issuer on the allowed list,
        // redirect URI, client ID, token endpoint, code verifier. The first one that fails reports
        // an error, calls onError and returns without any network request.
        val issuer = idpConfiguration?.getIssuer()
        if (issuer == null) {
            reportError(
                ErrorKeys.signInReadIssuerEndpointError,
                "Failed to exchange authorization token. Error: Couldn't get the issuer value from IDP."
            )
            onError(createSignInError())
            return
        }

        // A trailing '/' is not considered relevant to the issuer, so it is removed before the comparison
        val trimmedIssuer = removeTrailing(issuer, '/')

        // For example, an issuer ending in "/na/lp/idp/" is trimmed to end in "/na/lp/idp" and
        // matches if its host is one of the allowed hosts. Without the trim, the trailing slash
        // would make the exact match fail.
        val isIssuerValid = getIdpUrls().contains(trimmedIssuer)
        if (!isIssuerValid) {
            reportError(
                ErrorKeys.signInTokenExchangeIssuerValidationError,
                "Failed to exchange authorization token. Error: The issuer value in IDP configuration $trimmedIssuer did not match."
            )
            // This is the only precondition failure with a custom description; the others use the
            // default text.
            onError(createSignInError("Could not validate the issuer during configuration. You may need to update the SDK."))
            return
        }

        if (redirectUri == null) {
            reportError(
                ErrorKeys.signInTokenExchangeMissingRedirectUriError,
                "Failed to exchange authorization token. Error: Missing redirect URI value."
            )
            onError(createSignInError())
            return
        }

        // A null signInParams counts as a missing client ID, so signInParams is known to be
        // non-null after this check.
        val clientId = signInParams?.clientId
        if (clientId == null) {
            reportError(
                ErrorKeys.signInTokenExchangeMissingClientIdError,
                "Failed to exchange authorization token. Error: Missing client ID value."
            )
            onError(createSignInError())
            return
        }

        // Read from the cached configuration, so it is available only after a successful
        // fetchIdpConfiguration.
        val tokenEndpoint = idpConfiguration?.getTokenEndpoint()
        if (tokenEndpoint == null) {
            reportError(
                ErrorKeys.signInReadExchangeTokenEndpointError,
                "Failed to exchange authorization token. Error: Couldn't read the exchange token endpoint from configuration."
            )
            onError(createSignInError())
            return
        }

        // signInParams is smart-cast to non-null here because the client ID check above returned
        // when it was null.
        val codeVerifier = signInParams.codeVerifier
        if (codeVerifier == null) {
            reportError(
                ErrorKeys.signInTokenExchangeMissingCodeVerifierError,
                "Failed to exchange authorization token. Error: Missing code verifier value."
            )
            onError(createSignInError())
            return
        }

        // The blocking execute() runs on the IO dispatcher, where onError is invoked. onSuccess runs
        // afterwards on the caller's context, so an exception it throws never reaches onError.
        val token = withContext(SdkDispatchers.io()) {
            // Sends an OAuth authorization-code grant as a form-encoded POST, with the PKCE code
            // verifier that matches the challenge sent when the code was requested.
            try {
                // Request body builder
                val body = FormBody.Builder()
                    .add(OAuthConstants.CODE, authCode)
                    .add(OAuthConstants.CODE_VERIFIER, codeVerifier)
                    .add(OAuthConstants.REDIRECT_URI, redirectUri)
                    .add(OAuthConstants.CLIENT_ID, clientId)
                    .add(OAuthConstants.GRANT_TYPE, OAuthConstants.AUTHORIZATION_CODE_GRANT)
                    .build()

                // Token request with token endpoint
                val request = Request.Builder().post(body).url(tokenEndpoint).build()
                // Response
                val response = httpClient.newCall(request).execute()
                // Logged as soon as any response arrives, before the status check, so it fires for
                // error responses too.
                logEvent(
                    this@SignInManager,
                    createEntryFromEvent(AnalyticsEvent.SIGN_IN_TOKEN_EXCHANGE_RESPONSE)
                )

                val responseContent = response.body?.string()
                // The same rule as the configuration fetch applies: only status 200 is treated as
                // success.
                if (response.isSuccessful && response.code == 200) {
                    if (responseContent.isNullOrEmpty()) {
                        reportError(
                            ErrorKeys.signInTokenExchangeEmptyResponseError,
                            "Failed to exchange authorization token. Error: Response body is null or empty. Response message: ${response.message}"
                        )
                        onError(createSignInError())
                        // Null becomes the withContext result, so onSuccess is skipped after
                        // onError has run.
                        return@withContext null
                    }
                    try {
                        // Only deserializes. The ID token claims are not checked here; that is the
                        // separate validateTokenResponse call.
                        val tokenResponse: KlarnaSignInToken = GsonHolder.gson.fromJson(
                            responseContent,
                            KlarnaSignInToken::class.java
                        )
                        logEvent(
                            this@SignInManager,
                            createEntryFromEvent(AnalyticsEvent.SIGN_IN_TOKEN_EXCHANGE_SUCCESSFUL)
                                .addPayload(SignInTokenExchangeResponsePayload.fromToken(tokenResponse))
                        )
                        tokenResponse
                    } catch (throwable: Throwable) {
                        reportError(
                            ErrorKeys.signInTokenExchangeParseResponseError,
                            "Failed to exchange authorization token. Error: Caught exception while parsing the token response with message: ${throwable.message}."
                        )
                        onError(createSignInError())
                        null
                    }
                } else {
                    // Error bodies are parsed on a best-effort basis, and the status code and
                    // message are used when parsing fails.
                    val errorResponse = try {
                        GsonHolder.gson.fromJson(responseContent, ErrorResponse::class.java)
                    } catch (throwable: Throwable) {
                        logError(
                            GsonHolder,
                            "Failed to deserialize object from string with Gson: ${throwable.message}"
                        )
                        null
                    }
                    val errorDescription =
                        errorResponse?.description ?: "${response.code} ${response.message}"
                    reportError(
                        ErrorKeys.signInTokenExchangeResponseError,
                        "Failed to exchange authorization token. Error: $errorDescription. URL: $tokenEndpoint"
                    )
                    onError(createSignInError())
                    null
                }
            } catch (throwable: Throwable) {
                // Catches failures from url(), execute() and body reading. It reports the error,
                // calls onError and yields null.
                reportError(
                    ErrorKeys.signInTokenExchangeResponseExceptionError,
                    "Failed to exchange authorization token. Error: Caught exception with message: ${throwable.message ?: "Unknown error"}"
                )
                onError(createSignInError())
                null
            }
        }
        // Every path that produced null has already called onError, so onSuccess runs only for a
        // parsed token.
        token?.let(onSuccess)
    }

    // Validate the ID token
    fun validateTokenResponse(
        tokenResponse: KlarnaSignInToken,
        signInParams: SignInParams?,
    ): KlarnaSignInError? {
        // Parsing is kept separate from the claim checks. Any failure while extracting or decoding
        // the JWT is reported under the parse-error key and returns the default sign-in error.
        val idTokenParsed = try {
            // Check if JWT string if it is not null or empty
            val jwt = tokenResponse.idToken
            if (jwt.isNullOrBlank()) {
                throw Exception("JWT value was null or blank.")
            }

            // Check if it is a valid JWT
            val jwtParts = jwt.split('.')
            // A JWT has header, payload and signature segments separated by dots. "a.b.c" gives 3
            // parts and passes, while "a.b" gives 2 and throws.
            if (jwtParts.size != 3) throw Exception("Invalid JWT value. Should have 3 parts but had ${jwtParts.size}.")

            // Parse the ID token
            val payload = jwtParts[1].decodeBase64String()

            // Deserialize the payload using Gson
            payload?.let { GsonHolder.gson.fromJson(it, SignInIdToken::class.java) }
                ?: throw Exception("Invalid JWT value. Failed to decode the payload part.")
        } catch (throwable: Throwable) {
            reportError(
                ErrorKeys.signInTokenExchangeParseResponseError,
                "Failed to exchange authorization token. Error: Caught exception while parsing the token response with message: ${throwable.message}"
            )
            return createSignInError()
        }

        try {
            // Validate the ID token expiration date
            val currentTime = TimeProvider.currentTime()
            // Both the current time and the expiration come from helpers whose units must match
            // for this comparison.
            val expiration = idTokenParsed.getExpirationTime()
            // A missing expiration fails. An expiration equal to the current time also counts as
            // expired, because of <=.
            if (expiration == null || expiration <= currentTime) {
                reportError(
                    ErrorKeys.signInTokenExchangeExpiryDateValidationError,
                    "Token seems to be expired. Current time: $currentTime, token expiry: $expiration, token auth time: ${idTokenParsed.getAuthTime()}"
                )
                return createSignInError()
            }

            // Validate the ID token nonce
            val requestNonce = signInParams?.nonce
            // Compared with plain equality on nullable values, so a request nonce that exactly
            // matches the token's nonce passes, and two nulls also compare equal.
            val idTokenNonce = idTokenParsed.getNonce()
            if (requestNonce != idTokenNonce) {
                reportError(
                    ErrorKeys.signInTokenExchangeNonceValidationError,
                    "Failed to exchange authorization token. Error: Nonce value is different than expected. Request nonce: $requestNonce, response nonce: $idTokenNonce."
                )
                return createSignInError()
            }

            // Validate the ID token audience
            val clientId = signInParams?.clientId
            // The audience claim may arrive as a list or as a single string. Anything else,
            // including null, goes to the else branch and fails.
            when (val tokenAudience = idTokenParsed.getAudience()) {
                is List<*> -> {
                    // List elements are compared through toString. For example, audience ["abc",
                    // "def"] with client ID "abc" passes, while a null client ID never matches.
                    val audiencesAsString = tokenAudience.map { it.toString() }
                    if (!audiencesAsString.contains(clientId)) {
                        reportError(
                            ErrorKeys.signInTokenExchangeAudienceValidationError,
                            "Failed to exchange authorization token. Error: Audience value does not contain the client ID. Client ID: $clientId, audience: $tokenAudience."
                        )
                        return createSignInError()
                    }
                }

                is String -> {
                    // A null client ID never equals a string audience, so this check fails in that
                    // case.
                    if (tokenAudience != clientId) {
                        reportError(
                            ErrorKeys.signInTokenExchangeAudienceValidationError,
                            "Failed to exchange authorization token. Error: Audience value is not equal to the client ID. Client ID: $clientId, audience: $tokenAudience."
                        )
                        return createSignInError()
                    }
                }

                else -> {
                    reportError(
                        ErrorKeys.signInTokenExchangeAudienceResponseError,
                        "Failed to exchange authorization token. Error: Couldn't parse the audience value. Audience: $tokenAudience."
                    )
                    return createSignInError()
                }
            }

            // Validate the ID token issuer
            val tokenIssuer = idTokenParsed.getIssuer()
            // Unlike the exchange check, no trailing slash is removed here. The token's issuer
            // must match the cached configuration's issuer character for character.
            val idpIssuer = idpConfiguration?.getIssuer()
            if (idpIssuer == null || tokenIssuer == null || tokenIssuer != idpIssuer) {
                reportError(
                    ErrorKeys.signInTokenExchangeIssuerValidationError,
                    "Failed to exchange authorization token. Error: Issuer value is different than expected. Token issuer: $tokenIssuer, expected issuer: $idpIssuer."
                )
                return createSignInError()
            }

            // Reached only after every check above passes. The event carries both the raw token
            // details and the decoded claims.
            logEvent(
                this,
                createEntryFromEvent(AnalyticsEvent.SIGN_IN_TOKEN_EXCHANGE_VALIDATED)
                    .addPayload(SignInTokenExchangeResponsePayload.fromToken(tokenResponse))
                    .addPayload(SignInIdTokenPayload.create(idTokenParsed))
            )
        } catch (throwable: Throwable) {
            // Catches exceptions thrown by the claim getters or by the time provider during the
            // checks.
            reportError(
                ErrorKeys.signInTokenExchangeValidationExceptionError,
                "Failed to exchange authorization token. Error: Caught exception while validating the ID token with message: ${throwable.message}."
            )
            return createSignInError()
        }

        // Return null if no errors encountered
        return null
    }

    /**
     * Sends each error to two places with the same name and description: the local error log and
     * an analytics message event tied to this component.
     */
    private fun reportError(errorName: String, errorDescription: String) {
        logError(this, "$errorName: $errorDescription")
        logEvent(this, createMessageEvent(this, errorName, errorDescription))
    }
}
