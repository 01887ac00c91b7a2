/*
 * Reports a permission request as a payload of type "permissions", flattening each collection into
 * one comma-separated string.
 */
package com.selviren.mobile.sdk.analytics.event

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload

internal data class PermissionRequestPayload(
    val permissionsRequested: Collection<String?>,
    val permissionsGranted: Collection<String?>?,
    val permissionsDenied: Collection<String?>?
) : Payload {
    override val type = "permissions"
    /**
     * A null granted or denied collection becomes a null value, an empty collection becomes an
     * empty string, and null elements are written as "null".
     */
    override fun toMap(): Map<String, String?> =
        mutableMapOf(
            "permissionsRequested" to permissionsRequested.joinToString(","),
            "permissionsGranted" to permissionsGranted?.joinToString(","),
            "permissionsDenied" to permissionsDenied?.joinToString(",")
        )
}
