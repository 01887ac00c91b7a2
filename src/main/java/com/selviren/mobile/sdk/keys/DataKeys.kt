/*
 * Gathers the string keys used to name fields in data such as analytics event extras, each a
 * compile-time constant whose value is the actual key. Callers refer to a constant instead of a
 * literal, as logEvent does with loggedFrom, so one spelling is shared by every use. Most values
 * repeat the constant name exactly; the exceptions differ in case or separators and are noted
 * where they appear.
 */
package com.selviren.mobile.sdk.keys

/**
 * List of keys that can be used to address data.
 */
internal object DataKeys {
    /**
     * Each value is a compile-time constant, so every use site holds the string itself; changing a
     * value changes the key everywhere it is used, while renaming a constant leaves the string
     * untouched.
     */
    const val apiFeatures = "apiFeatures"

    /**
     * Five of the BridgeOperation names (Initialize, Load, Authorize, Reauthorize, Finalize) have
     * a matching camelCase Response key in this object; LoadPaymentReview has none.
     */
    const val authorizeResponse = "authorizeResponse"

    const val finalizeResponse = "finalizeResponse"

    const val canDismiss = "canDismiss"
    const val canScroll = "canScroll"
    const val shouldScrollToTop = "shouldScrollToTop"
    const val shouldLogToConsoleApp = "shouldLogToConsoleApp"

    const val scope = "scope"
    const val authToken = "authToken"
    const val grantType = "grantType"
    const val tokenType = "tokenType"
    /**
     * uri differs from the url key further down by a single letter, and the two strings never
     * match each other.
     */
    const val uri = "uri"
    const val audience = "audience"
    const val authTime = "authTime"
    const val expiresIn = "expiresIn"
    const val issuer = "issuer"
    const val loginHint = "loginHint"
    const val responseType = "responseType"
    const val challengeMethod = "challengeMethod"
    const val webView = "webView"
    const val externalApp = "externalApp"

    const val messageBridge = "messageBridge"

    const val paymentView = "paymentView"
    const val renderOperationResult = "renderOperationResult"
    const val paymentViewCallback = "paymentViewCallback"
    const val placementKey = "placementKey"
    const val id = "id"
    const val merchant = "merchant"
    const val merchantHandlesValidationErrors = "merchantHandlesValidationErrors"
    /**
     * Value spells the suffix as EPM, not Epm as in the constant name; Kotlin string comparison is
     * case-sensitive, so the two spellings are different keys.
     */
    const val merchantHandlesEpm = "merchantHandlesEPM"
    /**
     * Value ends in uppercase URL, unlike the Url in the constant name, so any code matching on
     * the literal must use that casing.
     */
    const val merchantReturnUrl = "merchantReturnURL"
    const val placement = "placement"
    const val background = "background"
    const val movingFullscreen = "movingFullscreen"

    /**
     * logEvent stores the runtime class name of its caller under this key, with the receiver
     * component as the default caller; a null caller adds no entry.
     */
    const val loggedFrom = "loggedFrom"

    const val category = "category"

    /**
     * Short generic words such as these carry no prefix, so the same string can appear in
     * unrelated data; the surrounding map decides what they address.
     */
    const val key = "key"
    const val value = "value"

    const val packageName = "packageName"

    const val paymentMethodCategories = "paymentMethodCategories"
    const val merchantName = "merchantName"

    const val permissionsRequested = "permissionsRequested"
    const val permissionsDenied = "permissionsDenied"
    const val permissionsGranted = "permissionsGranted"

    const val animated = "animated"

    const val className = "className"

    const val internalBrowser = "internalBrowser"
    const val sandboxedInternalBrowser = "sandboxedInternalBrowser"

    const val injectionTime = "injectionTime"

    /**
     * Value uses capitals and hyphens rather than camelCase, so unlike most entries it cannot be
     * derived from the constant name.
     */
    const val klarnaInAppSdk = "Klarna-In-App-SDK"
    /**
     * Value is snake_case while the constant name is camelCase.
     */
    const val androidWebView = "android_web_view"

    const val deprecated = "deprecated"

    const val isAvailable = "isAvailable"
    const val isLoaded = "isLoaded"
    const val isForMainFrame = "isForMainFrame"
    const val isPublic = "isPublic"
    const val bridgeVersion = "bridgeVersion"

