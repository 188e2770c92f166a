package com.quicksdk.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the QuickSDK framework (the host program that loads this channel adapter), which no
 * registry serves: only the members that the adapter calls.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private final Properties config = new Properties();

    /** Reads the channel's configuration from quicksdk_config.properties on the class path. */
    private AppConfig() {
        try (InputStream in = AppConfig.class.getResourceAsStream("/quicksdk_config.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public String getConfigValue(String key) {
        return config.getProperty(key);
    }

    public int getChannelType() {
        return Integer.parseInt(config.getProperty("channelType"));
    }

    public String getProductCode() {
        return config.getProperty("productCode");
    }
}
