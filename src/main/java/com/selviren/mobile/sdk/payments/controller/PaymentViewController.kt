/*
 * Builds a WebView inside a payment view, loads a locally stored wrapper page into it, and routes
 * messages from that page to a common controller and its delegates. Construction creates the
 * managers and loads assets, then logs an init event. It then registers the WebView, components
 * and delegates with a CommonSDKController, creates the web clients and finally loads the wrapper.
 * Each incoming message that names a BridgeOperation first marks that operation PENDING in an
 * ActionStateManager, and only then reaches the common controller. Merchant callbacks are added to
 * and removed from the payments response delegate, and each change is logged to analytics, as are
 * availability changes.
 */
package com.selviren.mobile.sdk.payments.controller

import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.integration.Integration
import com.selviren.mobile.sdk.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.component.payload.MerchantCallbackInstancePayload
import com.selviren.mobile.sdk.core.communication.BridgeOperationParser
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.component.ChildComponent
import com.selviren.mobile.sdk.core.io.assets.controller.PaymentsAssetsController
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.assets.manager.wrapper.web.WrapperWebViewAssets
import com.selviren.mobile.sdk.keys.BridgeOperation
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.natives.PaymentComponents
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeaturesManager
import com.selviren.mobile.sdk.core.natives.browser.SandboxBrowserController
import com.selviren.mobile.sdk.core.natives.delegates.ApiFeaturesDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ComponentStatusDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExperimentsDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalAppDelegate
import com.selviren.mobile.sdk.core.natives.delegates.ExternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.HandshakeDelegate
import com.selviren.mobile.sdk.core.natives.delegates.HttpRequestDelegate
import com.selviren.mobile.sdk.core.natives.delegates.InternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.LoggingDelegate
import com.selviren.mobile.sdk.core.natives.delegates.MerchantEventDelegate
import com.selviren.mobile.sdk.core.natives.delegates.PaymentsResponseDelegate
import com.selviren.mobile.sdk.core.natives.delegates.PersistenceDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SDKMovingFullscreenDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SandboxInternalBrowserDelegate
import com.selviren.mobile.sdk.core.natives.delegates.SeparateFullscreenDelegate
import com.selviren.mobile.sdk.core.natives.experiments.ExperimentsManager
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.options.OptionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import com.selviren.mobile.sdk.core.webview.ExpressButtonWebView
import com.selviren.mobile.sdk.core.webview.payment.CustomTabsWebViewClient
import com.selviren.mobile.sdk.core.webview.payment.PaymentWebChromeClient
import com.selviren.mobile.sdk.core.webview.download.PaymentDownloadListener
import java.lang.ref.WeakReference

/**
 * Most of the overridden managers below receive this controller as their parent when they are
 * constructed.
 */
internal class PaymentViewController(paymentView: PaymentViewAbstraction) : ChildComponent {

    /**
     * The payment view serves as klarnaComponent. Its resourceEndpoint chooses the endpoint query
     * parameter in loadWrapper.
     */
    override val klarnaComponent: KlarnaComponent? by PropertyDelegate(paymentView)
    override var networkManager: NetworkManager = NetworkManager(this)
    override var analyticsManager: AnalyticsManager = AnalyticsManager(this, AnalyticLogger.create(this))
    override val configManager: ConfigManager = ConfigManager.getInstance(this)
    override val assetsController: PaymentsAssetsController = PaymentsAssetsController(this)
    override val debugManager: DebugManager = DebugManager(this)

    /**
     * The integration is flagged by whether the given view is not a KlarnaPaymentView. The same
     * integration is passed to the WebView when it is created.
     */
    override val optionsController: OptionsController = OptionsController(Integration.Payments(paymentView !is KlarnaPaymentView))
    override val permissionsController: PermissionsController = PermissionsController(this)
    override val experimentsManager: ExperimentsManager = ExperimentsManager(this)
    override val apiFeaturesManager: ApiFeaturesManager = ApiFeaturesManager(this)
    override val sandboxBrowserController: SandboxBrowserController = SandboxBrowserController(this)

    val paymentView: PaymentViewAbstraction = paymentView

    /**
     * Changed only through updateActionState, which handleMessage calls with PENDING.
     */
    private val actionStateManager: ActionStateManager = ActionStateManager(this)
    /**
     * Receives the WebView, the payment components and every delegate during init. Afterwards it
     * handles each message from handleMessage and validates return URLs.
     */
    internal val componentsController = CommonSDKController(this)

    //Properties
    var webView: WebView = ExpressButtonWebView(paymentView.context, optionsController.integration)
    var isLoaded = false
    /**
     * Reads isLoaded directly, so it is false until that flag is set.
     */
    val isWrapperReady: Boolean
        get() = isLoaded

    /**
     * Starts true and is changed only by setAvailable. isAvailable and isAvailableState both
     * return it.
     */
    private var available = true
    val isAvailable: Boolean
        get() = available

