package com.selviren.mobile.sdk.core.util.platform

import android.content.Context
import android.content.res.Configuration

/**
 * True when the app shows its night (dark) resources.
 */
internal fun Context.isDarkMode(): Boolean =
    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
