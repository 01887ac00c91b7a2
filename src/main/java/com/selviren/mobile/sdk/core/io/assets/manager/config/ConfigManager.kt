/*
 * Shares one lazily built instance across all components, so every caller sees the same config
 * object and the same cache.
 */
package com.selviren.mobile.sdk.core.io.assets.manager.config

import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.io.configuration.model.config.ConfigFile
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.GsonHolder

/**
 * Holds the SDK's config in memory. It is read from the config file bundled in the library's
 * assets the first time it is needed.
 */
internal class ConfigManager private constructor() {

    var config: ConfigFile? = null
        get() {
            // Only a non-null result is kept, so a failed read is retried on every access, for
            // example while the application is not yet stored.
            if (field == null) field = readBundledConfig()
            return field
        }

    private fun readBundledConfig(): ConfigFile? = runCatching {
        // Any failure, such as a missing application, a missing asset or bad JSON, is logged and
        // becomes null.
        KlarnaMobileSDKCommon.application?.assets?.open(CONFIG_ASSET)?.bufferedReader()?.use {
            GsonHolder.gson.fromJson(it, ConfigFile::class.java)
        }
    }.onFailure {
        logError("Failed to read the bundled config: ${it.message}")
    }.getOrNull()

    companion object {
        const val CONFIG_ASSET = "selviren-config.json"

        private val instance by lazy { ConfigManager() }

        @JvmStatic
        fun getInstance(component: Component?): ConfigManager = instance
    }
}
