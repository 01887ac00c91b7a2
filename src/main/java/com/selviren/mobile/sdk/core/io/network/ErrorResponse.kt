package com.selviren.mobile.sdk.core.io.network

import com.google.gson.annotations.SerializedName

/**
 * An OAuth error answer: {"error": ..., "error_description": ...}.
 */
internal data class ErrorResponse(
    @SerializedName("error") val error: String?,
    @SerializedName("error_description") val description: String?
)
