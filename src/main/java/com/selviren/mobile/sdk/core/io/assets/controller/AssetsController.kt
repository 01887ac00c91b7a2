/*
 * Lets a component prepare its assets; the base version only touches the config.
 */
package com.selviren.mobile.sdk.core.io.assets.controller

import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.util.PropertyDelegate

/**
 * Makes the assets a component needs ready before it uses them.
 */
internal open class AssetsController(parentComponent: Component?) : Component {
    override var parentComponent: Component? by PropertyDelegate(parentComponent)

    open fun loadAssets() {
        // Read only for its side effect: a lazy getter such as ConfigManager's loads and caches
        // the file here. A null configManager skips the read.
        configManager?.config
    }
}
