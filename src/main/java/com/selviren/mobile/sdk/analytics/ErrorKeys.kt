package com.selviren.mobile.sdk.analytics

/**
 * The constant keys for distinct errors to be reported over the network.
 */
internal object ErrorKeys {

    /**
     * Identifies a situation when trying to open the in-app browser more than once in parallel.
     */
    const val tryingToOpenInAppBrowserTwice = "tryingToOpenInAppBrowserTwice"

    /**
     * Identifies a situation where loading separate fullscreen's URL fails.
     */
    const val failedToLoadSeparateFullscreenUrl = "failedToLoadSeparateFullscreenUrl"

    /**
     * Identifies a situation where a sign in authorization exception happens.
     */
    const val signInAuthorizationExceptionError = "signInAuthorizationExceptionError"

    /**
     * Identifies a situation where a failure to map an message to a defined action occurred.
     */
    const val failedToFindHandlerForAction = "failedToFindHandlerForAction"

    /**
     * Identifies a situation where loading separate fullscreen's HTML fails.
     */
    const val failedToLoadSeparateFullscreenHtml = "failedToLoadSeparateFullscreenHtml"

    /**
     * Identifies a situation where sign in context is missing.
     */
    const val signInMissingContextError = "signInMissingContextError"

    /**
     * Identifies a situation when trying to open the separate fullscreen more than once in parallel.
     */
    const val tryingToShowSeparateFullscreenTwice = "tryingToShowSeparateFullscreenTwice"

    /**
     * Identifies a situation where play the separate fullscreen animation fails.
     */
    const val failedToAnimateSeparateFullscreen = "failedToAnimateSeparateFullscreen"

    /**
     * Identifies a situation where sign in redirect occurs when no url is present.
     */
    const val signInRedirectError = "signInRedirectError"

    /**
     * Identifies a situation where the message queue controller is missing.
     */
    const val missingMessageQueueController = "missingMessageQueueController"

    /**
     * Identifies a situation when dismissing the separate fullscreen fails.
     */
    const val failedToHideSeparateFullscreen = "failedToHideSeparateFullscreen"

    /**
     * Identifies a situation where sign in redirect is not valid.
     */
    const val signInRedirectUriValidationError = "signInRedirectUriValidationError"

    /**
     * Identifies a situation where opening a separate fullscreen fails.
     */
    const val failedToShowSeparateFullscreen = "failedToShowSeparateFullscreen"

    /**
     * Identifies a situation where the separate fullscreen's application is not installed.
     */
    const val separateFullscreenAppNotFoundError = "separateFullscreenAppNotFoundError"

    /**
     * Identifies a situation where sign in redirect state cannot be validated.
     */
    const val signInRedirectStateValidationError = "signInRedirectStateValidationError"

    /**
     * Identifies a situation when trying to perfom specific method before SDK is initialized.
     */
    const val performingMethodBeforeSdkInitialized = "performingMethodBeforeSdkInitialized"

    /**
     * Identifies a situation where the separate fullscreen's URL cannot be parsed.
     */
    const val separateFullscreenUriSyntaxError = "separateFullscreenUriSyntaxError"

    /**
     * Identifies a situation where code verifier is lost during token exchange.
     */
    const val signInTokenExchangeMissingCodeVerifierError = "signInTokenExchangeMissingCodeVerifierError"

    /**
     * Identifies a situation where failed to load config from persistent storage.
     */
    const val failedToLoadPersistedConfig = "failedToLoadPersistedConfig"

    /**
     * Identifies a situation where failed to update sdk.
     */
    const val updateHooksFailed = "updateHooksFailed"

    /**
     * Identifies a situation where redirect doesn't return authorization code.
     */
    const val signInRedirectMissingCodeError = "signInRedirectMissingCodeError"

    /**
     * Identifies a situation where read config preconditions from persistent storage.
     */
    const val failedToLoadPersistedConfigPrecondition = "failedToLoadPersistedConfigPrecondition"

    /**
     * Identifies a situation where the result from the init bridge is missing.
     */
    const val jsInitScriptMissing = "jsInitScriptMissing"

    /**
     * Identifies a situation where redirect returns an invalid authorization code.
     */
    const val signInRedirectInvalidCodeError = "signInRedirectInvalidCodeError"

    /**
     * Identifies a situation where failed to load init script from persistent storage.
     */
    const val failedToLoadPersistedInitScript = "failedToLoadPersistedInitScript"

