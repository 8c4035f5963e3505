/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodings.
 */
public final class ExDigestUtils {

    private ExDigestUtils() {
    }

    /** Base64 of the text's UTF-8 bytes. */
    public static String base64Encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
