package com.dalterex.libs.transport.model;

import app.transport.constant.HttpMethod;

/**
 * A request sent over HTTP, with its method.
 */
public class HttpApiRequest extends ApiRequest {
    public HttpMethod method = HttpMethod.HTTP_METHOD_GET;
}
