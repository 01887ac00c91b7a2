/*
 * Keeps a component's list of named, versioned API features. The list starts empty, and the parent
 * component is held weakly, so this manager never keeps it alive.
 */
package com.selviren.mobile.sdk.core.natives.apifeatures

import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.util.PropertyDelegate

internal data class ApiFeature(val name: String, val version: Int)

/**
 * The API features the web side announced to this component.
 */
internal class ApiFeaturesManager(parentComponent: Component?) : Component {
    override var parentComponent: Component? by PropertyDelegate(parentComponent)
    val apiFeatures: MutableCollection<ApiFeature> = mutableListOf()
}
