/*
 * Gives a component one lazily built OkHttp client with 30-second connect and read timeouts and
 * the SDK header interceptor.
 */
package com.selviren.mobile.sdk.core.natives.network

import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.natives.network.interceptors.SDKHttpHeaderInterceptor
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The HTTP client of a component, sending the SDK's headers with each request.
 */
internal class NetworkManager(parentComponent: Component?) : Component {
    override var parentComponent: Component? by PropertyDelegate(parentComponent)

    /**
     * Built on first use from this manager's integration and session tag, then reused for every
     * later call.
     */
    private val client by lazy { builder(this).build() }

    fun client(): OkHttpClient = client

    companion object {
        fun builder(component: Component?): OkHttpClient.Builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(
                SDKHttpHeaderInterceptor(component?.optionsController?.integration, component?.analyticsManager?.tag)
            )

        /**
         * Falls back to a new, unshared client when the component has no network manager.
         */
        fun client(component: Component): OkHttpClient = component.networkManager?.client() ?: builder(component).build()
    }
}
