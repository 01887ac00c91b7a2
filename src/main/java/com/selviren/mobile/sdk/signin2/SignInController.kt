/*
 * Runs a browser-based OAuth authorization-code sign-in with a PKCE S256 challenge and reports
 * every outcome to the owning component's event handler. The controller first validates the
 * session parameters. startSignIn fetches the identity-provider configuration, builds the
 * authorization URL and opens it in Custom Tabs. The activity result comes back through
 * onActivityResult into handleRedirect, which checks the redirect and hands the code to
 * startTokenExchange. A single state value moves Idle → Auth → TokenExchange → Idle, and every
 * failure path ends in failSignIn, which can reset it to Idle.
 */
package com.selviren.mobile.sdk.signin2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.integration.Integration
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.analytics.AnalyticsManager
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.core.messages.logging.createEntryFromEvent
import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.core.analytics.event.payload.RedirectUriPayload
import com.selviren.mobile.sdk.payload.signin.SignInPayload
import com.selviren.mobile.sdk.payload.signin.SignInRedirectPayload
import com.selviren.mobile.sdk.payload.signin.SignInTokenExchangeResponsePayload
import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.component.ChildComponent
import com.selviren.mobile.sdk.core.di.SdkDispatchers
import com.selviren.mobile.sdk.core.io.assets.controller.AssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.signin.SignInManager
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import com.selviren.mobile.sdk.core.util.StringUtils
import com.selviren.mobile.sdk.androidutils.encodeBase64Url
import com.selviren.mobile.sdk.androidutils.getQueryValue
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.signin.KlarnaSignInError
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeaturesManager
import com.selviren.mobile.sdk.core.natives.browser.SandboxBrowserController
import com.selviren.mobile.sdk.core.natives.delegates.ActivityResultFragment
import com.selviren.mobile.sdk.core.natives.experiments.ExperimentsManager
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.options.OptionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own coroutine scope and as the listener for the activity-result fragment, so browser
 * results arrive through the override callbacks below.
 */
