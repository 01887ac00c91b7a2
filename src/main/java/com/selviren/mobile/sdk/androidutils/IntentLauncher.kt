/*
 * Starts external activities. resolve asks the package manager whether any app handles an intent.
 * launch can check that first and then starts the activity. openAppMarket builds a market details
 * intent and turns a missing handler into false, plus an error log and an analytics event.
 */
package com.selviren.mobile.sdk.androidutils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.util.ResolutionResult

/**
 * Starts activities of other apps for the SDK.
 */
internal object IntentLauncher {

    fun resolve(context: Context, intent: Intent): ResolutionResult =
        if (intent.resolveActivity(context.packageManager) != null) ResolutionResult.RESOLVED else ResolutionResult.NOT_RESOLVED

    /**
     * With onlyIfResolved, an intent no app takes is not started and false is returned. Otherwise
     * an ActivityNotFoundException reaches the caller.
     */
    fun launch(context: Context, component: Component?, intent: Intent, onlyIfResolved: Boolean): Boolean {
        // This check is skipped entirely when onlyIfResolved is false, so no package-manager query
        // is made.
        if (onlyIfResolved && resolve(context, intent) == ResolutionResult.NOT_RESOLVED) {
            return false
        }
        Logger.logDebug(component, "Starting an activity for ${intent.data}")
        context.startActivity(intent)
        return true
    }
}

/**
 * Opens the app market page of [packageName]; false when no app market is installed.
 */
internal fun openAppMarket(context: Context, component: Component?, packageName: String): Boolean {
    // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        // There is no resolve check here, so a missing market shows up as the exception caught
        // below.
        IntentLauncher.launch(context, component, intent, false)
    } catch (e: ActivityNotFoundException) {
        Logger.logError(component, "No app market found to open $packageName: ${e.message}")
        AnalyticsLogger.logEvent(component, AnalyticsLogger.createMessageEvent(component, ErrorKeys.appMarketNotFoundError, e.message))
        false
    }
}
