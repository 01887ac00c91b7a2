/*
 * Tracks pending permission callbacks by generated request code and resolves each one through a
 * single dispatch path. Each requestPermissions overload stores the caller's lambda under a fresh
 * code, then either dispatches at once (nothing missing), opens the system dialog, or builds
 * denied results itself. Results from a system dialog reach the stored lambda only when
 * dispatchPermissionResult is later called with the same code. The callback map and counter live
 * in this object and are shared by every caller; the manifest helpers at the end are independent
 * of them.
 */
package com.selviren.mobile.sdk.androidutils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.core.messages.logging.createEntryFromEvent
import com.selviren.mobile.sdk.analytics.event.PermissionRequestPayload
import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.log.Logger

/**
 * A helper class to get and request permissions.
 */
internal object PermissionHelper {

    /**
     * Pending lambdas keyed by request code; an entry is removed on its first dispatch, so each
     * code fires at most once, and a null lambda stored here makes dispatch stop at its null
     * check.
     */
    private val callbacks =
        SparseArray<(granted: Boolean, requestCode: Int, permitted: Collection<String>, denied: Collection<String>) -> Unit>()

    /**
     * Starts at 1000, so the first code handed out is 1001.
     */
    private var requestCodeCounter = 1000

    /**
     * Increments before returning: successive calls give 1001, 1002, 1003.
     */
    fun nextRequestCode(): Int {
        requestCodeCounter += 1
        return requestCodeCounter
    }

