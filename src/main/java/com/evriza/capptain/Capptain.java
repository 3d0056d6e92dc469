/*
 * Service constants: a base domain, an API host built by prefixing "api." to it, an application id
 * and an API level.
 */
package com.evriza.capptain;

public class Capptain {
    public static final String CAPPTAIN_DOMAIN = "prod.capptain.com";
    public static final String API_DOMAIN = "api." + CAPPTAIN_DOMAIN;
    public static final String API_ID = "YOUR_API_ID";

    public static final int API_LEVEL = 12;
}
