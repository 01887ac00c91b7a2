/*
 * Holds the integration a component was set up with, fixed at construction.
 */
package com.selviren.mobile.sdk.core.natives.options

import com.selviren.mobile.sdk.core.integration.Integration

internal class OptionsController(val integration: Integration)
