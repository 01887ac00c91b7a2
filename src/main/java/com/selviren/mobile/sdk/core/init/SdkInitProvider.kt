/*
 * Captures the Application when the process starts, because Android creates providers before
 * Application.onCreate. Every data call is answered with null or zero.
 */
package com.selviren.mobile.sdk.core.init

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon

/**
 * Declared in the library's manifest, so Android creates it when the merchant's app starts: it
 * hands the SDK the application without the merchant's help. It serves no data.
 */
internal class SdkInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // The safe cast leaves application null when the context is not an Application. Returning
        // true marks the provider as loaded.
        KlarnaMobileSDKCommon.application = context?.applicationContext as? Application
        return true
    }

    /**
     * Queries give null and writes change zero rows, so the provider exposes no data.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
