package com.selviren.mobile.sdk.payload.signin

import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.signin2.AuthState
import com.selviren.mobile.sdk.signin2.SignInParams

/**
 * An implementation of [Payload] for a sign-in.
 * @param clientId from [SignInParams]
 * @param scope from [SignInParams]
 * @param market from [SignInParams]
 * @param locale from [SignInParams]
 * @param redirectUri from [SignInParams]
 * @param funnelId from [SignInParams]
 * @param state The [AuthState] whose name is put in the map
 */
internal data class SignInPayload(
    val clientId: String?,
    val scope: String?,
    val market: String?,
    val locale: String?,
    val redirectUri: String?,
    val funnelId: String?,
    val state: AuthState?
) : Payload {
    /**
     * Fixed type label for this payload kind, independent of any field value.
     */
    override val type = "signIn"

    override fun toMap(): Map<String, String?> {
        // All seven keys are always present; an unset field maps to null rather than being left
        // out. The state entry holds stateName, or null when state is null.
        return mutableMapOf(
            "clientId" to clientId,
            "scope" to scope,
            "market" to market,
            "locale" to locale,
            "redirectUri" to redirectUri,
            "funnelId" to funnelId,
            "state" to state?.stateName
        )
    }

    companion object {
        /**
         * A null config gives a payload whose fields are all null except state.
         */
        fun fromConfig(config: SignInParams?, state: AuthState?): SignInPayload {
            return SignInPayload(
                clientId = config?.clientId,
                scope = config?.scope,
                market = config?.market,
                locale = config?.uiLocales,
                redirectUri = config?.redirectUri,
                funnelId = config?.funnelId,
                state = state
            )
        }

        /**
         * Passes each argument through unchanged, the same as calling the constructor directly.
         */
        fun create(
            clientId: String?,
            scope: String?,
            market: String?,
            locale: String?,
            redirectUri: String?,
            funnelId: String?,
            state: AuthState?
        ): SignInPayload {
            return SignInPayload(
                clientId = clientId,
                scope = scope,
                market = market,
                locale = locale,
                redirectUri = redirectUri,
                funnelId = funnelId,
                state = state
            )
        }
    }
}