internal class SignInController(klarnaComponent: KlarnaComponent, context: Context, integration: Integration) :
    ChildComponent, CoroutineScope, ActivityResultFragment.ActivityResultFragmentListener {

    override val klarnaComponent: KlarnaComponent? by PropertyDelegate(klarnaComponent)
    /**
     * Its tag is attached to every error and product event this class emits, so events from one
     * controller can be correlated.
     */
    override var analyticsManager =
        AnalyticsManager(this, AnalyticLogger.create(this))
    override val configManager = ConfigManager.getInstance(this)
    override var networkManager = NetworkManager(this)
    override val assetsController: AssetsController = AssetsController(this)
    override val debugManager = DebugManager(this)
    override val optionsController = OptionsController(integration)
    override val permissionsController = PermissionsController(this)
    override val experimentsManager = ExperimentsManager(this)
    override val apiFeaturesManager = ApiFeaturesManager(this)
    override val sandboxBrowserController = SandboxBrowserController(this, this)
    /**
     * Parent of every coroutine launched here, because coroutineContext adds it to every launch.
     */
    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = SdkDispatchers.main() + job
    /**
     * Read through a local copy inside startSignIn, so one value is used for both the Custom Tabs
     * check and the launch.
     */
    val context: Context? by PropertyDelegate(context)
    /**
     * Used here only for its validateReturnUrl check, which runs before the Custom Tabs
     * intent-filter check.
     */
    internal val returnUrlValidator =
        CommonSDKController(this)
    /**
     * Fetches the identity-provider configuration, exchanges the code for a token and validates
     * the token response.
     */
    private val authorizationService = SignInManager(this)

    /**
     * Flow position, Idle → Auth → TokenExchange → Idle. Only Idle lets startSignIn proceed, and
     * only Auth lets startTokenExchange proceed. Reads go through a synchronized getter. Its
     * session carries the parameters and code verifier between the steps.
     */
    @get:Synchronized internal var state: AuthState =
        AuthState.Idle

    /**
     * Sent as the prompt parameter only when DebugManager is enabled; otherwise
     * buildAuthorizationUrl always sends consent.
     */
    var prompt: String? = null

    /**
     * Result codes other than OK and CANCELED are ignored, leaving state unchanged.
     */
    override fun onActivityResult(resultCode: Int, intent: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> handleRedirect(intent?.data)
            Activity.RESULT_CANCELED -> cancelSignIn()
        }
    }

    override fun onActivityResultFailure(description: String?) {
        // Captured before failSignIn resets state to Idle, so the failure payload still describes
        // the session that failed.
        val signInParams = state.session
        failSignIn(
            KlarnaSignInError(
                KlarnaSignInError.SignInFailed,
                "Sign-in failed.",
                true,
                analyticsManager.tag
            ),
            resetState = true,
            signInParams = signInParams
        )
    }

    override fun onStartedActivityForResult() {
        // No op
    }

    private fun cancelSignIn() {
        // The session is read before postProductEvent resets state. The analytics payload is built
        // while state is still the in-flight value.
        val signInParams = state.session
        Logger.logInfo(this, "signInCancelled: Sign-in cancelled.")
        AnalyticsLogger.logEvent(this, createEntryFromEvent(AnalyticsEvent.SIGN_IN_USER_CANCELLED).addPayload(SignInPayload.fromConfig(signInParams, state)))
        // The cancellation goes to the handler as a product event, not an error, and the reset
        // returns state to Idle so a new sign-in can start.
        postProductEvent(
            event = KlarnaProductEvent(
                "KlarnaSignInUserCancelled",
                KlarnaProduct.KLARNA_SIGN_IN.toSet(),
                emptyMap(),
                analyticsManager.tag
            ),
            resetState = true
        )
    }

    internal fun getLocalizedContinueLabel(locale: String?): String? {
        // Returns null when no config is loaded or the key is absent; readLocalizationValue picks
        // the entry for the given locale.
        return configManager.config?.readTextObject("signinwithklarna.button.label.continue")?.readLocalizationValue(locale)
    }

    /**
     * Function to check if KlarnaCustomTabActivity is configured for given returnUrl
     *
     * @return An error if check failed
     */
    internal fun checkCustomTabsReturnUrl(returnUrl: String?): KlarnaSignInError? {
        // With no context the check is skipped and null (no error) is returned, so a missing
        // context does not block validation here.
        context?.let {
            val isBrowserConfigured = sandboxBrowserController.isRedirectUriConfigured(it, returnUrl)
            return if (!isBrowserConfigured) {
                KlarnaSignInError(
                    KlarnaSignInError.InvalidCustomTabsReturnUrl,
                    "KlarnaCustomTabActivity is not configured with intent-filter for returnURL.",
                    true,
                    analyticsManager.tag
                )
            } else {
                null
            }
        }
        return null
    }

    internal fun generateRandomString(): String {
        // Produces the PKCE code verifier from 32 bytes from SecureRandom, encoded as base64url so
        // it needs no escaping in the URL.
        return SecureRandom().generateSeed(32).encodeBase64Url()
    }

    internal fun validateSignInSession(signInSession: SignInParams): Boolean {
        // The started and validated events bracket the checks. A failing session logs only the
        // started event plus the failure.
        AnalyticsLogger.logEvent(this, createEntryFromEvent(AnalyticsEvent.SIGN_IN_VALIDATING_PARAMS).addPayload(SignInPayload.fromConfig(signInSession, state)))

        // Checks run in a fixed order and stop at the first failure. Each failing validator has
        // already reported the error with resetState false, so a caller only needs the boolean.
        if (!validateClientId(signInSession.clientId, signInSession)) return false
        if (!validateScope(signInSession.scope, signInSession)) return false
        if (!validateMarket(signInSession.market, signInSession)) return false
        if (!validateReturnUrl(signInSession.redirectUri, signInSession)) return false

        AnalyticsLogger.logEvent(this, createEntryFromEvent(AnalyticsEvent.SIGN_IN_VALIDATED_PARAMS).addPayload(SignInPayload.fromConfig(signInSession, state)))
        return true
    }

    internal fun validateReturnUrl(returnUrl: String?, signInParams: SignInParams?): Boolean {
        // A null returnUrl is validated as the empty string, so it fails here rather than in the
        // Custom Tabs check.
        val setupFailure = returnUrlValidator.validateReturnUrl(returnUrl.orEmpty())
        if (setupFailure != null) {
            val msg = setupFailure.message ?: "Invalid returnUrl value: $returnUrl"
            // A malformed URL is reported without resetting state, because validation happens
            // before any state change.
            failSignIn(
                KlarnaSignInError(
                    "InvalidReturnUrlError",
                    msg,
                    true,
                    analyticsManager.tag
                ),
                resetState = false,
                signInParams = signInParams
            )
            return false
        }

        // Second check, run only after the general URL check passes. It confirms the app declares
        // an intent filter that can receive this redirect from the browser.
        val invalidCustomTabsReturnUrlError: KlarnaSignInError? =
            checkCustomTabsReturnUrl(returnUrl)

        if (invalidCustomTabsReturnUrlError != null) {
            logAndReportFailure(
                name = ErrorKeys.signInInvalidCustomTabsReturnUrl,
                msg = invalidCustomTabsReturnUrlError.message,
                error = invalidCustomTabsReturnUrlError,
                signInParams = signInParams,
                resetState = false,
                payloads = *arrayOf(SignInPayload.create(signInParams?.clientId, signInParams?.scope, signInParams?.market, signInParams?.uiLocales, returnUrl, signInParams?.funnelId, state), RedirectUriPayload.create(returnUrl))
            )
            return false
        }
        return true
    }

    internal fun validateScope(scope: String?, signInParams: SignInParams?): Boolean {
        // Only null is rejected; an empty or blank scope passes this check.
        if (scope == null) {
            val error = KlarnaSignInError(
                KlarnaSignInError.InvalidScope,
                "Missing scope value.",
                true,
                analyticsManager.tag
            )
            logAndReportFailure(
                name = ErrorKeys.signInInvalidScopeError,
                msg = error.message,
                error = error,
                signInParams = signInParams,
                resetState = false,
                payloads = *arrayOf(
                    SignInPayload.create(signInParams?.clientId, scope, signInParams?.market, signInParams?.uiLocales, signInParams?.redirectUri, signInParams?.funnelId, state)
                )
            )
            return false
        }
        return true
    }

    internal fun validateClientId(clientId: String?, signInParams: SignInParams?): Boolean {
        // Only null is rejected; an empty client id passes and reaches the authorization URL as
        // is.
        if (clientId == null) {
            val error = KlarnaSignInError(
                KlarnaSignInError.InvalidClientID,
                "Missing Client ID value.",
                true,
                analyticsManager.tag
            )
            logAndReportFailure(
                name = ErrorKeys.signInInvalidClientIdError,
                msg = error.message,
                error = error,
                signInParams = signInParams,
                resetState = false,
                payloads = *arrayOf(
                    SignInPayload.create(clientId, signInParams?.scope, signInParams?.market, signInParams?.uiLocales, signInParams?.redirectUri, signInParams?.funnelId, state)
                )
            )
            return false
        }
        return true
    }

    internal fun validateMarket(market: String?, signInParams: SignInParams?): Boolean {
        // Only null is rejected, matching validateScope and validateClientId.
        if (market == null) {
            val error = KlarnaSignInError(
                KlarnaSignInError.InvalidMarket,
                "Missing market value.",
                true,
                analyticsManager.tag
            )
            logAndReportFailure(
                name = ErrorKeys.signInInvalidMarketError,
                msg = error.message,
                error = error,
                signInParams = signInParams,
                resetState = false,
                payloads = *arrayOf(
                    SignInPayload.create(signInParams?.clientId, signInParams?.scope, market, signInParams?.uiLocales, signInParams?.redirectUri, signInParams?.funnelId, state)
                )
            )
            return false
        }
        return true
    }

    @Throws(NoSuchAlgorithmException::class)
    internal fun computeCodeChallenge(codeVerifier: String): String {
        // Hashes the ASCII bytes of the verifier with SHA-256 and base64url-encodes the 32-byte
        // digest. This is the S256 challenge sent as code_challenge with method S256.
        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        return digest.digest(codeVerifier.toByteArray(Charsets.US_ASCII)).encodeBase64Url()
    }

    /**
     * Function to start sign in flow.
     *
     */
    internal fun startSignIn(signInSession: SignInParams) {
        // Rejects a second start while a flow is running. resetState is false, so the running flow
        // keeps its state and only the caller is told the attempt failed.
        if (state !is AuthState.Idle) {
            val msg = "Failed to initiate the authorization flow. " +
                "Error: Current state should be idle but it was ${state.stateName}."
            val error = KlarnaSignInError(
                KlarnaSignInError.AlreadyInProgress,
                "Sign-in flow is already in progress.",
                false,
                analyticsManager.tag
            )
            logAndReportFailure(
                name = ErrorKeys.signInAlreadyInProgressError,
                msg = msg,
                error = error,
                signInParams = signInSession,
                resetState = false,
                payloads = *arrayOf(
                    SignInPayload.fromConfig(signInSession, state)
                )
            )
            return
        }
        // State moves to Auth synchronously, before the coroutine starts, so a repeated call in
        // the same frame already sees a non-Idle state.
        state = AuthState.Auth(signInSession)

        launch {
            // Runs on the main dispatcher from coroutineContext. A null configuration resets to
            // Idle and ends the flow before any browser work.
            val configuration = authorizationService.fetchIdpConfiguration()

            if (configuration == null) {
                failSignIn(
                    KlarnaSignInError(
                        KlarnaSignInError.SignInFailed,
                        "Sign-in failed.",
                        true,
                        analyticsManager.tag
                    ),
                    resetState = true,
                    signInParams = signInSession
                )
                return@launch
            }

            // Custom Tabs checks, hashing and URL building run on the IO dispatcher. Failures
            // inside this block use logAndReportFailure's default resetState true, returning state
            // to Idle.
            withContext(SdkDispatchers.io()) {
                AnalyticsLogger.logEvent(this@SignInController, createEntryFromEvent(AnalyticsEvent.SIGN_IN_STARTING_AUTH)
                    .addPayload(SignInPayload.fromConfig(signInSession, state))
                )

                // Shadows the property with one snapshot, so the null check and the later
                // openCustomTabs call use the same value.
                val context = context

                if (context == null) {
                    val msg = "Failed to initiate the sign-in flow. Error: Context is missing."
                    val error = KlarnaSignInError(
                        KlarnaSignInError.SignInFailed,
                        "Sign-in failed.",
                        true,
                        analyticsManager.tag
                    )
                    logAndReportFailure(
                        name = ErrorKeys.signInMissingContextError,
                        msg = msg,
                        error = error,
                        signInParams = signInSession,
                        payloads = *arrayOf(
                            SignInPayload.fromConfig(signInSession, state)
                        )
                    )
                    return@withContext
                }

                // Without a Custom Tabs provider the browser step cannot run, so the flow fails
                // before a verifier is created.
                if (!sandboxBrowserController.isCustomTabsAvailable(context)) {
                    val msg = "Failed to initiate the sign-in flow. Error: Custom Tabs not found."
                    val error = KlarnaSignInError(
                        KlarnaSignInError.SignInFailed,
                        "Sign-in failed.",
                        true,
                        analyticsManager.tag
                    )
                    logAndReportFailure(
                        name = ErrorKeys.customTabsNotFoundError,
                        msg = msg,
                        error = error,
                        signInParams = signInSession,
                        payloads = *arrayOf(
                            SignInPayload.fromConfig(signInSession, state)
                        )
                    )
                    return@withContext
                }

                try {
                    val codeVerifier = generateRandomString()
                    // The verifier is stored on the session object held by state. The later token
                    // exchange receives that session through state.session.
                    state.session?.codeVerifier = codeVerifier
                    // computeCodeChallenge can throw NoSuchAlgorithmException, which the outer
                    // catch turns into an authorization-exception failure.
                    val codeChallenge: String = computeCodeChallenge(codeVerifier)
                    val authorizationEndpoint = configuration.getAuthorizationEndpoint()

                    if (authorizationEndpoint == null) {
                        val msg = "Failed to initiate the sign-in flow. " +
                            "Error: Failed to read authorization URL from the configuration."
                        val error = KlarnaSignInError(
                            KlarnaSignInError.SignInFailed,
                            "Sign-in failed.",
                            true,
                            analyticsManager.tag
                        )
                        logAndReportFailure(
                            name = ErrorKeys.signInReadAuthorizationEndpointError,
                            msg = msg,
                            error = error,
                            signInParams = signInSession,
                            payloads = *arrayOf(
                                SignInPayload.fromConfig(signInSession, state)
                            )
                        )
                        return@withContext
                    }

                    // Build errors are caught separately from the outer catch, so they are logged
                    // under their own error key with the endpoint in the message.
                    val uri: String = try {
                        buildAuthorizationUrl(
                            url = authorizationEndpoint,
                            signInSession = signInSession,
                            authorizationChallenge = codeChallenge
                        )
                    } catch (authUrlError: Throwable) {
                        val msg = "Failed to initiate the sign-in flow. Error: Failed to build " +
                            "the authorization URL. URL: $authorizationEndpoint. " +
                            "Error: ${authUrlError.message}"
                        val error = KlarnaSignInError(
                            KlarnaSignInError.SignInFailed,
                            "Sign-in failed.",
                            true,
                            analyticsManager.tag
                        )

                        logAndReportFailure(
                            name = ErrorKeys.signInBuildAuthorizationEndpointError,
                            msg = msg,
                            error = error,
                            signInParams = signInSession,
                            payloads = *arrayOf(
                                SignInPayload.fromConfig(signInSession, state)
                            )
                        )
                        return@withContext
                    }

                    // On success state stays Auth until the browser result reaches
                    // onActivityResult. On failure state is reset so sign-in can be retried.
                    val redirectSuccessful = sandboxBrowserController.openCustomTabs(context, uri)

                    if (!redirectSuccessful) {
                        failSignIn(
                            KlarnaSignInError(
                                KlarnaSignInError.SignInFailed,
                                "Sign-in failed.",
                                true,
                                analyticsManager.tag
                            ),
                            resetState = true,
                            signInParams = signInSession
                        )
                    } else {
                        AnalyticsLogger.logEvent(this@SignInController, createEntryFromEvent(AnalyticsEvent.SIGN_IN_STARTED_AUTH)
                            .addPayload(SignInPayload.fromConfig(signInSession, state))
                        )
                    }
                } catch (error: Throwable) {
                    val msg = "Failed to initiate the sign-in flow. Error: Caught exception " +
                        "with message: ${error.message}."
                    val signInError = KlarnaSignInError(
                        KlarnaSignInError.SignInFailed,
                        "Sign-in failed.",
                        true,
                        analyticsManager.tag
                    )
                    logAndReportFailure(
                        name = ErrorKeys.signInAuthorizationExceptionError,
                        msg = msg,
                        error = signInError,
                        signInParams = signInSession,
                        payloads = *arrayOf(
                            SignInPayload.fromConfig(signInSession, state)
                        )
                    )
                }
            }
        }
    }

    internal fun startTokenExchange(code: String) {
        // The session is captured before the state change so the failure callbacks report the
        // session the exchange began with.
        val signInParams = state.session
        AnalyticsLogger.logEvent(this, createEntryFromEvent(AnalyticsEvent.SIGN_IN_STARTING_TOKEN_EXCHANGE).addPayload(SignInPayload.fromConfig(signInParams, state)))

        // Accepts only Auth, the state left by startSignIn. A redirect after a reset, or a
        // duplicate redirect during an exchange, is rejected without touching state.
        if (state !is AuthState.Auth) {
            val msg = "Failed to initiate the exchange authorization token flow. " +
                "Error: Current state should be auth but it was ${state.stateName}."
            val signInError = KlarnaSignInError(
                KlarnaSignInError.AlreadyInProgress,
                "Sign-in flow is already in progress.",
                false,
                analyticsManager.tag
            )
            logAndReportFailure(
                name = ErrorKeys.signInAlreadyInProgressError,
                msg = msg,
                error = signInError,
                signInParams = signInParams,
                resetState = false,
                payloads = *arrayOf(
                    SignInPayload.fromConfig(signInParams, state)
                )
            )
            return
        }

        // Keeps the same session and its code verifier but marks the exchange as running, so a
        // second call fails the Auth check above.
        state = AuthState.TokenExchange(state.session)

        launch(SdkDispatchers.main()) {
            authorizationService.exchangeAuthorizationToken(
                authCode = code,
                signInParams = state.session,
                onSuccess = { response ->
                    val error = authorizationService.validateTokenResponse(response, state.session)
                    if (error != null) {
                        failSignIn(error, resetState = true, signInParams = signInParams)
                    } else {
                        AnalyticsLogger.logEvent(this@SignInController, createEntryFromEvent(AnalyticsEvent.SIGN_IN_LOGIN_SUCCESSFUL)
                            .addPayload(SignInPayload.fromConfig(signInParams, state))
                            .addPayload(SignInTokenExchangeResponsePayload.fromToken(response))
                        )

                        // The token response goes to the handler in the event map, and state
                        // resets to Idle, completing the flow.
                        postProductEvent(
                            event = KlarnaProductEvent(
                                "KlarnaSignInToken",
                                KlarnaProduct.KLARNA_SIGN_IN.toSet(),
                                mapOf("KlarnaSignInToken" to response),
                                analyticsManager.tag
                            ),
                            resetState = true
                        )
                    }
                },
                onError = { error ->
                    failSignIn(error, resetState = true, signInParams = signInParams)
                }
            )
        }
    }

    /**
     * Function to build the authorization url.
     * @param url The sign in authorization endpoint url.
     * @param signInSession The signin parameters.
     * @param authorizationChallenge The authorization challenge.
     * @return A well-formed authorization url for idp call.
     */
    internal fun buildAuthorizationUrl(
        url: String,
        signInSession: SignInParams,
        authorizationChallenge: String
    ): String {
        // Parameters are appended to any query already present in the endpoint URL. Uri.Builder
        // encodes each value.
        val uriBuilder: Uri.Builder = Uri.parse(url).buildUpon()
        uriBuilder.appendQueryParameter(OAuthConstants.CLIENT_ID, signInSession.clientId)
        uriBuilder.appendQueryParameter(OAuthConstants.REDIRECT_URI, signInSession.redirectUri)
        uriBuilder.appendQueryParameter(OAuthConstants.NONCE, signInSession.nonce)
        uriBuilder.appendQueryParameter(OAuthConstants.STATE, signInSession.state)
        uriBuilder.appendQueryParameter(OAuthConstants.RESPONSE_TYPE, "code")
        uriBuilder.appendQueryParameter(OAuthConstants.SCOPE, signInSession.scope)
        uriBuilder.appendQueryParameter(OAuthConstants.MARKET, signInSession.market)

        // ui_locales is the only optional parameter; it is left out entirely when null.
        signInSession.uiLocales?.let {
            uriBuilder.appendQueryParameter(OAuthConstants.UI_LOCALES, it)
        }

        // The method is fixed to S256, which must agree with how computeCodeChallenge derives the
        // challenge.
        uriBuilder.appendQueryParameter(OAuthConstants.CODE_CHALLENGE_METHOD, OAuthConstants.S256_METHOD)
        uriBuilder.appendQueryParameter(OAuthConstants.CODE_CHALLENGE, authorizationChallenge)
        uriBuilder.appendQueryParameter(OAuthConstants.FUNNEL_ID, signInSession.funnelId)

        // Example: with prompt set to "login", a disabled DebugManager still sends consent, while
        // an enabled one sends login. A null prompt always sends consent.
        val promptOrDefault = if (!DebugManager.isEnabled()) OAuthConstants.CONSENT else prompt ?: OAuthConstants.CONSENT
        uriBuilder.appendQueryParameter(OAuthConstants.PROMPT, promptOrDefault)

        return uriBuilder.build().toString()
    }

    /**
     * Handles a redirect from browser custom tabs.
     * @param redirectUri The [Uri] containing an authorization code, or an error.
     */
    private fun handleRedirect(redirectUri: Uri?) {
        // Logged before any checks, so every browser return is counted, including the ones that
        // fail below.
        AnalyticsLogger.logEvent(this, createEntryFromEvent(AnalyticsEvent.SIGN_IN_REDIRECTED))
        if (redirectUri == null) {
            val signInParams = state.session
            logAndReportFailure(
                name = ErrorKeys.signInRedirectError,
                msg = "Sign-in failed. Error: Authorization response URI was null.",
                error = KlarnaSignInError(
                    KlarnaSignInError.SignInFailed,
                    "Sign-in failed.",
                    true,
                    analyticsManager.tag
                ),
                signInParams = signInParams,
                payloads = *arrayOf(
                    SignInPayload.fromConfig(signInParams, state)
                )
            )
            return
        }

        val signInParams = state.session

        // A parse failure leaves the expected URI null. Then host and path checks pass trivially,
        // and the received scheme must equal a null scheme.
        val expectedRedirectUri: Uri? = try {
            Uri.parse(state.session?.redirectUri)
        } catch (_: Throwable) {
            null
        }

        val receivedRedirectUri = redirectUri
        val isRedirectUriValid =
            (receivedRedirectUri.scheme == expectedRedirectUri?.scheme) &&
                (
                    expectedRedirectUri?.host.isNullOrEmpty() ||
                        receivedRedirectUri.host == expectedRedirectUri?.host
                    ) &&
                (
                    expectedRedirectUri?.path.isNullOrEmpty() ||
                        (
                            receivedRedirectUri.path?.let { StringUtils.trimChar(it, '/') } ==
                                expectedRedirectUri?.path?.let { StringUtils.trimChar(it, '/') }
                            )
                    )

        if (!isRedirectUriValid) {
            // Rebuilt from scheme, host and path only, so the query (code and state) and fragment
            // of the rejected URI are not written to analytics.
            val receivedRedirectUriFiltered = Uri.Builder()
                .scheme(receivedRedirectUri.scheme)
                .authority(receivedRedirectUri.host)
                .path(receivedRedirectUri.path)
                .build()

            logAndReportFailure(
                name = ErrorKeys.signInRedirectUriValidationError,
                msg = "Sign in failed. Received redirect URI does not match the session redirect URI value.",
                error = KlarnaSignInError(
                    KlarnaSignInError.SignInFailed,
                    "Sign-in failed.",
                    true,
                    analyticsManager.tag
                ),
                signInParams = signInParams,
                payloads = *arrayOf(
                    SignInPayload.fromConfig(signInParams, state),
                    SignInRedirectPayload.fromRedirectUri(receivedRedirectUriFiltered.toString())
                )
            )

            return
        }

        // An error parameter from the provider ends the flow before any code handling. Its error
        // and description are passed to the handler in the error's parameter map.
        val redirectError = redirectUri.getQueryValue(OAuthConstants.ERROR)
        redirectError?.let {
            val redirectErrorDescription = redirectUri.getQueryValue(OAuthConstants.ERROR_DESCRIPTION)
            logAndReportFailure(
                name = ErrorKeys.signInRedirectError,
                msg = "Sign-in failed. Error: Error parameter found in the response URI with message: " +
                    "$redirectError. $redirectErrorDescription.",
                error = KlarnaSignInError(
                    KlarnaSignInError.SignInFailed,
                    "Sign-in failed.",
                    true,
                    analyticsManager.tag,
                    mapOf(KlarnaSignInError.ParamKey.Error to redirectError, KlarnaSignInError.ParamKey.ErrorDescription to redirectErrorDescription.orEmpty())
                ),
                signInParams = signInParams,
                payloads = *arrayOf(
                    SignInPayload.fromConfig(signInParams, state),
                    SignInRedirectPayload.fromError(redirectError, redirectErrorDescription)
                )
            )
            return
        }

        // Sent directly on the calling thread, not through launch, and before the code and state
        // checks. The handler sees user-auth even if the code later proves invalid.
        klarnaComponent?.let {
            it.eventHandler?.onEvent(
                it,
                KlarnaProductEvent(
                    "KlarnaSignInUserAuth",
                    it.products,
                    emptyMap(),
                    analyticsManager.tag
                )
            )
        }
        AnalyticsLogger.logEvent(this, createEntryFromEvent(AnalyticsEvent.SIGN_IN_REDIRECT_SUCCESSFUL)
            .addPayload(SignInPayload.fromConfig(signInParams, state))
        )

        // The elvis branch runs only when the code parameter is absent. The let block either
        // returns from the function or ends in a Unit call, so it never yields null.
        redirectUri.getQueryValue(OAuthConstants.CODE)?.let { code ->

            if (code.isBlank()) {
                logAndReportFailure(
                    name = ErrorKeys.signInRedirectInvalidCodeError,
                    msg = "Sign-in failed failed. Error: Invalid code value in response.",
                    error = KlarnaSignInError(
                        KlarnaSignInError.SignInFailed,
                        "Sign-in failed.",
                        true,
                        analyticsManager.tag
                    ),
                    signInParams = signInParams,
                    payloads = *arrayOf(
                        SignInPayload.fromConfig(signInParams, state)
                    )
                )
                return
            }

            val requestState = signInParams?.state
            val responseState = redirectUri.getQueryValue(OAuthConstants.STATE)
            // A missing response state fails as well, even if the request state was also null. The
            // exchange starts only when both are present and equal.
            if (responseState != null && responseState == requestState) {
                startTokenExchange(code)
            } else {
                logAndReportFailure(
                    name = ErrorKeys.signInRedirectStateValidationError,
                    msg = "Sign-in failed. Error: State value is not equal in request and response. " +
                        "Request state: $requestState, response state: $responseState.",
                    error = KlarnaSignInError(
                        KlarnaSignInError.SignInFailed,
                        "Sign-in failed.",
                        true,
                        analyticsManager.tag
                    ),
                    signInParams = signInParams,
                    payloads = *arrayOf(
                        SignInPayload.fromConfig(signInParams, state),
                        SignInRedirectPayload.fromState(responseState)
                    )
                )
            }
        } ?: logAndReportFailure(
            name = ErrorKeys.signInRedirectMissingCodeError,
            msg = "Sign-in failed. Error: Missing code value in response.",
            error = KlarnaSignInError(
                KlarnaSignInError.SignInFailed,
                "Sign-in failed.",
                true,
                analyticsManager.tag
            ),
            signInParams = signInParams,
            payloads = *arrayOf(
                SignInPayload.fromConfig(signInParams, state)
            )

        )
    }

    /**
     * resetState defaults to true, so unless a caller says otherwise, any logged failure returns
     * the flow to Idle. Null payloads are dropped before logging.
     */
    private fun logAndReportFailure(
        name: String,
        msg: String?,
        error: KlarnaSignInError,
        signInParams: SignInParams?,
        resetState: Boolean = true,
        vararg payloads: Payload?
    ) {
        // The detailed message goes to logs and analytics. The handler only receives the error
        // object, which carries the generic user-facing message.
        Logger.logError(this, "$name: $msg")
        AnalyticsLogger.logEvent(this, AnalyticsLogger.createMessageEvent(this, name, msg).addPayloads(payloads.filterNotNull()))
        failSignIn(error, resetState, signInParams)
    }

    /**
     * Function to post a product event.
     * @param resetState Whether state should be reset or not.
     */
    private fun postProductEvent(
        event: KlarnaProductEvent,
        resetState: Boolean
    ) {
        // Reset happens before the launch, so state is already Idle when the handler receives the
        // event and can start a new sign-in.
        if (resetState) {
            state = AuthState.Idle
        }

        // Delivered on the IO dispatcher, so the handler runs asynchronously and off the main
        // thread.
        launch(SdkDispatchers.io()) {
            klarnaComponent?.let {
                it.eventHandler?.onEvent(it, event)
            }
        }
    }

    /**
     * Function to fail sign in.
     *
     * @param error The KlarnaSignInError.
     * @param resetState Whether state should be reset or not.
     */
    private fun failSignIn(
        error: KlarnaSignInError,
        resetState: Boolean,
        signInParams: SignInParams?
    ) {
        // Reset happens before the failure is logged, so with resetState true the logged payload
        // shows Idle rather than the failing state.
        if (resetState) {
            state = AuthState.Idle
        }

        // Only errors whose isFatal is true also log SIGN_IN_LOGIN_FAILED. Errors with isFatal
        // false reach the handler without it.
        if (error.isFatal) {
            AnalyticsLogger.logEvent(this, createEntryFromEvent(AnalyticsEvent.SIGN_IN_LOGIN_FAILED).addPayload(SignInPayload.fromConfig(signInParams, state)))
        }
        // As with postProductEvent, the error callback runs on the IO dispatcher after failSignIn
        // has returned.
        launch(SdkDispatchers.io()) {
            klarnaComponent?.let {
                it.eventHandler?.onError(it, error)
            }
        }
    }

    /**
     * Runs after all property initializers above, so assetsController and the analytics pieces
     * already exist here.
     */
    init {
        try {
            if (this.context != null) {
                assetsController.loadAssets()
            } else {
                // A null context is turned into an exception only to share the catch below.
                // Construction never fails; assets are simply not loaded.
                throw NullPointerException("Failed to retrieve context")
            }
        } catch (error: Throwable) {
            Logger.logError(this, "Failed to initialize assets, error: ${error.message}")
        }
        // Logged whether or not asset loading succeeded.
        AnalyticsLogger.logEvent(this, createEntryFromEvent(AnalyticsEvent.SIGN_IN_CONTROLLER_INITIALIZED))
    }

}
