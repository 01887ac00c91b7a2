/*
 * Holds an endpoint's URL parts and joins them into one URL string.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints

internal data class EndPointUrl(
    val scheme: String,
    val host: String,
    val path: String,
    val port: Int? = null
)

/**
 * A null port is left out entirely, with no colon added.
 */
internal fun EndPointUrl.toUrlString() = "$scheme://$host${port?.let { ":$it" } ?: ""}$path"
