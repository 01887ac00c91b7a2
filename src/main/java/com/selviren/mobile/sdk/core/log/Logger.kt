/*
 * Filters the SDK's console lines against one shared level. Each call states the level it needs,
 * and print drops the line when the configured level ranks below it. The Any extensions route
 * through Logger with the caller as receiver, which gives each line its class name as a prefix.
 */
package com.selviren.mobile.sdk.core.log

import android.util.Log
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel

/**
 * Who set the logging level last.
 */
internal enum class LogSource { SDK, MERCHANT }

/**
 * The one logging level shared by every component of the SDK.
 */
internal object LoggingConfig {
    /**
     * Starts at Error, so only error lines print until setLevel changes it.
     */
    private var level = KlarnaLoggingLevel.Error
    var source = LogSource.SDK
        private set

    fun getLevel() = level

    /**
     * The last call wins whatever its source; source only records who made that call.
     */
    fun setLevel(level: KlarnaLoggingLevel, source: LogSource) {
        this.level = level
        this.source = source
    }
}

/**
 * Writes the SDK's lines to the console log. Errors print from KlarnaLoggingLevel.Error up, every
 * other line only at Verbose; Off prints nothing.
 */
internal object Logger {
    private const val TAG = "SelvirenMobileSDK"

    fun logDebug(receiver: Any?, message: String) = print(KlarnaLoggingLevel.Verbose, Log.DEBUG, receiver, message, null)

    fun logInfo(receiver: Any?, message: String) = print(KlarnaLoggingLevel.Verbose, Log.INFO, receiver, message, null)

    fun logWarning(receiver: Any?, message: String) = print(KlarnaLoggingLevel.Verbose, Log.WARN, receiver, message, null)

    fun logError(receiver: Any?, message: String, throwable: Throwable? = null) =
        print(KlarnaLoggingLevel.Error, Log.ERROR, receiver, message, throwable)

    private fun print(needed: KlarnaLoggingLevel, priority: Int, receiver: Any?, message: String, throwable: Throwable?) {
        // With the level at Error, a warning needs Verbose and is dropped, while an error line
        // prints.
        if (LoggingConfig.getLevel() < needed) return
        // Anonymous objects and lambdas have an empty simpleName, so their lines print with no
        // prefix.
        val origin = receiver?.javaClass?.simpleName?.takeIf { it.isNotEmpty() }?.let { "$it: " } ?: ""
        Log.println(priority, TAG, origin + message + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
    }
}

internal fun Any.logDebug(message: String) = Logger.logDebug(this, message)

internal fun Any.logInfo(message: String) = Logger.logInfo(this, message)

internal fun Any.logWarning(message: String) = Logger.logWarning(this, message)

internal fun Any.logError(message: String, throwable: Throwable? = null) = Logger.logError(this, message, throwable)
