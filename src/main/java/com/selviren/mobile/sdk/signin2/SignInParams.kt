/*
 * Each instance draws three separate UUIDs from RandomUtil at construction, so two attempts with
 * identical merchant values still differ in state, nonce and funnel id; only codeVerifier is
 * filled in later.
 */
package com.selviren.mobile.sdk.signin2

import com.selviren.mobile.sdk.core.util.RandomUtil

/**
 * One sign-in attempt: the merchant's values, with a fresh state, nonce and funnel id. The PKCE code
 * verifier is set when the authorization URL is built.
 */
internal class SignInParams(
    val clientId: String?,
    val scope: String?,
    val market: String?,
    val uiLocales: String?,
    val redirectUri: String?
) {
    val state: String = RandomUtil.randomUUID().toString()
    val nonce: String = RandomUtil.randomUUID().toString()
    val funnelId: String = RandomUtil.randomUUID().toString()
    var codeVerifier: String? = null

    companion object {
        /**
         * The factory's locale argument becomes uiLocales; beyond that it only calls the
         * constructor.
         */
        fun create(clientId: String?, scope: String?, market: String?, locale: String?, redirectUri: String?) =
            SignInParams(clientId, scope, market, locale, redirectUri)
    }
}
