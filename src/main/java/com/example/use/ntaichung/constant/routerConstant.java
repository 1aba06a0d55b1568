package com.example.use.ntaichung.constant;

public class routerConstant {
    /**
     * Ends with a slash, so paths joined onto it should not start with one. The system property
     * ntaichung.server points it at another server, such as the stand-in of stubs/.
     */
    public static final String SERVERS_URL = System.getProperty("ntaichung.server", "https://talk.taichung.gov.tw/");
}