    /**
     * Identifies a situtation where the bridge hasn't been handled.
     */
    const val unhandledWebViewBridgeMessage = "unhandledWebViewBridgeMessage"

    /**
     * Identifies a situation where the user cancelled sign in flow.
     */
    const val signInCancelled = "signInCancelled"

    /**
     * Identifies a situation where read init script preconditions from persistent storage.
     */
    const val failedToLoadPersistedInitScriptPrecondition = "failedToLoadPersistedInitScriptPrecondition"

    /**
     * Identifies the error when the in app browser does not send valid data or not able to get data from the bridge
     */
    const val invalidWebViewBridgeMessage = "invalidWebViewBridgeMessage"

    /**
     * Identifies a situation where IDP configuration endpoint is not found.
     */
    const val signInReadIDPEndpointError = "signInReadIDPEndpointError"

    /**
     * Identifies a situation where failed to load kp wrapper from persistent storage.
     */
    const val failedToLoadPersistedKpWrapper = "failedToLoadPersistedKpWrapper"

    /**
     * Identifies a situation where failed to send web view message.
     */
    const val failedToSendWebViewMessage = "failedToSendWebViewMessage"

    /**
     * Identifies a situation where IDP configuration response is empty.
     */
    const val signInFetchIDPConfigurationEmptyResponseError = "signInFetchIDPConfigurationEmptyResponseError"

    /**
     * Identifies a situation where read kp wrapper preconditions from persistent storage.
     */
    const val failedToLoadPersistedKpWrapperPrecondition = "failedToLoadPersistedKpWrapperPrecondition"

    /**
     * Identifies a situation where failed to parse web view message to wrapper.
     */
    const val failedToParseWebViewMessageToWrapper = "failedToParseWebViewMessageToWrapper"

    /**
     * Identifies a situation where IDP configuration response fails with server error.
     */
    const val signInFetchIDPConfigurationResponseError = "signInFetchIDPConfigurationResponseError"

    /**
     * Identifies a situation where failed to load message bridge from persistent storage.
     */
    const val failedToLoadPersistedMessageBridge = "failedToLoadPersistedMessageBridge"

    /**
     * Identifies a situation where the in app browser tried to send a message to the web view when it was not initialized.
     */
    const val webViewNotAvailable = "webViewNotAvailable"

    /**
     * Identifies a situation where IDP configuration response is not parsable.
     */
    const val signInParseIDPConfigurationResponseError = "signInParseIDPConfigurationResponseError"

    /**
     * Identifies a situation where read message bridge preconditions from persistent storage.
     */
    const val failedToLoadPersistedMessageBridgePrecondition = "failedToLoadPersistedMessageBridgePrecondition"

    /**
     * Identifies a situation onNewPageWillLoad throws an error.
     */
    const val newPageWillLoadFailed = "newPageWillLoadFailed"

    /**
     * Identifies a situation where IDP configuration endpoint throws exception.
     */
    const val signInFetchIDPConfigurationExceptionError = "signInFetchIDPConfigurationExceptionError"

    /**
     * Identifies a situation where failed to load post purchase wrapper from persistent storage.
     */
    const val failedToLoadPersistedPostPurchaseWrapper = "failedToLoadPersistedPostPurchaseWrapper"

    /**
     * Identifies a situation where failed to fetch kp wrapper from server.
     */
    const val failedToFetchKpWrapper = "failedToFetchKpWrapper"

    /**
     * Identifies a situation where issuer endpoint is not found.
     */
    const val signInReadIssuerEndpointError = "signInReadIssuerEndpointError"

    /**
     * Identifies a situation where read post purchase wrapper preconditions from persistent storage.
     */
    const val failedToLoadPersistedPostPurchaseWrapperPrecondition = "failedToLoadPersistedPostPurchaseWrapperPrecondition"

    /**
     * Identifies a situation where failed to update kp wrapper.
     */
    const val failedToUpdateKpWrapper = "failedToUpdateKpWrapper"

    /**
     * Identifies a situation where there's a mismatch of issuers during token exchange.
     */
    const val signInTokenExchangeIssuerValidationError = "signInTokenExchangeIssuerValidationError"

    /**
     * Identifies a situation where failed to read config json.
     */
    const val failedToReadConfigFile = "failedToReadConfigFile"

    /**
     * Identifies a situation where failed to read config preconditions json.
     */
    const val failedToReadConfigPreconditionsFile = "failedToReadConfigPreconditionsFile"

    /**
     * Identifies a situation where failed to update kp wrapper preconditions.
     */
    const val failedToUpdateKpWrapperPreconditions = "failedToUpdateKpWrapperPreconditions"

