/*
 * Reports enabled products under type "component" as one comma-joined string of product values;
 * unlike KlarnaComponentPayload, the collection here is non-null.
 */
package com.selviren.mobile.sdk.component.payload

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaProduct

internal data class MultiComponentEnabledProductsSetPayload(
    val products: Collection<KlarnaProduct>
) : Payload {

    override val type = "component"

    override fun toMap() = mutableMapOf(
        "products" to products.joinToString(separator = ",") { it.value }
    )
}
