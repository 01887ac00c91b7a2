/*
 * Defines a fixed catalogue of analytics event kinds. Each kind pairs a string `type` with one of
 * three severity levels. The two enums are nested in an otherwise empty class, so callers reach
 * them as `AnalyticsEventTypes.AnalyticsEvent` and `AnalyticsEventTypes.EventLevel`. Entries that
 * give no level take `Info` from the constructor default, so only the `Debug` and `Error` cases
 * appear explicitly in the list.
 */
package com.selviren.mobile.sdk.analytics

/**
 * Has no fields or methods of its own and serves only as the enclosing scope for the two nested
 * enums.
 */
class AnalyticsEventTypes {
    /**
     * Declaration order fixes the ordinals: Debug is 0, Info is 1 and Error is 2. Kotlin's enum
     * `compareTo` follows these ordinals, so `Debug < Error` holds. Reordering the entries would
     * change the result of any such comparison.
     */
    enum class EventLevel {
        Debug,
        Info,
        Error,
    }

    /**
     * Each constant carries the `type` string and a `level`. When the level argument is omitted it
     * defaults to `Info`, so `MERCHANT_CALLBACK_SET` has level Info, while `INTERNAL_ERROR` passes
     * `Error` explicitly. The `type` string does not always mirror the constant name, so search by
     * the string as well as by the constant.
     */
    enum class AnalyticsEvent(
        val type: String,
        val level: EventLevel = EventLevel.Info,
    ) {

        /**
         * SDK Internal events
         */
        INTERNAL_ERROR("internalError", EventLevel.Error),

        /**
         * Merchant Callbacks
         */
        MERCHANT_CALLBACK_SET("merchantCallbackSet"),
        MERCHANT_CALLBACK_REMOVED("merchantCallbackRemoved"),
        MERCHANT_CALLBACK_CALLED("merchantCallbackCalled"),

        /**
         * Passes no level, so this event is recorded at Info.
         */
        DELIVER_ACTION_TO_NATIVE_EVENT("deliverActionToNativeEvent"),

        /**
         * The component setters from here through `MULTI_COMPONENT_EVENT_SENT` all take the
         * default Info level.
         */
        COMPONENT_ENVIRONMENT_SET("componentEnvironmentSet"),
        COMPONENT_REGION_SET("componentRegionSet"),
        COMPONENT_THEME_SET("componentThemeSet"),
        COMPONENT_RESOURCE_ENDPOINT_SET("componentResourceEndpointSet"),
        COMPONENT_RETURN_URL_SET("componentReturnURLSet"),
        MULTI_COMPONENT_ENABLED_PRODUCTS_SET("multiComponentEnabledProductsSet"),
        MULTI_COMPONENT_EVENT_SENT("multiComponentEventSent"),
        /**
         * This is the only entry in the component group lowered to Debug.
         */
        DEVICE_DATA_SENT("deviceDataSent", EventLevel.Debug),

        CONTROLLER_INITIALIZED("controllerInitialized"),
        NEW_PAGE_WILL_LOAD("newPageWillLoad"),
        ATTACH_WEB_VIEW("attachWebView"),

        /**
         * Five assets repeat the same four-step pattern, each at Debug: loaded-persisted,
         * loaded-persisted-precondition, fetch and update. The assets are config, init script,
         * message bridge, KP wrapper and post-purchase wrapper. A new asset following the pattern
         * would need all four entries.
         */
        LOADED_PERSISTED_CONFIG_SUCCESS("loadedPersistedConfigSuccess", EventLevel.Debug),
        LOADED_PERSISTED_CONFIG_PRECONDITION_SUCCESS("loadedPersistedConfigPreconditionSuccess", EventLevel.Debug),
        FETCH_CONFIG_SUCCESS("fetchConfigSuccess", EventLevel.Debug),
        UPDATE_CONFIG_SUCCESS("updateConfigSuccess", EventLevel.Debug),

        LOADED_PERSISTED_INIT_SCRIPT_SUCCESS("loadedPersistedInitScriptSuccess", EventLevel.Debug),
        /**
         * The long string is wrapped across lines, but the entry has the same shape as its
         * neighbours: a type string plus Debug.
         */
        LOADED_PERSISTED_INIT_SCRIPT_PRECONDITION_SUCCESS(
            "loadedPersistedInitScriptPreconditionSuccess",
            EventLevel.Debug
        ),
        FETCH_INIT_SCRIPT_SUCCESS("fetchInitScriptSuccess", EventLevel.Debug),
        UPDATE_INIT_SCRIPT_SUCCESS("updateInitScriptSuccess", EventLevel.Debug),

        LOADED_PERSISTED_MESSAGE_BRIDGE_SUCCESS("loadedPersistedMessageBridgeSuccess", EventLevel.Debug),
        LOADED_PERSISTED_MESSAGE_BRIDGE_PRECONDITION_SUCCESS(
            "loadedPersistedMessageBridgePreconditionSuccess",
            EventLevel.Debug
        ),
        FETCH_MESSAGE_BRIDGE_SUCCESS("fetchMessageBridgeSuccess", EventLevel.Debug),
        UPDATE_MESSAGE_BRIDGE_SUCCESS("updateMessageBridgeSuccess", EventLevel.Debug),

        /**
         * All five external-app and internal-browser navigation events here are Debug.
         */
        OPEN_EXTERNAL_APP("openExternalApp", EventLevel.Debug),
        OPEN_EXTERNAL_APP_MARKET_PAGE("openExternalAppMarketPage", EventLevel.Debug),
        OPEN_EXTERNAL_APP_FALLBACK_URL("openExternalAppFallbackUrl", EventLevel.Debug),
        OPEN_INTERNAL_BROWSER("openInternalBrowser", EventLevel.Debug),
        CLOSE_INTERNAL_BROWSER("closeInternalBrowser", EventLevel.Debug),

        MESSAGE_QUEUE_ADDED_RECEIVER("messageQueueAddedReceiver", EventLevel.Debug),
        /**
         * This entry and `MESSAGE_QUEUE_REMOVED_NO_RECEIVERS` are given Info explicitly, while the
         * other message-queue entries are Debug. These two therefore rank above Debug under the
         * ordinal order of `EventLevel`.
         */
        MESSAGE_QUEUE_ADDED_DUPLICATE_RECEIVER("messageQueueAddedDuplicateReceiver", EventLevel.Info),
        MESSAGE_QUEUE_ENABLED_RECEIVER("messageQueueEnabledReceiver", EventLevel.Debug),
        MESSAGE_QUEUE_REMOVED_RECEIVER("messageQueueRemovedReceiver", EventLevel.Debug),
        MESSAGE_QUEUE_REMOVED_NO_RECEIVERS("messageQueueRemovedNoReceivers", EventLevel.Info),
        MESSAGE_QUEUE_WIPED_ALL_RECEIVERS("messageQueueWipedAllReceivers", EventLevel.Debug),
        MESSAGE_QUEUE_FORWARDED_WEB_VIEW_MESSAGE("messageQueueForwardedWebViewMessage", EventLevel.Debug),

        MOVING_FULLSCREEN("movingFullscreen", EventLevel.Debug),
        MOVING_FULLSCREEN_DIALOG_SHOWN("movingFullscreenDialogShown"),

        /**
         * The availability change stays at the default Info, while attach, detach and the callback
         * events below it are Debug.
         */
        PAYMENT_VIEW_AVAILABILITY_CHANGED("paymentViewAvailabilityChanged"),
        PAYMENT_VIEW_ATTACHED("paymentViewAttached", EventLevel.Debug),
        PAYMENT_VIEW_DETACHED("paymentViewDetached", EventLevel.Debug),
        PAYMENT_VIEW_CALLBACK_ADDED("paymentViewCallbackAdded", EventLevel.Debug),
        PAYMENT_VIEW_CALLBACK_REMOVED("paymentViewCallbackRemoved", EventLevel.Debug),
        PAYMENT_VIEW_CALLBACK_NOTIFIED("paymentViewCallbackNotified", EventLevel.Debug),
        /**
         * The constant name is singular, but its type string begins with "payments", as do the
         * other two payment action entries.
         */
        PAYMENT_ACTION_REQUEST("paymentsActionRequest"),
        PAYMENT_ACTION_REQUEST_PENDING("paymentsActionRequestPending"),
        PAYMENT_ACTION_RESPONSE("paymentsActionResponse"),
        /**
         * Controller initialisation for payments is Debug, matching `POSTPURCHASE_CONTROLLER_INIT`
         * further down.
         */
        PAYMENTS_CONTROLLER_INIT("paymentsControllerInit", EventLevel.Debug),

        /**
         * Receiver add and remove messages are logged at Debug, the same as the message-queue
         * receiver events above.
         */
        RECEIVED_ADD_RECEIVER_MESSAGE("receivedAddReceiverMessage", EventLevel.Debug),
        RECEIVED_REMOVE_RECEIVER_MESSAGE("receivedRemoveReceiverMessage", EventLevel.Debug),

        //region Wrapper events
        WRAPPER_RAN_INIT_SCRIPT("wrapperRanInitScript", EventLevel.Debug),
        RECEIVED_BRIDGE_WILL_START_MESSAGE("receivedBridgeWillStartMessage", EventLevel.Debug),
        RECEIVED_BRIDGE_ALREADY_STARTED_MESSAGE("receivedBridgeAlreadyStartedMessage", EventLevel.Debug),
        WRAPPER_INIT("wrapperInit", EventLevel.Debug),
        WRAPPER_INJECTING_HOOK("wrapperInjectingHook", EventLevel.Debug),
        WRAPPER_INJECTING_MESSAGE_BRIDGE("wrapperInjectingMessageBridge", EventLevel.Debug),
        WRAPPER_INJECTED_MESSAGE_BRIDGE("wrapperInjectedMessageBridge", EventLevel.Debug),
        WRAPPER_INJECTED_HOOK("wrapperInjectedHook", EventLevel.Debug),
        WRAPPER_RUNNING_INIT_SCRIPT("wrapperRunningInitScript", EventLevel.Debug),
        WRAPPER_PAGE_LOAD("wrapperPageLoad", EventLevel.Debug),
        ADDING_WEB_VIEW("addingWebView", EventLevel.Debug),
        NEW_PAGE_WILL_LOAD_REJECTED("newPageWillLoadRejected", EventLevel.Debug),
        NEW_PAGE_WILL_LOAD_IN_WEB_VIEW("newPageWillLoadInWebView", EventLevel.Debug),
        FETCH_KP_WRAPPER_SUCCESS("fetchKpWrapperSuccess", EventLevel.Debug),
        UPDATE_KP_WRAPPER_SUCCESS("updateKpWrapperSuccess", EventLevel.Debug),
        LOADED_PERSISTED_KP_WRAPPER_SUCCESS("loadedPersistedKpWrapperSuccess", EventLevel.Debug),
        /**
         * The argument list is split over lines only for length, and the level is still Debug.
         */
        LOADED_PERSISTED_KP_WRAPPER_PRECONDITION_SUCCESS(
            "loadedPersistedKpWrapperPreconditionSuccess", EventLevel.Debug
        ),

        /**
         * The constant spells POSTPURCHASE as one word, while its type string uses "PostPurchase"
         * in camel case.
         */
        FETCH_POSTPURCHASE_WRAPPER_SUCCESS("fetchPostPurchaseWrapperSuccess", EventLevel.Debug),
        UPDATE_POSTPURCHASE_WRAPPER_SUCCESS("updatePostPurchaseWrapperSuccess", EventLevel.Debug),
        LOADED_PERSISTED_POSTPURCHASE_WRAPPER_SUCCESS(
            "loadedPersistedPostPurchaseWrapperSuccess", EventLevel.Debug
        ),
        LOADED_PERSISTED_POSTPURCHASE_WRAPPER_PRECONDITION_SUCCESS(
            "loadedPersistedPostPurchaseWrapperPreconditionSuccess", EventLevel.Debug
        ),
        //endregion

        RETURN_URL_SET("returnUrlSet", EventLevel.Debug),
        /**
         * Both this entry and `RETURN_URL_SET` are Debug. `RETURN_URL_SET` uses the string
         * "returnUrlSet", which differs in case from "componentReturnURLSet" above.
         */
        SET_EXPERIMENT("setExperiment", EventLevel.Debug),

        CARD_SCANNING_REQUESTED("cardScanningRequested"),
        /**
         * The type string adds "ByUser" beyond what the constant name says.
         */
        CARD_SCANNING_PERMISSION_REJECTED("cardScanningPermissionRejectedByUser"),
        /**
         * Likewise, the type string spells out "ExpirationDate" where the constant says only
         * EXPIRATION.
         */
        CARD_SCANNING_EXPIRATION_DETECTED("cardScanningExpirationDateDetected"),
        CARD_SCANNING_SUCCESS("cardScanningSuccess"),
        CARD_SCANNING_CLOSED_BY_USER("cardScanningClosedByUser"),

        MERCHANT_USED_DEBUG("merchantUsedDebug"),
        /**
         * The same merchant debug usage is Info in general but Error when reported for production.
         * The type string shortens the name to "InProd".
         */
        MERCHANT_USED_DEBUG_IN_PRODUCTION("merchantUsedDebugInProd", EventLevel.Error),

        OSM_RENDER_DISABLED("osmRenderDisabled"),
        /**
         * Within the OSM group, disabled and render success are Info, while the fetch, endpoint
         * override and open-url events are Debug.
         */
        OSM_FETCH_PLACEMENT_SUCCESS("osmFetchPlacementSuccess", EventLevel.Debug),
        OSM_ENDPOINT_OVERRIDE_SUCCESS("osmEndpointOverrideSuccess", EventLevel.Debug),
        OSM_RENDER_SUCCESS("osmRenderSuccess"),
        OSM_OPEN_URL_SUCCESS("osmOpenUrlSuccess", EventLevel.Debug),
        ASSET_VALIDATION_SUCCESS("assetValidationSuccess", EventLevel.Debug),
        /**
         * Asset validation outcomes are graded by level: success is Debug, uncertain is Info, and
         * failure and error are both Error.
         */
        ASSET_VALIDATION_UNCERTAIN("assetValidationUncertain"),
        ASSET_VALIDATION_FAILURE("assetValidationFailure", EventLevel.Error),
        ASSET_VALIDATION_ERROR("assetValidationError", EventLevel.Error),

        COMPONENT_STATUS("componentStatus"),

        /**
         * Raw HTTP request and response events are kept at Debug.
         */
        HTTP_REQUEST("httpRequest", EventLevel.Debug),
        HTTP_RESPONSE("httpResponse", EventLevel.Debug),

        /**
         * The general lifecycle event is Debug, while the two concrete foreground and background
         * transitions below it are Info.
         */
        APPLICATION_LIFECYCLE("applicationLifecycle", EventLevel.Debug),
        APPLICATION_FOREGROUNDED("applicationForegrounded"),
        APPLICATION_BACKGROUNDED("applicationBackgrounded"),

        /**
         * The three sandboxed browser events all use the default Info, unlike the Debug open and
         * close internal-browser events above.
         */
        SANDBOXED_INTERNAL_BROWSER_SHOW("sandboxedInternalBrowserShow"),
        SANDBOXED_INTERNAL_BROWSER_SHOWN("sandboxedInternalBrowserShown"),
        SANDBOXED_INTERNAL_BROWSER_CLOSED("sandboxedInternalBrowserClosed"),

        /**
         * The two handler constants start with PERMISSION in the singular, but their type strings
         * start with "permissions".
         */
        PERMISSION_REGISTERED_HANDLER("permissionsRegisteredHandler"),
        PERMISSION_UNREGISTERED_HANDLER("permissionsUnregisteredHandler"),
        PERMISSIONS_REQUEST("permissionsRequest"),
        PERMISSIONS_GRANTED("permissionsGranted"),
        PERMISSIONS_ALREADY_GRANTED("permissionsAlreadyGranted"),
        PERMISSIONS_DENIED("permissionsDenied"),
        /**
         * Only these two permission outcomes, an undeclared permission and a missing handler, are
         * raised to Error. A user denial stays at Info.
         */
        PERMISSIONS_NOT_DECLARED("permissionsNotDeclared", EventLevel.Error),
        PERMISSIONS_MISSING_HANDLER("permissionsMissingHandler", EventLevel.Error),

        POSTPURCHASE_CONTROLLER_INIT("postPurchaseControllerInit", EventLevel.Debug),
        /**
         * Each post-purchase request (initialize, authorize, render) has a matching response
         * entry, plus a shared error response. All of them are Info.
         */
        POSTPURCHASE_INITIALIZE("postPurchaseInitialize"),
        POSTPURCHASE_AUTHORIZE("postPurchaseAuthorize"),
        POSTPURCHASE_RENDER("postPurchaseRender"),
        POSTPURCHASE_INITIALIZE_RESPONSE("postPurchaseInitializeResponse"),
        POSTPURCHASE_AUTHORIZE_RESPONSE("postPurchaseAuthorizeResponse"),
        POSTPURCHASE_RENDER_RESPONSE("postPurchaseRenderResponse"),
        POSTPURCHASE_ERROR_RESPONSE("postPurchaseErrorResponse"),

        STANDALONE_WEB_VIEW_INITIALIZED("standaloneWebViewInitialized"),
        /**
         * The navigation type strings abbreviate NAVIGATION to "Nav" and keep URL, HTML and JS in
         * upper case.
         */
        STANDALONE_WEB_VIEW_NAVIGATION_LOAD_URL("standaloneWebViewNavLoadURL"),
        STANDALONE_WEB_VIEW_NAVIGATION_LOAD_HTML("standaloneWebViewNavLoadHTML"),
        STANDALONE_WEB_VIEW_NAVIGATION_RELOAD("standaloneWebViewNavReload"),
        STANDALONE_WEB_VIEW_NAVIGATION_STOP_LOADING("standaloneWebViewNavStopLoading"),
        STANDALONE_WEB_VIEW_NAVIGATION_GO_BACK("standaloneWebViewNavGoBack"),
        STANDALONE_WEB_VIEW_NAVIGATION_GO_FORWARD("standaloneWebViewNavGoForward"),
        STANDALONE_WEB_VIEW_EVALUATE_JS("standaloneWebViewEvaluateJS"),
        STANDALONE_WEB_VIEW_USER_SCRIPT_ADDED("standaloneWebViewUserScriptAdded"),
        STANDALONE_WEB_VIEW_USER_SCRIPT_REMOVED_ALL("standaloneWebViewUserScriptRemovedAll"),
        STANDALONE_WEB_VIEW_JS_INTERFACE_ADDED("standaloneWebViewJSInterfaceAdded"),
        STANDALONE_WEB_VIEW_JS_INTERFACE_REMOVED("standaloneWebViewJSInterfaceRemoved"),
        STANDALONE_WEB_VIEW_CACHE_CLEARED("standaloneWebViewCacheCleared"),
        STANDALONE_WEB_VIEW_CLIENT_SET("standaloneWebViewClientSet"),
        STANDALONE_WEB_VIEW_CLIENT_CALLED("standaloneWebViewClientCalled"),

        /**
         * The KCO type strings use snake_case, unlike the camelCase strings elsewhere, so matching
         * on them needs the exact spelling.
         */
        KCO_CONTROLLER_INITIALIZED("kco_controller_initialized"),
        KCO_VIEW_INITIALIZED("kco_view_initialized"),
        /**
         * View attach and detach are Debug here, as are `PAYMENT_VIEW_ATTACHED` and
         * `PAYMENT_VIEW_DETACHED`.
         */
        KCO_VIEW_ATTACHED("kco_view_attached", EventLevel.Debug),
        KCO_VIEW_DETACHED("kco_view_detached", EventLevel.Debug),
        KCO_API_SET_SNIPPET("kco_api_set_snippet"),
        KCO_API_SUSPEND("kco_api_suspend"),
        KCO_API_RESUME("kco_api_resume"),

        /**
         * Keb Events
         */
        KEB_INITIALIZED("kebInitialized"),
        KEB_LOAD_URL("kebLoadUrl"),
        KEB_LOADED_FALLBACK_URL("kebLoadedFallbackUrl"),
        /**
         * Render success and click actions are Debug. Initialisation and URL loading stay at Info.
         */
        KEB_RENDER_SUCCESS("kebRenderSuccess", EventLevel.Debug),
        KEB_ON_CLICK_ACTION("kebOnClickAction", EventLevel.Debug),

        /**
         * SignIn Events
         */
        SIGN_IN_CONTROLLER_INITIALIZED("signInControllerInitialized"),
        SIGN_IN_BUTTON_INITIALIZED("signInButtonInitialized"),
        SIGN_IN_SDK_INITIALIZED("signInSdkInitialized"),
        SIGN_IN_BUTTON_ATTACHED("signInButtonAttached"),
        SIGN_IN_BUTTON_DETACHED("signInButtonDetached"),
        SIGN_IN_BUTTON_CLICKED("signInButtonClicked"),
        SIGN_IN_METHOD_CALLED("signInMethodCalled"),
        /**
         * In the sign-in flow, in-progress steps (validating, fetching, redirected, and the token
         * exchange request and response) are Debug. The completed milestones use Info.
         */
        SIGN_IN_VALIDATING_PARAMS("signInValidatingParams", EventLevel.Debug),
        SIGN_IN_VALIDATED_PARAMS("signInValidatedParams"),
        SIGN_IN_FETCHING_IDP_CONFIGURATION("signInFetchingIdpConfiguration", EventLevel.Debug),
        SIGN_IN_FETCHED_IDP_CONFIGURATION("signInFetchedIdpConfiguration"),
        SIGN_IN_STARTING_AUTH("signInStartingAuth"),
        SIGN_IN_STARTED_AUTH("signInStartedAuth"),
        SIGN_IN_USER_CANCELLED("signInUserCancelled"),
        SIGN_IN_REDIRECTED("signInRedirected", EventLevel.Debug),
        SIGN_IN_REDIRECT_SUCCESSFUL("signInRedirectSuccessful"),
        SIGN_IN_STARTING_TOKEN_EXCHANGE("signInStartingTokenExchange"),
        SIGN_IN_TOKEN_EXCHANGE_REQUEST("signInTokenExchangeRequest", EventLevel.Debug),
        SIGN_IN_TOKEN_EXCHANGE_RESPONSE("signInTokenExchangeResponse", EventLevel.Debug),
        SIGN_IN_TOKEN_EXCHANGE_SUCCESSFUL("signInTokenExchangeSuccessful"),
        SIGN_IN_TOKEN_EXCHANGE_VALIDATED("signInTokenExchangeValidated"),
        SIGN_IN_LOGIN_SUCCESSFUL("signInLoginSuccessful"),
        /**
         * A failed login passes no level, so it is recorded at Info rather than Error.
         */
        SIGN_IN_LOGIN_FAILED("signInLoginFailed"),
    }
}
