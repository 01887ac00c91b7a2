package com.selviren.mobile.sdk.message

/**
 * Communication message made of an action and its payload.
 */
internal data class Message(
    private val action: String,
    private val payload: Map<String, String> = mapOf()
) {

    fun getAction() = action

    /**
     * This is never null; it defaults to an empty map.
     */
    fun getPayload() = payload
}