    const val isError = "isError"
    const val sameContents = "sameContents"
    const val isFatal = "isFatal"
    const val title = "title"

    const val body = "body"
    const val action = "action"
    const val message = "message"
    const val data = "data"
    const val type = "type"
    const val params = "params"

    /**
     * These are separate keys from widthPixels and heightPixels further down.
     */
    const val width = "width"
    const val height = "height"

    const val componentType = "componentType"

    const val variate = "variate"

    const val actionType = "actionType"

    const val loadResponse = "loadResponse"
    const val funnelId = "funnelId"
    const val purchaseCountry = "purchaseCountry"
    const val clientId = "clientId"
    const val clientToken = "clientToken"
    const val iid = "iid"
    const val environment = "environment"
    const val timestamp = "timestamp"

    const val klarnaInitData = "klarnaInitData"
    const val region = "region"

    const val experiments = "experiments"

    const val error = "error"
    const val errorStatus = "errorStatus"
    const val errorMessage = "errorMessage"
    const val errorDescription = "errorDescription"

    const val appSessionId = "appSessionId"
    const val sessionData = "sessionData"
    const val approved = "approved"

    const val reauthorizeResponse = "reauthorizeResponse"
    const val showForm = "showForm"

    const val signIn = "signIn"
    const val state = "state"
    const val signInButton = "signInButton"
    const val signInSdk = "signInSdk"
    const val signInIdpConfiguration = "signInIdpConfiguration"
    const val signInRedirect = "signInRedirect"
    const val signInAuth = "signInAuth"
    const val signInTokenExchangeRequest = "signInTokenExchangeRequest"
    const val signInTokenExchangeResponse = "signInTokenExchangeResponse"
    const val signInIdToken = "signInIdToken"

    const val redirectUri = "redirectUri"
    const val returnUrl = "returnUrl"

    const val messageQueueController = "messageQueueController"
    const val sender = "sender"
    const val source = "source"
    const val queueReceiverName = "queueReceiverName"
    const val queueIsReady = "queueIsReady"
    const val sessionDataString = "sessionDataString"

    const val resourceEndpoint = "resourceEndpoint"

    const val cachedPrecondition = "cachedPrecondition"
    const val newPrecondition = "newPrecondition"


    const val url = "url"
    const val headers = "headers"
    const val followRedirects = "followRedirects"
    const val method = "method"


    const val deviceData = "deviceData"

    /**
     * brand, manufacturer, model, hardware and board are the lowercase forms of android.os.Build
     * field names.
     */
    const val brand = "brand"
    const val manufacturer = "manufacturer"
    const val model = "model"
    const val name = "name"
    const val hardware = "hardware"
    const val osVersion = "osVersion"
    const val board = "board"
    const val merchantAppName = "merchantAppName"
    const val merchantAppVersion = "merchantAppVersion"
    const val merchantAppBuildNumber = "merchantAppBuildNumber"
    /**
     * Value ends in uppercase ID, not Id.
     */
    const val merchantAppId = "merchantAppID"
    const val errorResponse = "errorResponse"
    const val buildNumber = "buildNumber"
    const val oldState = "oldState"
    const val newState = "newState"

    const val version = "version"
    const val endpoint = "endpoint"
    /**
     * Keys here come in Production and Staging pairs with identical prefixes; the suffix is part
     * of the string, so a lookup must name the exact pair member it wants.
     */
    const val bridgeEndpointsDeviceInfoProduction = "bridgeEndpointsDeviceInfoProduction"
    const val bridgeEndpointsDeviceInfoStaging = "bridgeEndpointsDeviceInfoStaging"
    const val bridgeEndpointsAnalyticEndpointProduction = "bridgeEndpointsAnalyticEndpointProduction"
    const val bridgeEndpointsAnalyticEndpointStaging = "bridgeEndpointsAnalyticEndpointStaging"

    const val merchantCallbackInstance = "merchantCallbackInstance"
    const val merchantCallbackMethod = "merchantCallbackMethod"

    /**
     * Values write OS in capitals, as in targetOSVersion, while osName and the constant names use
     * Os.
     */
    const val targetOsVersion = "targetOSVersion"
    const val osName = "osName"
    const val minimumOsVersion = "minimumOSVersion"

