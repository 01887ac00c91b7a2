/*
 * Mirrors the bundled JSON config as Gson-read classes, with every field nullable because absent
 * keys arrive as null. It adds the lookups callers use: a URL group by name, a URL by alternative,
 * environment and region, the override for this SDK version, and a text by locale.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.config

import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.EndPointUrl
import com.selviren.mobile.sdk.core.util.BuildInfo

/**
 * The SDK's config file: endpoints by name, overrides and localized texts.
 */
internal data class ConfigFile(
    val configuration: Configuration?,
    val texts: Map<String, TextItem>?
) {
    fun readTextObject(key: String): TextItem? = texts?.get(key)
}

internal data class Configuration(
    val apis: List<UrlGroup>?,
    val assets: List<UrlGroup>?,
    val analytics: List<UrlGroup>?,
    val overrides: List<Override>?
)

internal data class UrlGroup(val name: String?, val urls: ArrayList<AlternativeUrl>?)

internal data class AlternativeUrl(
    val alternative: String?,
    val environment: String?,
    val region: String?,
    val endpoint: EndPointUrl?
)

internal enum class AnalyticsLogLevel { ALL, INFO, ERROR, OFF }

/**
 * Settings that apply to the SDK versions listed, or to every version when none are listed.
 */
internal data class Override(
    val sdkVersions: List<String>?,
    val analyticsLevelOverride: AnalyticsLogLevel?,
    val analyticsForceLogEventsOverride: List<String>?
)

/**
 * Texts by locale ("en-US") or language ("en").
 */
internal data class TextItem(val localizations: Map<String, String>?, val placeholders: ArrayList<String>? = null) {
    fun readLocalizationValue(locale: String?): String? {
        if (locale == null) return null
        // "en-US" tries "en-US" and then "en", while "pt_BR" falls back to "pt". A missing map,
        // key or locale gives null.
        return localizations?.get(locale) ?: localizations?.get(locale.substringBefore('-').substringBefore('_'))
    }
}

/**
 * The first group with the name wins, so later duplicates are never returned.
 */
internal fun List<UrlGroup>.findUrls(name: String): UrlGroup? = firstOrNull { it.name == name }

internal fun List<AlternativeUrl>.findUrl(
    alternative: ConfigConstants.Alternative,
    environment: ConfigConstants.Environment,
    region: ConfigConstants.Region
): AlternativeUrl? = firstOrNull {
    // All three names must match exactly, compared by configName, and the first hit is returned.
    it.alternative == alternative.configName && it.environment == environment.configName && it.region == region.configName
}

/**
 * List order decides: the first override that lists this SDK version, or lists no versions,
 * applies. An early catch-all therefore hides any later version-specific overrides.
 */
internal fun List<Override>.getApplicableOverride(): Override? =
    firstOrNull { it.sdkVersions == null || BuildInfo.sdkVersion() in it.sdkVersions }
