/*
 * Models the sign-in flow as idle, auth or token exchange; only the latter two carry an optional
 * session, and each state has a fixed stateName string.
 */
package com.selviren.mobile.sdk.signin2

internal sealed class AuthState(val stateName: String, val session: SignInParams?) {
    object Idle: AuthState(IDLE_NAME, null)
    class Auth(session: SignInParams?): AuthState(AUTH_NAME, session)
    class TokenExchange(session: SignInParams?): AuthState(TOKEN_EXCHANGE_NAME, session)

    companion object {
        const val IDLE_NAME = "idle"
        const val AUTH_NAME = "auth"
        const val TOKEN_EXCHANGE_NAME = "tokenExchange"
    }
}
