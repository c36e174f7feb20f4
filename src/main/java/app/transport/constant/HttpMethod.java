/*
 * Names the two HTTP request methods, GET and POST, as enum constants.
 */
package app.transport.constant;

public enum HttpMethod {
    HTTP_METHOD_GET,
    HTTP_METHOD_POST
}
