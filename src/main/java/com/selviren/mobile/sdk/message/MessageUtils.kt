/*
 * Declares an empty internal class with no members.
 */
package com.selviren.mobile.sdk.message

internal class MessageUtils
