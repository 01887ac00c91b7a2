/*
 * Checks whether a return URL and Custom Tabs can be used, and opens a page in the custom tab
 * activity. openCustomTabs walks the context's wrappers up to the Activity and gives a new
 * ActivityResultFragment the listener and an intent that carries the URL. It then adds that
 * fragment on the UI thread, and the fragment starts the activity and reports back through the
 * listener. The two checks only query the package manager and change nothing.
 */
package com.selviren.mobile.sdk.core.natives.browser

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsService
import com.selviren.mobile.sdk.api.KlarnaCustomTabActivity
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.natives.delegates.ActivityResultFragment
import com.selviren.mobile.sdk.core.util.PropertyDelegate

/**
 * Opens pages in a Custom Tab through KlarnaCustomTabActivity, started for result from a headless
 * fragment on the merchant's Activity; the result goes to the listener.
 */
internal class SandboxBrowserController(
    parentComponent: Component?,
    private val listener: ActivityResultFragment.ActivityResultFragmentListener? = null
) : Component {

    override var parentComponent: Component? by PropertyDelegate(parentComponent)

    /**
     * True when the app declares an intent-filter on KlarnaCustomTabActivity that takes the URL.
     */
    fun isRedirectUriConfigured(context: Context, returnUrl: String?): Boolean {
        // A null return URL never counts as configured. Only this app's own package is queried,
        // for a browsable VIEW of the URL.
        val uri = returnUrl?.let { Uri.parse(it) } ?: return false
        val intent = Intent(Intent.ACTION_VIEW, uri)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setPackage(context.packageName)
        // Several activities may match, but only a match on the custom tab activity counts,
        // compared by class name.
        return context.packageManager.queryIntentActivities(intent, 0)
            .any { it.activityInfo?.name == KlarnaCustomTabActivity::class.java.name }
    }

    /**
     * True when at least one installed service answers the Custom Tabs connection action.
     */
    fun isCustomTabsAvailable(context: Context): Boolean =
        context.packageManager.queryIntentServices(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0).isNotEmpty()

    /**
     * False when the context has no Activity to start the Custom Tab from.
     */
    @Suppress("DEPRECATION")
    fun openCustomTabs(context: Context, url: String): Boolean {
        var base: Context? = context
        // Unwraps ContextWrappers until an Activity is found. A context that is not a wrapper, or
        // whose base context is null, ends the walk with false.
        while (base !is Activity) {
            base = (base as? ContextWrapper)?.baseContext ?: return false
        }
        val activity: Activity = base
        val fragment = ActivityResultFragment().also {
            it.listener = listener
            it.intent = Intent(activity, KlarnaCustomTabActivity::class.java)
                .putExtra(KlarnaCustomTabActivity.KEY_URL, url)
        }
        // The transaction is committed on the UI thread. Allowing state loss keeps the commit from
        // throwing once the Activity has saved its state.
        activity.runOnUiThread {
            activity.fragmentManager.beginTransaction()
                .add(fragment, ActivityResultFragment.TAG)
                .commitAllowingStateLoss()
        }
        // True only means the fragment was scheduled; whether the activity actually starts reaches
        // the listener later.
        return true
    }
}