    /**
     * Identifies a situation where token exchange endpoint fails with server error.
     */
    const val signInTokenExchangeResponseError = "signInTokenExchangeResponseError"

    /**
     * Identifies a situation where failed to fetch post purchase wrapper from server.
     */
    const val failedToFetchPostPurchaseWrapper = "failedToFetchPostPurchaseWrapper"

    /**
     * Identifies a situation where token exchange endpoint throws an exception.
     */
    const val signInTokenExchangeResponseExceptionError = "signInTokenExchangeResponseExceptionError"

    /**
     * Identifies a situation where failed to read init script json.
     */
    const val failedToReadInitScriptFile = "failedToReadInitScriptFile"

    /**
     * Identifies a situation where failed to update post purchase wrapper.
     */
    const val failedToUpdatePostPurchaseWrapper = "failedToUpdatePostPurchaseWrapper"

    /**
     * Identifies a situation where token exchange endpoint returns an empty response.
     */
    const val signInTokenExchangeEmptyResponseError = "signInTokenExchangeEmptyResponseError"

    /**
     * Identifies a situation where failed to read init script preconditions json.
     */
    const val failedToReadInitScriptPreconditionsFile = "failedToReadInitScriptPreconditionsFile"

    /**
     * Identifies a situation where failed to update post purchase wrapper preconditions.
     */
    const val failedToUpdatePostPurchaseWrapperPreconditions = "failedToUpdatePostPurchaseWrapperPreconditions"

    /**
     * Identifies a situation where token exchange endpoint returns an unparsable response.
     */
    const val signInTokenExchangeParseResponseError = "signInTokenExchangeParseResponseError"

    /**
     * Identifies a situation where failed to read kp wrapper json.
     */
    const val failedToReadKpWrapperFile = "failedToReadKpWrapperFile"

    /**
     * Identifies a situation where an UriSyntaxException might happen during fullscreen's loadUrl
     */
    const val fullscreenLoadUriSyntaxException = "fullscreenLoadUriSyntaxException"

    /**
     * Identifies a situation where redirect uri is missing during token exchange.
     */
    const val signInTokenExchangeMissingRedirectUriError = "signInTokenExchangeMissingRedirectUriError"

    /**
     * Identifies a situation where failed to read kp wrapper preconditions json.
     */
    const val failedToReadKpWrapperPreconditionsFile = "failedToReadKpWrapperPreconditionsFile"

    /**
     * Identifies a situation where the in app browser receives an error.
     */
    const val webViewReceivedError = "webViewReceivedError"

    /**
     * Identifies a situation where client id is unknown during token exchange.
     */
    const val signInTokenExchangeMissingClientIdError = "signInTokenExchangeMissingClientIdError"

    /**
     * Identifies a situation where failed to read message bridge json.
     */
    const val failedToReadMessageBridgeFile = "failedToReadMessageBridgeFile"

    /**
     * Identifies a situation where the loading/rendering of the in app browser fails.
     */
    const val webViewRenderProcessFailed = "webViewRenderProcessFailed"

    /**
     * Identifies a situation where token exchange endpoint is not found.
     */
    const val signInReadExchangeTokenEndpointError = "signInReadExchangeTokenEndpointError"

    /**
     * Identifies a situation where failed to read message bridge preconditions json.
     */
    const val failedToReadMessageBridgePreconditionsFile = "failedToReadMessageBridgePreconditionsFile"

    /**
     * Identifies a situation where we are unable to show a dialog.
     */
    const val failedToShowDialog = "failedToShowDialog"

    /**
     * Identifies a situation where expiry-date header is invalid.
     */
    const val signInTokenExchangeExpiryDateValidationError = "signInTokenExchangeExpiryDateValidationError"

    /**
     * Identifies a situation where failed to read post purchase wrapper json.
     */
    const val failedToReadPostPurchaseWrapperFile = "failedToReadPostPurchaseWrapperFile"

    /**
     * Identifies an exception situation when trying to check if card scanning is supported.
     */
    const val failedToCheckIfCardScanningIsSupported = "failedToCheckIfCardScanningIsSupported"

    /**
     * Identifies a situation where id token from response does not contain matching nonce.
     */
    const val signInTokenExchangeNonceValidationError = "signInTokenExchangeNonceValidationError"

    /**
     * Identifies a situation where failed to read post purchase wrapper preconditions json.
     */
    const val failedToReadPostPurchaseWrapperPreconditionsFile = "failedToReadPostPurchaseWrapperPreconditionsFile"

