/*
 * Provides the SDK's coroutine dispatchers from one place: get gives Default, with IO and Main
 * alongside it.
 */
package com.selviren.mobile.sdk.core.di

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal object SdkDispatchers {
    fun get(): CoroutineDispatcher = Dispatchers.Default

    fun io(): CoroutineDispatcher = Dispatchers.IO

    fun main(): CoroutineDispatcher = Dispatchers.Main
}
