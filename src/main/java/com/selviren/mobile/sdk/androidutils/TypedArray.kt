/*
 * Reads styled XML attributes of SDK views into values. Each enum reader first checks hasValue,
 * then reads the attribute as an int and uses it as an index into the enum's constants. It returns
 * null when the attribute is missing or the index is out of range, so the caller keeps its own
 * default. The two string readers return the attribute's string, or null when it is unset.
 */
package com.selviren.mobile.sdk.androidutils

import android.content.res.TypedArray
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme

/**
 * Retrieves [KlarnaButtonLabel] of the [TypedArray].
 * Expects [index] to be a positive integer, or `-1` for default [KlarnaButtonLabel].
 * Always use this function to retrieve the enum to properly get expected default value.
 */
internal fun TypedArray.getButtonLabel(index: Int): KlarnaButtonLabel? {
    // An attribute that is not set returns null, so the caller applies its own default.
    if (hasValue(index)) {
        // The integer is used as the enum ordinal, so reordering the enum constants changes which
        // XML value maps to which constant.
        val labelInt = getInt(index, 0)
        // Out-of-range values, including -1, return null. For a three-constant enum, only 0 to 2
        // map.
        if (labelInt >= 0 && labelInt < KlarnaButtonLabel.values().size) {
            // KlarnaButtonLabel has two constants: 0 gives KLARNA and 1 gives KLARNA_PRODUCT.
            return KlarnaButtonLabel.values()[labelInt]
        }
    }
    // Null covers both an unset attribute and a set but out-of-range value.
    return null
}

/**
 * Retrieves [KlarnaButtonShape] of the [TypedArray].
 * Expects [index] to be a positive integer, or `-1` for default [KlarnaButtonShape].
 * Always use this function to retrieve the enum to properly get expected default value.
 */
internal fun TypedArray.getButtonShape(index: Int): KlarnaButtonShape? {
    // hasValue tells an unset attribute apart from one set to 0; without it, the getInt default of
    // 0 would map to the first constant.
    if (hasValue(index)) {
        // Same ordinal mapping as getButtonLabel: -1 or any out-of-range value gives null.
        val shapeInt = getInt(index, 0)
        if (shapeInt >= 0 && shapeInt < KlarnaButtonShape.values().size) {
            // 0 gives ROUNDED_RECT, 1 gives RECTANGLE and 2 gives PILL; 3 gives null.
            return KlarnaButtonShape.values()[shapeInt]
        }
    }
    return null
}

/**
 * Retrieves [KlarnaButtonTheme] of the [TypedArray].
 * Expects [index] to be a positive integer, or `-1` for default [KlarnaButtonTheme].
 * Always use this function to retrieve the enum to properly get expected default value.
 */
internal fun TypedArray.getButtonTheme(index: Int): KlarnaButtonTheme? {
    // An unset attribute gives null rather than KLARNA at index 0.
    if (hasValue(index)) {
        // Same ordinal mapping: -1 or any out-of-range value gives null.
        val themeInt = getInt(index, 0)
        if (themeInt >= 0 && themeInt < KlarnaButtonTheme.values().size) {
            // There are four constants: 0 gives KLARNA, 1 LIGHT, 2 DARK and 3 AUTO.
            return KlarnaButtonTheme.values()[themeInt]
        }
    }
    return null
}

/**
 * Retrieves [KlarnaEnvironment] of the [TypedArray].
 * Expects [index] to be a positive integer, or `-1` for default [KlarnaEnvironment].
 * Always use this function to retrieve the enum to properly get expected default value.
 */
internal fun TypedArray.getEnvironment(index: Int): KlarnaEnvironment? {
    // Checking hasValue first keeps an unset environment null instead of PLAYGROUND, the constant
    // at index 0.
    if (hasValue(index)) {
        // Same ordinal mapping: -1 or any out-of-range value gives null.
        val environmentInt = getInt(index, 0)
        if (environmentInt >= 0 && environmentInt < KlarnaEnvironment.values().size) {
            // 0 gives PLAYGROUND, 1 STAGING, 2 DEMO and 3 PRODUCTION; DEMO and PLAYGROUND share
            // one config environment.
            return KlarnaEnvironment.values()[environmentInt]
        }
    }
    return null
}

