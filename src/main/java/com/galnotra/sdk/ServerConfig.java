/*
 * Holds fixed server endpoints as host or IP plus port pairs: a primary, staging pairs with
 * alternates, two fallback IPs, a beacon host, a relay and a host list.
 */
package com.galnotra.sdk;

import java.util.Arrays;
import java.util.List;

public class ServerConfig {
    public static final String PRIMARY_HOST = "primary.service.example";
    public static final int PRIMARY_PORT = 443;

    public static final String APPTEST_CN_HOST = "staging-east.service.example";
    public static final int APPTEST_CN_PORT = 443;
    /**
     * Same host as APPTEST_CN_HOST; only the port differs.
     */
    public static final String APPTEST_CN_ALT_HOST = "staging-east.service.example";
    public static final int APPTEST_CN_ALT_PORT = 8443;

    public static final String FALLBACK_IP_PRIMARY = "203.0.113.10";
    public static final int FALLBACK_PORT_PRIMARY = 8882;
    public static final String FALLBACK_IP_SECONDARY = "203.0.113.20";
    public static final int FALLBACK_PORT_SECONDARY = 80;

    public static final String APPTEST_HOST = "staging.service.example";
    public static final int APPTEST_PORT = 11090;
    /**
     * Identical to APPTEST_HOST and APPTEST_PORT.
     */
    public static final String APPTEST_HOST_ALT = "staging.service.example";
    public static final int APPTEST_PORT_ALT = 11090;
    public static final String LED_HOST = "beacon.service.example";
    public static final int LED_PORT = 443;

    public static final String RELAY_IP = "203.0.113.30";
    public static final int RELAY_PORT = 4000;

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException; its one entry equals PRIMARY_HOST.
     */
    public static final List TRUSTED_HOSTS = Arrays.asList(new String[] { "primary.service.example" });
}
