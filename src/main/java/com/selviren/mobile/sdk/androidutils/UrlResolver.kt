/*
 * Turns a URI string into a launchable intent, then either checks whether the intent can be
 * resolved or tries to open it with a chain of fallbacks. Both paths share parseIntent, which
 * parses intent-scheme URIs, adds the new-task flag and applies an optional MIME type. resolveUrl
 * returns a ResolutionResult from IntentLauncher. openUrl tries an external activity first, then a
 * browser_fallback_url extra in the given WebView, then the app market page for the target
 * package, and reports the step that succeeded through the optional callback. URI syntax errors
 * are logged and also sent to analytics under a caller-supplied event name; other failures are
 * only logged.
 */
package com.selviren.mobile.sdk.androidutils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.util.ResolutionResult
import com.selviren.mobile.sdk.core.messages.logging.createEntryFromStrings
import java.net.URISyntaxException

internal object UrlResolver {

    /**
     * For each openUrl call that returns true after a launch, fallback URL or market step, exactly
     * one of these methods is called, naming the step that handled the URL.
     */
    interface UrlResolverCallback {
        fun startedActivity()
        fun loadedBrowserFallbackUrl(fallbackUrl: String)
        fun openedAppMarket(packageName: String)
    }

    /**
     * URI_INTENT_SCHEME makes "intent:" URIs yield their package, component and extras. A
     * malformed string throws URISyntaxException, which both callers catch. The NEW_TASK flag lets
     * the launch work from a non-activity context.
     */
    private fun parseIntent(uriString: String, mimeType: String?): Intent {
        val intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        mimeType?.let { type ->
            val data = intent.data
            // When the intent already carries a data URI, the type is set together with it. With
            // no data, only the normalized type is set.
            if (data == null || intent.setDataAndTypeAndNormalize(
                    data,
                    type
                ) == null
            ) {
                intent.setTypeAndNormalize(type)
            }
        }

        return intent
    }

    /**
     * Never throws: every parse or resolve failure becomes UNCERTAIN rather than a definite
     * answer, and uriSyntaxError names the analytics event for syntax errors only.
     */
    fun resolveUrl(
        component: Component?,
        context: Context,
        uriString: String,
        mimeType: String?,
        uriSyntaxError: String
    ): ResolutionResult {
        return try {
            val intent = parseIntent(uriString, mimeType)
            IntentLauncher.resolve(context, intent)
        } catch (e: URISyntaxException) {
            val message = "URISyntaxException was thrown when trying to resolve url: ${e.message}"
            Logger.logError(this, "$message\nurl: $uriString")
            AnalyticsLogger.logEvent(
                component,
                createEntryFromStrings(uriSyntaxError, message)
                    .addExtras(mapOf("url" to uriString))
            )
            ResolutionResult.UNCERTAIN
        } catch (t: Throwable) {
            Logger.logError(this, "Failed to parse uri when trying to resolve url ($uriString). error: ${t.message}")
            ResolutionResult.UNCERTAIN
        }
    }

    /**
     * Returns true when a launch, the fallback URL or the market step handled the URL. Returns
     * false when parsing failed or no step applied.
     */
    fun openUrl(
        component: Component?,
        context: Context,
        uriString: String,
        mimeType: String? = null,
        view: WebView?,
        appNotFoundError: String,
        uriSyntaxError: String,
        callback: UrlResolverCallback? = null
    ): Boolean {
        // A parse failure returns false at once without trying any fallback, because every
        // fallback reads from the parsed intent.
        val intent = try {
            parseIntent(uriString, mimeType)
        } catch (e: URISyntaxException) {
            val message = "URISyntaxException was thrown when trying to resolve url: ${e.message}"
            Logger.logError(this, "$message\nurl: $uriString")
            AnalyticsLogger.logEvent(
                component,
                createEntryFromStrings(uriSyntaxError, message)
                    .addExtras(mapOf("url" to uriString))
            )
            return false
        } catch (t: Throwable) {
            Logger.logError(this, "Failed to parse uri when trying to resolve url ($uriString). error: ${t.message}")
            return false
        }

        try {
            // A false result falls through to the fallbacks in the same way as a thrown exception.
            val activityStarted = IntentLauncher.launch(context, component, intent, false)

            if (activityStarted) {
                callback?.startedActivity()
                return true
            }
        } catch (t: ActivityNotFoundException) {
            val message = "ActivityNotFoundException was thrown when trying to resolve url. error: ${t.message}"
            Logger.logError(this, "$message\nurl: $uriString")
            AnalyticsLogger.logEvent(
                component,
                createEntryFromStrings(appNotFoundError, message)
                    .addExtras(mapOf("url" to uriString))
            )
        } catch (t: Throwable) {
            Logger.logError(this, "Failed to open external activity when trying to resolve url ($uriString). error: ${t.message}")
        }

        // If external activity unavailable / not found
        view?.let {
            if (intent.hasExtra("browser_fallback_url")) {
                val fallbackUrl = intent.getStringExtra("browser_fallback_url")

                if (fallbackUrl != null) {
                    view.loadUrl(fallbackUrl)
                    callback?.loadedBrowserFallbackUrl(fallbackUrl)
                    return true
                }
            }
        }

        // Otherwise open the app market page of the target package
        val packageName = if (uriString.contains("bankid://")) "com.bankid.bus" else intent.`package`

        // One URI scheme maps to a fixed package; otherwise the package comes from the URI's
        // package attribute, which is null for plain URLs, so plain URLs end with false. The
        // callback fires after the attempt, and openAppMarket's result is passed through as the
        // return value.
        if (packageName != null && packageName.isNotBlank()) {
            return openAppMarket(context, component, packageName)
                .also { callback?.openedAppMarket(packageName) }
        }

        return false
    }
}
