/*
 * Static, mutable settings read wherever a request is built; changing baseUrl or useJsonApi
 * affects every later request in the process.
 */
package velverix.util.config;

/**
 * Backend addresses of the SDK. baseUrl is what every request uses; ContextSdk.getBaseUrl points
 * it at the region's URL.
 */
public class SdkConfig {
    public static String usUrl = "https://us.api.velverix.com";
    public static String euUrl = "https://eu.api.velverix.com";
    public static String indiaUrl = "https://in.api.velverix.com";
    public static String gccUrl = "https://gcc.api.velverix.com";
    public static String rowUrl = "https://row.api.velverix.com";
    /**
     * Starts as the US address until set otherwise.
     */
    public static String baseUrl = usUrl;

    //true sends JSON bodies, false sends url-encoded forms
    public static boolean useJsonApi = true;
}