/**
 * Retrieves [KlarnaLoggingLevel] of the [TypedArray].
 * Expects [index] to be a positive integer, or `-1` for default [KlarnaLoggingLevel].
 * Always use this function to retrieve the enum to properly get expected default value.
 */
internal fun TypedArray.getLoggingLevel(index: Int): KlarnaLoggingLevel? {
    // An unset attribute gives null rather than Off at index 0.
    if (hasValue(index)) {
        // Same ordinal mapping: -1 or any out-of-range value gives null.
        val loggingLevelInt = getInt(index, 0)
        if (loggingLevelInt >= 0 && loggingLevelInt < KlarnaLoggingLevel.values().size) {
            // 0 gives Off, 1 Error and 2 Verbose; 3 gives null.
            return KlarnaLoggingLevel.values()[loggingLevelInt]
        }
    }
    return null
}

/**
 * Retrieves [KlarnaRegion] of the [TypedArray].
 * Expects [index] to be a positive integer, or `-1` for default [KlarnaRegion].
 * Always use this function to retrieve the enum to properly get expected default value.
 */
internal fun TypedArray.getRegion(index: Int): KlarnaRegion? {
    // An unset attribute gives null rather than EU at index 0.
    if (hasValue(index)) {
        // Same ordinal mapping: -1 or any out-of-range value gives null.
        val regionInt = getInt(index, 0)
        if (regionInt >= 0 && regionInt < KlarnaRegion.values().size) {
            // Only 0 (EU) and 1 (NA) map; 2 gives null.
            return KlarnaRegion.values()[regionInt]
        }
    }
    return null
}

/**
 * Retrieves [KlarnaResourceEndpoint] of the [TypedArray].
 * Expects [index] to be a positive integer, or `-1` for default [KlarnaResourceEndpoint].
 * Always use this function to retrieve the enum to properly get expected default value.
 */
internal fun TypedArray.getResourceEndpoint(index: Int): KlarnaResourceEndpoint? {
    // An unset attribute gives null rather than ALTERNATIVE_1 at index 0.
    if (hasValue(index)) {
        // Same ordinal mapping: -1 or any out-of-range value gives null.
        val resourceEndpointInt = getInt(index, 0)
        if (resourceEndpointInt >= 0 && resourceEndpointInt < KlarnaResourceEndpoint.values().size) {
            // 0 gives ALTERNATIVE_1 and 1 gives ALTERNATIVE_2.
            return KlarnaResourceEndpoint.values()[resourceEndpointInt]
        }
    }
    return null
}

/**
 * Returns null when the attribute is not set, the same as getStringValueOrNull.
 */
internal fun TypedArray.getStringValue(index: Int): String? {
    // An unset attribute gives null without calling getString.
    return if (hasValue(index)) {
        getString(index)
    } else {
        null
    }
}

/**
 * Retrieves [String] value from [TypedArray].
 */
internal fun TypedArray.getStringValueOrNull(index: Int): String? {
    // The body is the same as getStringValue, so both return the same value for any index.
    return if (hasValue(index)) {
        getString(index)
    } else {
        null
    }
}

/**
 * Retrieves [KlarnaTheme] of the [TypedArray].
 * Expects [index] to be a positive integer, or `-1` for default [KlarnaTheme].
 * Always use this function to retrieve the enum to properly get expected default value.
 */
internal fun TypedArray.getTheme(index: Int): KlarnaTheme? {
    // An unset attribute gives null rather than LIGHT, even though LIGHT is also
    // KlarnaTheme.default.
    if (hasValue(index)) {
        // Same ordinal mapping: -1 or any out-of-range value gives null.
        val themeInt = getInt(index, 0)
        if (themeInt >= 0 && themeInt < KlarnaTheme.values().size) {
            // 0 gives LIGHT, 1 DARK and 2 AUTOMATIC.
            return KlarnaTheme.values()[themeInt]
        }
    }
    return null
}
