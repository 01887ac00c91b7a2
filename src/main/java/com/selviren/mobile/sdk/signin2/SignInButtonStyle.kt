/*
 * Maps each combination of button theme and shape to a fixed set of foreground colour, background
 * and logo resources, with one entry per pair across three themes and three shapes. resolve picks
 * the entry, and the AUTO theme is resolved to DARK or LIGHT from the context's dark-mode state.
 * The getters then turn the resource ids into concrete values for a given context and return null
 * when no context is available.
 */
package com.selviren.mobile.sdk.signin2

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.selviren.mobile.R
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.core.util.orFalse
import com.selviren.mobile.sdk.core.util.platform.isDarkMode

internal enum class SignInButtonStyle(
    private val foregroundColorRes: Int,
    private val backgroundRes: Int,
    private val logoRes: Int
) {
    /**
     * Entries for the default and light themes use the dark foreground and the black logo. The
     * dark-theme entries use the light foreground and the white logo, so the text and logo
     * contrast with their background.
     */
    DEFAULT_DEFAULT(
        foregroundColorRes = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundRes = R.drawable.sign_in_background_default_default_klarna_inapp_sdk,
        logoRes = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    DEFAULT_LIGHT(
        foregroundColorRes = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundRes = R.drawable.sign_in_background_default_light_klarna_inapp_sdk,
        logoRes = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    DEFAULT_DARK(
        foregroundColorRes = R.color.sign_in_light_color_klarna_inapp_sdk,
        backgroundRes = R.drawable.sign_in_background_default_dark_klarna_inapp_sdk,
        logoRes = R.drawable.logo_klarna_letter_white_klarna_inapp_sdk
    ),
    RECTANGLE_DEFAULT(
        foregroundColorRes = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundRes = R.drawable.sign_in_background_rectangle_default_klarna_inapp_sdk,
        logoRes = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    RECTANGLE_LIGHT(
        foregroundColorRes = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundRes = R.drawable.sign_in_background_rectangle_light_klarna_inapp_sdk,
        logoRes = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    RECTANGLE_DARK(
        foregroundColorRes = R.color.sign_in_light_color_klarna_inapp_sdk,
        backgroundRes = R.drawable.sign_in_background_rectangle_dark_klarna_inapp_sdk,
        logoRes = R.drawable.logo_klarna_letter_white_klarna_inapp_sdk
    ),
    PILL_DEFAULT(
        foregroundColorRes = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundRes = R.drawable.sign_in_background_pill_default_klarna_inapp_sdk,
        logoRes = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    PILL_LIGHT(
        foregroundColorRes = R.color.sign_in_dark_color_klarna_inapp_sdk,
        backgroundRes = R.drawable.sign_in_background_pill_light_klarna_inapp_sdk,
        logoRes = R.drawable.logo_klarna_letter_black_klarna_inapp_sdk
    ),
    PILL_DARK(
        foregroundColorRes = R.color.sign_in_light_color_klarna_inapp_sdk,
        backgroundRes = R.drawable.sign_in_background_pill_dark_klarna_inapp_sdk,
        logoRes = R.drawable.logo_klarna_letter_white_klarna_inapp_sdk
    );

    /**
     * A null context yields null here and in the two drawable getters, so callers must handle a
     * missing colour or drawable.
     */
    fun getForegroundColor(context: Context?): Int? =
        context?.resources?.getColor(foregroundColorRes)

    fun getBackgroundDrawable(context: Context?): Drawable? =
        context?.let { AppCompatResources.getDrawable(it, backgroundRes) }

    fun getLogoDrawable(context: Context?): Drawable? =
        context?.let { AppCompatResources.getDrawable(it, logoRes) }

    /**
     * Text and default typefaces are the same here, and neither reads the context, so both return
     * Typeface.DEFAULT even when the context is null.
     */
    fun getTextTypeface(context: Context?): Typeface? =
        getDefaultTypeface(context)

    fun getDefaultTypeface(context: Context?): Typeface? =
        Typeface.DEFAULT

    companion object {
        /**
         * Every explicit theme and shape pair maps to exactly one entry, for example LIGHT with
         * PILL gives PILL_LIGHT. Because the when is exhaustive, a new theme or shape value will
         * not compile until it is mapped here.
         */
        fun resolve(
            context: Context?,
            theme: KlarnaButtonTheme,
            shape: KlarnaButtonShape
        ): SignInButtonStyle =
            when (theme) {
                KlarnaButtonTheme.KLARNA -> {
                    when (shape) {
                        KlarnaButtonShape.ROUNDED_RECT -> DEFAULT_DEFAULT
                        KlarnaButtonShape.RECTANGLE -> RECTANGLE_DEFAULT
                        KlarnaButtonShape.PILL -> PILL_DEFAULT
                    }
                }
                KlarnaButtonTheme.LIGHT -> {
                    when (shape) {
                        KlarnaButtonShape.ROUNDED_RECT -> DEFAULT_LIGHT
                        KlarnaButtonShape.RECTANGLE -> RECTANGLE_LIGHT
                        KlarnaButtonShape.PILL -> PILL_LIGHT
                    }
                }
                KlarnaButtonTheme.DARK -> {
                    when (shape) {
                        KlarnaButtonShape.ROUNDED_RECT -> DEFAULT_DARK
                        KlarnaButtonShape.RECTANGLE -> RECTANGLE_DARK
                        KlarnaButtonShape.PILL -> PILL_DARK
                    }
                }
                KlarnaButtonTheme.AUTO -> {
                    // AUTO re-enters resolve only once, with DARK when the dark-mode check on the
                    // context holds and with LIGHT otherwise; those two branches never recurse.
                    if (context?.isDarkMode().orFalse()) {
                        resolve(context, KlarnaButtonTheme.DARK, shape)
                    } else {
                        resolve(context, KlarnaButtonTheme.LIGHT, shape)
                    }
                }
            }
    }
}