    /**
     * Identifies an exception situation when trying to process the result of card scanning.
     */
    const val failedToProcessCardScanning = "failedToProcessCardScanning"

    /**
     * Identifies a situation where id token from response does not contain matching audience.
     */
    const val signInTokenExchangeAudienceValidationError = "signInTokenExchangeAudienceValidationError"

    /**
     * Identifies a situation where failed to read kp wrapper asset file.
     */
    const val failedToReadKpWrapperAsset = "failedToReadKpWrapperAsset"

    /**
     * Identifies a situation where origin is missing when processing result of card scanning.
     */
    const val failedToParseOriginCardScanning = "failedToParseOriginCardScanning"

    /**
     * Identifies a situation where token exchange endpoint returns an id token without mathcing audience.
     */
    const val signInTokenExchangeAudienceResponseError = "signInTokenExchangeAudienceResponseError"

    /**
     * Identifies a situation where sdk controller is not available.
     */
    const val sdkNotAvailable = "sdkNotAvailable"

    /**
     * Identifies a situation where failed to read kp wrapper preconditions asset file.
     */
    const val failedToReadKpWrapperPreconditionsAsset = "failedToReadKpWrapperPreconditionsAsset"

    /**
     * Identifies an exception situation when trying to setup the card scanner UI.
     */
    const val failedToSetupCardScanningView = "failedToSetupCardScanningView"

    /**
     * Identifies a situation where validation fails during token exchange.
     */
    const val signInTokenExchangeValidationExceptionError = "signInTokenExchangeValidationExceptionError"

    /**
     * Identifies a situation where the redirect URI returned in the deeplink intent is invalid
     */
    const val invalidReturnUrl = "invalidReturnUrl"

    /**
     * Identifies a situation where failed to read config json.
     */
    const val failedToReadConfigAsset = "failedToReadConfigAsset"

    /**
     * Identifies a situation where failed to read experiments.
     */
    const val failedToReadExperimentsFromParameters = "failedToReadExperimentsFromParameters"

    /**
     * Identifies a situation where an exception happens during the render button typical flow.
     */
    const val signInRenderButtonExceptionError = "signInRenderButtonExceptionError"

    /**
     * Identifies a situation where failed to add receiver to message queue controller.
     */
    const val failedToAddReceiverToMessageQueueController = "failedToAddReceiverToMessageQueueController"

    /**
     * Identifies a situation where failed to read config preconditions json.
     */
    const val failedToReadConfigPreconditionsAsset = "failedToReadConfigPreconditionsAsset"

    /**
     * Identifies a situation where an unhandled Throwable happens during experiment initialization.
     */
    const val failedToInitExperiments = "failedToInitExperiments"

    /**
     * Identifies a situation where failed to remove receiver from message queue controller.
     */
    const val failedToRemoveReceiverFromMessageQueueController = "failedToRemoveReceiverFromMessageQueueController"

    /**
     * Identifies a situation where failed to read init script json.
     */
    const val failedToReadInitScriptAsset = "failedToReadInitScriptAsset"

    /**
     * Identifies a situation where an unhandled Throwable happens when passing the experiment to corresponding handler.
     */
    const val failedToHandleExperiment = "failedToHandleExperiment"

    /**
     * Identifies a situation where failed to post message from target in message queue controller.
     */
    const val failedToPostMessageFromTargetInMessageQueueController = "failedToPostMessageFromTargetInMessageQueueController"

    /**
     * Identifies a situation where failed to read init script preconditions json.
     */
    const val failedToReadInitScriptPreconditionsAsset = "failedToReadInitScriptPreconditionsAsset"

    /**
     * Identifies a situation where got an exception responding to getAPIFeatures.
     */
    const val failedToRespondToGetApiFeatures = "failedToRespondToGetApiFeatures"

    /**
     * Identifies a situation where resolving url in fullscreen dialog fails.
     */
    const val failedToResolveFullscreenUrl = "failedToResolveFullscreenUrl"

    /**
     * Identifies a situation where failed to read message bridge json.
     */
    const val failedToReadMessageBridgeAsset = "failedToReadMessageBridgeAsset"

    /**
     * Identifies a situation where the OSM clientId provided is invalid
     */
    const val osmInvalidClientParams = "osmInvalidClientParams"

    /**
     * Identifies a situation where the external activity is not found.
     */
    const val externalActivityNotFound = "externalActivityNotFound"

