/*
 * Holds one shared, reassignable base URL for a remote HTTP service.
 */
package downloader.paige.com.idownloader.application;

public class AppStatic {
    public static String baseUrl = "http://mapi.service.example:9900/vd/";
}
