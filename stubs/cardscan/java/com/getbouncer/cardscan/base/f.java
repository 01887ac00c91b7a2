/*
 * Drawables come from the app's resources, not the library's.
 */
package com.getbouncer.cardscan.base;

import com.selviren.mobile.R;

/**
 * Stand-in for the camera card-scanning library's card network, with its display name and
 * placeholder drawable.
 */
public enum f {
    VISA("Visa", R.drawable.cardscan_network_visa),
    MASTERCARD("Mastercard", R.drawable.cardscan_network_mastercard),
    AMEX("American Express", R.drawable.cardscan_network_amex),
    DISCOVER("Discover", R.drawable.cardscan_network_discover),
    UNKNOWN("Unknown", R.drawable.cardscan_network_unknown);

    private final String displayName;
    final int drawable;

    f(String displayName, int drawable) {
        this.displayName = displayName;
        this.drawable = drawable;
    }

    public String b() {
        return displayName;
    }
}
