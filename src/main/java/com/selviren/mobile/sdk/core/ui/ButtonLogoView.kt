package com.selviren.mobile.sdk.core.ui

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * The logo shown at the start of a button.
 */
internal class ButtonLogoView(context: Context) : AppCompatImageView(context)
