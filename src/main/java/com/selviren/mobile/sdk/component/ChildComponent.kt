package com.selviren.mobile.sdk.component

/**
 * This is the end of the chain: every controller is null unless it is overridden here.
 */
internal interface ChildComponent: Component {
    // No parent by default: reads give null and assignments are ignored
    override var parentComponent: Component?
        get() = null
        set(value) {}
}
