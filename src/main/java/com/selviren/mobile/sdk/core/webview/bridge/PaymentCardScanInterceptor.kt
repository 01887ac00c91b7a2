/*
 * Serves the card scan bridge requests for one Activity. The enabled answer reports whether a
 * ComponentActivity is still reachable. A scan request posts a launcher registration and launch to
 * the main looper, then blocks its own thread on a one-slot queue until the result callback fills
 * it. That result is then turned into a card scanning response.
 */
package com.selviren.mobile.sdk.core.webview.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceResponse
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.communication.CardScanningMessage
import com.selviren.mobile.sdk.core.natives.cardscan.KlarnaCardScanActivity
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import java.util.concurrent.ArrayBlockingQueue

/**
 * Answers the card scan bridge from the web view's Activity: the scan screen is started for result
 * on the main thread while the request's thread waits for the card.
 */
internal open class PaymentCardScanInterceptor(component: Component, context: Context) : CardScanInterceptor(component) {

    /**
     * Null when the context was not a ComponentActivity, or once it has been collected; scanning
     * then answers as disabled.
     */
    private val activity: ComponentActivity? by PropertyDelegate(context as? ComponentActivity)

    override fun onCardScanningEnabled(id: String?): WebResourceResponse? =
        createCardScanEnabledResponse(id, activity != null)

    override fun onScanCardNoAndExpiration(id: String?): WebResourceResponse? {
        // Without an Activity, the response carries no message.
        val activity = activity ?: return createCardScanningResponse(id, null)
        val results = ArrayBlockingQueue<ActivityResult>(1)
        Handler(Looper.getMainLooper()).post {
            var launcher: ActivityResultLauncher<Intent>? = null
            // The key includes the request id, so each request gets its own registry entry. The
            // callback unregisters that entry before handing over the result.
            launcher = activity.activityResultRegistry.register("cardScan$id", ActivityResultContracts.StartActivityForResult()) {
                launcher?.unregister()
                results.put(it)
            }
            launcher.launch(Intent(activity, KlarnaCardScanActivity::class.java).putExtra("session_id", analyticsManager?.tag))
        }
        // Waits until the scan screen returns, however long that takes.
        val result = results.take()
        val data = result.data
        // Any result other than OK with data is answered with the flag set to true and no card
        // fields.
        val message = if (result.resultCode == Activity.RESULT_OK && data != null) {
            CardScanningMessage(id, false, data.getStringExtra("cardNumber"), data.getStringExtra("expiryMonth"), data.getStringExtra("expiryYear"))
        } else {
            CardScanningMessage(id, true, null, null, null)
        }
        return createCardScanningResponse(id, message)
    }
}
