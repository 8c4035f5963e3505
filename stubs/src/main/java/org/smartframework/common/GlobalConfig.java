/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads the application's own settings (application.properties on the class path), so one file
 * configures both the application and this framework.
 */
public final class GlobalConfig {

    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream input = GlobalConfig.class.getResourceAsStream("/application.properties")) {
            if (input != null) {
                SETTINGS.load(new InputStreamReader(input, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("application.properties cannot be read", e);
        }
    }

    private GlobalConfig() {
    }

    public static String getConfigValue(String key) {
        return key == null ? null : SETTINGS.getProperty(key);
    }
}
