/*
 * Common contract of the SDK's public views: a fixed product set plus settings that can change for
 * event handling, environment, region, theme, resource endpoint, return URL and logging level.
 */
package com.selviren.mobile.sdk.api.component

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme

/**
 * The settings every public component of the SDK shares.
 */
interface KlarnaComponent {
    /**
     * Read-only, so each component fixes its own products.
     */
    val products: Set<KlarnaProduct>
    var eventHandler: KlarnaEventHandler?
    var environment: KlarnaEnvironment?
    var region: KlarnaRegion?
    var theme: KlarnaTheme
    var resourceEndpoint: KlarnaResourceEndpoint
    /**
     * Nullable, unlike theme and resourceEndpoint, which always hold a value.
     */
    var returnURL: String?
    var loggingLevel: KlarnaLoggingLevel
}

/** A component that offers a single product. */
interface KlarnaSingleComponent : KlarnaComponent

/** A component that works on its own, without a parent component. */
interface KlarnaStandaloneComponent : KlarnaComponent
