package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.androidutils.toIso88591OrOriginal
import com.selviren.mobile.sdk.core.communication.WebViewMessage

/**
 * The payload contains the data of an action delivered to native,
 * with each message param cut to at most 30 characters.
 */
internal data class DeliverActionToNativeEventPayload(
    val message: WebViewMessage
) : Payload {
    override val type: String = "actionToNative"

    override fun toMap(): Map<String, String?> {
        val payload = mutableMapOf<String, String?>(
            "action" to message.action,
            "sender" to message.sender,
            "receiver" to message.receiver,
            "id" to message.messageId
        )

        with(message.params) {
            forEach {
                // The "param-" prefix keeps params from overwriting action, sender, receiver or
                // id. Values are cut after conversion, so a 40-character value keeps its first 30;
                // nulls stay null.
                payload["param-${it.key}"] = it.value?.toIso88591OrOriginal()?.take(30)
            }
        }

        return payload
    }
}
