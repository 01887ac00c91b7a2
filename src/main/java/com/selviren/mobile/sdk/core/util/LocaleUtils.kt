/*
 * Reads the locale from the context's resource configuration, not from the JVM default.
 */
package com.selviren.mobile.sdk.core.util

import android.content.Context

internal object LocaleUtils {
    /** The language tag ("en-US") of the context's first locale. */
    @JvmStatic
    fun getLocale(context: Context): String = context.resources.configuration.locales[0].toLanguageTag()
}
