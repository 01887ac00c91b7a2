/*
 * Small independent checks of SDK helpers. They cover post-purchase message building,
 * PermissionHelper's request and dispatch cycle, base64url encoding and SSL error names, and which
 * log lines each logging level lets through. PermissionHelper keeps a request between
 * requestPermissions and dispatchPermissionResult, keyed by the request code the activity
 * recorded. The logging test changes a global level, sets it once per level and reads ShadowLog
 * after each.
 */
package com.selviren.mobile.sdk.core

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.http.SslCertificate
import android.net.http.SslError
import android.util.Log
import com.selviren.mobile.sdk.androidutils.PermissionHelper
import com.selviren.mobile.sdk.androidutils.encodeBase64Url
import com.selviren.mobile.sdk.androidutils.toErrorName
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.core.log.LogSource
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.log.LoggingConfig
import com.selviren.mobile.sdk.postpurchase.PostPurchaseMessageFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {

    @Test
    fun postPurchaseMessagesNameTheirOperationAndKeepOnlyGivenOptionalKeys() {
        // The blank third argument does not appear in params, so only the locale and purchase
        // country are sent.
        val first = PostPurchaseMessageFactory.buildInitializeMessage("en-US", "US", " ")
        assertEquals("PostPurchaseInitialize", first.action)
        assertEquals("Native", first.sender)
        assertEquals("KlarnaPostPurchaseWrapper", first.receiver)
        assertEquals(mapOf("locale" to "en-US", "purchaseCountry" to "US"), first.params)

        val render = PostPurchaseMessageFactory.buildRenderOperationMessage("token", redirectUri = "app://done")
        assertEquals("PostPurchaseRenderOperation", render.action)
        assertEquals(mapOf("operationToken" to "token", "redirectUri" to "app://done"), render.params)
        // Each message gets its own id.
        assertNotEquals(first.messageId, render.messageId)

        // Only the optional keys passed in, here state, are added to params.
        val auth = PostPurchaseMessageFactory.buildAuthorizationRequestMessage("client", "openid", "app://done", state = "s1")
        assertEquals("PostPurchaseAuthorizationRequest", auth.action)
        assertEquals(mapOf("clientId" to "client", "scope" to "openid", "redirectUri" to "app://done", "state" to "s1"), auth.params)
    }

    @Test
    fun grantedPermissionsAnswerAtOnceAndOthersAreSplitAfterTheDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val results = mutableListOf<List<Any>>()

        // All permissions are already granted, so the callback runs at once and no system request
        // is made.
        PermissionHelper.requestPermissions(null, activity, arrayOf(Manifest.permission.CAMERA)) { granted, _, permitted, denied ->
            results.add(listOf(granted, permitted, denied))
        }
        assertEquals(listOf(listOf(true, listOf(Manifest.permission.CAMERA), emptyList<String>())), results)
        assertNull(shadowOf(activity).lastRequestedPermission)

        val both = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // With one permission missing, a system request is made and the callback waits for
        // dispatchPermissionResult.
        PermissionHelper.requestPermissions(null, activity, both) { granted, _, permitted, denied ->
            results.add(listOf(granted, permitted, denied))
        }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(both.toList(), request.requestedPermissions.toList())
        // Results pair with permissions by index: camera granted and audio denied give granted
        // false, permitted [CAMERA], denied [RECORD_AUDIO].
        val grants = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        PermissionHelper.dispatchPermissionResult(null, request.requestCode, both, grants)
        // The second dispatch of the same request code adds nothing, so each request is answered
        // only once.
        PermissionHelper.dispatchPermissionResult(null, request.requestCode, both, grants)
        assertEquals(listOf(false, listOf(Manifest.permission.CAMERA), listOf(Manifest.permission.RECORD_AUDIO)), results[1])
        assertEquals(2, results.size)

        // A dismissed dialog answers with no grant results: nothing was granted.
        PermissionHelper.requestPermissions(null, activity, both) { granted, _, permitted, denied ->
            results.add(listOf(granted, permitted, denied))
        }
        // No results means no permission is listed as permitted or denied, and granted is false.
        PermissionHelper.dispatchPermissionResult(null, shadowOf(activity).lastRequestedPermission.requestCode, both, intArrayOf())
        assertEquals(listOf(false, emptyList<String>(), emptyList<String>()), results[2])
    }

    @Test
    fun androidUtilsEncodeLongInputAndNameSslErrors() {
        // 64 bytes encode to 86 characters, more than a 76-character line, so matching java.util's
        // unwrapped, unpadded URL encoder shows no line break or padding is added.
        val bytes = ByteArray(64) { it.toByte() }
        assertEquals(java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes), bytes.encodeBase64Url())
        @Suppress("DEPRECATION")
        val certificate = SslCertificate("merchant.example", "Unknown CA", "2026-01-01 00:00:00+0000", "2030-01-01 00:00:00+0000")
        @Suppress("DEPRECATION")
        assertEquals("SSL_UNTRUSTED", SslError(SslError.SSL_UNTRUSTED, certificate).toErrorName())
    }

    @Test
    fun loggingLevelDecidesWhichLinesArePrinted() {
        // Sets the merchant-source level, clears captured logs, writes one debug and one error
        // line, and returns the priorities logged under the SDK tag.
        fun printed(level: KlarnaLoggingLevel): List<Int> {
            LoggingConfig.setLevel(level, LogSource.MERCHANT)
            ShadowLog.clear()
            Logger.logDebug(this, "debug line")
            Logger.logError(this, "error line")
            return ShadowLog.getLogsForTag("SelvirenMobileSDK").map { it.type }
        }
        // Off prints nothing, Error prints only the error line, and Verbose prints both.
        assertEquals(emptyList<Int>(), printed(KlarnaLoggingLevel.Off))
        assertEquals(listOf(Log.ERROR), printed(KlarnaLoggingLevel.Error))
        assertEquals(listOf(Log.DEBUG, Log.ERROR), printed(KlarnaLoggingLevel.Verbose))
    }
}
