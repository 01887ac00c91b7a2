/*
 * Holds the SDK's build-time settings as public static final fields. These cover version and build
 * identifiers, debug and feature switches, and the endpoints for events, configuration, scripts,
 * messaging and login in each environment. The primitive and String fields are compile-time
 * constants, so the compiler inlines them into every class that reads them, and changing a value
 * means recompiling those readers.
 */
package com.selviren.mobile;

/**
 * Internal SDK constants.
 */
public final class SdkConstants {

    public static final String sdkVersion = "2.6.2";
    public static final boolean debugEnabled = false;
    public static final String packageName = "com.selviren.mobile";
    public static final String buildType = "release";
    public static final String buildVariant = "full";
    /**
     * The production and staging event router fields differ only in their host and path prefix;
     * both end in the same in-app Android suffix.
     */
    public static final String eventRouterUrl = "https://eu.acmeevt.example/v1/in-app/inappsdk-android-vnull";
    public static final String stagingEventRouterUrl = "https://frontend-event-router-eu.staging.c2c.acme.example/v1/in-app/inappsdk-android-vnull";
    public static final String configUrl = "https://x.acmecdn.example/mobile-sdk/sdk-client-configuration/v2/configuration/config.json";
    /**
     * configUrl and defaultConfigUrl hold the same address, so a read of either one reaches the
     * same configuration file.
     */
    public static final String defaultConfigUrl = "https://x.acmecdn.example/mobile-sdk/sdk-client-configuration/v2/configuration/config.json";
    public static final String buildHash = "b7e24483ed734d0539cbdd31c897d162";
    /**
     * The express button URLs are templates containing a {VERSION} placeholder, and each has a
     * companion version field; the playground, production and int variants all carry the same
     * version value.
     */
    public static final String expressButtonPlaygroundUrl = "https://js.playground.acme.example/express-button/{VERSION}/fullscreen.html";
    public static final String expressButtonPlaygroundVersion = "v1.0.0-1232-g009fe05";
    public static final String expressButtonUrl = "https://js.acme.example/express-button/{VERSION}/fullscreen.html";
    public static final String expressButtonVersion = "v1.0.0-1232-g009fe05";
    public static final String expressButtonIntUrl = "https://s3.int.acme.example/instant-shopping/express-button/{VERSION}/fullscreen.html";
    public static final String expressButtonIntVersion = "v1.0.0-1232-g009fe05";
    public static final boolean featureFlagEnabled = true;
    public static final String wrapperInitScriptUrl = "https://x.acmecdn.example/mobile-sdk/wrapper-init-script/v1/script/WrapperInitScript.js";
    public static final String paymentsWrapperUrl = "https://x.acmecdn.example/mobile-sdk/acme-mobile-sdk-payments-wrapper-v2/v1/index.html";
    public static final String mobileJsSnippetUrl = "https://x.acmecdn.example/mobile-sdk/mobile-js-snippet/v1/app.min.js";
    /**
     * The messaging URLs contain a {REGION} placeholder and have to be filled with a region before
     * they can be requested.
     */
    public static final String messagingUrl = "https://osm-{REGION}.acmeservices.example/v3/messaging";
    public static final String playgroundMessagingUrl = "https://osm-{REGION}.playground.acmeservices.example/v3/messaging";
    public static final String postPurchaseWrapperUrl = "https://x.acmecdn.example/mobile-sdk/acme-mobile-sdk-postpurchase-wrapper/v1/index.html";
    /**
     * These are OpenID discovery documents for the playground, production and nonprod logins, each
     * at the standard .well-known/openid-configuration path.
     */
    public static final String playgroundOpenIdConfigUrl = "https://login.playground.acme.example/eu/lp/idp/.well-known/openid-configuration";
    public static final String openIdConfigUrl = "https://login.acme.example/eu/lp/idp/.well-known/openid-configuration";
    public static final String nonprodOpenIdConfigUrl = "https://login.nonprod.acme.example/eu/lp/idp/.well-known/openid-configuration";
    public static final int buildNumber = 66;
}
