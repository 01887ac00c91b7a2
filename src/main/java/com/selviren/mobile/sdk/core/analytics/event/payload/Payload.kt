/*
 * Each payload names its group by type and gives its values as strings, with nulls allowed.
 */
package com.selviren.mobile.sdk.core.analytics.event.payload

/**
 * One named group of values attached to an analytics event.
 */
internal interface Payload {
    val type: String
    fun toMap(): Map<String, String?>
}
