/*
 * Connects an express button view to a WebView-driven message bridge and runs its fullscreen flow.
 * Construction creates the WebView, loads assets, registers sixteen bridge delegates, binds the
 * WebView, initializes the bridge, hands it weak references to the button and WebView, and then
 * registers this object as the permissions handler. Later, loadFullscreenUrl picks a base URL from
 * customUrl, then the config file's asset URLs, then an environment template, appends query
 * parameters and posts a fullscreenLoadUrl message, while showFullscreen posts fullscreenShow.
 * Failures while building the URL are reported to the button's event handler and to analytics, not
 * thrown to the caller.
 */
package com.selviren.mobile.sdk.expressbutton

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.webkit.WebView
import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.integration.Integration
import com.selviren.mobile.sdk.core.io.assets.controller.AssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import com.selviren.mobile.sdk.core.util.StringUtils
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.analytics.AnalyticsManager
import com.selviren.mobile.sdk.androidutils.PermissionHelper
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.expressbutton.KlarnaExpressButton
import com.selviren.mobile.sdk.api.expressbutton.KlarnaExpressButtonError
import com.selviren.mobile.sdk.component.ChildComponent
import com.selviren.mobile.sdk.component.createEventFromAnalyticsEvent
import com.selviren.mobile.sdk.component.createMessageEvent
import com.selviren.mobile.sdk.component.logEvent
import com.selviren.mobile.sdk.component.payload.MerchantCallbackMethodPayload
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrls
import com.selviren.mobile.sdk.core.natives.ExpressButtonComponents
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeaturesManager
import com.selviren.mobile.sdk.core.natives.browser.SandboxBrowserController
import com.selviren.mobile.sdk.core.natives.delegates.ApiFeaturesDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ComponentStatusDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExperimentsDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalAppDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.FocusScrollingDelegate
import com.selviren.mobile.sdk.core.natives.delegates.HandshakeDelegate
import com.selviren.mobile.sdk.core.natives.delegates.HttpRequestDelegate
import com.selviren.mobile.sdk.core.natives.delegates.InternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.LoggingDelegate
import com.selviren.mobile.sdk.core.natives.delegates.MerchantEventDelegate
import com.selviren.mobile.sdk.core.natives.delegates.MerchantMessageDelegate
import com.selviren.mobile.sdk.core.natives.delegates.PersistenceDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SDKMovingFullscreenDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SandboxInternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SeparateFullscreenDelegate
import com.selviren.mobile.sdk.core.natives.experiments.ExperimentsManager
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.options.OptionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsHandler
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsResultCallback
import com.selviren.mobile.sdk.core.webview.ExpressButtonWebView
import com.selviren.mobile.sdk.payload.expressbutton.ExpressButtonLoadURLPayload
import java.lang.ref.WeakReference

/**
 * Orchestrates WebView initialization, fullscreen URL loading,
 * and fallback URL resolution for the Express Button component.
 *
 * Performs these lifecycle steps:
 *   - Initializing managers
 *   - Loading assets
 *   - Registering bridge delegates
 *   - Setting up WebView
 */
