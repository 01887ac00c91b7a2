/*
 * Builds the messages that the native side sends to a web view to drive the post-purchase flow,
 * with one public builder each for initialize, render-operation and authorization-request. Each
 * builder puts its required arguments into a string map and adds each optional argument only when
 * it is non-null and not blank. It then passes the map and its operation to buildMessage, which
 * wraps them with a sender, a receiver and a fresh message id.
 */
package com.selviren.mobile.sdk.postpurchase

import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.communication.WebViewMessage

internal class PostPurchaseMessageFactory {

    companion object {
        fun buildInitializeMessage(
            locale: String,
            purchaseCountry: String,
            design: String? = null
        ): WebViewMessage {
            // Required arguments go in as given, with no blank check, so an empty locale or
            // purchaseCountry is still sent as an empty value.
            val parameters = mutableMapOf<String, String>(Pair("locale", locale), Pair("purchaseCountry", purchaseCountry))

            // takeIf turns a blank design into null, so the key is left out rather than sent
            // empty; for example, design = "  " gives a map holding only locale and
            // purchaseCountry.
            design?.takeIf {
                it.isNotBlank()
            }?.let {
                parameters["design"] = it
            }

            return buildMessage(PostPurchaseOperation.PostPurchaseInitialize, parameters)
        }

        fun buildRenderOperationMessage(
            operationToken: String,
            locale: String? = null,
            redirectUri: String? = null
        ): WebViewMessage {
            val parameters = mutableMapOf<String, String>(Pair("operationToken", operationToken))

            locale?.takeIf {
                it.isNotBlank()
            }?.let {
                parameters["locale"] = it
            }

            redirectUri?.takeIf {
                it.isNotBlank()
            }?.let {
                parameters["redirectUri"] = it
            }

            return buildMessage(PostPurchaseOperation.PostPurchaseRenderOperation, parameters)
        }

        fun buildAuthorizationRequestMessage(
            clientId: String,
            scope: String,
            redirectUri: String,
            locale: String? = null,
            state: String? = null,
            loginHint: String? = null,
            responseType: String? = null
        ): WebViewMessage {
            // The three required keys are always present, and the four optional ones below follow
            // the same skip-if-null-or-blank rule.
            val parameters = mutableMapOf<String, String>(
                Pair("clientId", clientId),
                Pair("scope", scope),
                Pair("redirectUri", redirectUri)
            )

            locale?.takeIf {
                it.isNotBlank()
            }?.let {
                parameters["locale"] = it
            }

            state?.takeIf {
                it.isNotBlank()
            }?.let {
                parameters["state"] = it
            }

            loginHint?.takeIf {
                it.isNotBlank()
            }?.let {
                parameters["loginHint"] = it
            }

            responseType?.takeIf {
                it.isNotBlank()
            }?.let {
                parameters["responseType"] = it
            }

            return buildMessage(PostPurchaseOperation.PostPurchaseAuthorizationRequest, parameters)
        }

        /**
         * The action is the enum constant's name, so renaming a PostPurchaseOperation constant
         * changes the action string the web side receives. The receiver is a fixed name, and
         * messageId is generated anew on each call, so two identical builds still carry different
         * ids.
         */
        private fun buildMessage(
            operation: PostPurchaseOperation,
            parameters: Map<String, String>
        ): WebViewMessage {
            return WebViewMessage(
                action = operation.name,
                sender = CommonSDKController.NATIVE,
                receiver = "KlarnaPostPurchaseWrapper",
                messageId = WebViewMessage.randomId(),
                params = parameters
            )
        }
    }
}
