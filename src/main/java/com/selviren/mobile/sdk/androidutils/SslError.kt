/*
 * Maps the primary error code of a WebView SSL error to the name of its SslError constant, for
 * code that needs the error as text.
 */
package com.selviren.mobile.sdk.androidutils

import android.net.http.SslError

/**
 * Retrieve the error short name of :
 * 1. The Android constant for an SSL error, declared in [SslError].
 * 2. If constant not recognised, return `null`.
 */
internal fun SslError.toErrorName(): String? {
    // Any code other than these six constants returns null, so callers must handle null.
    return when (primaryError) {
        // The returned text equals the constant's identifier; for example, SSL_EXPIRED gives
        // "SSL_EXPIRED".
        SslError.SSL_NOTYETVALID -> "SSL_NOTYETVALID"
        SslError.SSL_EXPIRED -> "SSL_EXPIRED"
        SslError.SSL_IDMISMATCH -> "SSL_IDMISMATCH"
        SslError.SSL_DATE_INVALID -> "SSL_DATE_INVALID"
        SslError.SSL_INVALID -> "SSL_INVALID"
        SslError.SSL_UNTRUSTED -> "SSL_UNTRUSTED"
        else -> null
    }
}