    val isAvailableState: Boolean
        get() = available

    /**
     * Neither client has an initializer, so init must assign both before loadWrapper hands them to
     * the WebView.
     */
    private var webViewClient: CustomTabsWebViewClient
    private var webChromeClient: PaymentWebChromeClient
    /**
     * Built with this controller. It holds the merchant callbacks that addCallback and
     * removeCallback pass in.
     */
    private var paymentsResponseDelegate = PaymentsResponseDelegate(this)
    private var externalAppDelegate = ExternalAppDelegate()
    private var handshakeDelegate = HandshakeDelegate()
    private var internalBrowserDelegate = InternalBrowserDelegate()
    private var sandboxInternalBrowserDelegate = SandboxInternalBrowserDelegate()
    private var externalBrowserDelegate = ExternalBrowserDelegate()
    private var persistenceDelegate = PersistenceDelegate()
    private var loggingDelegate = LoggingDelegate()
    private var sdkMovingFullscreenDelegate = SDKMovingFullscreenDelegate(true)
    private var separateFullscreenDelegate = SeparateFullscreenDelegate()
    private var experimentsDelegate = ExperimentsDelegate()
    private var apiFeaturesDelegate = ApiFeaturesDelegate()
    private var componentStatusDelegate = ComponentStatusDelegate()
    private var httpRequestDelegate = HttpRequestDelegate()
    private var merchantEventDelegate = MerchantEventDelegate()

    /***
     * Initialization block.
     * Initializes the assets and logs the init event.
     * Registers the WebView, the payment components and all the delegates with the SDK controller.
     * Also creates an instance for the webViewClient and webChromeClient responsible for webView.
     * Loads webView
     */
    init {
        // Init assets
        try {

            // Assets are loaded only when the SDK application and its context exist. Otherwise the
            // NullPointerException thrown here is caught just below, and construction continues
            // without assets.
            val application = KlarnaMobileSDKCommon.application
            if (application?.applicationContext != null) {
                assetsController.loadAssets()
            } else {
                throw NullPointerException("Failed to retrieve application context")
            }
        } catch (throwable: Throwable) {
            // Failures are logged and not rethrown, so the init event, the registrations and the
            // wrapper load still run.
            Logger.logError(this, "Failed to initialize assets, error: ${throwable.message}")
        }

        // Component event: Init
        AnalyticsLogger.logEvent(
            this,
            AnalyticsLogger
                .createEventFromAnalyticsEvent(this, AnalyticsEvent.PAYMENTS_CONTROLLER_INIT)
                .addPaymentView(paymentView)
                .addWebView(webView)
        )

        // The WebView is registered under the view's category before the controller is initialized
        // and before the components are set.
        componentsController.registerWebView(webView, paymentView.category)
        componentsController.initialize()
        // The view and the WebView are wrapped in WeakReference, so this holder alone does not
        // keep them reachable. The callbacks come from paymentView.paymentView() and are null when
        // that returns null.
        componentsController.setComponents(
            PaymentComponents(
                WeakReference(paymentView),
                WeakReference(webView),
                paymentView.paymentView()?.callbacks
            )
        )

        registerDelegates()
        // WebView
        webViewClient = CustomTabsWebViewClient(componentsController, paymentView).apply {
            parentComponent = this@PaymentViewController
        }
        webChromeClient = PaymentWebChromeClient(this)

        // Kept last in init because it reads webViewClient and webChromeClient, which are only
        // assigned just above.
        loadWrapper()
    }

    // Attaches the WebView to the payment view and loads the local wrapper page into it.
    private fun loadWrapper() {
        // Only a WebView that has no parent is configured, attached and loaded. Once attached, a
        // later call does nothing.
        if (webView.parent == null) {
            webView.run {
                setWebViewClient(this@PaymentViewController.webViewClient)
                setWebChromeClient(this@PaymentViewController.webChromeClient)
                setDownloadListener(PaymentDownloadListener(this@PaymentViewController, this, false))
                visibility = View.INVISIBLE
            }

            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // Attached to fill the payment view in both directions, while still INVISIBLE.
            paymentView.addView(webView, layoutParams)

            WrapperWebViewAssets.getWrapperPath()?.let { wrapperPath ->
                val wrapperUriBuilder = Uri.parse("file://$wrapperPath").buildUpon()
                wrapperUriBuilder.appendQueryParameter("mockkp", "true")
                wrapperUriBuilder.appendQueryParameter("storeall", "true")
                wrapperUriBuilder.appendQueryParameter("loglevel", "0")
                // Falls back to KlarnaResourceEndpoint.default when there is no component or no
                // endpoint. The value sent is the configName of that endpoint's alternative.
                wrapperUriBuilder.appendQueryParameter("endpoint", (klarnaComponent?.resourceEndpoint ?: KlarnaResourceEndpoint.default).alternative.configName)
                // Debug parameters are appended after the fixed ones, and a null map adds none.
                // Because Uri.Builder appends rather than replaces, a key that repeats a fixed one
                // appears twice.
                debugManager.getQueryParameters(paymentView.context)?.entries?.forEach { (key, value) ->
                    wrapperUriBuilder.appendQueryParameter(
                        key,
                        value
                    )
                }
                try {
                    webView.settings.allowFileAccess = true
                    webView.loadUrl(wrapperUriBuilder.build().toString())
                } catch (exception: Throwable) {
                    Logger.logError(this, "Failed to load url, exception: ${exception.message}")
                }
            } ?: run {
                // Without a wrapper path nothing is loaded, but the WebView stays attached to the
                // payment view.
                Logger.logError(
                    this,
                    "Failed to get wrapper path, unable to initialize Klarna Payments. This is a fatal error."
                )
            }
        }
    }

