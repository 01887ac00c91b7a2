/*
 * Holds the strings the config file is matched against. findUrl compares configName values, so
 * renaming one stops existing entries from matching.
 */
package com.selviren.mobile.sdk.core.io.configuration.model

/**
 * Names used in the config file.
 */
internal object ConfigConstants {
    enum class Environment(val configName: String) {
        PRODUCTION("production"),
        PLAYGROUND("playground"),
        STAGING("staging")
    }

    enum class Region(val configName: String) {
        EU("eu"),
        NA("na")
    }

    /**
     * configName is the key in the config file, wrapperName the endpoint the payments wrapper is told.
     */
    enum class Alternative(val configName: String, val wrapperName: String) {
        /**
         * Both names agree for each constant, but only configName takes part in findUrl.
         */
        ALTERNATIVE_1("alternative1", "alternative1"),
        ALTERNATIVE_2("alternative2", "alternative2")
    }

    /**
     * Group names that findUrls looks up in the config's URL lists.
     */
    object UrlNames {
        object APIs {
            const val KlarnaSignInIdentityProvider = "signInIdentityProvider"
        }

        object Assets {
            const val ExpressButtonFullscreen = "expressButtonFullscreen"
        }

        object Analytics {
            const val EvtV1 = "evtV1"
        }
    }
}
