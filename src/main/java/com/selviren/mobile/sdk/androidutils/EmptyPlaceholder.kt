package com.selviren.mobile.sdk.androidutils

/**
 * A class without members.
 */
internal class EmptyPlaceholder