    /**
     * Identifies a situation where failed to read message bridge preconditions json.
     */
    const val failedToReadMessageBridgePreconditionsAsset = "failedToReadMessageBridgePreconditionsAsset"

    /**
     * Identifies a situation where failed to fetch endpoints and config from server.
     */
    const val osmFailedToFetchEndpointConfig = "osmFailedToFetchEndpointConfig"

    /**
     * Identifies a situation where there is an exception with the intent to external app
     */
    const val externalAppUriSyntaxError = "externalAppUriSyntaxError"

    /**
     * Identifies a situation where failed to read post purchase wrapper json.
     */
    const val failedToReadPostPurchaseWrapperAsset = "failedToReadPostPurchaseWrapperAsset"

    /**
     * Identifies a situation where fetching OSM placement fails
     */
    const val osmFailedToFetchPlacement = "osmFailedToFetchPlacement"

    /**
     * Identifies a situation where app market was not found.
     */
    const val appMarketNotFoundError = "appMarketNotFoundError"

    /**
     * Identifies a situation where failed to read post purchase wrapper preconditions json.
     */
    const val failedToReadPostPurchaseWrapperPreconditionsAsset = "failedToReadPostPurchaseWrapperPreconditionsAsset"

    /**
     * Identifies a situation where fetched OSM placement fails
     */
    const val osmFetchedInvalidPlacement = "osmFetchedInvalidPlacement"

    /**
     * Identifies a situation where there is an exception with the intent to external market.
     */
    const val appMarketUriSyntaxError = "appMarketUriSyntaxError"

    /**
     * Identifies a situation where failed to parse config.
     */
    const val failedToParseConfig = "failedToParseConfig"

    /**
     * Identifies a situation where failed to send impression from OSM placement
     */
    const val osmFailedToSendImpression = "osmFailedToSendImpression"

    /**
     * Identifies a situation where failed to replace placement overlay with an image
     */
    const val failedToReplaceOverlay = "failedToReplaceOverlay"

    /**
     * Identifies a situation where failed to fetch config from server.
     */
    const val failedToFetchConfig = "failedToFetchConfig"

    /**
     * Identifies a situation where failed to open url in dialog
     */
    const val osmFailedToOpenUrl = "osmFailedToOpenUrl"

    /**
     * Identifies a situation where an exception is caught during adding a screenshot to the background of a payment view.
     */
    const val failedToAddScreenshotToPaymentView = "failedToAddScreenshotToPaymentView"

    /**
     * Identifies a situation where failed to fetch init script from server.
     */
    const val failedToFetchInitScript = "failedToFetchInitScript"

    /**
     * Identifies a situation where an exception is caught while broadcasting app foreground event.
     */
    const val failedToBroadcastApplicationForegrounded = "failedToBroadcastApplicationForegrounded"

    /**
     * Identifies a situation where creating full screen dialog fails.
     */
    const val failedToCreateFullscreenDialog = "failedToCreateFullscreenDialog"

    /**
     * Identifies a situation where failed to fetch message bridge from server.
     */
    const val failedToFetchMessageBridge = "failedToFetchMessageBridge"

    /**
     * Identifies a situation where an exception is caught while broadcasting app background event.
     */
    const val failedToBroadcastApplicationBackgrounded = "failedToBroadcastApplicationBackgrounded"

    /**
     * Identifies a situation where showing full screen dialog fails.
     */
    const val failedToShowFullscreenDialog = "failedToShowFullscreenDialog"

    /**
     * Identifies a situation where failed to update config.
     */
    const val failedToUpdateConfig = "failedToUpdateConfig"

    /**
     * Identifies a situation where showing the sandboxed in-app browser fails.
     */
    const val failedToShowSandboxedInternalBrowser = "failedToShowSandboxedInternalBrowser"

    /**
     * Identifies a situation where restoring the web view from the in-app browser in the separate fullscreen fails.
     */
    const val failedToRestoreWebView = "failedToRestoreWebView"

    /**
     * Identifies a situation where failed to update config preconditions.
     */
    const val failedToUpdateConfigPreconditions = "failedToUpdateConfigPreconditions"

    /**
     * Identifies a situation where resolving sandboxed in-app browser's web view URL fails.
     */
    const val failedToResolveSandboxedInternalBrowserUrl = "failedToResolveSandboxedInternalBrowserUrl"

    /**
     * Identifies a situation where after showing the web view is expected to not move.
     */
    const val incorrectMovingFullscreenTransition = "incorrectMovingFullscreenTransition"

