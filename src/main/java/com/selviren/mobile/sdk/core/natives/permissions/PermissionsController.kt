/*
 * Routes a component's permission requests to registered handlers. Handlers are kept in
 * registration order. Each request goes to the first handler whose canHandlePermissions is true at
 * that moment, and the result comes back through the callback the caller passed. Registration,
 * unregistration and each request are logged as analytics events.
 */
package com.selviren.mobile.sdk.core.natives.permissions

import android.content.Context
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.component.createEventFromAnalyticsEvent
import com.selviren.mobile.sdk.component.logEvent
import com.selviren.mobile.sdk.core.util.PropertyDelegate

internal fun interface PermissionsResultCallback {
    fun onResult(granted: Boolean)
}

/**
 * A part of the SDK that can ask the user for permissions, usually through its Activity.
 */
internal interface PermissionsHandler {
    val context: Context?
    fun canHandlePermissions(): Boolean
    fun onPermissionsRequired(permissions: Array<String>, resultCallback: PermissionsResultCallback)
}

/**
 * Hands permission requests of a component to the first registered handler that can ask for them.
 */
internal class PermissionsController(parentComponent: Component?) : Component {
    override var parentComponent: Component? by PropertyDelegate(parentComponent)

    /**
     * Held strongly, unlike the parent, so a handler stays until it is unregistered. Registering
     * the same handler twice keeps two entries.
     */
    private val handlers = mutableListOf<PermissionsHandler>()

    fun registerHandler(handler: PermissionsHandler) {
        handlers.add(handler)
        logEvent(createEventFromAnalyticsEvent(AnalyticsEvent.PERMISSION_REGISTERED_HANDLER))
    }

    fun unregisterHandler(handler: PermissionsHandler) {
        handlers.remove(handler)
        logEvent(createEventFromAnalyticsEvent(AnalyticsEvent.PERMISSION_UNREGISTERED_HANDLER))
    }

    fun requestPermissions(permissions: Array<String>, resultCallback: PermissionsResultCallback) {
        logEvent(createEventFromAnalyticsEvent(AnalyticsEvent.PERMISSIONS_REQUEST))
        // Asked at request time, so a handler that cannot ask right now is skipped in favor of
        // later ones.
        val handler = handlers.firstOrNull { it.canHandlePermissions() }
        if (handler == null) {
            logEvent(createEventFromAnalyticsEvent(AnalyticsEvent.PERMISSIONS_MISSING_HANDLER))
            // With no able handler, the caller still gets an answer: denied.
            resultCallback.onResult(false)
            return
        }
        handler.onPermissionsRequired(permissions, resultCallback)
    }
}
