/*
 * A three-way answer for intent resolution, so callers can tell a failure apart from doubt.
 */
package com.selviren.mobile.sdk.core.util

/**
 * Whether an app on the device takes an intent; UNCERTAIN when that could not be told.
 */
internal enum class ResolutionResult {
    RESOLVED,
    NOT_RESOLVED,
    UNCERTAIN
}
