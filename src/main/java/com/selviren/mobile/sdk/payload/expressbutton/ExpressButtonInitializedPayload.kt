package com.selviren.mobile.sdk.payload.expressbutton

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme

/**
 * The payload carrying the parameters of an initialized express button.
 *
 * @param clientId The client identifier.
 * @param locale The locale.
 * @param buttonTheme The visual appearance of the button.
 * @param buttonShape The shape of the button.
 * @param buttonLabel The displayed label of the button.
 * @param region The server region.
 * @param environment The server environment.
 * @param theme for the component.
 * @param resourceEndpoint The resource endpoint.
 * @param returnURL The return URL.
 */
internal data class ExpressButtonInitializedPayload(
    val clientId: String?,
    val locale: String?,
    val buttonTheme: KlarnaButtonTheme?,
    val buttonShape: KlarnaButtonShape?,
    val buttonLabel: KlarnaButtonLabel?,
    val region: KlarnaRegion?,
    val environment: KlarnaEnvironment?,
    val theme: KlarnaTheme?,
    val resourceEndpoint: KlarnaResourceEndpoint?,
    val returnURL: String?
) : Payload {
    override val type = "expressButtonParams"
    /**
     * Enum fields are sent by their constant name, so renaming a constant changes the sent value.
     * Null fields keep their key with a null value instead of being dropped. The key is spelled
     * returnUrl, unlike the property returnURL.
     */
    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "clientId" to clientId,
            "locale" to locale,
            "buttonTheme" to buttonTheme?.name,
            "buttonShape" to buttonShape?.name,
            "buttonLabel" to buttonLabel?.name,
            "region" to region?.name,
            "environment" to environment?.name,
            "theme" to theme?.name,
            "resourceEndpoint" to resourceEndpoint?.name,
            "returnUrl" to returnURL
        )
    }
}
