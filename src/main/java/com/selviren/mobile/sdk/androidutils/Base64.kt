/*
 * Wraps android.util.Base64 and charset conversions as extensions that never throw. Each one
 * catches any Throwable, logs it through Logger.logError and returns a fallback value: an empty
 * string, an empty array or null. Every Base64 call uses NO_WRAP, so encoded output is one line
 * and decoding expects the same form. The ISO-8859-1 pair lets a caller fall back to the input
 * when conversion fails.
 */
package com.selviren.mobile.sdk.androidutils

import android.util.Base64
import com.selviren.mobile.sdk.core.log.Logger
import java.nio.charset.Charset
import kotlin.text.Charsets

/**
 * Encodes the byte array to Base64 string and catches exceptions
 */
internal fun ByteArray.encodeBase64(): String = try {
    // NO_WRAP keeps the output on one line. Failure returns "", the same as encoding an empty
    // array.
    Base64.encodeToString(this, Base64.NO_WRAP)
} catch (@Suppress("TooGenericExceptionCaught") t: Throwable) {
    // The failure is logged and swallowed, and the caller gets an empty string with no exception.
    Logger.logError(this, "Failed to encode byte array with exception: ${t.message}")
    ""
}

/**
 * Encodes the byte array to a URL-safe Base64 string without padding and catches exceptions
 */
internal fun ByteArray.encodeBase64Url(): String = try {
    // NO_WRAP keeps long output on one line; the padding is stripped. For the byte 0xFF, "_w=="
    // becomes "_w".
    Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_WRAP).replace("=", "").trim()
} catch (@Suppress("TooGenericExceptionCaught") t: Throwable) {
    // The padding is removed, so whatever decodes this must accept unpadded input.
    Logger.logError(this, "Failed to encode byte array with exception: ${t.message}")
    ""
}

/**
 * Encodes (UTF-8) the string to Base64 string and catches exceptions
 */
internal fun String.encodeUtf8Base64(): String = try {
    // The string is encoded as UTF-8 bytes first, so non-ASCII text round-trips only when it is
    // decoded as UTF-8.
    Base64.encodeToString(this.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
} catch (@Suppress("TooGenericExceptionCaught") t: Throwable) {
    // The logged message includes the full input string.
    Logger.logError(this, "Failed to encode string \"$this\" with exception: ${t.message}")
    ""
}

/**
 * Encodes a UTF-8 string to an ISO-8859-1 string
 *
 * @return The ISO-8859-1 encoded string or empty if otherwise.
 */
internal fun String.toIso88591(): String = try {
    // The UTF-8 bytes are reread one byte per char. "é" (0xC3 0xA9) becomes "Ã©".
    String(this.toByteArray(Charsets.UTF_8), Charsets.ISO_8859_1)
} catch (@Suppress("TooGenericExceptionCaught") t: Throwable) {
    // An empty result here makes toIso88591OrOriginal return the input.
    Logger.logError(this, "Failed to encode string \"$this\" with exception: ${t.message}")
    ""
}

/**
 * Encodes a UTF-8 string to an ISO-8859-1 string
 *
 * @return The ISO-8859-1 encoded string or the original string if otherwise.
 */
internal fun String.toIso88591OrOriginal(): String {
    val iso88591 = this.toIso88591()
    // An empty result counts as failure, so an empty input returns itself unchanged.
    return if (iso88591.isEmpty()) this else iso88591
}

/**
 * Decodes the string to byte array and catches exceptions. Returns empty byte array if fails.
 */
internal fun String.decodeBase64Bytes(): ByteArray = try {
    // Invalid input returns an empty array, the same as decoding "".
    Base64.decode(this, Base64.NO_WRAP)
} catch (@Suppress("TooGenericExceptionCaught") t: Throwable) {
    Logger.logError(this, "Failed to decode string \"$this\" with exception: ${t.message}")
    byteArrayOf()
}

/**
 * Decodes the string and catches exceptions. Returns null if fails.
 */
internal fun String.decodeBase64String(): String? = try {
    // The bytes are read with the platform default charset, not explicitly UTF-8.
    Base64.decode(this, Base64.NO_WRAP)?.let { String(it, Charset.defaultCharset()) }
} catch (@Suppress("TooGenericExceptionCaught") t: Throwable) {
    Logger.logError(this, "Failed to decode string \"$this\" with exception: ${t.message}")
    // This returns null rather than an empty value, so a failed decode can be told apart from
    // decoding an empty input.
    null
}
