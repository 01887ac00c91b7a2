/*
 * Button appearance choices, matched to XML values by position.
 */
package com.selviren.mobile.sdk.api.button

enum class KlarnaButtonTheme { KLARNA, LIGHT, DARK, AUTO }

enum class KlarnaButtonShape { ROUNDED_RECT, RECTANGLE, PILL }

enum class KlarnaButtonLabel { KLARNA, KLARNA_PRODUCT }
