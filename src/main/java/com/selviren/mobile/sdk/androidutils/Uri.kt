/*
 * Reads one query value from a Uri, choosing the parser by whether the URI is opaque or
 * hierarchical.
 */
package com.selviren.mobile.sdk.androidutils

import android.net.Uri
import com.selviren.mobile.sdk.core.util.url.QueryParser

/**
 * This function parses the query parameters of the URI identifier.
 * It returns the value part of the query parameter matching [key].
 * If it is unsuccessful in parsing, it returns null
 *
 * @param key the query parameters URL key that has to be returned,
 * for key=value format in query parameters
 *
 * @return value or null
 */
internal fun Uri.getQueryValue(key: String): String? {
    // getQueryParameter throws for opaque URIs such as "mailto:", so their query is parsed
    // separately.
    return if (isOpaque) {
        // When a key repeats, only its first value is returned.
        QueryParser.parse(query)[key]?.firstOrNull()
    } else {
        // The platform call returns the decoded first value for the key, or null.
        getQueryParameter(key)
    }
}
