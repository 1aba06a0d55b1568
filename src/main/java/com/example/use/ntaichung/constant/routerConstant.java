package com.example.use.ntaichung.constant;

public class routerConstant {
    /**
     * Ends with a slash, so paths joined onto it should not start with one.
     */
    public static final String SERVERS_URL = "https://talk.taichung.gov.tw/";
}