    /**
     * Identifies a situation where failed to update init script.
     */
    const val failedToUpdateInitScript = "failedToUpdateInitScript"

    /**
     * Identifies a situation where Custom tabs are not installed so glue is not functional
     */
    const val customTabsNotFoundError = "customTabsNotFoundError"

    /**
     * Identifies a situation where failed to move web view.
     */
    const val failedToMoveWebView = "failedToMoveWebView"

    /**
     * Identifies a situation where failed to update init preconditions script.
     */
    const val failedToUpdateInitScriptPreconditions = "failedToUpdateInitScriptPreconditions"

    /**
     * Identifies a situation where KEB params are invalid.
     */
    const val kebErrorInvalidParams = "kebErrorInvalidParams"

    /**
     * Identifies a situation where failed to change height
     */
    const val failedToChangeHeight = "failedToChangeHeight"

    /**
     * Identifies a situation where failed to update message bridge.
     */
    const val failedToUpdateMessageBridge = "failedToUpdateMessageBridge"

    /**
     * Identifies a situation where KEB render fails
     */
    const val kebErrorRender = "kebErrorRender"

    /**
     * Identifies a situation where failed to verify url for in-app browser.
     */
    const val failedToVerifyUrlForInternalBrowser = "failedToVerifyUrlForInternalBrowser"

    /**
     * Identifies a situation where failed to update message bridge preconditions.
     */
    const val failedToUpdateMessageBridgePreconditions = "failedToUpdateMessageBridgePreconditions"

    /**
     * Identifies a situation where client id is not valid during sign in.
     */
    const val signInInvalidClientIdError = "signInInvalidClientIdError"

    /**
     * Identifies a situation where the in-app browser's application is not found.
     */
    const val internalBrowserAppNotFoundError = "internalBrowserAppNotFoundError"

    /**
     * Identifies a situation where applying config overrides failed.
     */
    const val failedToApplyConfigOverrides = "failedToApplyConfigOverrides"

    /**
     * Identifies a situation where no appropriate scope was fetched from IDP
     */
    const val signInInvalidScopeError = "signInInvalidScopeError"

    /**
     * Identifies a situation where there is an exception with the intent to internal open in-app browser.
     */
    const val internalBrowserUriSyntaxError = "internalBrowserUriSyntaxError"

    /**
     * Identifies a situation where overriding analytics fails
     */
    const val failedToOverrideAnalytics = "failedToOverrideAnalytics"

    /**
     * Identifies a situation where no appropriate market is fetched.
     */
    const val signInInvalidMarketError = "signInInvalidMarketError"

    /**
     * Identifies a situation where failed to open in-app browser.
     */
    const val internalBrowserFailedToOpen = "internalBrowserFailedToOpen"

    /**
     * Flag indicating that isAvailable can't become true after it's false
     */
    const val isAvailableCanNotBecomeTrueOnceBecomeFalse = "isAvailableCanNotBecomeTrueOnceBecomeFalse"

    /**
     * Identifies a situation where no matching return URL is provided.
     */
    const val signInInvalidCustomTabsReturnUrl = "signInInvalidCustomTabsReturnUrl"

    /**
     * Identifies a situation when in-app browser receives error.
     */
    const val internalBrowserReceivedError = "internalBrowserReceivedError"

    /**
     * Identifies a situation when category is missing.
     */
    const val missingCategory = "missingCategory"

    /**
     * Identifies a situation where the sign-in flow is already in progress.
     */
    const val signInAlreadyInProgressError = "signInAlreadyInProgressError"

    /**
     * Identifies a situation when the loading/rendering in-app browser fails.
     */
    const val internalBrowserRenderProcessFailed = "internalBrowserRenderProcessFailed"

    /**
     * Identifies a situation where message is received from JS but no corresponnding callback is registered.
     */
    const val noCallbackRegistered = "noCallbackRegistered"

    /**
     * Identifies a situation where authorization endpoint is not found.
     */
    const val signInReadAuthorizationEndpointError = "signInReadAuthorizationEndpointError"

    /**
     * Identifies a situation where an UriSyntaxException might happen when opening the external browser
     */
    const val externalBrowserUriSyntaxException = "externalBrowserUriSyntaxException"

    /**
     * Identifies a situation where there is a problem with getting session_data provided by session_data in the request.
     */
    const val failedToParseSessionData = "failedToParseSessionData"

    /**
     * Identifies a situation where building the authorization endpoint fails.
     */
    const val signInBuildAuthorizationEndpointError = "signInBuildAuthorizationEndpointError"
}
