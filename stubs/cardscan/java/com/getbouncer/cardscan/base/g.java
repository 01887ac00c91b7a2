/*
 * Its drawable lookup also yields the app's resource ids, not the library's.
 */
package com.getbouncer.cardscan.base;

/**
 * Stand-in for the camera card-scanning library's card helpers: the network a number belongs to,
 * and that network's drawable.
 */
public final class g {
    private g() {
    }

    /** The network from the number's prefix; the range checks compare digit strings. */
    public static f b(String number) {
        if (number.startsWith("4")) {
            return f.VISA;
        }
        if ((number.compareTo("51") >= 0 && number.compareTo("56") < 0)
                || (number.compareTo("2221") >= 0 && number.compareTo("2721") < 0)) {
            return f.MASTERCARD;
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return f.AMEX;
        }
        if (number.startsWith("6011") || number.startsWith("65")) {
            return f.DISCOVER;
        }
        return f.UNKNOWN;
    }

    public static int b(f network) {
        return network.drawable;
    }
}
