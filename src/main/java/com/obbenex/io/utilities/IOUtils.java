/*
 * Static stream helpers: one closes a stream without throwing, the other reads a whole stream into
 * a string.
 */
package com.obbenex.io.utilities;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored and an IOException from close is swallowed.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads the stream to its end as UTF-8; the stream is left open.
     */
    public static String toString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // All bytes are decoded together at the end, so a multibyte character split across two
        // reads stays whole.
        return out.toString("UTF-8");
    }
}
