/*
 * Robolectric tests of card scanning through PaymentCardScanInterceptor and
 * KlarnaCardScanActivity. The interceptor answers WebView requests under the bridge URL:
 * cardScanningEnabled at once, and scanCardNoAndExpiration by starting the scan screen from the
 * merchant activity and waiting for its result. Both replies are JSON carrying the request's id.
 * Requests are built by hand with an optional Referer header, and the tests check which referers
 * and origin parameters get an answer. Other tests drive the scan screen directly: the label after
 * onCardSeen, the result extras once time has passed, and the camera-denied dialog.
 */
package com.selviren.mobile.sdk.cardscan

import com.selviren.mobile.sdk.core.init.SdkInitProvider
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.selviren.mobile.R
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager
import com.selviren.mobile.sdk.core.natives.cardscan.KlarnaCardScanActivity
import com.selviren.mobile.sdk.core.webview.bridge.PaymentCardScanInterceptor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CardScanTest {

    /**
     * Property initializers and init blocks run in source order, so the provider is ready before
     * merchant below builds an activity.
     */
    init {
        // the config file is read through the application the SDK's init provider hands it
        Robolectric.setupContentProvider(SdkInitProvider::class.java, "com.selviren.mobile.sdk-init")
    }

    /**
     * The last path segment picks the operation, and the id query value is echoed back in the
     * reply.
     */
    private val bridge = "https://pay.vendor.example/pgw-in-app-sdk-bridge"
    private val merchant = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    /**
     * The component has no parent; merchant is the activity that starts the scan screen for
     * result.
     */
    private val interceptor = PaymentCardScanInterceptor(object : Component {
        override var parentComponent: Component? = null
    }, merchant)

    /**
     * Only the URL and headers vary; a null referer gives an empty header map rather than a
     * Referer entry.
     */
    private fun request(url: String, referer: String?) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = referer?.let { mapOf("Referer" to it) } ?: emptyMap()
    }

    /**
     * The default referer is accepted, so plain calls test routing rather than origin checks; the
     * view argument is null.
     */
    private fun answer(url: String, referer: String? = "https://pay.vendor.example/"): WebResourceResponse? =
        interceptor.shouldInterceptRequest(null, request(url, referer))

    private fun WebResourceResponse.json() = JSONObject(data.bufferedReader().readText())

    private fun scanScreen(grantCamera: Boolean = true): KlarnaCardScanActivity {
        if (grantCamera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(KlarnaCardScanActivity::class.java).setup().get()
    }

    @Test
    fun scansCardForThePaymentPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // the web view asks on its own thread and waits for the scan screen's result
        val pending = FutureTask { answer("$bridge/scanCardNoAndExpiration?id=8") }
        Thread(pending).start()
        val merchantShadow = shadowOf(merchant)
        var started = merchantShadow.nextStartedActivityForResult
        // Polls every 10 ms, idling the main looper, until the scan screen has been started for
        // result; there is no timeout.
        while (started == null) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            started = merchantShadow.nextStartedActivityForResult
        }
        val scan = Robolectric.buildActivity(KlarnaCardScanActivity::class.java, started.intent).setup().get()
        // Arguments are card number, expiry month and expiry year.
        scan.onCardSeen("4111111111111111", 12, 2030)
        assertEquals("Visa scanned", scan.findViewById<TextView>(R.id.positionCard)!!.text.toString())
        // 700 ms of looper time is enough for the screen to set its result after showing the card
        // type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        val scanShadow = shadowOf(scan)
        // Returning the result to the merchant lets the waiting request on the other thread
        // finish.
        merchantShadow.receiveResult(started.intent, scanShadow.resultCode, scanShadow.resultIntent)

        // Month and year come back as strings and cancelled is false; the id matches the request's
        // id=8.
        val card = pending.get(5, TimeUnit.SECONDS)!!.json()
        assertEquals("8", card.getString("id"))
        assertEquals("4111111111111111", card.getString("cardNumber"))
        assertEquals("12", card.getString("month"))
        assertEquals("2030", card.getString("year"))
        assertEquals(false, card.getBoolean("cancelled"))

        val enabled = answer("$bridge/cardScanningEnabled?id=7")!!.json()
        assertEquals("7", enabled.getString("id"))
        assertEquals(true, enabled.getBoolean("enabled"))
        // A null answer leaves the request to the WebView's own loading, the usual
        // shouldInterceptRequest contract.
        assertNull(answer("$bridge/cardScanningEnabled?id=7", "https://pay.other.example/"))
    }

    @Test
    fun answersOnlyHttpsReferersOnAllowedDomains() {
        val enabled = "$bridge/cardScanningEnabled?id=1"
        assertNotNull(answer(enabled, "https://vendorcdn.example/checkout"))
        assertNull(answer(enabled, "https://notvendor.example/"))
        assertNull(answer(enabled, "https://vendor.example.other.example/"))
        assertNull(answer(enabled, "http://pay.vendor.example/"))
        assertNull(answer(enabled, null))
        assertNotNull(answer("$enabled&origin=https%3A%2F%2Fvendor-net.example", "https://pay.vendor.example/"))
        assertNull(answer("$enabled&origin=https%3A%2F%2Fother.example", "https://pay.vendor.example/"))
        assertNull(answer("$enabled&origin=http%3A%2F%2Fvendor.example", "https://pay.vendor.example/"))
    }

    @Test
    fun successShowsCardTypeAndReturnsTheCard() {
        // On success the label names the card type and the result is RESULT_OK with the number,
        // month and year as string extras.
        val mastercard = scanScreen()
        mastercard.onCardSeen("5555555555554444", 1, 2031)
        assertEquals("Mastercard scanned", mastercard.findViewById<TextView>(R.id.positionCard)!!.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        val result = shadowOf(mastercard)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("5555555555554444", result.resultIntent.getStringExtra("cardNumber"))
        assertEquals("1", result.resultIntent.getStringExtra("expiryMonth"))
        assertEquals("2031", result.resultIntent.getStringExtra("expiryYear"))

        // A number whose type is not recognised gets the generic label.
        val unknown = scanScreen()
        unknown.onCardSeen("9000000000000000", 3, 2032)
        assertEquals("Card scanned", unknown.findViewById<TextView>(R.id.positionCard)!!.text.toString())

        // without config texts, the screen shows the app's string resource as it is
        val configManager = ConfigManager.getInstance(null)
        // With texts cleared, even a recognised type shows the generic resource string; finally
        // nulls the shared config whatever the asserts do.
        configManager.config = configManager.config!!.copy(texts = null)
        try {
            val visa = scanScreen()
            visa.onCardSeen("4000056655665556", 4, 2033)
            assertEquals("Card scanned", visa.findViewById<TextView>(R.id.positionCard)!!.text.toString())
        } finally {
            configManager.config = null
        }
    }

    @Test
    fun deniedCameraEndsWithRejectedPermission() {
        val scan = scanScreen(grantCamera = false)
        // Delivers a camera denial as if the system permission dialog had answered.
        scan.onRequestPermissionsResult(110, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Camera access needed", shadowOf(dialog).title.toString())
        // The positive button finishes the screen with RESULT_REJECTED_PERMISSION once the looper
        // has run the click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(KlarnaCardScanActivity.RESULT_REJECTED_PERMISSION, shadowOf(scan).resultCode)
        assertEquals(true, scan.isFinishing)
    }
}
