package api;

/**
 * Addresses of the app's update server. The server is a setting: it points at this machine until
 * the app is given its own.
 */
public class ApiUrls {

    public static String SERVER = "http://127.0.0.1:8080";

    /**
     * POST of {"data":[{model, region, version, useType} ...]}; answers the entries that have an
     * update.
     */
    public static String QUERY_VERSION = SERVER + "/version/query";
}
