/*
 * Carries one bridge message: a receiver of Native sends it to the native delegates, and randomId
 * gives a fresh UUID string for messageId.
 */
package com.selviren.mobile.sdk.core.communication

import com.selviren.mobile.sdk.core.util.RandomUtil

/**
 * A message on the bridge between native code and web views.
 */
internal data class WebViewMessage(
    val action: String,
    val sender: String,
    val receiver: String,
    val messageId: String,
    val params: Map<String, String>
) {
    companion object {
        fun randomId() = RandomUtil.randomUUID().toString()
    }
}
