package api;

/**
 * Addresses of the app's server. The server address is a setting, the system property
 * dalterex.server.address (a base URL such as "http://127.0.0.1:8080"), read where each URL is
 * built: a run or test points the app at a server on this machine.
 */
public class ApiUrls {

    public static String SERVER = System.getProperty("dalterex.server.address", "http://127.0.0.1:8080");

    /**
     * POST of {"data":[{model, region, version, useType} ...]}; answers the entries that have an
     * update.
     */
    public static final String QUERY_VERSION = "/version/query";
}
