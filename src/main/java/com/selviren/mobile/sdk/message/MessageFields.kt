package com.selviren.mobile.sdk.message

import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.util.GsonHolder

/**
 * Extension reading `action` from the message arguments of type [String].
 */
internal val Map<String, String>.action get() = this["action"]

/**
 * Extension reading `approved` from the message arguments of type [Boolean].
 */
internal val Map<String, String>.approved get() = this["approved"]?.toBoolean()

/**
 * Extension reading `authorizationToken` from the message arguments of type [String].
 */
internal val Map<String, String>.authorizationToken get() = this["authorizationToken"]?.takeIf { it.isNotEmpty() }

/**
 * Extension reading `error` from the message arguments of type [String].
 */
internal val Map<String, String>.error get() = this["error"]

/**
 * Extension reading `message` from the message arguments of type [String].
 */
internal val Map<String, String>.message get() = this["message"]

/**
 * Extension reading `finalizeRequired` from the message arguments of type [Boolean].
 */
internal val Map<String, String>.finalizeRequired get() = this["finalizeRequired"]?.toBoolean()

/**
 * Extension reading `invalidFields` from the message arguments of type [List] of type [String].
 */
internal val Map<String, String>.invalidFields: List<String>?
    get() {
        // Expects a JSON array of strings, e.g. ["name","email"] gives [name, email]. A missing
        // key gives null. Malformed JSON is logged and gives null instead of throwing.
        return this["invalidFields"]?.let {
            runCatching {
                // A JSON null literal makes fromJson return null, so toList throws and runCatching
                // turns that into null as well.
                GsonHolder.gson.fromJson(it, Array<String>::class.java).toList()
            }.onFailure {
                Logger.logError(this, "Failed to parse invalid field")
            }.getOrNull()
        }
    }

/**
 * Extension reading `isFatal` from the message arguments of type [Boolean].
 * If absent falls back to [true]
 */
internal val Map<String, String>.isFatal get() = this["isFatal"]?.toBoolean() ?: true

/**
 * Extension reading `isPublic` from the message arguments of type [Boolean].
 * If absent falls back to [false]
 */
internal val Map<String, String>.isPublic get() = this["isPublic"]?.toBoolean() ?: false

/**
 * Extension reading `showForm` from the message arguments of type [Boolean].
 */
internal val Map<String, String>.showForm get() = this["showForm"]?.toBoolean()
