/*
 * Mutable static settings shared across the app: logging and development switches, the default
 * backend host and port, and version and edition strings.
 */
package com.cynevex.ime;

public class Config {
    
    public static boolean LOGGING = false;
    
    public static String DEFAULT_SERVER_NAME = "ime-backend.example";
    
    public static int DEFAULT_SERVER_HTTP_PORT = 443;
    
    public static boolean DEVELOPING = false;
    
    public static String CYNEVEX_VERSION = "1.15.00";
    public static String CYNEVEX_EDITION = "keyboard";
    
}
