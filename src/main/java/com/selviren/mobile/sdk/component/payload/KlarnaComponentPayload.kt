/*
 * Records a component's configuration as an analytics payload of type "component". fromComponent
 * copies each setting from a possibly null component, and toMap reduces each setting to a plain
 * string, keeping absent settings as null entries.
 */
package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.component.KlarnaComponent

internal data class KlarnaComponentPayload(
    val products: Collection<KlarnaProduct>?,
    val region: KlarnaRegion?,
    val environment: KlarnaEnvironment?,
    val theme: KlarnaTheme?,
    val resourceEndpoint: KlarnaResourceEndpoint?,
    val returnURL: String?
) : Payload {

    override val type = "component"

    /**
     * Every key is always present, because safe calls turn a missing setting into a null value.
     * Products join their values with commas, so values "a" and "b" give "a,b". The endpoint
     * reports its alternative's configName, and the key is spelled returnUrl.
     */
    override fun toMap() = mutableMapOf(
        "products" to products?.joinToString(separator = ",") { it.value },
        "region" to region?.value?.configName,
        "environment" to environment?.value?.configName,
        "theme" to theme?.value,
        "resourceEndpoint" to resourceEndpoint?.alternative?.configName,
        "returnUrl" to returnURL
    )

    companion object {
        // A null component is accepted and yields a payload with every field null, so every key in
        // toMap then maps to null.
        fun fromComponent(component: KlarnaComponent?) = KlarnaComponentPayload(
            products = component?.products,
            region = component?.region,
            environment = component?.environment,
            theme = component?.theme,
            resourceEndpoint = component?.resourceEndpoint,
            returnURL = component?.returnURL
        )
    }
}
