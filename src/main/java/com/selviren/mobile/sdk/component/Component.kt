/*
 * Declares the accessor set that every component exposes, where each accessor, unless a class
 * overrides it, returns whatever the parent component returns. A lookup therefore climbs the
 * parent chain until some component supplies its own value, and yields null as soon as a parent is
 * null. Only parentComponent has no default, so implementers must provide it.
 */
package com.selviren.mobile.sdk.component

import com.selviren.mobile.DebugManager
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.analytics.AnalyticsManager
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.io.assets.controller.AssetsController
import com.selviren.mobile.sdk.core.natives.apifeatures.ApiFeaturesManager
import com.selviren.mobile.sdk.core.natives.browser.SandboxBrowserController
import com.selviren.mobile.sdk.core.natives.experiments.ExperimentsManager
import com.selviren.mobile.sdk.core.natives.network.NetworkManager
import com.selviren.mobile.sdk.core.natives.options.OptionsController
import com.selviren.mobile.sdk.core.natives.permissions.PermissionsController

/**
 * A single element Interface to wrap all accessor controllers.
 * Unless overridden, each controller is taken from the parent component.
 */
internal interface Component {
    /**
     * Each default getter below recurses through this link, so parent links must not form a cycle;
     * ChildComponent returns null here, ending the chain.
     */
    var parentComponent: Component?
    val optionsController: OptionsController?
        get() = parentComponent?.optionsController
    val networkManager: NetworkManager?
        get() = parentComponent?.networkManager
    val debugManager: DebugManager?
        get() = parentComponent?.debugManager
    val experimentsManager: ExperimentsManager?
        get() = parentComponent?.experimentsManager
    val permissionsController: PermissionsController?
        get() = parentComponent?.permissionsController
    val sandboxBrowserController: SandboxBrowserController?
        get() = parentComponent?.sandboxBrowserController
    val assetsController: AssetsController?
        get() = parentComponent?.assetsController
    val configManager: ConfigManager?
        get() = parentComponent?.configManager
    val apiFeaturesManager: ApiFeaturesManager?
        get() = parentComponent?.apiFeaturesManager
    /**
     * logEvent reads this first and uses the global AnalyticLogger when it resolves to null.
     */
    val analyticsManager: AnalyticsManager?
        get() = parentComponent?.analyticsManager
    val klarnaComponent: KlarnaComponent?
        get() = parentComponent?.klarnaComponent
}
