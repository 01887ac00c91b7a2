package com.selviren.mobile.sdk.expressbutton

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import com.selviren.mobile.R
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.core.util.BooleanUtils
import com.selviren.mobile.sdk.core.util.platform.isDarkMode

/**
 * Represents the different visual styles of the Klarna Express Button.
 * Each style is a combination of a shape and a theme and contains the resources (background, color)
 * to achieve that style.
 */
internal enum class ButtonStyle(
    @ColorRes private val colorRes: Int,
    @DrawableRes private val backgroundRes: Int
) {

    /**
     * Rounded rectangle in the Klarna theme with dark text.
     */
    DEFAULT_DEFAULT(R.color.keb_dark_color_klarna_inapp_sdk, R.drawable.keb_background_default_default_klarna_inapp_sdk),

    /**
     * Rounded rectangle in the light theme with dark text.
     */
    DEFAULT_LIGHT(R.color.keb_dark_color_klarna_inapp_sdk, R.drawable.keb_background_default_light_klarna_inapp_sdk),

    /**
     * Rounded rectangle in the dark theme with light text.
     */
    DEFAULT_DARK(R.color.keb_light_color_klarna_inapp_sdk, R.drawable.keb_background_default_dark_klarna_inapp_sdk),

    /**
     * Rectangle in the Klarna theme with dark text.
     */
    RECTANGLE_DEFAULT(R.color.keb_dark_color_klarna_inapp_sdk, R.drawable.keb_background_rectangle_default_klarna_inapp_sdk),

    /**
     * Rectangle in the light theme with dark text.
     */
    RECTANGLE_LIGHT(R.color.keb_dark_color_klarna_inapp_sdk, R.drawable.keb_background_rectangle_light_klarna_inapp_sdk),

    /**
     * Rectangle in the dark theme with light text.
     */
    RECTANGLE_DARK(R.color.keb_light_color_klarna_inapp_sdk, R.drawable.keb_background_rectangle_dark_klarna_inapp_sdk),

    /**
     * Pill shape in the Klarna theme with dark text.
     */
    PILL_DEFAULT(R.color.keb_dark_color_klarna_inapp_sdk, R.drawable.keb_background_pill_default_klarna_inapp_sdk),

    /**
     * Pill shape in the light theme with dark text.
     */
    PILL_LIGHT(R.color.keb_dark_color_klarna_inapp_sdk, R.drawable.keb_background_pill_light_klarna_inapp_sdk),

    /**
     * Pill shape in the dark theme with light text.
     */
    PILL_DARK(R.color.keb_light_color_klarna_inapp_sdk, R.drawable.keb_background_pill_dark_klarna_inapp_sdk);

    /**
     * Returns the background drawable for this button style.
     * @param context The context to use for resource resolution.
     * @return The background drawable, or null if the context is null.
     */
    fun getDrawable(context: Context?): Drawable? {
        // A null context gives a null background rather than an exception.
        return context?.let { AppCompatResources.getDrawable(it, backgroundRes) }
    }

    /**
     * Returns the text color for this button style.
     * @param context The context to use for resource resolution.
     * @return The color as an Int, or null if the context or its resources are null.
     */
    fun getColor(context: Context?): Int? {
        // Resolved through Resources without a theme. Null when there is no context.
        return context?.resources?.getColor(colorRes)
    }

    /**
     * Returns the headline font for this button style.
     * @param context The context to use for resource resolution.
     * @return The headline font as a Typeface, or null if the context is null.
     */
    fun getHeadlineFont(context: Context?): Typeface? {
        // The font does not depend on the style; every entry returns the same headline font, and
        // the same holds for the text font below.
        return context?.let { ResourcesCompat.getFont(it, R.font.headline_klarna_inapp_sdk) }
    }

    /**
     * Returns the text font for this button style.
     * @param context The context to use for resource resolution.
     * @return The text font as a Typeface, or null if the context is null.
     */
    fun getTextFont(context: Context?): Typeface? {
        return context?.let { ResourcesCompat.getFont(it, R.font.text_klarna_inapp_sdk) }
    }

    /**
     * Maps each theme and shape pair to one of the nine entries. ROUNDED_RECT maps to the
     * DEFAULT_* entries.
     */
    companion object {

        /**
         * Resolves a [ButtonStyle] for the specified shape and theme.
         * @param context Optional context, required for AUTO theme to detect theme.
         * @param theme The theme of the button.
         * @param shape The shape of the button.
         */
        fun resolve(context: Context?, theme: KlarnaButtonTheme, shape: KlarnaButtonShape): ButtonStyle {
            // Exhaustive over both enums with no else branch, so a new theme or shape fails to
            // compile until it is mapped here.
            return when (theme) {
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
                    // A null context, or a null dark-mode result, counts as not dark, so AUTO
                    // falls back to LIGHT. The recursion goes only one level, because DARK and
                    // LIGHT never recurse.
                    val isDarkTheme = BooleanUtils.isTrue(context?.isDarkMode())
                    if (isDarkTheme) {
                        resolve(context, KlarnaButtonTheme.DARK, shape)
                    } else {
                        resolve(context, KlarnaButtonTheme.LIGHT, shape)
                    }
                }
            }
        }
    }
}
