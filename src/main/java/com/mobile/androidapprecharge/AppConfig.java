/*
 * Static, reassignable settings. Request URLs are built by appending page names to baseUrl.
 */
package com.mobile.androidapprecharge;

public class AppConfig {
    public static String domain = "portal.example";

    public static String baseUrl = "https://server.example/mobile4/";
}
