/*
 * Copies each outgoing request and adds headers to it: the SDK version always, and the integration
 * name and session ID only when they are given.
 */
package com.selviren.mobile.sdk.core.natives.network.interceptors

import com.selviren.mobile.sdk.core.integration.Integration
import com.selviren.mobile.sdk.core.util.BuildInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the server which SDK version, integration and session a request comes from.
 */
internal class SDKHttpHeaderInterceptor(
    private val integration: Integration?,
    private val sessionId: String?
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
            .header("X-Selviren-Mobile-SDK", "android/${BuildInfo.sdkVersion()}")
        // header replaces any value of the same name that is already on the request.
        integration?.let { requestBuilder.header("X-Selviren-Integration", it.name) }
        sessionId?.let { requestBuilder.header("X-Selviren-Session", it) }
        return chain.proceed(requestBuilder.build())
    }
}
