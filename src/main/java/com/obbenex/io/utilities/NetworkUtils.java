/*
 * Holds only the HTTP method enum used by requests and cannot be instantiated.
 */
package com.obbenex.io.utilities;

public final class NetworkUtils {

    public enum Method {
        GET, POST
    }

    private NetworkUtils() {
    }
}
