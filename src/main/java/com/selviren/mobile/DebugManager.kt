/*
 * Reports whether debug settings apply, read from the build constants in SdkConstants; an instance
 * only links into the component tree and supplies no extra query parameters.
 */
package com.selviren.mobile

import android.content.Context
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.util.PropertyDelegate

/**
 * Debug settings. They are only on in a debug build of the SDK.
 */
internal class DebugManager(parentComponent: Component?) : Component {
    override var parentComponent: Component? by PropertyDelegate(parentComponent)

    /**
     * Extra query parameters for the payments wrapper; a release build has none.
     */
    fun getQueryParameters(context: Context?): Map<String, String>? = null

    companion object {
        fun isEnabled() = SdkConstants.debugEnabled

        /**
         * Needs both the debug flag and a build variant of exactly "staging".
         */
        fun isStaging() = isEnabled() && SdkConstants.buildVariant == "staging"
    }
}