    /**
     * Registers each delegate created above with the common controller once, in the order listed.
     */
    private fun registerDelegates() {
        componentsController.register(paymentsResponseDelegate)
        componentsController.register(handshakeDelegate)
        componentsController.register(internalBrowserDelegate)
        componentsController.register(sandboxInternalBrowserDelegate)
        componentsController.register(externalAppDelegate)
        componentsController.register(persistenceDelegate)
        componentsController.register(externalBrowserDelegate)
        componentsController.register(loggingDelegate)
        componentsController.register(sdkMovingFullscreenDelegate)
        componentsController.register(separateFullscreenDelegate)
        componentsController.register(experimentsDelegate)
        componentsController.register(apiFeaturesDelegate)
        componentsController.register(componentStatusDelegate)
        componentsController.register(httpRequestDelegate)
        componentsController.register(merchantEventDelegate)
    }

    /**
     * Passes the URL to the common controller and returns whatever Throwable it reports. No check
     * is made here.
     */
    fun validateReturnUrl(returnURL: String): Throwable? {
        return componentsController.validateReturnUrl(returnURL)
    }

    /**
     * The callback is added first, then MERCHANT_CALLBACK_SET is logged. The payload names the
     * KlarnaPaymentViewCallback interface class, not the class of the instance passed in.
     */
    fun addCallback(callback: KlarnaPaymentViewCallback) {
        paymentsResponseDelegate.addCallback(callback)
        AnalyticsLogger.logEvent(
            this,
            AnalyticsLogger
                .createEventFromAnalyticsEvent(this, AnalyticsEvent.MERCHANT_CALLBACK_SET)
                .addPayload(MerchantCallbackInstancePayload.create(KlarnaPaymentViewCallback::class.java))
        )
    }

    /**
     * Mirrors addCallback: the callback is removed, then MERCHANT_CALLBACK_REMOVED is logged with
     * the same interface-class payload.
     */
    fun removeCallback(callback: KlarnaPaymentViewCallback) {
        paymentsResponseDelegate.removeCallback(callback)
        AnalyticsLogger.logEvent(
            this,
            AnalyticsLogger
                .createEventFromAnalyticsEvent(this, AnalyticsEvent.MERCHANT_CALLBACK_REMOVED)
                .addPayload(MerchantCallbackInstancePayload.create(KlarnaPaymentViewCallback::class.java))
        )
    }

    fun handleMessage(message: WebViewMessage) {

        // When the params name a BridgeOperation, it is marked PENDING before the common
        // controller sees the message. A second message for the same operation while it is still
        // PENDING therefore triggers the ActionStateManager warning. Messages without an operation
        // go straight through.
        val bridgeOperation = BridgeOperationParser.parse(message.params)
        if (bridgeOperation != null) {
            updateActionState(bridgeOperation, ActionState.PENDING)
        }

        componentsController.handleMessage(message)
    }

    /**
     * A null operation is ignored, so parse results can be passed in without a check.
     */
    fun updateActionState(bridgeOperation: BridgeOperation?, state: ActionState) {
        if (bridgeOperation != null) {
            actionStateManager.updateState(bridgeOperation, state)
        }
    }

    fun setAvailable(available: Boolean) {
        // A false-to-true change first logs a message event. Any real change then logs
        // PAYMENT_VIEW_AVAILABILITY_CHANGED. For example, true to false logs one event, and false
        // to true logs both.
        if (!this.available && available) {
            AnalyticsLogger.logEvent(
                this,
                AnalyticsLogger.createMessageEvent(
                    this,
                    ErrorKeys.isAvailableCanNotBecomeTrueOnceBecomeFalse,
                    "Once `isAvailable` becomes false, it will not become true again."
                )
            )
        }
        if (this.available != available) {
            AnalyticsLogger.logEvent(
                this,
                AnalyticsLogger.createEventFromAnalyticsEvent(this, AnalyticsEvent.PAYMENT_VIEW_AVAILABILITY_CHANGED)
                    .addPaymentView(paymentView)
            )
        }

        // The new value is stored in every case, including when it is unchanged and when it goes
        // from false to true.
        this.available = available
    }

}
