package com.ralroren.cobrainstallatori.network.rest;

/**
 * Network settings of the MOS web services.
 */
public final class NetworkConstants {

    /** System property holding the base URL of the MOS web services */
    public static final String WS_URL_PROPERTY = "cobrainstallatori.ws.url";

    /** Base URL used when the property is not set */
    private static final String WS_DEFAULT_URL = "http://localhost:8080/mos/";

    /**
     * Base URL of every MOS endpoint, always ending with "/". It is read from the setting when
     * this class is first used; MosEndpoint concatenates it once, at enum init.
     */
    public static final String WS_ABSOLUTE_PATH = readAbsolutePath();

    private NetworkConstants() {
    }

    private static String readAbsolutePath() {
        String url = System.getProperty(WS_URL_PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            url = WS_DEFAULT_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }
}
