/*
 * Keeps one ActionState per BridgeOperation, starting every operation at IDLE, and lets callers
 * move an operation to a new state under a lock. Asking for PENDING while an operation is already
 * PENDING logs a warning and an analytics event before the state is written.
 */
package com.selviren.mobile.sdk.payments.controller

import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.core.analytics.event.payload.payments.ActionRequestPayload
import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.keys.BridgeOperation
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import com.selviren.mobile.sdk.core.util.formatAsMethodName

internal class ActionStateManager(parentComponent: Component?) : Component {

    override var parentComponent: Component? by PropertyDelegate(parentComponent)

    /**
     * Filled in init with one entry for every BridgeOperation value. Writes in updateState lock on
     * this map itself.
     */
    private val actionStates: MutableMap<BridgeOperation, ActionState> = mutableMapOf()

    init {
        BridgeOperation.values().forEach { bridgeOperation ->
            actionStates.put(bridgeOperation, ActionState.IDLE)
        }
    }

    fun updateState(action: BridgeOperation, newState: ActionState) {
        synchronized(actionStates) {
            try {
                // An operation with no entry returns without logging or writing anything.
                val currentState = actionStates[action] ?: return

                // Only a PENDING-to-PENDING change is reported. The new state is still written
                // below, so the operation stays PENDING.
                if (currentState == ActionState.PENDING && newState == ActionState.PENDING) {
                    Logger.logWarning(this, "Klarna's ${action.name.formatAsMethodName()}() method was called multiple times while its result is pending.")
                    AnalyticsLogger.logEvent(
                        this,
                        AnalyticsLogger
                            .createEventFromAnalyticsEvent(this, AnalyticsEvent.PAYMENT_ACTION_REQUEST_PENDING)
                            .addPayload(ActionRequestPayload.create(action))
                    )
                }

                actionStates[action] = newState
            } catch (throwable: Throwable) {
                // Any throwable, including one raised while logging, is logged and swallowed, so
                // callers never see it. The state may then be left unchanged.
                Logger.logError(this, "Failed to update action state. Error: ${throwable.message}")
            }
        }
    }

    /**
     * Reads without taking the map's lock. Returns null for an operation with no entry.
     */
    fun getState(action: BridgeOperation): ActionState? {
        return actionStates[action]
    }
}