internal class ExpressButtonPresenter(

    klarnaExpressButton: KlarnaExpressButton,

    /** In the Express Button SDK, dataId is always the clientId / merchant identifier. */
    var clientId: String? = null,

    var locale: String? = null

) : ChildComponent, PermissionsHandler {

    /**
     * Properties and init blocks run in declaration order, so the managers below receive this
     * presenter before init runs and before the delegate fields further down are assigned; their
     * constructors must not depend on members declared later in the class.
     */
    override val klarnaComponent: KlarnaComponent? by PropertyDelegate(klarnaExpressButton)
    override var networkManager = NetworkManager(this)
    override var analyticsManager = AnalyticsManager(this, AnalyticLogger.create(this))
    override val configManager: ConfigManager = ConfigManager.getInstance(this)
    override val assetsController: AssetsController = AssetsController(this)
    override val debugManager: DebugManager = DebugManager(this)
    override val optionsController: OptionsController = OptionsController(Integration.EXPRESS_BUTTON)
    override val permissionsController: PermissionsController = PermissionsController(this)
    override val experimentsManager: ExperimentsManager = ExperimentsManager(this)
    override val apiFeaturesManager: ApiFeaturesManager = ApiFeaturesManager(this)
    override val sandboxBrowserController: SandboxBrowserController = SandboxBrowserController(this)

    /**
     * A non-blank customUrl overrides all URL resolution in loadFullscreenUrl; defaultUrl is only
     * used when customUrl is null or blank, and it is passed to resolveFullscreenUrl as its
     * version argument.
     */
    internal var defaultUrl: String? = null
    internal var customUrl: String? = null

    /**
     * Must match the literal token in the three templates in buildFallbackUrl, or String.replace
     * finds nothing and the token stays in the URL.
     */
    private val versionPlaceholder = "{VERSION}"
    /**
     * Query parameter keys appended in loadFullscreenUrl; each is added once per call, and
     * Uri.Builder appends without removing keys already present in a custom or config URL.
     */
    private val dataIdParam = "dataId"
    private val contextIdParam = "contextId"
    private val environmentParam = "environment"
    private val localeParam = "locale"
    private val sendLoadTimeEventsParam = "shouldSendLoadTimeEvents"
    private val sendOtherEventsParam = "shouldSendOtherEvents"

    /**
     * Each delegate below is registered with messageBridge exactly once, in registerDelegates;
     * reassigning one of these vars after init does not register the new instance.
     */
    private var apiFeaturesDelegate: ApiFeaturesDelegate = ApiFeaturesDelegate()
    private var componentStatusDelegate: ComponentStatusDelegate = ComponentStatusDelegate()
    private var experimentsDelegate: ExperimentsDelegate = ExperimentsDelegate()
    private var externalAppDelegate: ExternalAppDelegate = ExternalAppDelegate()
    private var externalBrowserDelegate: ExternalBrowserDelegate = ExternalBrowserDelegate()
    private var focusScrollingDelegate: FocusScrollingDelegate = FocusScrollingDelegate()
    private var handshakeDelegate: HandshakeDelegate = HandshakeDelegate()
    private var httpRequestDelegate: HttpRequestDelegate = HttpRequestDelegate()
    private var internalBrowserDelegate: InternalBrowserDelegate = InternalBrowserDelegate()
    private var sandboxInternalBrowserDelegate: SandboxInternalBrowserDelegate = SandboxInternalBrowserDelegate()
    private var loggingDelegate: LoggingDelegate = LoggingDelegate()
    private var merchantEventDelegate: MerchantEventDelegate = MerchantEventDelegate()
    private var merchantMessageDelegate: MerchantMessageDelegate = MerchantMessageDelegate(null)
    private var sdkMovingFullscreenDelegate: SDKMovingFullscreenDelegate =
        SDKMovingFullscreenDelegate(false)
    private var persistenceDelegate: PersistenceDelegate = PersistenceDelegate()
    private var separateFullscreenDelegate: SeparateFullscreenDelegate = SeparateFullscreenDelegate()

    /**
     * Declared before the init block, so it already exists when init registers delegates and the
     * WebView on it.
     */
    val messageBridge = CommonSDKController(this)

    var webView: WebView? = null

    init {
        val originalContext = klarnaExpressButton.context
        val integration = optionsController.integration
        // The WebView uses the button's own context, not the application context, so it is tied to
        // whatever lifecycle that context has.
        webView = ExpressButtonWebView(originalContext, integration)

        try {
            // Assets load only when the SDK's application context is available; the
            // NullPointerException thrown otherwise is caught right below, so a missing context
            // only logs an error and construction continues to register delegates and the WebView.
            if (KlarnaMobileSDKCommon.application?.applicationContext != null) {
                assetsController.loadAssets()
            } else {
                throw NullPointerException("Failed to retrieve application context")
            }
        } catch (throwable: Throwable) {
            Logger.logError(this, "Failed to initialize assets, error: ${throwable.message}")
        }

        // Delegates are registered before the WebView is bound and before initialize is called on
        // the bridge.
        registerDelegates()

        webView?.let { view ->
            messageBridge.registerWebView(view, null)
        }

        messageBridge.initialize()

        // The bridge's components get the button and WebView only through weak references, so they
        // do not keep either alive; the WebView reference captures the current value, and a later
        // assignment to webView is not seen by the bridge.
        val klarnaExpressButtonReference = WeakReference(klarnaExpressButton)
        val webViewReference = WeakReference(webView)

        messageBridge.setComponents(ExpressButtonComponents(klarnaExpressButtonReference, webViewReference))
        // Registering last means permission requests can only arrive after the bridge and
        // components are in place.
        permissionsController.registerHandler(this)

    }

    private fun registerDelegates() {
        messageBridge.register(apiFeaturesDelegate)
        messageBridge.register(componentStatusDelegate)
        messageBridge.register(experimentsDelegate)
        messageBridge.register(externalAppDelegate)
        messageBridge.register(externalBrowserDelegate)
        messageBridge.register(focusScrollingDelegate)
        messageBridge.register(handshakeDelegate)
        messageBridge.register(httpRequestDelegate)
        messageBridge.register(internalBrowserDelegate)
        messageBridge.register(sandboxInternalBrowserDelegate)
        messageBridge.register(loggingDelegate)
        messageBridge.register(merchantEventDelegate)
        messageBridge.register(merchantMessageDelegate)
        messageBridge.register(sdkMovingFullscreenDelegate)
        messageBridge.register(persistenceDelegate)
        messageBridge.register(separateFullscreenDelegate)
    }

    /**
     * True only when a context exists and an Activity can be found in its wrapper chain, which is
     * also the condition under which onPermissionsRequired can act.
     */
    override fun canHandlePermissions(): Boolean {
        return this.context != null && findActivity() != null
    }

    /**
     * Read on each access from klarnaComponent; the cast yields null when the component is missing
     * or of another type, which makes findActivity and canHandlePermissions return null and false.
     */
    override val context: Context?
        get() = (klarnaComponent as? KlarnaExpressButton)?.context

    /**
     * Sends the `fullscreenShow` message to the WebView.
     */
    fun showFullscreen() {
        // Sent with NATIVE as both sender and receiver, a fresh random id and no parameters, so
        // the bridge handles it like a message coming from the SDK side.
        messageBridge.handleMessage(WebViewMessage("fullscreenShow", CommonSDKController.NATIVE, CommonSDKController.NATIVE, WebViewMessage.randomId(), emptyMap()))
    }

    /**
     * Builds the fullscreen URL with required query parameters and sends `fullscreenLoadUrl`.
     */
    fun loadFullscreenUrl() {
        try {
            // Resolution order: a non-blank customUrl, else the config asset URL, else the
            // environment fallback template; for example, customUrl "  " counts as blank and falls
            // through to resolveFullscreenUrl.
            val baseUrl = customUrl?.takeIf { it.isNotBlank() } ?: resolveFullscreenUrl(defaultUrl)
            val builder = Uri.parse(baseUrl).buildUpon()
            builder.appendQueryParameter(dataIdParam, clientId)
            builder.appendQueryParameter(contextIdParam, analyticsManager.tag)
            // A missing component or environment falls back to KlarnaEnvironment.default, and its
            // enum name goes through StringUtils.normalize before being sent.
            val environment = klarnaComponent?.environment ?: KlarnaEnvironment.default
            builder.appendQueryParameter(environmentParam, StringUtils.normalize(environment.name))
            // A null locale is replaced by RegionConfig.DEFAULT_LOCALE, so the locale parameter is
            // always present.
            builder.appendQueryParameter(localeParam, locale ?: RegionConfig.DEFAULT_LOCALE)
            builder.appendQueryParameter(sendOtherEventsParam, true.toString())
            builder.appendQueryParameter(sendLoadTimeEventsParam, true.toString())
            val url = builder.build().toString()
            messageBridge.handleMessage(
                WebViewMessage(
                    "fullscreenLoadUrl",
                    CommonSDKController.NATIVE,
                    CommonSDKController.NATIVE,
                    WebViewMessage.randomId(),
                    mapOf("url" to url)
                )
            )
            // The load analytics event is logged only after the fullscreenLoadUrl message has been
            // handed to the bridge, and it records the exact URL sent.
            logEvent(
                createEventFromAnalyticsEvent(AnalyticsEventTypes.AnalyticsEvent.KEB_LOAD_URL)
                    .addPayload(ExpressButtonLoadURLPayload(url))
            )
        } catch (throwable: Throwable) {
            // Any throwable from URL parsing, building or message handling ends here; the caller
            // never sees an exception and instead gets a fatal render error tagged with the
            // analytics context id.
            val error = KlarnaExpressButtonError(
                name = "KlarnaExpressButtonErrorRender",
                message = "Failed to load Northpay Express Button.",
                isFatal = true,
                contextId = analyticsManager.tag
            )
            // The merchant callback and its analytics record happen only when both the component
            // and its event handler are set; the render error event below is logged in every case.
            klarnaComponent?.let { component ->
                component.eventHandler?.let { eventHandler ->
                    eventHandler.onError(component, error)
                    logEvent(
                        createEventFromAnalyticsEvent(AnalyticsEventTypes.AnalyticsEvent.MERCHANT_CALLBACK_CALLED)
                            .addPayload(
                                MerchantCallbackMethodPayload.create(
                                    classObject = KlarnaEventHandler::class.java,
                                    method = "onError",
                                    eventName = error.name
                                )
                            )
                    )
                }
            }
            logEvent(createMessageEvent(ErrorKeys.kebErrorRender, "${error.message} Error: ${throwable.message}"))
        }
    }

    /**
     * Validates that the client id is set and logs an error event if it is not.
     * @return KlarnaMobileSDKError if invalid; null if valid.
     */
    fun validateClientId(): KlarnaMobileSDKError? {
        // Only null is rejected; an empty or blank client id passes and is still sent as the
        // dataId query parameter. The error is returned and logged but not delivered to the event
        // handler.
        if (clientId == null) {
            val error = KlarnaExpressButtonError(
                name = "KlarnaExpressButtonErrorInvalidParams",
                message = "Missing Merchant Identifier (Client ID) value.",
                isFatal = true,
                contextId = analyticsManager.tag
            )
            logEvent(createMessageEvent(ErrorKeys.kebErrorInvalidParams, error.message))
            return error
        }
        return null
    }

    /**
     * With no Activity found the request is dropped and resultCallback is never invoked; otherwise
     * only the granted flag from PermissionHelper reaches the callback.
     */
    override fun onPermissionsRequired(permissions: Array<String>, resultCallback: PermissionsResultCallback) {
        findActivity()?.let { activity ->
            PermissionHelper.requestPermissions(this, activity, permissions, { granted, _, _, _ ->
                resultCallback.onResult(granted)
            })
        }
    }

    /**
     * Walks the ContextWrapper chain through baseContext until an Activity is found; a plain
     * Context that is not a wrapper ends the walk with null.
     */
    private fun findActivity(): Activity? {
        var originalContext = this.context ?: return null

        while (originalContext is ContextWrapper) {
            if (originalContext is Activity) {
                return originalContext
            }
            // Stops when a wrapper returns itself as its base, which would otherwise loop forever.
            if (originalContext == originalContext.baseContext) break
            originalContext = originalContext.baseContext
        }
        return null
    }

    /**
     * Builds the environment-specific fallback fullscreen URL, using the given version
     * or the default one when it is blank.
     */
    private fun buildFallbackUrl(version: String? = null): String {
        // Only PLAYGROUND and STAGING get their own templates; DEMO, PRODUCTION and a null
        // environment all use the last template.
        val envFallbackUrl = when (klarnaComponent?.environment) {
            KlarnaEnvironment.PLAYGROUND -> "https://js.playground.northpay.example/express-button/{VERSION}/fullscreen.html"
            KlarnaEnvironment.STAGING -> "https://s3.int.northpay.example/instant-shopping/express-button/{VERSION}/fullscreen.html"
            else -> "https://js.northpay.example/express-button/{VERSION}/fullscreen.html"
        }
        // A blank or null version is replaced by resolveVersion, so the placeholder is always
        // filled with a non-blank value.
        val selectedVersion = version?.takeIf { it.isNotBlank() } ?: resolveVersion()
        val fallbackUrl = envFallbackUrl.replace(versionPlaceholder, selectedVersion)
        // Every fallback build logs an analytics event, so calls to this method show up in
        // analytics as fallback loads.
        logEvent(
            createEventFromAnalyticsEvent(AnalyticsEventTypes.AnalyticsEvent.KEB_LOADED_FALLBACK_URL)
                .addPayload(ExpressButtonLoadURLPayload(fallbackUrl))
        )
        return fallbackUrl
    }

    /**
     * Passes a return URL from an external flow to the message bridge.
     *
     * @param returnURL Return URL from external flow.
     * @return the Throwable returned by the message bridge, if any.
     */
    fun handleReturnUrl(returnURL: String): Throwable? {
        // Returns whatever the bridge's validateReturnUrl returns; this method adds no checks of
        // its own.
        return messageBridge.validateReturnUrl(returnURL)
    }

    /**
     * Resolves the fullscreen URL from the "ExpressButtonFullscreen" asset of the config file,
     * falling back to [buildFallbackUrl] when none is found.
     */
    private fun resolveFullscreenUrl(version: String? = null): String {
        // Looks up the ExpressButtonFullscreen URL list in the loaded config; a missing config,
        // configuration, assets or entry leaves url null and leads to the fallback.
        val alternativeUrls = configManager.config?.configuration?.assets
            ?.findUrls(ConfigConstants.UrlNames.Assets.ExpressButtonFullscreen)?.urls
        var url: String? = alternativeUrls?.let { urls ->
            val endpoint = klarnaComponent?.resourceEndpoint ?: KlarnaResourceEndpoint.default
            // The match uses the component's resource endpoint alternative, environment value and
            // region, each falling back to a default when the component or field is null.
            urls.findUrl(
                alternative = endpoint.alternative,
                environment = klarnaComponent?.environment?.value ?: KlarnaEnvironment.default.value,
                region = klarnaComponent?.region?.value ?: RegionConfig.region.value
            )?.endpoint?.toUrlString()
        }
        if (url != null) {
            // A config URL is used as is unless a non-blank version is given; the fallback path
            // receives the same version instead.
            if (!version.isNullOrBlank()) {
                url = url.replaceUrlVersion(version)
            }
            return url
        }
        return buildFallbackUrl(version)
    }

    /**
     * Every environment and null return the same constant; because the when is used as a value
     * without an else, adding an environment constant stops compilation until it gets a branch
     * here.
     */
    private fun resolveVersion(): String {
        return when (klarnaComponent?.environment) {
            null,
            KlarnaEnvironment.PLAYGROUND,
            KlarnaEnvironment.STAGING,
            KlarnaEnvironment.DEMO,
            KlarnaEnvironment.PRODUCTION -> "v1.0.0-1232-g009fe05"
        }
    }

    private fun String.replaceUrlVersion(version: String): String {
        return try {
            // Matches a path segment like "/v2.3-abc-def/", meaning v, a number with at least one
            // dot, then two dash-separated alphanumeric parts. With version "3.1" that segment
            // becomes "/v3.1/", so the version is inserted after a literal v and must not carry
            // its own. Every matching segment is replaced, and a URL with no match is returned
            // unchanged.
            val regex = Regex("/v(\\d+(\\.\\d+)+)-[A-Za-z0-9]+-[A-Za-z0-9]+/")
            this.replace(regex, "/v$version/")
        } catch (throwable: Throwable) {
            // On failure the error is logged and the original URL is returned, so resolution
            // continues with the unmodified config URL.
            logEvent(createMessageEvent(ErrorKeys.kebErrorRender, "Failed to replace fullscreen URL version. Error: ${throwable.message}"))
            this
        }
    }
}
