/*
 * Names each integration for analytics; Payments reports "paymentsHybrid" when hybrid is true and
 * "payments" otherwise.
 */
package com.selviren.mobile.sdk.core.integration

/**
 * Which public component a controller serves; reported with every analytics event.
 */
internal sealed class Integration(val name: String) {
    object SIGN_IN : Integration("signInSdk")
    object SIGN_IN_BUTTON : Integration("signInButton")
    object EXPRESS_BUTTON : Integration("expressButton")
    class Payments(hybrid: Boolean) : Integration(if (hybrid) "paymentsHybrid" else "payments")
}
