/*
 * Two-state flag marking whether a wrapper operation still awaits its response.
 */
package com.selviren.mobile.sdk.payments.controller

/**
 * Whether an operation sent to the wrapper is waiting for its response.
 */
internal enum class ActionState {
    IDLE,
    PENDING
}
