/*
 * Keeps keys in first-seen order and collects the values of a repeated key into one list.
 */
package com.selviren.mobile.sdk.core.util.url

import java.net.URLDecoder

/**
 * Splits a raw query ("a=1&b=2&a=3") into its decoded keys and values, in order.
 */
internal object QueryParser {
    fun parse(query: String?): Map<String, List<String>> {
        val result = linkedMapOf<String, MutableList<String>>()
        query?.split('&')?.filter { it.isNotEmpty() }?.forEach { pair ->
            val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            // A pair without '=' gets an empty value, so "flag" gives flag → [""]. Empty pairs, as
            // in "a=1&&b", are dropped.
            val value = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            result.getOrPut(key) { mutableListOf() }.add(value)
        }
        return result
    }
}
