package com.selviren.mobile.sdk.payload.signin

import android.app.Activity
import android.content.ContextWrapper
import com.selviren.mobile.sdk.api.signin.KlarnaSignInSDK
import com.selviren.mobile.sdk.core.analytics.event.payload.Payload

/**
 * An implementation of [Payload] for the sign-in SDK.
 * @param windowClassName The class name of the [Activity] found in the context of the [KlarnaSignInSDK] controller
 */
data class SignInSdkPayload(
    val windowClassName: String?
) : Payload {
    override val type = "signInSdk"

    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "windowClassName" to windowClassName,
        )
    }

    companion object {

        /**
         * Creates a [SignInSdkPayload] using information from the [KlarnaSignInSDK]
         */
        fun fromSdk(sdk: KlarnaSignInSDK): SignInSdkPayload {
            // A null controller or context skips the loop below and yields a null class name.
            val context = sdk.controller?.context

            // Unwrap until an Activity is found or a wrapper points to itself
            var contextActivity = context
            while (contextActivity is ContextWrapper) {
                if (contextActivity is Activity) {
                    break
                }
                // A wrapper whose baseContext is itself would otherwise keep this loop running
                // forever.
                if (contextActivity == contextActivity.baseContext) {
                    break
                }
                contextActivity = contextActivity.baseContext
            }

            // Null when no Activity is in the chain, for example when the chain ends at a
            // non-wrapper context such as the application's base context.
            val windowClassName = if (contextActivity !is Activity) {
                null
            } else {
                contextActivity.javaClass.name
            }

            return SignInSdkPayload(
                windowClassName = windowClassName
            )
        }

    }
}