    /**
     * Returns an array of the missing [requiredPermissions] for [context].
     */
    fun getMissingPermissions(context: Context, requiredPermissions: Array<String>): Array<String> {
        // Keeps only the entries not yet granted to the context; an empty input yields an empty
        // array, which the callers read as all granted.
        return requiredPermissions.filter { permission: String ->
            ContextCompat.checkSelfPermission(
                context,
                permission,
            ) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
    }

    /**
     * Requests required [permissions] for provided [activity].
     */
    fun requestPermissions(
        component: Component?,
        activity: Activity,
        permissions: Array<String>,
        function: ((granted: Boolean, requestCode: Int, permitted: Collection<String>, denied: Collection<String>) -> Unit)?,
    ) {
        // The lambda is stored before any dispatch, because dispatchPermissionResult finds it by
        // this code.
        val requestCode = nextRequestCode()
        callbacks.put(requestCode, function)
        // With an empty permissions array nothing is missing, so dispatch runs with an empty
        // result array and the callback gets granted = false and two empty lists.
        if (getMissingPermissions(activity, permissions).isEmpty()) {
            // Dispatch a callback with a success value and without user interaction.
            val grantResults = IntArray(permissions.size)
            // The new IntArray is all zeros, and PERMISSION_GRANTED is 0, so two permissions give
            // [0, 0]: both land in permitted and granted is true.
            dispatchPermissionResult(component, requestCode, permissions, grantResults)
        } else {
            // Launch permission dialog.
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }

    /**
     * Requests required [permissions] for provided [fragment].
     */
    fun requestPermissions(
        component: Component?,
        fragment: Fragment,
        permissions: Array<String>,
        function: ((granted: Boolean, requestCode: Int, permitted: Collection<String>, denied: Collection<String>) -> Unit)?,
    ) {
        val requestCode = nextRequestCode()
        callbacks.put(requestCode, function)
        // A fragment not yet attached has no context, so nothing can be checked and the dialog is
        // requested directly.
        val context = fragment.context
        if (context != null) {
            if (getMissingPermissions(context, permissions).isEmpty()) {
                // Dispatch a callback with a success value and without user interaction.
                val grantResults = IntArray(permissions.size)
                dispatchPermissionResult(component, requestCode, permissions, grantResults)
            } else {
                // Launch permission dialog.
                fragment.requestPermissions(permissions, requestCode)
            }
        } else {
            fragment.requestPermissions(permissions, requestCode)
        }
    }

    /**
     * Requests required [permissions] for provided [fragment].
     */
    fun requestPermissions(
        component: Component?,
        fragment: android.app.Fragment,
        permissions: Array<String>,
        function: ((granted: Boolean, requestCode: Int, permitted: Collection<String>, denied: Collection<String>) -> Unit)?,
    ) {
        val requestCode = nextRequestCode()
        callbacks.put(requestCode, function)
        // android.app.Fragment only offers getContext from API 23; below that the hosting activity
        // serves as the context.
        val context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.context
        } else {
            fragment.activity
        }
        if (context != null) {
            val missingPermissions = getMissingPermissions(context, permissions)
            if (missingPermissions.isEmpty()) {
                // Dispatch a callback with a success value and without user interaction.
                val grantResults = IntArray(permissions.size)
                dispatchPermissionResult(component, requestCode, permissions, grantResults)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Launch permission dialog.
                fragment.requestPermissions(permissions, requestCode)
            } else {
                // Report the missing permissions as denied without a dialog.
                val grantResults = permissions.map { permission ->
                    if (missingPermissions.contains(permission)) {
                        // Below API 23 there is no runtime dialog, so each missing entry is marked
                        // denied; for [A, B] with B missing this gives [GRANTED, DENIED],
                        // permitted [A], denied [B] and granted false.
                        PackageManager.PERMISSION_DENIED
                    } else {
                        PackageManager.PERMISSION_GRANTED
                    }
                }.toIntArray()
                dispatchPermissionResult(component, requestCode, permissions, grantResults)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No context but API 23 or higher: the dialog is still requested, leaving the grant
            // check to the system.
            fragment.requestPermissions(permissions, requestCode)
        } else {
            // No context below API 23: every requested permission is reported denied.
            val grantResults = permissions.map {
                PackageManager.PERMISSION_DENIED
            }.toIntArray()
            dispatchPermissionResult(component, requestCode, permissions, grantResults)
        }
    }

    /**
     * Dispatches result to pending lambda function.
     */
    fun dispatchPermissionResult(
        component: Component?,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray?,
    ) {
        /**
         * Retrieve the active callback
         */
        val function = callbacks.get(requestCode) ?: return
        // Removed before the lambda runs, so a repeated dispatch for the same code returns early.
        callbacks.remove(requestCode)
        /**
         * Extract the values
         */
        val permitted = arrayListOf<String>()
        val denied = arrayListOf<String>()
        // Fills the two lists in request order; when the arrays are null or differ in length both
        // lists stay empty.
        splitByGrantResult(
            permissions,
            grantResults,
            permitted,
            denied,
        )
        // A null or empty grantResults (a dismissed dialog) gives false; otherwise every entry must
        // equal PERMISSION_GRANTED.
        val isEveryGranted = grantResults?.takeIf { it.isNotEmpty() }
            ?.all { result -> result == PackageManager.PERMISSION_GRANTED } ?: false
        // A mixed result logs both events; each payload carries the full request plus both lists,
        // and analytics is skipped when component is null.
        if (permitted.isNotEmpty()) {
            // call analytics event
            component?.run {
                AnalyticsLogger.logEvent(
                    component = component,
                    entry = createEntryFromEvent(AnalyticsEvent.PERMISSIONS_GRANTED)
                        .addPayload(PermissionRequestPayload(permissions.toList(), permitted, denied)),
                )
            }
            // The debug log is written even when no component is given.
            Logger.logDebug(this, "Permissions granted: $permitted")
        }
        if (denied.isNotEmpty()) {
            // call analytics event
            component?.run {
                AnalyticsLogger.logEvent(
                    component = component,
                    entry = createEntryFromEvent(AnalyticsEvent.PERMISSIONS_DENIED)
                        .addPayload(PermissionRequestPayload(permissions.toList(), permitted, denied)),
                )
            }
            Logger.logDebug(this, "Permissions denied: $denied")
        }
        // Called last, after logging, with the same lists that went into the analytics payloads.
        function(
            isEveryGranted,
            requestCode,
            permitted,
            denied,
        )
    }

    /**
     * Returns the requested permissions of App in AndroidManifest.xml.
     */
    fun getRequestedPermissions(context: Context): Array<String>? {
        // Reads the permissions declared for this app's own package; a NameNotFoundException gives
        // null instead of throwing.
        return try {
            val pm: PackageManager = context.packageManager
            val packageName: String = context.packageName
            val packageInfo = pm.getPackageInfo(
                packageName,
                PackageManager.GET_PERMISSIONS,
            )
            // Can be null when the package declares no permissions, which the callers treat like a
            // lookup failure.
            packageInfo.requestedPermissions
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Checks if the AndroidManifest has requested all of the [permissions].
     */
    fun hasAllPermissions(context: Context, permissions: Array<String>): Boolean {
        val requestedPermissions = getRequestedPermissions(context)
        // Each entry must be declared; a null manifest list makes any non-empty input false, while
        // an empty input is true because all() holds on an empty array.
        return permissions.all { requestedPermissions?.contains(it) ?: false }
    }

    /**
     * Checks if the AndroidManifest has requested the [permission].
     */
    fun hasPermission(context: Context, permission: String): Boolean {
        val requestedPermissions = getRequestedPermissions(context)
        // Null from the lookup counts as not declared.
        return requestedPermissions?.contains(permission) ?: false
    }

    /**
     * Maps each result of [grantResults] to the corresponding element in [permissions].
     */
    private fun splitByGrantResult(
        permissions: Array<String>?,
        grantResults: IntArray?,
        permitted: ArrayList<String>,
        denied: ArrayList<String>,
    ) {
        // Results are matched by index, so the lengths must agree for each index to pair the right
        // permission with its result.
        if (permissions != null &&
            grantResults != null &&
            permissions.size == grantResults.size
        ) {
            for (i in permissions.indices) {
                // Any value other than PERMISSION_GRANTED, including PERMISSION_DENIED, counts as
                // denied.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permitted.add(permissions[i])
                } else {
                    denied.add(permissions[i])
                }
            }
        }
    }
}
