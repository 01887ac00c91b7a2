/*
 * Captures a sign-in button's theme, shape, label, locale, host window class and instance id for
 * analytics. The factory reads everything from a possibly null button, so a null button yields a
 * payload whose fields are all null. toMap writes the three enums by their names.
 */
package com.selviren.mobile.sdk.payload.signin

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.signin.KlarnaSignInButton
import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.core.util.ButtonUtils

internal data class SignInButtonPayload(
    val buttonTheme: KlarnaButtonTheme?,
    val buttonShape: KlarnaButtonShape?,
    val buttonLabel: KlarnaButtonLabel?,
    val locale: String?,
    val windowClassName: String?,
    val instanceId: String?,
) : Payload {

    override val type: String = "signInButton"

    override fun toMap(): MutableMap<String, String?> {
        return mutableMapOf(
            "buttonTheme" to buttonTheme?.name,
            "buttonShape" to buttonShape?.name,
            "buttonLabel" to buttonLabel?.name,
            "locale" to locale,
            "windowClassName" to windowClassName,
            "instanceId" to instanceId
        )
    }

    companion object Factory {

        /**
         * Creates a [SignInButtonPayload] using a given [KlarnaSignInButton] instance.
         *
         * @param button [KlarnaSignInButton]instance for configuration values.
         * @return A new [SignInButtonPayload] instance with values from the given [KlarnaSignInButton].
         */
        fun create(button: KlarnaSignInButton?): SignInButtonPayload {
            val buttonTheme = button?.buttonTheme
            val buttonShape = button?.buttonShape
            val buttonLabel = button?.buttonLabel
            val locale = button?.locale

            // Walks down the chain of context wrappers until it reaches an Activity, because a
            // view's context can be a wrapper around the activity rather than the activity itself.
            var activity: Activity? = null
            var context: Context? = button?.context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    activity = context
                    break
                }
                // Stops when a wrapper returns itself as its base context, which would otherwise
                // loop forever. Reaching a context that is not a ContextWrapper also ends the
                // loop, with activity still null.
                if (context == context.baseContext) {
                    break
                }
                context = context.baseContext
            }
            // Uses the activity's fully qualified class name, or null when no activity was found
            // in the chain.
            val windowClassName: String? = activity?.javaClass?.name

            // ButtonUtils is asked for an id only when a button is present.
            val instanceId = button?.let { ButtonUtils.instanceId(it) }

            return SignInButtonPayload(
                buttonTheme,
                buttonShape,
                buttonLabel,
                locale,
                windowClassName,
                instanceId,
            )
        }
    }
}
