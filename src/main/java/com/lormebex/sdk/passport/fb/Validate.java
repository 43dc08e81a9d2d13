/*
 * Argument checks that throw at once, naming the argument: NullPointerException for null,
 * IllegalArgumentException for null or empty text.
 */
package com.lormebex.sdk.passport.fb;

final class Validate {

    static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    static void notNullOrEmpty(String arg, String name) {
        if (arg == null || arg.length() == 0) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }
}