    const val initialHeight = "initialHeight"
    const val merchantImplemented = "merchantImplemented"

    /**
     * Value is url_data with an underscore, not urlData.
     */
    const val urlData = "url_data"


    const val kotlinVersion = "kotlinVersion"

    const val theme = "theme"
    const val buttonShape = "buttonShape"
    const val buttonLabel = "buttonLabel"

    const val deviceName = "deviceName"

    const val meta = "meta"
    const val sdkConfig = "sdkConfig"
    const val osm = "osm"
    const val sdk = "sdk"

    /**
     * These seven values match the field names of Android's DisplayMetrics exactly, including
     * case.
     */
    const val xdpi = "xdpi"
    const val ydpi = "ydpi"
    const val density = "density"
    const val heightPixels = "heightPixels"
    const val widthPixels = "widthPixels"
    const val scaledDensity = "scaledDensity"
    const val densityDpi = "densityDpi"

    const val finalizeRequired = "finalizeRequired"

    const val invalidFields = "invalidFields"

    const val purchaseAmount = "purchaseAmount"

    const val products = "products"

    const val postPurchase = "postPurchase"

    const val eventName = "eventName"

    const val cause = "cause"
    const val eventBody = "eventBody"

    const val webViewUrl = "webViewUrl"
    const val webViewWrapper = "webViewWrapper"

    const val component = "component"
    const val lifecycleEvent = "lifecycleEvent"

    /**
     * From here to the end the keys follow no grouping or order, so a new key can go anywhere in
     * this stretch; search for its string first, since two constants with one value would address
     * the same data.
     */
    const val expressButtonParams = "expressButtonParams"
    const val runningOnEmulator = "runningOnEmulator"
    const val features = "features"
    const val autoFinalize = "autoFinalize"
    const val expressButtonUrl = "expressButtonUrl"
    const val runningOnRooted = "runningOnRooted"
    const val featureset = "featureset"
    const val initializeResponse = "initializeResponse"
    const val buttonTheme = "buttonTheme"
    const val fullscreenConfiguration = "fullscreenConfiguration"
    const val productOptions = "productOptions"
    const val top = "top"
    const val left = "left"
    const val missingQueueName = "missingQueueName"
    const val market = "market"
    const val configurationEndpoint = "configurationEndpoint"
    const val payload = "payload"
    const val authEndpoint = "authEndpoint"
    const val tokenEndpoint = "tokenEndpoint"
    const val payments = "payments"
    const val sid = "sid"
    const val bridgeMessage = "bridgeMessage"
    const val paymentsError = "paymentsError"
    const val receiverName = "receiverName"
    const val blacklist = "blacklist"
    const val closeReason = "closeReason"
    const val commonSdkController = "commonSdkController"
    const val checkout = "checkout"
    const val instanceId = "instanceId"
    const val debugClass = "debugClass"
    const val success = "success"
    const val integration = "integration"
    const val webViewMessage = "webViewMessage"
    const val available = "available"
    const val device = "device"
    const val system = "system"
    const val locale = "locale"
    const val webViewInstanceId = "webViewInstanceId"
    const val extraParams = "extraParams"
    const val receiver = "receiver"
    const val permissions = "permissions"
    const val setExperiment = "setExperiment"
    const val windowClassName = "windowClassName"
    const val browserUrl = "browserUrl"
    const val reference = "reference"
    const val assetValidation = "assetValidation"
    const val assetName = "assetName"
    const val variant = "variant"
    const val timeout = "timeout"
    const val hideOnUrls = "hideOnUrls"
    const val design = "design"
    const val status = "status"
    const val html = "html"
    const val webResourceRequest = "webResourceRequest"
    const val level = "level"
    const val isRedirect = "isRedirect"
    const val hasGesture = "hasGesture"
    const val operationToken = "operationToken"
    const val nativeName = "nativeName"
    /**
     * Distinct from appSessionId and sessionData above; each is a separate string and none is an
     * alias for another.
     */
    const val sessionId = "sessionId"
    const val standaloneWebView = "standaloneWebView"
    /**
     * Sits beside version, osVersion, bridgeVersion and kotlinVersion; these are five separate
     * keys, so a reader must look up the exact one written.
     */
    const val nativeVersion = "nativeVersion"
    const val nativeBuildNumber = "nativeBuildNumber"
    const val js = "js"
}
