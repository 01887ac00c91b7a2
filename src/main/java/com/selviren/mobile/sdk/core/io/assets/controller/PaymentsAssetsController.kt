package com.selviren.mobile.sdk.core.io.assets.controller

import com.selviren.mobile.sdk.component.Component

/**
 * The assets controller of a payment view.
 */
internal class PaymentsAssetsController(parentComponent: Component?) : AssetsController(parentComponent)
