/*
 * A component with no state of its own beyond its weakly held parent.
 */
package com.selviren.mobile.sdk.core.natives.experiments

import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.util.PropertyDelegate

internal class ExperimentsManager(parentComponent: Component?) : Component {
    override var parentComponent: Component? by PropertyDelegate(parentComponent)
}
