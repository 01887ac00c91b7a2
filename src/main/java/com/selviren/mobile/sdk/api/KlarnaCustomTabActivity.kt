/*
 * Hosts a Custom Tab for a single URL and turns the way the tab ends into this activity's result.
 * onCreate reads the URL extra and launches the tab for result. A redirect back into this activity
 * arrives through onNewIntent and finishes with RESULT_OK. Closing the tab triggers
 * onActivityResult, which posts a cancellation to the main looper instead of running it at once.
 * The resultDelivered flag and the handler queue decide which outcome wins: onNewIntent clears any
 * pending posts and sets the flag, so a late cancellation does nothing. All errors finish with
 * RESULT_CANCELED.
 */
package com.selviren.mobile.sdk.api

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.selviren.mobile.sdk.core.util.IdGenerator
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

internal class KlarnaCustomTabActivity : AppCompatActivity() {

    /**
     * A unique id, used as the request code for launching Custom Tabs.
     * Custom Tabs need to be launched through startActivityForResult.
     */
    private val requestCode = abs(IdGenerator.nextId())

    /**
     * A thread-safe flag to track whether a result (success or error) has already been delivered.
     * Prevents duplicate delivery when both onNewIntent and onActivityResult fire,
     * regardless of call order or thread.
     */
    private val resultDelivered = AtomicBoolean(false)

    /**
     * Handler to postpone cancellation logic, used for closing the Custom Tab when "X" button is clicked.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        // Result extra holding an error message. It is absent when the tab was simply closed,
        // because that path calls finishWithError with no message.
        const val KEY_MESSAGE = "msdk_custom_tab_message"
        // Required input extra; if it is missing, onCreate finishes with an error straight away.
        internal const val KEY_URL = "msdk_custom_tab_url"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This means that the In-App Browser was closed unexpectedly.
        // for example, if "x" button is clicked on Custom Tabs.
        // We post the cancellation instead of running it right away, since onNewIntent() may still be called
        // after this call
        if (requestCode == this.requestCode) {
            // The check runs on a later pass of the main looper, so a redirect delivered in
            // between has already set the flag and no error result is set.
            mainHandler.post {
                if (!resultDelivered.get()) {
                    finishWithError()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(KEY_URL)
        if (url == null) {
            finishWithError("KlarnaCustomTabActivity was created with no URL parameter.")
            return
        }
        // Any failure here, such as no app being able to show the tab, finishes with an error
        // message that includes the URL.
        try {
            val uri = Uri.parse(url)
            val customTabIntent = buildCustomTabIntent()
            customTabIntent.intent.data = uri
            startActivityForResult(customTabIntent.intent, requestCode)
        } catch (t: Throwable) {
            finishWithError("Failed to open custom tab. Error: ${t.message}. URL: $url")
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Redirection is captured and intercepted
        // We remove the pending cancellation callback from the Handler to avoid cancellation due to onActivityResult
        mainHandler.removeCallbacksAndMessages(null)
        // The flag is set before finishing, so any cancellation posted after this point sees the
        // result as delivered.
        resultDelivered.set(true)
        super.onNewIntent(intent)
        // The redirect intent itself becomes the result data, so the caller reads the redirect URI
        // from it.
        finishWithResult(intent)
    }

    private fun buildCustomTabIntent(): CustomTabsIntent {
        val builder = CustomTabsIntent.Builder()
        builder.setShowTitle(true)
        return builder.build()
    }

    private fun finishWithError(message: String? = null) {
        val data = Intent().apply {
            message?.also {
                putExtra(KEY_MESSAGE, it)
            }
        }
        setResult(Activity.RESULT_CANCELED, data)
        // The result set just before this goes to the activity that started this one for result.
        finish()
    }

    private fun finishWithResult(intent: Intent?) {
        // A null intent still yields RESULT_OK, just with empty data.
        val data = intent ?: Intent()
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
